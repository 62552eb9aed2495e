// Stand-in for the game's type net.minecraft.world.entity.player.Player: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A player: profile, inventory with a selected slot (hands and armour live in it), abilities from the game mode,
 * food, item cooldowns, the open menu, attacking and using entities. Each tick posts the player tick events.
 */
public class Player extends LivingEntity {
    /** The player entity type: 0.6 by 1.8 blocks, eyes at 1.62. */
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).noSave()
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("player")));

    static {
        DEFAULT_ATTRIBUTES.put(TYPE, createAttributes().build());
    }

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final AbstractContainerMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int sleepCounter;
    private int containerCounter;

    protected Player() {
        this(null, new GameProfile(java.util.UUID.randomUUID(), "player"));
    }

    public Player(Level level, GameProfile gameProfile) {
        super(TYPE, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new AbstractContainerMenu(null, 0) {
            {
                addStandardInventorySlots(inventory, 8, 84);
            }

            @Override
            public ItemStack quickMoveStack(Player player, int index) {
                // Shift-clicking a slot in the player's own inventory menu moves nothing in this
                // stub, unlike the game's inventory menu, which moves the stack to another
                // section.
                return ItemStack.EMPTY;
            }

            @Override
            public boolean stillValid(Player player) {
                return true;
            }
        };
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED, 4.0);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    // ---- game mode ----

    /** The player's game mode; a bare player is in survival. */
    public GameType gameMode() {
        return GameType.SURVIVAL;
    }

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Sets the abilities the game mode gives. */
    protected void updateAbilities(GameType type) {
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        if (!abilities.mayfly) {
            abilities.flying = false;
        }
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public double blockInteractionRange() {
        // Reach here is fixed by game mode alone, unlike the game, which reads the block
        // interaction range attribute.
        return isCreative() ? 5.0 : 4.5;
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    /** Whether the block is within reach of the player's eyes (with the given extra distance). */
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double reach = blockInteractionRange() + buffer;
        return new net.minecraft.world.phys.AABB(pos).distanceToSqr(getEyePosition()) < reach * reach;
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        // This stub answers from mayBuild alone, unlike the game, which also lets an
        // adventure-mode player place a held item whose can-place-on rule allows the block.
        return abilities.mayBuild;
    }

    /** Whether the game mode keeps the player from breaking or using blocks. */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType type) {
        // This stub always restricts adventure mode, unlike the game, which lets a player who may
        // build act and also lets the held item's can-break rule allow the block.
        return type == GameType.SPECTATOR || type == GameType.ADVENTURE;
    }

    // ---- inventory, food, cooldowns ----

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getEquipment(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setEquipment(slot, stack);
    }

    /** Puts the stack into the inventory; answers whether all of it went in. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack out in front of the player as an item entity, which no one may pick up for 40 ticks. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty() || level() == null) {
            return null;
        }
        // The stub ignores includeThrowerName, unlike the game, which records the player as the
        // thrower when it is true.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }

    public void take(Entity entity, int count) {
    }

    public void awardStat(Stat<?> stat) {
    }

    public void awardStat(Identifier stat) {
    }

    // ---- menus and messages ----

    /** Opens the provider's menu on this player; answers its container id. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(menu.containerId);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void sendSystemMessage(Component message) {
    }

    public void sendOverlayMessage(Component message) {
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            sendOverlayMessage(message);
        } else {
            sendSystemMessage(message);
        }
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, net.minecraft.world.damagesource.DamageSource source) {
        return super.isInvulnerableTo(level, source) || abilities.invulnerable
                && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)
                && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD);
    }

    // ---- combat and interaction ----

    /** Attacks the target with the player's attack damage, scaled by how charged the attack is. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled() || !target.isAttackable()) {
            return;
        }
        // Damage here comes only from the attribute and the charge, with no critical hits,
        // sweeping, knockback or enchantment bonus, unlike the game's attack.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * getAttackStrengthScale(0.5F);
        resetAttackStrengthTicker();
        if (level() instanceof ServerLevel serverLevel
                && target.hurtServer(serverLevel, damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
            ItemStack weapon = getMainHandItem();
            if (target instanceof LivingEntity living && !weapon.isEmpty()) {
                weapon.hurtEnemy(living, this);
            }
        }
        swing(InteractionHand.MAIN_HAND);
    }

    /** Uses the target with the hand: the interact event, then the entity, then the held item. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) {
            return InteractionResult.PASS;
        }
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target)).isCanceled()) {
            return InteractionResult.PASS;
        }
        InteractionResult result = target.interact(this, hand, target.position());
        if (result.consumesAction()) {
            return result;
        }
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return InteractionResult.PASS;
    }

    public boolean canHarmPlayer(Player other) {
        // This stub always allows harm, unlike the game, which refuses when both players are on a
        // team that forbids friendly fire.
        return true;
    }

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED));
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    // ---- sleeping ----

    public boolean isSleepingLongEnough() {
        return isSleeping() && sleepCounter >= 100;
    }

    public int getSleepTimer() {
        return sleepCounter;
    }

    /** Gets out of bed: the loader's wake-up event first, while still asleep, then the bed is left. */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent(this, wakeImmediately, updateLevel));
        clearSleepingPos();
    }

    // ---- ticking ----

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        attackStrengthTicker++;
        cooldowns.tick();
        if (level() instanceof net.minecraft.server.level.ServerLevel) {
            inventory.tick();
        }
        sleepCounter = isSleeping() ? Math.min(100, sleepCounter + 1) : 0;
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the selected slot is saved in this stub, unlike the game, which also writes the
        // inventory, abilities, food and experience.
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
    }
}
