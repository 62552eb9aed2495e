/*
 * Random-tick logic shared by the cursed soil blocks. Each call to tick may first turn one
 * neighbouring grass or dirt block into its cursed form, then may spawn a zombie, skeleton or
 * spider above the block at night. The two rolls are independent, so both can happen on the same
 * tick. The class holds no state and cannot be instantiated.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class CursedSoilBehavior {
    /**
     * One random tick in 3 tries to spread, and one in 45 at night tries to spawn a mob.
     */
    private static final int SPREAD_CHANCE = 3;
    private static final int NIGHT_SPAWN_CHANCE = 45;

    private CursedSoilBehavior() {
    }

    static void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        spread(level, pos, random);
        spawnNightMob(level, pos, random);
    }

    private static void spread(ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(SPREAD_CHANCE) != 0) {
            return;
        }

        // Any of the six directions, up and down included, has an equal chance. Only one neighbour
        // is checked per attempt, and blocks other than those listed below are left alone.
        Direction direction = Direction.values()[random.nextInt(Direction.values().length)];
        BlockPos targetPos = pos.relative(direction);
        BlockState targetState = level.getBlockState(targetPos);

        if (targetState.is(Blocks.GRASS_BLOCK)) {
            // Flag 3 updates the neighbours and sends the change to clients.
            level.setBlock(targetPos, Ghostworks.CURSED_GRASS.get().defaultBlockState(), 3);
        } else if (targetState.is(Blocks.DIRT)
                || targetState.is(Blocks.COARSE_DIRT)
                || targetState.is(Blocks.ROOTED_DIRT)
                || targetState.is(Blocks.PODZOL)) {
            level.setBlock(targetPos, Ghostworks.CURSED_DIRT.get().defaultBlockState(), 3);
        }
    }

    private static void spawnNightMob(ServerLevel level, BlockPos pos, RandomSource random) {
        // Nothing spawns in peaceful or during the day; the 1-in-45 roll is checked only after
        // those two tests pass.
        if (level.getDifficulty() == Difficulty.PEACEFUL || !isNight(level) || random.nextInt(NIGHT_SPAWN_CHANCE) != 0) {
            return;
        }

        BlockPos spawnPos = pos.above();
        // The spawn needs two air blocks for the mob's height and a block light of 7 or less. Sky
        // light is not checked, so an open field at night still qualifies.
        if (!level.getBlockState(spawnPos).isAir()
                || !level.getBlockState(spawnPos.above()).isAir()
                || level.getBrightness(LightLayer.BLOCK, spawnPos) > 7) {
            return;
        }

        EntityType<? extends Mob> mobType = switch (random.nextInt(3)) {
            case 0 -> EntityTypes.ZOMBIE;
            case 1 -> EntityTypes.SKELETON;
            default -> EntityTypes.SPIDER;
        };

        // create may return null, and in that case nothing is spawned.
        Mob mob = mobType.create(level, EntitySpawnReason.NATURAL);
        if (mob == null) {
            return;
        }

        // The mob is centred on the block with a random yaw and finalised with the local
        // difficulty before it is added. If the level rejects it, the unused mob is discarded.
        mob.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), EntitySpawnReason.NATURAL, null);
        if (level.addFreshEntity(mob)) {
            level.sendParticles(ParticleTypes.SMOKE,
                    spawnPos.getX() + 0.5,
                    spawnPos.getY() + 0.1,
                    spawnPos.getZ() + 0.5,
                    8,
                    0.25,
                    0.08,
                    0.25,
                    0.01);
            level.playSound(null, spawnPos, SoundEvents.SOUL_SAND_BREAK, SoundSource.BLOCKS, 0.35F, 0.65F);
        } else {
            mob.discard();
        }
    }

    private static boolean isNight(ServerLevel level) {
        // The clock time is reduced modulo one 24000-tick day; 37000, for example, gives 13000,
        // which counts as night. Both ends of the range are inclusive.
        long time = level.getOverworldClockTime() % 24000L;
        return time >= 13000L && time <= 23000L;
    }
}
