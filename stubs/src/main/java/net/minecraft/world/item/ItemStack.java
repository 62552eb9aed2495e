// Stand-in for the game's type net.minecraft.world.item.ItemStack: an item, a count and a map of data components.
// A plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    /** The damage a stack has taken; kept in the component map so equality sees it. */
    static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage", Codec.INT);

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    /** Writes {id, count, components}; the components whose type has a codec are written by name. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty item stack");
            }
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(String.valueOf(stack.getItem().getId())));
            map.put("count", ops.createInt(stack.getCount()));
            Map<String, T> components = new LinkedHashMap<>();
            // Components equal to the item's defaults are skipped, and a default component the
            // stack has removed is never written, so that removal is lost on load; the game's
            // codec saves such a removal as part of the stack's component patch.
            for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
                if (Objects.equals(e.getValue(), stack.item.components().get(e.getKey()))) {
                    continue;
                }
                DataResult<T> value = encodeComponent(ops, e.getKey(), e.getValue());
                if (value == null) {
                    continue;
                }
                if (value.isError()) {
                    return value;
                }
                components.put(e.getKey().toString(), value.getOrThrow());
            }
            if (!components.isEmpty()) {
                map.put("components", ops.createMap(components));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T idValue = map.get("id");
                if (idValue == null) {
                    return DataResult.error(() -> "No item id");
                }
                String id = ops.getStringValue(idValue).result().orElse("");
                Identifier parsed = Identifier.tryParse(id);
                Item item = parsed == null ? null : Item.byId(parsed);
                if (item == null) {
                    return DataResult.error(() -> "Unknown item: " + id);
                }
                int count = map.containsKey("count")
                        ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
                ItemStack stack = new ItemStack(item, count);
                T components = map.get("components");
                if (components != null) {
                    Map<String, T> byName = ops.getMap(components).result().orElse(Map.of());
                    for (Map.Entry<String, T> e : byName.entrySet()) {
                        DataComponentType<?> type = DataComponentType.byName(e.getKey());
                        if (type == null || type.codec() == null) {
                            return DataResult.error(() -> "Unknown component: " + e.getKey());
                        }
                        DataResult<?> value = type.codec().parse(ops, e.getValue());
                        if (value.isError()) {
                            return DataResult.error(() -> "Bad component " + e.getKey() + ": " + value);
                        }
                        stack.components.put(type, value.getOrThrow());
                    }
                }
                return DataResult.success(stack);
            });
        }
    };

    private static <T, V> DataResult<T> encodeComponent(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        Codec<V> codec = type.codec();
        if (codec == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        V typed = (V) value;
        return codec.encodeStart(ops, typed);
    }

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count,
                new LinkedHashMap<>(item == null ? Map.of() : item.asItem().components()));
    }

    public ItemStack(Holder<Item> item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(Item.byItemLike(item.value()), count);
    }

    // --- item and count ---

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount off this stack and answers them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty() || count <= 0) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** A stack of another item that keeps this stack's changed components. */
    public ItemStack transmuteCopy(ItemLike newItem, int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack result = new ItemStack(newItem, count);
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            if (!Objects.equals(e.getValue(), item.components().get(e.getKey()))) {
                result.components.put(e.getKey(), e.getValue());
            }
        }
        for (DataComponentType<?> type : item.components().keySet()) {
            if (!components.containsKey(type)) {
                result.components.remove(type);
            }
        }
        return result;
    }

    public ItemStack transmuteCopy(ItemLike newItem) {
        return transmuteCopy(newItem, getCount());
    }

    /** Uses up amount items unless the user is a creative player. */
    public void consume(int amount, LivingEntity user) {
        if (!(user instanceof Player player) || !player.hasInfiniteMaterials()) {
            shrink(amount);
        }
    }

    public int getMaxStackSize() {
        // Reads the item's default size, while the game reads the stack's own max stack size
        // component, so a per-stack change to that component has no effect here.
        return isEmpty() ? 64 : getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        // Any damageable item counts as unstackable here, even undamaged; the game refuses only
        // damaged ones.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    // --- components ---

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets the component (null removes it) and answers the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> change) {
        return set(type, change.apply(getOrDefault(type, fallback)));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** The stack's full component map (read-only view). */
    public Map<DataComponentType<?>, Object> getComponents() {
        return java.util.Collections.unmodifiableMap(components);
    }

    // --- identity ---

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == Item.byItemLike(holder.value());
    }

    public boolean is(TagKey<Item> tag) {
        Identifier id = getItem().getId();
        return !isEmpty() && id != null && tag.contains(id);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // --- durability ---

    public int getMaxDamage() {
        // Taken from the item, whereas the game reads the stack's max damage component, so a
        // stack-level change to it is not seen here.
        return isEmpty() ? 0 : getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        // No Unbreakable check is made here; in the game a stack with the unbreakable component is
        // not damageable.
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        Integer damage = get(DAMAGE);
        return damage == null ? 0 : damage;
    }

    /** Sets the damage (kept between 0 and the maximum); an undamaged stack carries no damage component. */
    public void setDamageValue(int damage) {
        int clamped = Math.max(0, Math.min(damage, getMaxDamage()));
        // Zero removes the component here, while in the game a damageable stack still reports a
        // damage component of 0.
        if (clamped == 0) {
            remove(DAMAGE);
        } else {
            set(DAMAGE, clamped);
        }
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    /** Damage less the Unbreaking chance; answers the damage that is really taken. */
    private int processDamage(int amount, ServerLevel level) {
        // A fixed Unbreaking roll stands in for the game's data-driven enchantment durability
        // effects: each point is skipped with chance unbreaking/(unbreaking+1), e.g. level 3 skips
        // three points in four on average, and with a null level every point lands.
        int unbreaking = net.minecraft.world.item.enchantment.EnchantmentHelper.getLevelByKey(this, net.minecraft.world.item.enchantment.Enchantments.UNBREAKING);
        if (unbreaking <= 0 || amount <= 0) {
            return amount;
        }
        int kept = 0;
        for (int i = 0; i < amount; i++) {
            if (level != null && level.getRandom().nextInt(unbreaking + 1) > 0) {
                kept++;
            }
        }
        return amount - kept;
    }

    /** Adds damage; when the stack breaks it shrinks by one and onBreak hears of the item. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity user, Consumer<Item> onBreak) {
        if (!isDamageableItem() || user instanceof Player player && player.hasInfiniteMaterials()) {
            return;
        }
        int damage = getDamageValue() + processDamage(amount, level);
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity user, EquipmentSlot slot) {
        // On a client level this still applies damage, with no Unbreaking roll; the game damages
        // items only on a server level.
        ServerLevel level = user.level() instanceof ServerLevel server ? server : null;
        hurtAndBreak(amount, level, user, broken -> user.onEquippedItemBroken(broken, slot));
    }

    public void hurtAndBreak(int amount, LivingEntity user, InteractionHand hand) {
        hurtAndBreak(amount, user, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** Adds damage but never breaks the stack (leaves it at one use left). */
    public void hurtWithoutBreaking(int amount, Player player) {
        if (isDamageableItem() && !player.hasInfiniteMaterials()) {
            setDamageValue(Math.min(getDamageValue() + amount, getMaxDamage() - 1));
        }
    }

    public boolean isValidRepairItem(ItemStack repair) {
        // Reads a repair item or tag from the item's properties, whereas the game reads the
        // stack's repairable component.
        Object with = getItem().properties.repairWith;
        if (with instanceof Item repairItem) {
            return repair.is(repairItem);
        }
        if (with instanceof TagKey<?> tag) {
            @SuppressWarnings("unchecked")
            TagKey<Item> itemTag = (TagKey<Item>) tag;
            return repair.is(itemTag);
        }
        return false;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    // --- enchantments ---

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        mutable.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    public boolean isEnchanted() {
        return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    public boolean hasFoil() {
        return !isEmpty() && getItem().isFoil(this);
    }

    // --- names and display ---

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public Rarity getRarity() {
        return getItem().getRarity();
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public int getUseDuration(LivingEntity user) {
        return getItem().getUseDuration(this, user);
    }

    // --- the game's calls into the item, made through the stack ---

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /** An empty hand never keeps a sneaking player from the block; an item answers for itself. */
    public boolean doesSneakBypassUse(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player) {
        return isEmpty() || getItem().doesSneakBypassUse(this, level, pos, player);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity user) {
        return getItem().finishUsingItem(this, level, user);
    }

    public boolean releaseUsing(Level level, LivingEntity user, int timeLeft) {
        return getItem().releaseUsing(this, level, user, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity user, int remaining) {
        getItem().onUseTick(level, user, this, remaining);
    }

    public void inventoryTick(Level level, Entity holder, EquipmentSlot slot) {
        if (level instanceof ServerLevel server && !isEmpty()) {
            getItem().inventoryTick(this, server, holder, slot);
        }
    }

    /** A hit with this stack: the item hears of it, then a weapon wears by its damage per attack. */
    public void hurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().hurtEnemy(this, target, attacker);
        net.minecraft.world.item.component.Weapon weapon = get(DataComponents.WEAPON);
        if (weapon != null && weapon.itemDamagePerAttack() > 0) {
            hurtAndBreak(weapon.itemDamagePerAttack(), attacker, EquipmentSlot.MAINHAND);
        }
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
