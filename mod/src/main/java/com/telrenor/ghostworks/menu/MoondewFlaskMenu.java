/*
 * Builds a button-only menu that shows a held flask's charges, maximum charges and healing mode,
 * and lets the player switch the mode while standing near a lantern block. The server constructor
 * gets the hand and lantern position directly, and the client constructor reads them from the
 * opening buffer. Both then register five data slots: their getters read the flask and player
 * live, and their setters write the synced fields. The public getters use live values on the
 * server and the synced copies on the client, and clickMenuButton writes the chosen mode to the
 * flask when that option is unlocked. No item slots are added, so shift-clicking moves nothing.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.MoondewFlaskItem;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;

public class MoondewFlaskMenu extends AbstractContainerMenu {
    public static final int SWIFT_BUTTON = 1;
    public static final int LASTING_BUTTON = 2;

    private final Player player;
    private final InteractionHand hand;
    private final BlockPos lanternPos;
    private int syncedCharges;
    private int syncedMaxCharges;
    private int syncedMode;
    private boolean syncedSwiftUnlocked;
    private boolean syncedLastingUnlocked;

    public MoondewFlaskMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The buffer must be read in the order it was written: first a boolean where true means
        // main hand, then the lantern position.
        this(containerId, inventory, extraData.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND,
                extraData.readBlockPos());
    }

    public MoondewFlaskMenu(int containerId, Inventory inventory, InteractionHand hand, BlockPos lanternPos) {
        super(Ghostworks.MOONDEW_FLASK_MENU.get(), containerId);
        this.player = inventory.player;
        this.hand = hand;
        this.lanternPos = lanternPos;

        // Seeding the synced fields from the flask gives the client readable values before the
        // first data slot update arrives; on the client the flask is whatever stack the local
        // player holds in that hand.
        ItemStack flask = getFlask();
        this.syncedCharges = MoondewFlaskItem.getCharges(flask);
        this.syncedMaxCharges = MoondewFlaskItem.getMaxCharges(flask);
        this.syncedMode = MoondewFlaskItem.getHealingMode(flask);
        this.syncedSwiftUnlocked = MoondewFlaskItem.isSwiftUnlocked(player);
        this.syncedLastingUnlocked = MoondewFlaskItem.isLastingUnlocked(player);

        // Server values are read live; the client receives them through these slots.
        addDataSlot(data(() -> MoondewFlaskItem.getCharges(getFlask()), value -> syncedCharges = value));
        addDataSlot(data(() -> MoondewFlaskItem.getMaxCharges(getFlask()), value -> syncedMaxCharges = value));
        addDataSlot(data(() -> MoondewFlaskItem.getHealingMode(getFlask()), value -> syncedMode = value));
        // Booleans travel as 1 or 0, and any nonzero value received decodes as true.
        addDataSlot(data(() -> MoondewFlaskItem.isSwiftUnlocked(player) ? 1 : 0,
                value -> syncedSwiftUnlocked = value != 0));
        addDataSlot(data(() -> MoondewFlaskItem.isLastingUnlocked(player) ? 1 : 0,
                value -> syncedLastingUnlocked = value != 0));
    }

    /**
     * Wraps a getter and setter pair as a DataSlot: the server polls get() to detect changes, and
     * the client receives updated values through set().
     */
    private static DataSlot data(IntSupplier getter, IntConsumer setter) {
        return new DataSlot() {
            @Override
            public int get() {
                return getter.getAsInt();
            }

            @Override
            public void set(int value) {
                setter.accept(value);
            }
        };
    }

    private ItemStack getFlask() {
        return player.getItemInHand(hand);
    }

    /**
     * Each getter returns the synced copy on the client and recomputes from the flask or player on
     * the server, so the server branch never reads the synced fields.
     */
    public int getCharges() {
        return player.level().isClientSide() ? syncedCharges : MoondewFlaskItem.getCharges(getFlask());
    }

    public int getMaxCharges() {
        return player.level().isClientSide() ? syncedMaxCharges : MoondewFlaskItem.getMaxCharges(getFlask());
    }

    public int getHealingMode() {
        return player.level().isClientSide() ? syncedMode : MoondewFlaskItem.getHealingMode(getFlask());
    }

    public boolean isSwiftUnlocked() {
        return player.level().isClientSide() ? syncedSwiftUnlocked : MoondewFlaskItem.isSwiftUnlocked(player);
    }

    public boolean isLastingUnlocked() {
        return player.level().isClientSide() ? syncedLastingUnlocked : MoondewFlaskItem.isLastingUnlocked(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == SWIFT_BUTTON && isSwiftUnlocked()) {
            MoondewFlaskItem.setHealingMode(getFlask(), 1);
            return true;
        }
        if (id == LASTING_BUTTON && isLastingUnlocked()) {
            MoondewFlaskItem.setHealingMode(getFlask(), 2);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the flask is still in the same hand and the lantern block
        // still stands within 8 blocks. The squared distance to the block centre is compared with
        // 64, so a player 8 blocks away passes and one 8.1 blocks away (65.61) fails.
        return getFlask().is(Ghostworks.MOONDEW_FLASK.get())
                && player.distanceToSqr(lanternPos.getX() + 0.5, lanternPos.getY() + 0.5, lanternPos.getZ() + 0.5) <= 64.0
                && player.level().getBlockState(lanternPos).is(Ghostworks.FAE_LANTERN.get());
    }
}
