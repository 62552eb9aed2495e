// Stand-in for the game's type net.minecraft.world.entity.SpawnPlacements: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/** Each entity type's spawn placement and spawn rule, as the loader's RegisterSpawnPlacementsEvent registers them. */
public final class SpawnPlacements {
    private record Data(SpawnPlacementType placement, SpawnPredicate<?> predicate) {
    }

    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();

    private SpawnPlacements() {
    }

    /** A spawn rule: whether a mob of the type may spawn here for this reason. */
    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    public static <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
            SpawnPredicate<T> predicate) {
        DATA.put(type, new Data(placement, predicate));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> SpawnPredicate<T> getPredicate(EntityType<T> type) {
        Data data = DATA.get(type);
        return data == null ? null : (SpawnPredicate<T>) data.predicate();
    }

    /** Whether the place suits the type's registered placement; a type with none may stand anywhere. */
    public static boolean isSpawnPositionOk(EntityType<?> type, LevelReader level, BlockPos pos) {
        Data data = DATA.get(type);
        return data == null || data.placement().isSpawnPositionOk(level, pos, type);
    }

    /** The placement check event may force or refuse the spawn; otherwise the type's registered rule decides (none: yes). */
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        MobSpawnEvent.SpawnPlacementCheck check = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(type, level, reason, pos));
        if (check.getResult() != MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT) {
            return check.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED;
        }
        SpawnPredicate<T> predicate = getPredicate(type);
        return predicate == null || predicate.test(type, level, reason, pos, random);
    }
}
