package com.telrenor.ghostworks.item;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/** The host started with the mod and players on its flat overworld, as the item tests use it. */
public final class ItemWorld {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final double ground;

    public ItemWorld() {
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        server = new MinecraftServer();
        server.initServer();
        level = server.overworld();
        ground = level.getMinY() + 4;
    }

    /** A player who joins the server, standing on the ground at (x, z) and looking along +z. */
    public ServerPlayer join(String name, double x, double z) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(server, level, profile, cookie.clientInformation());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
        player.snapTo(x, ground, z, 0.0F, 0.0F);
        return player;
    }

    public <E extends Entity> E spawn(EntityType<E> type, double x, double y, double z) {
        E entity = type.create(level, EntitySpawnReason.EVENT);
        entity.snapTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The player right-clicks with the stack in the main hand. */
    public InteractionResult use(ServerPlayer player, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItem(player, level, held, InteractionHand.MAIN_HAND);
    }

    /** The player right-clicks the top face of the block with the stack in the main hand. */
    public InteractionResult useOn(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    /** Game ticks of the overworld: its blocks, entities and players. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick(() -> false);
        }
    }
}
