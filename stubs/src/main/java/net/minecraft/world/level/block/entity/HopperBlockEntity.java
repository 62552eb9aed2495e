// Stand-in for the game's type net.minecraft.world.level.block.entity.HopperBlockEntity: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int cooldownTime;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    protected HopperBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.hopper");
    }

    /** No vanilla menu is modelled for this container. */
    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadItems(input, items);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        saveItems(output, items);
    }

    /**
     * At most every 8 ticks: moves one item out through the facing side, then draws one item in
     * from the block above, through that block's item capability where it has one, else its container.
     */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        // The game also skips moving while the hopper's ENABLED state is off (powered by
        // redstone); this stub ignores that property.
        if (--hopper.cooldownTime > 0) {
            return;
        }
        Direction facing = state.getValue(HopperBlock.FACING);
        boolean pushed = hopper.push(level, pos.relative(facing), facing.getOpposite());
        if (pushed | hopper.pull(level, pos.above())) {
            hopper.cooldownTime = 8;
            hopper.setChanged();
        }
    }

    private boolean push(Level level, BlockPos target, Direction side) {
        ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK, target, side);
        Container container = level.getBlockEntity(target) instanceof Container found ? found : null;
        for (ItemStack stack : items) {
            if (stack.isEmpty()) continue;
            if (handler != null) {
                for (int slot = 0; slot < handler.size(); slot++) {
                    try (Transaction transaction = Transaction.openRoot()) {
                        if (handler.insert(slot, ItemResource.of(stack), 1, transaction) == 1) {
                            transaction.commit();
                            stack.shrink(1);
                            return true;
                        }
                    }
                }
            } else if (container != null && addOne(container, stack)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the game, this never picks up item entities lying above the hopper, and it takes from
     * any slot of a container without asking which sides it exposes.
     */
    private boolean pull(Level level, BlockPos source) {
        ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK, source, Direction.DOWN);
        if (handler != null) {
            for (int slot = 0; slot < handler.size(); slot++) {
                ItemResource resource = handler.getResource(slot);
                if (resource.isEmpty() || !addOne(this, resource.toStack(), true)) continue;
                try (Transaction transaction = Transaction.openRoot()) {
                    if (handler.extract(slot, resource, 1, transaction) == 1) {
                        transaction.commit();
                        return addOne(this, resource.toStack());
                    }
                }
            }
        } else if (level.getBlockEntity(source) instanceof Container container && container != this) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                if (!stack.isEmpty() && addOne(this, stack)) {
                    container.removeItem(slot, 1);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean addOne(Container container, ItemStack stack) {
        return addOne(container, stack, false);
    }

    /** Puts one of the stack's item into the first slot of the container that takes it. */
    private static boolean addOne(Container container, ItemStack stack, boolean simulate) {
        // The game also asks the container whether the slot accepts the item and which faces it
        // offers; this stub checks only emptiness, item match and stack limit.
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack present = container.getItem(slot);
            if (present.isEmpty()) {
                if (!simulate) container.setItem(slot, stack.copyWithCount(1));
                return true;
            }
            if (ItemStack.isSameItemSameComponents(present, stack) && present.getCount() < container.getMaxStackSize(present)) {
                if (!simulate) present.grow(1);
                return true;
            }
        }
        return false;
    }
}
