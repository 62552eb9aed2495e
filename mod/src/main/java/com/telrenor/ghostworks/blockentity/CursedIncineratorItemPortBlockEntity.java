/*
 * Feeds fuel into the incinerator multiblock and turns it into carbon. One slot holds fuel that
 * getBurnTime rates above zero. Every 21 ticks the server takes one fuel item and adds its burn
 * time to stored progress. Each 1600 progress, plus 800 heat from the structure's lava port,
 * becomes one carbon placed in its output port, and the ports are located with
 * CursedIncineratorMultiblock.find. Players insert and take items by hand or through the menu, and
 * the slot, progress and timer are saved and synced.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedIncineratorItemPortMenu;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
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
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class CursedIncineratorItemPortBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Equal to coal's burn time in getBurnTime, so one coal or charcoal makes exactly one carbon.
     */
    private static final int CARBON_BURN_COST = 1600;
    private static final int LAVA_HEAT_COST_PER_CARBON = 800;

    /**
     * The handler checks items against getBurnTime, so non-fuel and lava buckets can't enter
     * through it. Any change to its contents is saved and synced.
     */
    private final ItemStackHandler items = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return getBurnTime(stack) > 0;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };

    /**
     * Progress carried over between fuel items. It can go above CARBON_BURN_COST when a carbon run
     * stops early, such as a coal block burned while the output port fills up after three carbon,
     * which leaves 11200.
     */
    private int burnProgress;
    /**
     * Countdown between process calls. It is reset to 20 and then counts down to 0 on its own
     * ticks, so process runs every 21st tick.
     */
    private int ticksUntilProcess;

    public CursedIncineratorItemPortBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_INCINERATOR_ITEM_PORT_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
            CursedIncineratorItemPortBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (blockEntity.ticksUntilProcess > 0) {
            blockEntity.ticksUntilProcess--;
            return;
        }
        blockEntity.ticksUntilProcess = 20;
        blockEntity.process(serverLevel);
    }

    public InteractionResult insertHeldItem(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The input is rejected before the handler so non-fuel gets TRY_WITH_EMPTY_HAND and other
        // interactions can run.
        if (held.isEmpty() || getBurnTime(held) <= 0) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level != null && !level.isClientSide()) {
            // A copy is inserted so the handler can take only part of it; whatever remains goes
            // back into the hand, and the sound plays only if something went in.
            ItemStack remainder = items.insertItem(0, held.copy(), false);
            player.setItemInHand(hand, remainder);
            if (remainder.getCount() != held.getCount()) {
                level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS,
                    0.35F, 0.75F);
            }
        }
        // Once the item passes the fuel check, this reports success even if the slot was already
        // full.
        return level != null && level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int getBurnProgress() {
        return burnProgress;
    }

    public int getCarbonBurnCost() {
        return CARBON_BURN_COST;
    }

    /**
     * Does a full multiblock search on every call.
     */
    public boolean isStructureFormed() {
        return level != null && CursedIncineratorMultiblock.find(level, worldPosition) != null;
    }

    public InteractionResult extractStoredItem(Player player) {
        // Takes up to 64 items, which is at most the whole slot.
        ItemStack stack = items.extractItem(0, 64, false);
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level != null && !level.isClientSide()) {
            if (!player.addItem(stack)) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY() + 1,
                    worldPosition.getZ(), stack);
            }
            level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS,
                0.4F, 1.0F);
        }
        return level != null && level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    /**
     * Spawns the slot's stack at the block's corner and empties the slot.
     */
    public void dropContents() {
        if (level == null || level.isClientSide()) {
            return;
        }
        ItemStack stack = items.getStackInSlot(0);
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            items.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    /**
     * Burns at most one fuel item per call, and only while the multiblock is found.
     */
    private void process(ServerLevel serverLevel) {
        if (level == null) {
            return;
        }
        CursedIncineratorMultiblock.Structure structure = CursedIncineratorMultiblock.find(level, worldPosition);
        if (structure == null) {
            return;
        }
        ItemStack fuel = items.getStackInSlot(0);
        int burnTime = getBurnTime(fuel);
        if (fuel.isEmpty() || burnTime <= 0) {
            return;
        }

        // Each carbon costs burn progress from the fuel and heat from the lava port
        int totalProgress = burnProgress + burnTime;
        // For example, 200 stored plus coal's 1600 gives 1800, which makes one carbon and leaves
        // 200. A plank alone gives 300 and no carbon, but the plank is still used up.
        int possibleCarbon = totalProgress / CARBON_BURN_COST;
        int madeCarbon = 0;
        for (int i = 0; i < possibleCarbon; i++) {
            // Heat and output room are checked before anything is used up, and the run ends at the
            // first port that can't continue.
            if (!structure.lavaPort().hasHeat(LAVA_HEAT_COST_PER_CARBON)
                || !structure.outputPort().canInsertCarbon()) {
                break;
            }
            if (!structure.lavaPort().consumeHeat(LAVA_HEAT_COST_PER_CARBON)
                || !structure.outputPort().insertCarbon()) {
                break;
            }
            totalProgress -= CARBON_BURN_COST;
            madeCarbon++;
        }
        // Keep the fuel item if it would only pile up unusable progress
        if (madeCarbon <= 0 && totalProgress >= CARBON_BURN_COST) {
            return;
        }
        burnProgress = totalProgress;
        // This shrinks the handler's own slot stack in place, so onContentsChanged doesn't fire
        // and the setChangedAndSync call below is needed.
        fuel.shrink(1);

        if (madeCarbon > 0) {
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5,
                4, 0.25, 0.25, 0.25, 0.02);
            serverLevel.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS,
                0.45F, 0.7F);
        }
        setChangedAndSync();
    }

    /**
     * Gives the burn value in ticks, returning at the first group that matches. Empty stacks, lava
     * buckets and any unlisted item give 0, which is what marks an item as unusable everywhere in
     * this class.
     */
    public static int getBurnTime(ItemStack stack) {
        if (stack.isEmpty() || stack.is(Items.LAVA_BUCKET)) {
            return 0;
        }
        if (stack.is(ItemTags.PLANKS)) {
            return 300;
        }
        if (stack.is(ItemTags.LOGS_THAT_BURN)) {
            return 300;
        }
        if (stack.is(ItemTags.WOODEN_BUTTONS)) {
            return 100;
        }
        if (stack.is(ItemTags.WOODEN_DOORS)
            || stack.is(ItemTags.WOODEN_FENCES)
            || stack.is(ItemTags.WOODEN_PRESSURE_PLATES)
            || stack.is(ItemTags.WOODEN_SLABS)
            || stack.is(ItemTags.WOODEN_STAIRS)
            || stack.is(ItemTags.WOODEN_TRAPDOORS)) {
            return 300;
        }
        if (stack.is(Items.STICK)) {
            return 100;
        }
        if (stack.is(Items.BOWL)
            || stack.is(Items.SCAFFOLDING)
            || stack.is(Items.LADDER)
            || stack.is(Items.CRAFTING_TABLE)
            || stack.is(Items.CARTOGRAPHY_TABLE)
            || stack.is(Items.FLETCHING_TABLE)
            || stack.is(Items.SMITHING_TABLE)
            || stack.is(Items.LOOM)
            || stack.is(Items.BOOKSHELF)
            || stack.is(Items.CHISELED_BOOKSHELF)
            || stack.is(Items.LECTERN)
            || stack.is(Items.CHEST)
            || stack.is(Items.TRAPPED_CHEST)
            || stack.is(Items.BARREL)) {
            return 300;
        }
        if (stack.is(Items.COAL) || stack.is(Items.CHARCOAL)) {
            return 1600;
        }
        if (stack.is(Items.BLAZE_ROD)) {
            return 2400;
        }
        if (stack.is(Items.COAL_BLOCK)) {
            // Worth ten carbon, which needs 8000 heat and room for ten carbon to get them all in
            // one call.
            return 16000;
        }
        return 0;
    }

    /**
     * Saves and pushes a block update, whose packet carries the data from getUpdateTag, to
     * clients.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_incinerator_item_port");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedIncineratorItemPortMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The slot is written under its own child so the handler can read it back whole in
        // loadAdditional.
        items.serialize(output.child("Items"));
        output.putInt("BurnProgress", burnProgress);
        // The countdown is saved so the processing rhythm continues after a reload.
        output.putInt("TicksUntilProcess", ticksUntilProcess);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        burnProgress = input.getIntOr("BurnProgress", 0);
        ticksUntilProcess = input.getIntOr("TicksUntilProcess", 0);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the slot contents, burn progress and countdown that the menu and block can
        // read.
        return saveCustomOnly(registries);
    }
}
