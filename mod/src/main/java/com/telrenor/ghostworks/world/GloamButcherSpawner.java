package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.GloamButcherEntity;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Brings the Gloam Butcher as the game brings its wandering trader: while mobs spawn, it looks every 1200 ticks whether a
 * new day of the overworld has come; each new day it may come, with a chance of 25% that grows by 25 up to 75% each day it
 * did not, one time in ten for a random player, on the ground within 48 blocks of them. Its two hounds come with it, and
 * every player in the dimension is told. Like the game's spawner it draws from a random source of its own.
 */
public final class GloamButcherSpawner {
    private static final int CHECK_INTERVAL = 1200;
    private static final int MIN_CHANCE = 25;
    private static final int MAX_CHANCE = 75;

    /** Per level: the last day looked at, and the chance in percent. */
    private static final class State {
        long day = -1;
        int chance = MIN_CHANCE;
        RandomSource random;
    }

    private static final Map<ServerLevel, State> STATES = new WeakHashMap<>();

    private GloamButcherSpawner() {
    }

    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD || !level.getGameRules().get(GameRules.SPAWN_WANDERING_TRADERS)
                || level.getGameTime() % CHECK_INTERVAL != 0L) {
            return;
        }
        State state = STATES.computeIfAbsent(level, key -> new State());
        long day = Math.floorDiv(level.getOverworldClockTime(), 24000L);
        if (state.day < 0 || day <= state.day) {
            state.day = Math.max(state.day, day);
            return;
        }
        state.day = day;
        if (!level.getGameRules().get(GameRules.SPAWN_MOBS)) {
            return;
        }
        if (state.random == null) {
            state.random = RandomSource.create(level.getSeed());
        }
        int chance = state.chance;
        state.chance = Math.clamp(chance + MIN_CHANCE, MIN_CHANCE, MAX_CHANCE);
        if (state.random.nextInt(100) <= chance && spawn(level, state.random)) {
            state.chance = MIN_CHANCE;
        }
    }

    private static boolean spawn(ServerLevel level, RandomSource random) {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            return true;
        }
        ServerPlayer player = players.get(random.nextInt(players.size()));
        if (random.nextInt(10) != 0) {
            return false;
        }
        BlockPos pos = findSpawnPositionNear(level, random, Ghostworks.GLOAM_BUTCHER.get(), player.blockPosition(), 48);
        GloamButcherEntity butcher = pos == null ? null : Ghostworks.GLOAM_BUTCHER.get().create(level, EntitySpawnReason.EVENT);
        if (butcher == null) {
            return false;
        }
        butcher.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(butcher) || !level.addFreshEntity(butcher)) {
            return false;
        }
        Ghostworks.spawnGloamHounds(level, butcher, random);
        butcher.setDespawnDelay(48000);
        butcher.setWanderTarget(pos);
        for (ServerPlayer listener : level.players()) {
            listener.sendSystemMessage(Component.literal("A Gloam Butcher wanders near, two wolves at its heel."));
        }
        return true;
    }

    /** A spot on the ground within the radius of the centre, in ten tries; null when none is found. */
    static BlockPos findSpawnPositionNear(ServerLevel level, RandomSource random, EntityType<?> type, BlockPos center, int radius) {
        for (int i = 0; i < 10; i++) {
            int x = center.getX() + random.nextInt(radius * 2) - radius;
            int z = center.getZ() + random.nextInt(radius * 2) - radius;
            BlockPos pos = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (SpawnPlacementTypes.ON_GROUND.isSpawnPositionOk(level, pos, type)) {
                return pos;
            }
        }
        return null;
    }
}
