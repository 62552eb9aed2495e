// Stand-in for the game's type net.minecraft.world.item.Item: an item kind with its properties (stack size,
// durability, rarity, default components) and the callbacks the game makes on it. A plain replacement written from
// the mod's calls, not the real code.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    private final ResourceKey<Item> key;
    final Properties properties;

    protected Item() {
        this(new Properties());
    }

    public Item(Properties properties) {
        this.properties = properties;
        this.key = properties.id;
    }

    /** The item's id in the item registry (or the one its properties name), or null. */
    public Identifier getId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id != null ? id : key == null ? null : key.identifier();
    }

    public ResourceKey<Item> getKey() {
        return key;
    }

    /** An item registered under the id, or null. */
    public static Item byId(Identifier id) {
        return BuiltInRegistries.ITEM.getValue(id);
    }

    /** Resolves what an ItemLike stands for: an item itself, a block's item, or a registered holder's value. */
    public static Item byItemLike(Object like) {
        if (like instanceof Item item) {
            return item;
        }
        if (like instanceof net.minecraft.world.level.block.Block block) {
            return block.asItem();
        }
        if (like instanceof Supplier<?> supplier) {
            return byItemLike(supplier.get());
        }
        return Items.AIR;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        // Holds only components added through Properties; unlike the game's item, stack size,
        // durability and rarity stay plain fields, so they are not in this map.
        return properties.components;
    }

    public String getDescriptionId() {
        Identifier id = getId();
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public int getDefaultMaxStackSize() {
        return properties.maxStackSize;
    }

    public int getMaxDamage() {
        return properties.maxDamage;
    }

    public Rarity getRarity() {
        return properties.rarity;
    }

    public boolean isFireResistant() {
        return properties.fireResistant;
    }

    public int getEnchantmentValue() {
        return properties.enchantable;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    /** The loader's hook: whether a sneaking player's use with this item still reaches the block first (not by default). */
    public boolean doesSneakBypassUse(ItemStack stack, net.minecraft.world.level.LevelReader level,
            net.minecraft.core.BlockPos pos, Player player) {
        return false;
    }

    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // The enchantment argument is ignored: any enchantable or damageable stack accepts every
        // enchantment, whereas the game checks the enchantment's supported items.
        return properties.enchantable > 0 || stack.isDamageableItem();
    }

    /** What the player looks at within reach (blocks, and fluids as the mode says). */
    protected static net.minecraft.world.phys.BlockHitResult getPlayerPOVHitResult(Level level, Player player,
            net.minecraft.world.level.ClipContext.Fluid fluid) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(player.calculateViewVector(player.getXRot(), player.getYRot())
                .scale(player.blockInteractionRange()));
        return level.clip(new net.minecraft.world.level.ClipContext(eye, end,
                net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }

    // --- callbacks the game makes (the player's interaction calls them) ---

    /** A consumable item (food) starts being used; anything else does nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        net.minecraft.world.food.FoodProperties food = stack.get(net.minecraft.core.component.DataComponents.FOOD);
        // Only consumables start use here; the game's Item.use also swaps a swappable equippable
        // item, such as armour, with what the player wears in its slot.
        if (stack.has(net.minecraft.core.component.DataComponents.CONSUMABLE)
                && (food == null || food.canAlwaysEat() || player.getFoodData().getFoodLevel() < 20 || player.hasInfiniteMaterials())) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Eating ends: a player gets the food's nutrition and saturation, and one item is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Does less than the game's consumption, which runs the consumable's effects, sound and
        // statistics: only the food's nutrition and saturation and the potion's effects are
        // applied here.
        if (!stack.has(net.minecraft.core.component.DataComponents.CONSUMABLE)) {
            return stack;
        }
        net.minecraft.world.food.FoodProperties food = stack.get(net.minecraft.core.component.DataComponents.FOOD);
        if (food != null && entity instanceof Player player) {
            player.getFoodData().eat(food.nutrition(), food.saturation());
        }
        net.minecraft.world.item.alchemy.PotionContents potion = stack.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS);
        if (potion != null && !level.isClientSide()) {
            for (net.minecraft.world.effect.MobEffectInstance effect : potion.getAllEffects()) {
                entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect));
            }
        }
        stack.consume(1, entity);
        return stack;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        net.minecraft.world.item.component.Consumable consumable = stack.get(net.minecraft.core.component.DataComponents.CONSUMABLE);
        return consumable == null ? 0 : Math.round(consumable.consumeSeconds() * 20.0F);
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        if (!stack.has(net.minecraft.core.component.DataComponents.CONSUMABLE)) {
            return ItemUseAnimation.NONE;
        }
        // The animation comes from having food, not from the consumable as in the game, so a food
        // item meant to be drunk shows eating.
        return stack.has(net.minecraft.core.component.DataComponents.FOOD) ? ItemUseAnimation.EAT : ItemUseAnimation.DRINK;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        int max = stack.getMaxDamage();
        // Not clamped to 0..13 as in the game, so a damage value above the maximum gives a
        // negative width: damage 20 of 10 gives 13 - 26 = -13.
        return max <= 0 ? 0 : Math.round(13.0F - stack.getDamageValue() * 13.0F / max);
    }

    public int getBarColor(ItemStack stack) {
        int max = Math.max(1, stack.getMaxDamage());
        float health = Math.max(0.0F, (max - (float) stack.getDamageValue()) / max);
        int green = Math.round(255 * health);
        // The game blends the hue from red to green; this mixes the red and green channels, so
        // half health (damage 5 of 10) gives green 128 and red 127, 0x7F8000, not yellow.
        return (255 - green) << 16 | green << 8;
    }

    @Override
    public String toString() {
        Identifier id = getId();
        return id == null ? "unregistered_item" : id.toString();
    }

    /** The settings an item is built with. */
    public static class Properties {
        int maxStackSize = DEFAULT_MAX_STACK_SIZE;
        int maxDamage;
        int enchantable;
        boolean fireResistant;
        Rarity rarity = Rarity.COMMON;
        ResourceKey<Item> id;
        Object repairWith;
        EntityType<?> spawnEgg;
        boolean descriptionPrefix;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties() {
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties enchantable(int value) {
            this.enchantable = value;
            return component(net.minecraft.core.component.DataComponents.ENCHANTABLE, new net.minecraft.world.item.enchantment.Enchantable(value));
        }

        public Properties repairable(Item item) {
            this.repairWith = item;
            return component(net.minecraft.core.component.DataComponents.REPAIRABLE, new net.minecraft.world.item.enchantment.Repairable(item, null));
        }

        public Properties repairable(net.minecraft.tags.TagKey<Item> tag) {
            this.repairWith = tag;
            return component(net.minecraft.core.component.DataComponents.REPAIRABLE, new net.minecraft.world.item.enchantment.Repairable(null, tag));
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEgg = type;
            return this;
        }

        /** Makes the item food: eaten over the default time, it gives the nutrition and saturation. */
        public Properties food(net.minecraft.world.food.FoodProperties food) {
            return food(food, net.minecraft.world.item.component.Consumable.DEFAULT_FOOD);
        }

        public Properties food(net.minecraft.world.food.FoodProperties food, net.minecraft.world.item.component.Consumable consumable) {
            component(net.minecraft.core.component.DataComponents.FOOD, food);
            return component(net.minecraft.core.component.DataComponents.CONSUMABLE, consumable);
        }

        public Properties useItemDescriptionPrefix() {
            this.descriptionPrefix = true;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        /** A piece of the material's armour: durability, armour, toughness and knockback resistance in its slot,
         *  enchantability, repair items and the worn look. */
        public Properties humanoidArmor(net.minecraft.world.item.equipment.ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            this.enchantable = material.enchantmentValue();
            this.repairWith = material.repairIngredient();
            net.minecraft.world.entity.EquipmentSlotGroup group = net.minecraft.world.entity.EquipmentSlotGroup.valueOf(type.getSlot().name());
            Identifier modifierId = Identifier.withDefaultNamespace("armor." + type.name().toLowerCase(java.util.Locale.ROOT));
            ItemAttributeModifiers.Builder modifiers = ItemAttributeModifiers.builder()
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            modifierId, material.defense().getOrDefault(type, 0), net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), group)
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            modifierId, material.toughness(), net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), group);
            if (material.knockbackResistance() > 0.0F) {
                modifiers.add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        modifierId, material.knockbackResistance(), net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), group);
            }
            component(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS, modifiers.build());
            component(net.minecraft.core.component.DataComponents.ENCHANTABLE,
                    new net.minecraft.world.item.enchantment.Enchantable(material.enchantmentValue()));
            component(net.minecraft.core.component.DataComponents.REPAIRABLE,
                    new net.minecraft.world.item.enchantment.Repairable(null, material.repairIngredient()));
            // Unlike the game's armour properties, no equip sound is set on the equippable.
            return component(net.minecraft.core.component.DataComponents.EQUIPPABLE,
                    net.minecraft.world.item.equipment.Equippable.builder(type.getSlot()).setAsset(material.assetId()).build());
        }

        /** A pickaxe of the material: its durability, mining rules, attack and repair. */
        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, new net.minecraft.world.item.component.Tool(java.util.List.of(
                    new net.minecraft.world.item.component.Tool.Rule(net.minecraft.core.HolderSet.named(material.incorrectBlocksForDrops()),
                            java.util.Optional.empty(), java.util.Optional.of(false)),
                    new net.minecraft.world.item.component.Tool.Rule(net.minecraft.core.HolderSet.named(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE),
                            java.util.Optional.of(material.speed()), java.util.Optional.of(true))), 1.0F, 1), attackDamage, attackSpeed, 2);
        }

        /** A sword of the material: it cuts cobwebs, and attacks with the material's damage bonus. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            // Only the cobweb rule is set; the game's sword also has rules for other tagged blocks
            // it cuts faster or at once.
            return tool(material, new net.minecraft.world.item.component.Tool(java.util.List.of(
                    new net.minecraft.world.item.component.Tool.Rule(net.minecraft.core.HolderSet.direct(java.util.List.of(
                            net.minecraft.core.registries.BuiltInRegistries.BLOCK.wrapAsHolder(net.minecraft.world.level.block.Blocks.COBWEB))),
                            java.util.Optional.of(15.0F), java.util.Optional.of(true))), 1.0F, 2), attackDamage, attackSpeed, 1);
        }

        private Properties tool(ToolMaterial material, net.minecraft.world.item.component.Tool tool, float attackDamage,
                float attackSpeed, int damagePerAttack) {
            durability(material.durability());
            enchantable(material.enchantmentValue());
            repairable(material.repairItems());
            attributes(ItemAttributeModifiers.builder()
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            BASE_ATTACK_DAMAGE_ID, attackDamage + material.attackDamageBonus(),
                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            BASE_ATTACK_SPEED_ID, attackSpeed,
                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                    .build());
            component(net.minecraft.core.component.DataComponents.TOOL, tool);
            return component(net.minecraft.core.component.DataComponents.WEAPON, new net.minecraft.world.item.component.Weapon(damagePerAttack));
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }

    /** What a tooltip is built in (the registries of the level, when there is one). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
