package com.telrenor.ghostworks.staff;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The staff's menu: nine Cursed Carbon slots that are the reservoir of the staff in the main hand, the player's
 * inventory, and the spell grid (a menu button per spell ordinal). The menu is bound to that very stack: once the
 * hand holds another one, the menu is no longer valid and moves nothing.
 */
public class CursedHeartStaffMenu extends AbstractContainerMenu {
    private static final int INVENTORY_START = StaffSpell.FUEL_SLOTS;
    private static final int INVENTORY_END = INVENTORY_START + 36;

    private final Player player;
    private final ItemStack staff;
    private final int staffSlot;
    private final SimpleContainer fuel = new SimpleContainer(StaffSpell.FUEL_SLOTS);
    /** The holder's unlocked spells: read from the player on the server, synced to the client's screen. */
    private final DataSlot unlocked;

    public CursedHeartStaffMenu(int containerId, Inventory inventory) {
        super(CursedHeartContent.MENU.get(), containerId);
        this.player = inventory.player;
        this.staff = player.getMainHandItem();
        this.staffSlot = inventory.getSelectedSlot();
        var stored = CursedHeartStaffItem.fuels(staff);
        for (int i = 0; i < StaffSpell.FUEL_SLOTS; i++) fuel.getItems().set(i, stored.get(i));
        // Every change to the slots is written back into the bound staff.
        fuel.addListener(container -> CursedHeartStaffItem.setFuels(staff, fuel.getItems()));
        for (int i = 0; i < StaffSpell.FUEL_SLOTS; i++) {
            addSlot(new Slot(fuel, i, 17 + i * 18, 150) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return CursedHeartStaffItem.isFuel(stack);
                }
            });
        }
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, 17 + column * 18, 180 + row * 18));
        for (int column = 0; column < 9; column++) {
            // The staff's own hotbar slot is locked, so the bound stack never leaves the hand.
            boolean bound = column == staffSlot;
            addSlot(new Slot(inventory, column, 17 + column * 18, 238) {
                @Override
                public boolean mayPickup(Player player) {
                    return !bound;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return !bound;
                }
            });
        }
        this.unlocked = addDataSlot(new DataSlot() {
            private int value;

            @Override
            public int get() {
                return player.level().isClientSide() ? value : StaffProgress.mask(player);
            }

            @Override
            public void set(int value) {
                this.value = value;
            }
        });
    }

    /** The spell of the staff in the hand (on the client, the copy the server last sent). */
    public StaffSpell selected() {
        return CursedHeartStaffItem.selected(player.getMainHandItem());
    }

    public boolean unlocked(StaffSpell spell) {
        return (unlocked.get() & spell.bit()) != 0;
    }

    public int fuelCount() {
        int count = 0;
        for (ItemStack stack : fuel.getItems()) if (CursedHeartStaffItem.isFuel(stack)) count += stack.getCount();
        return count;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive() && player.getMainHandItem() == staff;
    }

    /** A spell button selects that spell, if the holder has unlocked it. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= StaffSpell.values().length || !stillValid(player)) return false;
        StaffSpell spell = StaffSpell.values()[id];
        if (!StaffProgress.unlocked(player, spell)) return false;
        CursedHeartStaffItem.select(staff, spell);
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Neither a number key aimed at the staff's hotbar slot nor any click on a stale menu moves anything.
        if (!stillValid(player) || input == ContainerInput.SWAP && button == staffSlot) return;
        super.clicked(slotId, button, input, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (!stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < INVENTORY_START
                ? moveItemStackTo(stack, INVENTORY_START, INVENTORY_END, true)
                : CursedHeartStaffItem.isFuel(stack) && moveItemStackTo(stack, 0, INVENTORY_START, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}
