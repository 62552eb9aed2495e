/*
 * A block entity for a machine with three slots: a sword, diamond fuel and speed cards. While it
 * receives a redstone signal, it strikes living non-player entities in a 3x3x3 box in front of the
 * block, using a fake player. serverTick drives everything in order: it shows the area, plays the
 * powered effects, counts down, and then calls attackTargets, which spends one stored hit per
 * target. Stored hits come from burning diamonds, 600 per diamond. Inventory edits and area
 * toggles go through setChangedAndSync, which sends clients the update tag built by
 * saveAdditional, so the menu and renderer see the current items, hits and flag.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.MobKillingMachineBlock;
import com.telrenor.ghostworks.menu.MobKillingMachineMenu;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class MobKillingMachineBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Base wait between attacks at a 100% speed multiplier. getAttackIntervalTicks divides it by
     * the multiplier and never goes below MIN_ATTACK_INTERVAL_TICKS.
     */
    private static final int ATTACK_INTERVAL_TICKS = 12;
    private static final int MIN_ATTACK_INTERVAL_TICKS = 4;
    /**
     * Each diamond burned adds 600 stored hits, and each struck target costs one hit.
     */
    private static final int HITS_PER_DIAMOND = 24 * 25;
    /**
     * Slot layout used throughout: 0 holds the sword, 1 the diamond fuel, 2 the speed cards.
     */
    private static final int SPEED_CARD_SLOT = 2;
    /**
     * A fixed profile, so every attack is made under the same fake-player identity.
     */
    public static final GameProfile FAKE_PLAYER_PROFILE =
            new GameProfile(UUID.fromString("0ed26c78-3fd0-4b06-9847-a5f60f66e72a"), "[Ghostworks-MobKiller]");

    /**
     * Three slots, with isItemValid limiting each slot to its one role; any other index is
     * rejected.
     */
    private final ItemStackHandler items = new ItemStackHandler(3) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case 0 -> isValidSwordForMachine(stack);
                case 1 -> stack.is(Items.DIAMOND);
                case 2 -> stack.is(Ghostworks.SPEED_CARD.get());
                default -> false;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Any slot change marks the block dirty and pushes a block update, so clients see the
            // new contents.
            setChangedAndSync();
        }
    };

    /**
     * Ticks left before the next attack. It is reset to 0 whenever power is lost, so the first
     * powered tick attacks at once.
     */
    private int ticksUntilAttack;
    /**
     * Hits already paid for by burned diamonds. A new diamond is only taken from slot 1 once this
     * reaches 0.
     */
    private int remainingHits;
    private boolean showArea;

    public MobKillingMachineBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.MOB_KILLING_MACHINE_BE.get(), pos, blockState);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public ItemStack getSwordStack() {
        return items.getStackInSlot(0);
    }

    /**
     * Inserts a copy so the handler never changes the caller's stack, and returns whatever did not
     * fit. It only syncs when at least one card was accepted, which shows as a smaller remainder
     * count.
     */
    public ItemStack insertSpeedCards(ItemStack stack) {
        if (stack.isEmpty() || !stack.is(Ghostworks.SPEED_CARD.get())) {
            return stack;
        }

        ItemStack remainder = items.insertItem(SPEED_CARD_SLOT, stack.copy(), false);
        if (remainder.getCount() != stack.getCount()) {
            setChangedAndSync();
        }
        return remainder;
    }

    /**
     * Grows linearly from 100% with no cards to 300% at 64 cards, using integer division. For
     * example, 1 card gives 100 + 200/64 = 103, and 32 cards give 200.
     */
    public int getSpeedMultiplierPercent() {
        int cardCount = items.getStackInSlot(SPEED_CARD_SLOT).getCount();
        return 100 + Math.min(64, cardCount) * 200 / 64;
    }

    public boolean isShowArea() {
        return showArea;
    }

    public int getRemainingHits() {
        return remainingHits;
    }

    /**
     * True if hits are stored or slot 1 holds a diamond that consumeHit could still burn.
     */
    public boolean hasFuelAvailable() {
        return remainingHits > 0 || items.getStackInSlot(1).is(Items.DIAMOND);
    }

    /**
     * Negative values are clamped to 0, so the counter never goes below empty.
     */
    public void setRemainingHits(int remainingHits) {
        this.remainingHits = Math.max(0, remainingHits);
    }

    public void toggleShowArea(Player player) {
        showArea = !showArea;
        setChangedAndSync();
        player.sendOverlayMessage(Component.translatable(showArea
                ? "message.ghostworks.show_area_on"
                : "message.ghostworks.show_area_off"));
    }

    /**
     * Runs when the block is removed, so the sword, fuel and cards are dropped into the world
     * rather than lost.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    /**
     * Server only. Each non-empty slot is dropped at the block's corner coordinates and then
     * emptied, so a second call drops nothing.
     */
    public void dropContents() {
        if (level == null || level.isClientSide()) {
            return;
        }
        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
                items.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Area particles are shown every 10 ticks even without power. Without a signal, the countdown
     * resets and nothing else runs. An attack sets the countdown to the interval, and the
     * following ticks count it down to 0 before the next attack. With the base interval of 12,
     * attacks therefore land every 13 ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, MobKillingMachineBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (blockEntity.showArea && level.getGameTime() % 10L == 0L) {
            blockEntity.spawnAreaParticles(serverLevel, state);
        }

        if (!level.hasNeighborSignal(pos)) {
            blockEntity.ticksUntilAttack = 0;
            return;
        }

        if (level.getGameTime() % 8L == 0L) {
            blockEntity.spawnPoweredParticles(serverLevel, state);
        }
        if (level.getGameTime() % 28L == 0L) {
            serverLevel.playSound(null, pos, SoundEvents.DISPENSER_DISPENSE, SoundSource.BLOCKS,
                    0.28F, 1.25F);
        }

        if (blockEntity.ticksUntilAttack > 0) {
            blockEntity.ticksUntilAttack--;
            return;
        }

        blockEntity.ticksUntilAttack = blockEntity.getAttackIntervalTicks();
        blockEntity.attackTargets(serverLevel, state);
    }

    /**
     * The result is round(1200 / percent), with a floor of 4. For example, 100% gives 12, 103%
     * gives round(11.65) = 12, 200% gives 6, and 300% gives 4.
     */
    private int getAttackIntervalTicks() {
        return Math.max(MIN_ATTACK_INTERVAL_TICKS,
                Math.round((ATTACK_INTERVAL_TICKS * 100.0F) / getSpeedMultiplierPercent()));
    }

    private void attackTargets(ServerLevel serverLevel, BlockState state) {
        ItemStack sword = items.getStackInSlot(0);
        // The sword is checked again here because the slot's contents could differ from what was
        // valid when inserted.
        if (sword.isEmpty() || !isValidSwordForMachine(sword)) {
            return;
        }

        AABB area = getAttackArea(state);
        // Only living, attackable, non-player entities are targets. Marker armor stands are
        // skipped.
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, area, entity ->
                entity.isAlive()
                        && !entity.isDeadOrDying()
                        && !entity.isRemoved()
                        && entity.isAttackable()
                        && !(entity instanceof Player)
                        && !(((Object) entity) instanceof ArmorStand armorStand && armorStand.isMarker())
        );
        if (targets.isEmpty()) {
            return;
        }

        // The fake player is placed at the block centre, turned to the machine's facing with level
        // pitch, before any hit is made.
        FakePlayer fakePlayer = FakePlayerFactory.get(serverLevel, FAKE_PLAYER_PROFILE);
        Direction facing = state.getValue(MobKillingMachineBlock.FACING);
        fakePlayer.absSnapTo(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5,
                facing.toYRot(),
                0.0F
        );

        // Targets are handled in list order, one hit each. When fuel runs out, the remaining
        // targets are skipped until a later cycle.
        for (LivingEntity target : targets) {
            // The slot is re-read on every pass, so the loop stops once the sword slot is empty.
            sword = items.getStackInSlot(0);
            if (sword.isEmpty()) {
                break;
            }
            if (!consumeHit()) {
                break;
            }

            // A single-item copy goes into the fake player's hand, while damage is read from the
            // slot stack itself.
            ItemStack attackSword = sword.copy();
            attackSword.setCount(1);
            fakePlayer.setItemSlot(EquipmentSlot.MAINHAND, attackSword);
            attackTarget(serverLevel, fakePlayer, sword, target);
            fakePlayer.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        // Leaves the hand empty even when the loop breaks before equipping anything.
        fakePlayer.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // Plain setChanged saves the reduced hit count. A client sync only happens in consumeHit
        // when fuel is fully spent.
        setChanged();
    }

    /**
     * The target list was gathered before any hits, so each target is checked again to be alive
     * and still in this level before damage is dealt.
     */
    private void attackTarget(ServerLevel serverLevel, FakePlayer fakePlayer, ItemStack sword, LivingEntity target) {
        if (!target.isAlive() || target.isDeadOrDying() || target.isRemoved() || target.level() != serverLevel) {
            return;
        }

        // The damage is a player-attack source from the fake player, and the target is recorded as
        // that player's last hurt mob.
        DamageSource damageSource = fakePlayer.damageSources().playerAttack(fakePlayer);
        float damage = getSwordDamage(sword);
        target.hurtServer(serverLevel, damageSource, damage);
        fakePlayer.setLastHurtMob(target);

        double x = target.getX();
        double y = target.getY() + target.getBbHeight() * 0.55;
        double z = target.getZ();
        serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        serverLevel.sendParticles(ParticleTypes.CRIT, x, y, z, 8, 0.28, 0.22, 0.28, 0.02);
        // Swords dealing 7 or more damage show 10 enchanted-hit particles instead of 4.
        serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, x, y, z, getSwordDamage(sword) >= 7.0F ? 10 : 4,
                0.22, 0.18, 0.22, 0.04);
        serverLevel.playSound(null, worldPosition, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.BLOCKS,
                0.85F, 0.95F + serverLevel.getRandom().nextFloat() * 0.15F);
    }

    /**
     * A fixed damage table checked in order. The cursed sword adds its own bonus to 6. Any other
     * sword in the tag falls back to 4.
     */
    private static float getSwordDamage(ItemStack sword) {
        if (sword.is(Ghostworks.BLADE_OF_GREED.get())) {
            return 49.0F;
        }
        if (sword.is(Ghostworks.SANDAI_KITETSU.get())) {
            return 23.0F;
        }
        if (sword.is(Ghostworks.HOLY_SWORD.get())) {
            return 8.0F;
        }
        if (sword.is(Ghostworks.CURSED_SWORD.get())) {
            return 6.0F + Ghostworks.getCursedSwordBonus(sword);
        }
        if (sword.is(Ghostworks.CINDERFANG_SWORD.get()) || sword.is(Ghostworks.VESPER_BLIGHTFANG_DAGGER.get())) {
            return 6.0F;
        }
        if (sword.is(Items.NETHERITE_SWORD)) {
            return 8.0F;
        }
        if (sword.is(Items.DIAMOND_SWORD)) {
            return 7.0F;
        }
        if (sword.is(Items.IRON_SWORD)) {
            return 6.0F;
        }
        if (sword.is(Items.STONE_SWORD)) {
            return 5.0F;
        }
        if (sword.is(Items.WOODEN_SWORD) || sword.is(Items.GOLDEN_SWORD)) {
            return 4.0F;
        }
        return 4.0F;
    }

    /**
     * Accepts anything in the vanilla swords tag, plus the listed mod items.
     */
    public static boolean isValidSwordForMachine(ItemStack stack) {
        return stack.is(ItemTags.SWORDS)
                || stack.is(Ghostworks.CINDERFANG_SWORD.get())
                || stack.is(Ghostworks.VESPER_BLIGHTFANG_DAGGER.get())
                || stack.is(Ghostworks.CURSED_SWORD.get())
                || stack.is(Ghostworks.HOLY_SWORD.get())
                || stack.is(Ghostworks.SANDAI_KITETSU.get())
                || stack.is(Ghostworks.BLADE_OF_GREED.get());
    }

    /**
     * Marks the block for saving and, on the server, sends a block update with the same state
     * before and after, so only the block entity data changes on clients.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * A diamond is burned only when no hits are stored. For example, with 0 hits and one diamond,
     * this goes to 600 and then 599. A sync is sent once the last hit is spent and no diamond
     * remains, so clients see the machine run dry.
     */
    private boolean consumeHit() {
        if (remainingHits <= 0 && !consumeDiamondFuel()) {
            return false;
        }

        remainingHits--;
        if (!hasFuelAvailable()) {
            setChangedAndSync();
        }
        return true;
    }

    /**
     * The diamond stack is shrunk and then set back into slot 1, so the handler's change callback
     * runs and the new count is synced.
     */
    private boolean consumeDiamondFuel() {
        ItemStack fuel = items.getStackInSlot(1);
        if (!fuel.is(Items.DIAMOND)) {
            return false;
        }

        fuel.shrink(1);
        remainingHits += HITS_PER_DIAMOND;
        items.setStackInSlot(1, fuel);
        return true;
    }

    /**
     * The box starts at the block next to the machine and reaches 3 blocks forward. It is 3 wide
     * and 3 tall, centred on that front block. For example, facing north from (0,64,0) gives x -1
     * to 2, y 63 to 66 and z -3 to 0.
     */
    public AABB getAttackArea(BlockState state) {
        Direction facing = state.getValue(MobKillingMachineBlock.FACING);
        BlockPos front = worldPosition.relative(facing);
        BlockPos far = worldPosition.relative(facing, 3);
        if (facing.getAxis() == Direction.Axis.Z) {
            int minZ = Math.min(front.getZ(), far.getZ());
            // The +1 makes the box cover the whole farther block, since AABB bounds here are block
            // corners.
            int maxZ = Math.max(front.getZ(), far.getZ()) + 1;
            return new AABB(
                    front.getX() - 1,
                    front.getY() - 1,
                    minZ,
                    front.getX() + 2,
                    front.getY() + 2,
                    maxZ
            );
        }

        int minX = Math.min(front.getX(), far.getX());
        int maxX = Math.max(front.getX(), far.getX()) + 1;
        return new AABB(
                minX,
                front.getY() - 1,
                front.getZ() - 1,
                maxX,
                front.getY() + 2,
                front.getZ() + 2
        );
    }

    /**
     * Puts one particle at the centre of each of the 27 blocks in the same 3x3x3 region that
     * getAttackArea covers.
     */
    private void spawnAreaParticles(ServerLevel serverLevel, BlockState state) {
        Direction facing = state.getValue(MobKillingMachineBlock.FACING);
        for (int forward = 1; forward <= 3; forward++) {
            BlockPos front = worldPosition.relative(facing, forward);
            for (int vertical = -1; vertical <= 1; vertical++) {
                for (int lateral = -1; lateral <= 1; lateral++) {
                    double x = front.getX() + 0.5;
                    double y = front.getY() + vertical + 0.5;
                    double z = front.getZ() + 0.5;
                    if (facing.getAxis() == Direction.Axis.Z) {
                        x += lateral;
                    } else {
                        z += lateral;
                    }
                    serverLevel.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
    }

    /**
     * Sparks appear just above the top of the block, shifted 0.32 toward the facing side. Speed at
     * 200% or more doubles the enchant particles.
     */
    private void spawnPoweredParticles(ServerLevel serverLevel, BlockState state) {
        Direction facing = state.getValue(MobKillingMachineBlock.FACING);
        double x = worldPosition.getX() + 0.5 + facing.getStepX() * 0.32;
        double y = worldPosition.getY() + 1.06;
        double z = worldPosition.getZ() + 0.5 + facing.getStepZ() * 0.32;
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 2, 0.22, 0.03, 0.22, 0.01);
        serverLevel.sendParticles(ParticleTypes.ENCHANT, x, y + 0.12, z,
                getSpeedMultiplierPercent() >= 200 ? 2 : 1, 0.18, 0.03, 0.18, 0.02);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.mob_killing_machine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new MobKillingMachineMenu(containerId, playerInventory, this);
    }

    /**
     * The countdown and stored hits are saved along with the items, so a reload resumes mid-cycle
     * without losing paid-for hits.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putBoolean("ShowArea", showArea);
        output.putInt("TicksUntilAttack", ticksUntilAttack);
        output.putInt("RemainingHits", remainingHits);
    }

    /**
     * Missing keys default to off, 0 and 0. An absent Items child leaves the handler's slots
     * unchanged.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        showArea = input.getBooleanOr("ShowArea", false);
        ticksUntilAttack = input.getIntOr("TicksUntilAttack", 0);
        remainingHits = input.getIntOr("RemainingHits", 0);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
