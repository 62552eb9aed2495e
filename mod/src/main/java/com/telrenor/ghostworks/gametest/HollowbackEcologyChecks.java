/*
 * Game-test checks for the Hollowback structure's planned ecology. run inspects the static BLOCKS
 * and HABITATS tables. It then checks that a piece restored from a tag marked as layout version
 * five keeps the infestation terrain and settles no wildlife. placed checks a generated piece in
 * the world block by block, settles its wildlife once, and confirms that a piece restored from its
 * tag never settles again. Any failed condition stops the test through check.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.worldgen.HollowbackEcology;
import com.telrenor.ghostworks.worldgen.HollowbackInfestation;
import com.telrenor.ghostworks.worldgen.HollowbackPiece;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.NyliumBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.phys.AABB;

final class HollowbackEcologyChecks {

    /**
     * Turns a false condition into the helper's assertion exception, so the message appears in the
     * test report and the remaining steps never run.
     */
    private static void check(GameTestHelper h, boolean condition, String message) {
        if (!condition) {
            throw h.assertionException(message);
        }
    }

    static void run(GameTestHelper h) {
        // These are the values of a map, so a state planned at several positions is counted once
        // per position in the thresholds below.
        Collection<BlockState> plants = HollowbackEcology.BLOCKS.values();
        check(h, plants.stream()
                .filter(state -> state.getBlock() instanceof FlowerBlock
                        || state.is(Blocks.FERN) || state.is(Blocks.SHORT_GRASS)).count() > 300,
                "Upper gardens need substantial additional flora");
        check(h, plants.stream().anyMatch(state -> state.is(Blocks.FLOWERING_AZALEA))
                        && plants.stream().anyMatch(state -> state.is(Blocks.CAVE_VINES)),
                "Lush caves need shrubs and glow berries");
        for (Block material : new Block[]{Blocks.CRIMSON_NYLIUM, Blocks.WARPED_NYLIUM, Blocks.POLISHED_BASALT}) {
            check(h, plants.stream().filter(state -> state.is(material)).count() > 50,
                    "Nether pockets need substantial distinct ground: " + material);
        }
        check(h, HollowbackEcology.HABITATS.size() == 16, "Wildlife must stay a small finite population");
        check(h, HollowbackEcology.HABITATS.stream().map(HollowbackEcology.Habitat::type).distinct().count() == 3,
                "Upper wildlife should include three species");

        var piece = new HollowbackPiece(0, 0, 0);
        var context = StructurePieceSerializationContext.fromLevel(h.getLevel());
        var oldTag = piece.createTag(context);
        oldTag.putInt("LayoutVersion", 5);
        var old = new HollowbackPiece(context, oldTag);
        // At every position where the ecology plans a block, the old piece must still give the
        // infestation block.
        for (var entry : HollowbackEcology.BLOCKS.entrySet()) {
            var p = entry.getKey();
            check(h, old.layoutBlockAt(p.getX(), p.getY(), p.getZ())
                            .equals(HollowbackInfestation.blockAt(p.getX(), p.getY(), p.getZ())),
                    "Saved version-five caves must retain their former terrain");
        }
        // settleWildlife reports through its boolean whether it settled anything; false is
        // required for a version-five piece.
        check(h, !old.settleWildlife(h.getLevel()), "Old structures must not acquire a new population");
        h.succeed();
    }

    static void placed(GameTestHelper h, BlockPos origin, HollowbackPiece piece) {
        var level = h.getLevel();
        for (var entry : HollowbackEcology.BLOCKS.entrySet()) {
            var local = entry.getKey();
            // With an entrance present, a position is skipped when the entrance's resolve returns
            // a state other than the planned one. Without an entrance, every planned position is
            // checked.
            if (piece.entrance() != null && !entry.getValue().equals(piece.entrance()
                    .resolve(local.getX(), local.getY(), local.getZ(), entry.getValue()))) {
                continue;
            }
            var p = origin.offset(entry.getKey());
            var actual = level.getBlockState(p);
            var planned = entry.getValue();
            check(h, actual.is(planned.getBlock()),
                    "Ecology block must survive generation: " + entry.getKey() + " planned=" + planned + " actual=" + actual);
            check(h, actual.canSurvive(level, p),
                    "New flora must have valid support: " + entry.getKey() + " / " + actual);
            if (actual.getBlock() instanceof NyliumBlock) {
                // One forced random tick must leave the block type unchanged; a result of another
                // block fails the check.
                actual.randomTick(level, p, level.getRandom());
                check(h, level.getBlockState(p).is(actual.getBlock()),
                        "Exposed Nether garden ground must survive random ticks: " + entry.getKey());
            }
        }

        check(h, piece.settleWildlife(level), "Habitat wildlife must settle once generation is ready");
        // The search box runs from x-64 to x+65, y+0 to y+120 and z-70 to z+57 around the origin,
        // so a mob outside it is not counted.
        var bounds = new AABB(origin.getX() - 64, origin.getY(), origin.getZ() - 70,
                origin.getX() + 65, origin.getY() + 120, origin.getZ() + 57);
        // A mob counts only if its type matches the type of some habitat. The expected total is
        // 16, the habitat count that run checks.
        var wildlife = level.getEntitiesOfClass(Mob.class, bounds,
                mob -> HollowbackEcology.HABITATS.stream().anyMatch(entry -> entry.type() == mob.getType()));
        check(h, wildlife.size() == 16, "All sixteen habitat animals should spawn exactly once: " + wildlife.size());
        for (var mob : wildlife) {
            check(h, level.noCollision(mob) && mob.isPersistenceRequired(),
                    "Habitat animals must fit and persist");
        }

        var context = StructurePieceSerializationContext.fromLevel(level);
        // This round trip through a tag must carry the fact that wildlife was already settled.
        var restored = new HollowbackPiece(context, piece.createTag(context));
        check(h, !restored.settleWildlife(level), "Reloading must not duplicate living wildlife");
        for (var mob : wildlife) {
            mob.discard();
        }
        // Even after every counted mob is discarded, the restored piece still refuses, so
        // settlement depends on the piece's state, not on living mobs.
        check(h, !restored.settleWildlife(level), "Wildlife is not an unlimited respawning food farm");
    }

}
