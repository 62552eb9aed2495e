// Stand-in for the game's type net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A block entity that holds a row of item slots and opens a menu on them. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    protected BaseContainerBlockEntity() {
    }

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract NonNullList<ItemStack> getItems();

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null) net.minecraft.world.Containers.dropContents(level, pos, this);
    }

    protected abstract void setItems(NonNullList<ItemStack> items);

    protected abstract Component getDefaultName();

    protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The game first checks the container's lock against the player and gives null when it
        // fails; this stub opens without any lock check.
        return createMenu(containerId, inventory);
    }

    /** The custom name set through the components, else the default name. */
    @Override
    public Component getDisplayName() {
        Optional<? extends Component> name = components().get(DataComponents.CUSTOM_NAME);
        return name != null && name.isPresent() ? name.get() : getDefaultName();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : getItems()) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return getItems().get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItems().get(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItems().get(slot);
        getItems().set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
        // The game also trims the stack to the container's stack limit here; this stub stores it
        // at any count.
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // A fixed 8-block radius (64 squared); the game measures against the player's block
        // interaction range instead.
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        NonNullList<ItemStack> items = getItems();
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
    }

    /** Saves the non-empty slots as a list of (slot, stack). */
    protected static void saveItems(ValueOutput output, NonNullList<ItemStack> items) {
        ValueOutput.TypedOutputList<Slotted> list = output.list("Items", Slotted.CODEC);
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) list.add(new Slotted(i, items.get(i)));
        }
    }

    protected static void loadItems(ValueInput input, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        for (Slotted slotted : input.listOrEmpty("Items", Slotted.CODEC)) {
            if (slotted.slot() >= 0 && slotted.slot() < items.size()) items.set(slotted.slot(), slotted.stack());
        }
    }

    /** One saved slot. */
    protected record Slotted(int slot, ItemStack stack) {
        /**
         * The game saves the slot as a byte; this codec writes an int.
         */
        static final com.mojang.serialization.Codec<Slotted> CODEC =
                com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
                        com.mojang.serialization.Codec.INT.fieldOf("Slot").forGetter(Slotted::slot),
                        ItemStack.CODEC.fieldOf("item").forGetter(Slotted::stack)).apply(instance, Slotted::new));
    }
}
