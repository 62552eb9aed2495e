// Stand-in for the game's type net.minecraft.world.entity.player.Inventory: a player's 36 main slots (0-8 the
// hotbar), 4 armour slots and the offhand, as one container, with the selected hotbar slot as the main hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container, Iterable<ItemStack> {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private int selected;
    private final EnumMap<EquipmentSlot, ItemStack> otherEquipment = new EnumMap<>(EquipmentSlot.class);
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));

    protected Inventory() {
        this(null);
    }

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || count <= 0 ? ItemStack.EMPTY : stack.split(count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (!stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.size()) {
            items.set(slot, stack);
        }
    }

    /** Merges the stack into the main slots (matching stacks first, then empty ones); what fits leaves the stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(stack.getCount()));
            }
        }
        return stack.isEmpty();
    }

    /** Puts the stack back into the inventory; what does not fit stays in the stack. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
    }

    // ---- the player's side: selected slot and equipment ----

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("container.inventory");
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (isHotbarSlot(slot)) {
            selected = slot;
        }
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }

    /** The main-hand item is the selected hotbar slot, armour is in slots 36-39 and the offhand in 40. */
    public ItemStack getEquipment(EquipmentSlot slot) {
        int index = equipmentIndex(slot);
        return index >= 0 ? getItem(index) : otherEquipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setEquipment(EquipmentSlot slot, ItemStack stack) {
        int index = equipmentIndex(slot);
        if (index >= 0) {
            setItem(index, stack);
        } else {
            otherEquipment.put(slot, stack);
        }
    }

    private int equipmentIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case FEET -> INVENTORY_SIZE;
            case LEGS -> INVENTORY_SIZE + 1;
            case CHEST -> INVENTORY_SIZE + 2;
            case HEAD -> INVENTORY_SIZE + 3;
            case OFFHAND -> SLOT_OFFHAND;
            default -> -1;
        };
    }

    // The game ticks every held stack's item (Item.inventoryTick) once per player tick.
    public void tick() {
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                EquipmentSlot slot = i == selected ? EquipmentSlot.MAINHAND : i == SLOT_OFFHAND ? EquipmentSlot.OFFHAND
                        : i >= INVENTORY_SIZE && i < INVENTORY_SIZE + 4 ? EquipmentSlot.values()[2 + i - INVENTORY_SIZE] : null;
                stack.inventoryTick(player.level(), player, slot);
            }
        }
    }

    @Override
    public java.util.Iterator<ItemStack> iterator() {
        return items.iterator();
    }

    /** The 36 main slots, hotbar first. */
    public List<ItemStack> getNonEquipmentItems() {
        return items.subList(0, INVENTORY_SIZE);
    }

    /** Whether any slot holds the same item with the same components. */
    public boolean contains(ItemStack stack) {
        for (ItemStack here : items) {
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(java.util.function.Predicate<ItemStack> test) {
        return hasAnyMatching(test);
    }
}
