package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The soul lantern network panel opened with the soul wand on a fae lantern: the source lantern and
 * the destinations the player may travel to, as the server saw them when it opened the menu. It has
 * no slots; configuring and teleporting go through their own packets.
 */
public class SoulLanternMenu extends AbstractContainerMenu {
    private final InteractionHand hand;
    private final OpenData data;

    public SoulLanternMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, extraData.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND,
                OpenData.read(extraData));
    }

    public SoulLanternMenu(int containerId, Inventory playerInventory, InteractionHand hand, OpenData data) {
        super(Ghostworks.SOUL_LANTERN_MENU.get(), containerId);
        this.hand = hand;
        this.data = data;
    }

    public OpenData data() {
        return data;
    }

    public InteractionHand hand() {
        return hand;
    }

    public BlockPos sourcePosition() {
        return data.sourcePosition();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Valid while the wand is still in the hand that opened the panel and the player stays in the
     * source lantern's dimension, within 8 blocks of it.
     */
    @Override
    public boolean stillValid(Player player) {
        return player.isAlive() && player.getItemInHand(hand).is(Ghostworks.SOUL_WAND.get())
                && player.level().dimension().identifier().equals(data.sourceDimension())
                && player.distanceToSqr(data.sourcePosition().getX() + 0.5D,
                        data.sourcePosition().getY() + 0.5D, data.sourcePosition().getZ() + 0.5D) <= 64.0D;
    }

    public record Destination(UUID id, String name, Identifier dimension, BlockPos position, boolean isPublic, boolean owned,
            int hungerCost) {
        private void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeUUID(id);
            buffer.writeUtf(name);
            buffer.writeIdentifier(dimension);
            buffer.writeBlockPos(position);
            buffer.writeBoolean(isPublic);
            buffer.writeBoolean(owned);
            buffer.writeVarInt(hungerCost);
        }

        private static Destination read(RegistryFriendlyByteBuf buffer) {
            return new Destination(buffer.readUUID(), buffer.readUtf(), buffer.readIdentifier(), buffer.readBlockPos(),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readVarInt());
        }
    }

    /**
     * What the panel shows: active is whether the source lantern is already part of the network.
     */
    public record OpenData(Identifier sourceDimension, BlockPos sourcePosition, boolean active, boolean sourceOwner,
            String sourceName, boolean sourcePublic, List<Destination> destinations) {
        /**
         * Writes the hand first, then the data, as the client constructor reads them.
         */
        public void write(RegistryFriendlyByteBuf buffer, InteractionHand hand) {
            buffer.writeBoolean(hand == InteractionHand.MAIN_HAND);
            buffer.writeIdentifier(sourceDimension);
            buffer.writeBlockPos(sourcePosition);
            buffer.writeBoolean(active);
            buffer.writeBoolean(sourceOwner);
            buffer.writeUtf(sourceName);
            buffer.writeBoolean(sourcePublic);
            buffer.writeVarInt(destinations.size());
            destinations.forEach(destination -> destination.write(buffer));
        }

        private static OpenData read(RegistryFriendlyByteBuf buffer) {
            Identifier dimension = buffer.readIdentifier();
            BlockPos position = buffer.readBlockPos();
            boolean active = buffer.readBoolean();
            boolean owner = buffer.readBoolean();
            String name = buffer.readUtf();
            boolean isPublic = buffer.readBoolean();
            int count = buffer.readVarInt();
            List<Destination> destinations = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                destinations.add(Destination.read(buffer));
            }
            return new OpenData(dimension, position, active, owner, name, isPublic, destinations);
        }
    }
}
