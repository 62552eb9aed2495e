package com.telrenor.ghostworks.blockentity;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/** The host started with the mod and one player beside the machines, as the tests of the machines use it. */
final class MachineWorld {
    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;

    MachineWorld() {
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        server = new MinecraftServer();
        server.initServer();
        level = server.overworld();
        GameProfile profile = new GameProfile(UUID.randomUUID(), "tester");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        player = new ServerPlayer(server, level, profile, cookie.clientInformation());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
        player.snapTo(0.5, 100, 0.5, 0, 0);
    }

    /** Places the block at a fresh spot in the air near the player, on a stone floor. */
    BlockPos place(Block block, int x, int z) {
        BlockPos pos = new BlockPos(x, 100, z);
        level.setBlock(pos.below(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    /** The player, standing on the block, right-clicks its top holding the stack in the main hand. */
    InteractionResult use(BlockPos pos, ItemStack held) {
        player.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    <T> T entity(BlockPos pos, Class<T> type) {
        return type.cast(level.getBlockEntity(pos));
    }

    /** Ticks the level (its block entities, entities and scheduled work) as the server does each game tick. */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick(() -> false);
        }
    }
}
