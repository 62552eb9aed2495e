// Stand-in for the game's type net.minecraft.world.entity.SpawnPlacementType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

/** Where a mob of a type may stand when it spawns, before its own spawn rules are asked. */
public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelReader level, BlockPos pos, EntityType<?> type);
}
