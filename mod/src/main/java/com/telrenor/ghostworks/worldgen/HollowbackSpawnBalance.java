package com.telrenor.ghostworks.worldgen;

import net.minecraft.core.BlockPos;

/**
 * Slows nest spawners and broods as their surroundings get brighter.
 */
public final class HollowbackSpawnBalance {
    public static final int CAP = 32;
    public static final int ATTEMPT_TICKS = 100;

    private static final String LIGHT_FACTOR = "GhostworksNestLightFactor";

    private HollowbackSpawnBalance() {
    }

    /** Maps a count to a cap from 0 to 3. */
    public static int roomCap(int openings) {
        // For example, 0 gives 0, 1 to 3 give 1, 4 to 7 give 2, and 8 or more give 3.
        return openings == 0 ? 0 : openings < 4 ? 1 : openings < 8 ? 2 : 3;
    }

    /** 1 in the dark, 2 from light 4, 5 from light 9. */
    public static int lightMultiplier(int exitLight) {
        return exitLight >= 9 ? 5 : exitLight >= 4 ? 2 : 1;
    }

    /** The brighter of block light and effective sky light at a position. */
    public static int light(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        return Math.max(level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos),
                Math.max(0, level.getEffectiveSkyBrightness(pos)));
    }

    public static boolean allowBrood(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        // This is a 1 in multiplier chance. In the dark, nextInt(1) is always 0, so broods are
        // always allowed.
        return level.getRandom().nextInt(lightMultiplier(light(level, pos))) == 0;
    }

    /** Rescales each loaded nest's spawn delays by the light at the darkest of its exits, once all exits are
     *  loaded. */
    public static void updateNests(net.minecraft.server.level.ServerLevel level, BlockPos origin) {
        var nests = HollowbackInfestation.NESTS;
        for (var entry : nests.values()) {
            BlockPos cage = origin.offset(entry.pos());
            if (!level.hasChunkAt(cage) || !(level.getBlockEntity(cage)
                    instanceof net.minecraft.world.level.block.entity.SpawnerBlockEntity spawner)) continue;

            // Starting at 15 means a nest with no exits reads as fully lit and gets multiplier 5.
            int exitLight = 15;
            boolean loaded = true;
            for (BlockPos exit : entry.exits()) {
                BlockPos pos = origin.offset(exit);
                // One unloaded exit skips the nest this time, so a partial reading never rescales
                // it.
                if (!level.hasChunkAt(pos)) { loaded = false; break; }
                exitLight = Math.min(exitLight, light(level, pos));
            }
            if (loaded) adjustCage(level, spawner, lightMultiplier(exitLight));
        }
    }

    /** Scales a cage's delays from the previous multiplier to the new one. The current countdown keeps its
     *  progress by the same ratio; a negative delay is left as it is. */
    public static void adjustCage(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.level.block.entity.SpawnerBlockEntity spawner, int multiplier) {
        // The last applied factor lives in the block entity's persistent data. Defaulting and
        // clamping to 1 keeps the division below from dividing by zero.
        int previous = Math.max(1, spawner.getPersistentData().getIntOr(LIGHT_FACTOR, 1));
        if (previous == multiplier) return;

        var tag = spawner.saveCustomOnly(level.registryAccess());
        // A missing Delay reads as 20.
        int delay = tag.getShortOr("Delay", (short) 20);
        // Progress carries across the change, clamped to the short range
        tag.putShort("Delay", (short) (delay < 0 ? delay
                : Math.clamp((long) delay * multiplier / previous, 0, 32767)));
        // For example, multiplier 5 gives delays of 1500 to 3000 ticks, and in the dark they are
        // 300 to 600.
        tag.putInt("MinSpawnDelay", 300 * multiplier);
        tag.putInt("MaxSpawnDelay", 600 * multiplier);
        // Reloading the edited tag applies the new delays to the running spawner.
        spawner.getSpawner().load(level, spawner.getBlockPos(),
                net.minecraft.world.level.storage.TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING,
                        level.registryAccess(), tag));
        // This is stored only after loading, so the next call scales from the factor actually in
        // effect.
        spawner.getPersistentData().putInt(LIGHT_FACTOR, multiplier);
        spawner.setChanged();
    }
}
