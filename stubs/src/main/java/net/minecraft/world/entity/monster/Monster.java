// Stand-in for the game's type net.minecraft.world.entity.monster.Monster: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/** A hostile mob: its sounds are hostile, it has attack damage, and it spawns only off peaceful. */
public class Monster extends PathfinderMob implements Enemy {
    protected Monster() {}

    protected Monster(EntityType<? extends Monster> type, net.minecraft.world.level.Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createMonsterAttributes() {
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    public static boolean checkAnyLightMonsterSpawnRules(EntityType<? extends Monster> type, LevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }

    /** A monster spawns where a mob may, not on peaceful, and in the dark unless a spawner places it. */
    public static boolean checkMonsterSpawnRules(EntityType<? extends Monster> type, net.minecraft.world.level.ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL && (reason == EntitySpawnReason.SPAWNER || isDarkEnoughToSpawn(level, pos, random))
                && Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }

    /** Dark enough for a monster to spawn: the sky's light no more than a roll of 0 to 31, no block light, and the light a roll of 0 to 7 at most. */
    public static boolean isDarkEnoughToSpawn(net.minecraft.world.level.ServerLevelAccessor level, BlockPos pos, RandomSource random) {
        return level.getBrightness(net.minecraft.world.level.LightLayer.SKY, pos) <= random.nextInt(32)
                && level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos) == 0
                && level.getMaxLocalRawBrightness(pos) <= random.nextInt(8);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        return true;
    }
}
