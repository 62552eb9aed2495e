// Stand-in for the game's type net.minecraft.world.entity.animal.AgeableWaterCreature: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** An ageable mob that lives in water. */
public class AgeableWaterCreature extends AgeableMob {
    protected AgeableWaterCreature() {}

    protected AgeableWaterCreature(EntityType<? extends AgeableWaterCreature> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    /** Spawns in water with air above it. */
    public static boolean checkSurfaceAgeableWaterCreatureSpawnRules(EntityType<? extends AgeableWaterCreature> type,
            LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return !level.getFluidState(pos).isEmpty() && level.getBlockState(pos.above()).isAir();
    }
}
