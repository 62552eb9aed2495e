/*
 * Game tests for the bone carver's spoken lines and its memorial. The dialogue test drives
 * BoneCarverDialogue directly, one call at a time, checking which line each call returns and how
 * many calls pass between lines. It then checks that the boss saves its pending, spoken, cooldown
 * and rotation counters and loads them back unchanged. The memorial test forces the chunks around
 * the structure piece, generates it in two clipped passes, and checks the grave, crown, lectern
 * and court record book against the layout and history constants.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.entity.BoneCarverDialogue;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.worldgen.BoneCarverHistory;
import com.telrenor.ghostworks.worldgen.BoneCarverLayout;
import com.telrenor.ghostworks.worldgen.BoneCarverPiece;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

final class BoneCarverStoryChecks {
    private BoneCarverStoryChecks() {
    }

    private static void check(GameTestHelper h, boolean value, String message) {
        if (!value) throw h.assertionException(message);
    }

    static void dialogue(GameTestHelper h) {
        BoneCarverDialogue voice = new BoneCarverDialogue();
        // With false as the first argument the call must return nothing and leave the spoken count
        // at 0, so the opening line is kept for later.
        check(h, voice.tick(false, true) == null && voice.spoken() == 0,
                "Unheard dialogue must not be consumed");
        // The approach line comes on the first call and 119 silent calls follow, so carve arrives
        // on the 121st; routine lines are then 600 calls apart, which is thirty seconds at twenty
        // ticks per second.
        check(h, "approach".equals(voice.tick(true, true)), "First listener should hear the approach");
        for (int tick = 0; tick < 119; tick++) {
            check(h, voice.tick(true, true) == null, "Dialogue must allow time to read the approach");
        }
        check(h, "carve".equals(voice.tick(true, true)), "Combat should start with the carving line");
        for (int tick = 0; tick < 599; tick++) {
            check(h, voice.tick(true, true) == null, "Routine combat remarks must be thirty seconds apart");
        }
        check(h, "work".equals(voice.tick(true, true)), "Combat lines should rotate");

        // Three arms remembered at once must yield arm_1, arm_2 and arm_3, each exactly once and
        // in that order, within 400 calls made with false as the second argument.
        voice.rememberArms(3);
        List<String> memories = new ArrayList<>();
        for (int tick = 0; tick < 400; tick++) {
            String talk = voice.tick(true, false);
            if (talk != null) memories.add(talk);
        }
        check(h, memories.equals(List.of("arm_1", "arm_2", "arm_3")),
                "Skipped health thresholds lost or duplicated memories: " + memories);

        // Repeated fire must not repeat its one-time memory.
        voice.rememberArms(3);
        // The last line returned within 40 calls after request(16) must be fire; a second
        // request(16) must then stay silent for 200 calls.
        voice.request(16);
        String firstFire = null;
        for (int tick = 0; tick < 40; tick++) {
            String talk = voice.tick(true, false);
            if (talk != null) firstFire = talk;
        }
        check(h, "fire".equals(firstFire),
                "First blue fire must recall the failed resurrection after a readable pause");
        voice.request(16);
        for (int tick = 0; tick < 200; tick++) {
            check(h, voice.tick(true, false) == null,
                    "Repeated fire cycles must not repeat the one-time memory");
        }

        ServerLevel level = h.getLevel();
        BoneCarverEntity boss = BoneCarversTomb.BOSS.get().create(level, EntitySpawnReason.EVENT);
        BoneCarverEntity restored = BoneCarversTomb.BOSS.get().create(level, EntitySpawnReason.EVENT);
        try {
            boss.setNoAi(true);
            boss.setPos(6000.0, 100.0, 6000.0);
            // Health 80 is the third arm threshold from the combat test; after one tick the saved
            // CarverDialoguePending must read 14.
            boss.setHealth(80.0F);
            boss.tick();
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            boss.saveWithoutId(out);
            CompoundTag tag = out.buildResult();
            check(h, tag.getIntOr("CarverDialoguePending", 0) == 14,
                    "Unheard arm memories must be saved");
            // The other three counters are set to distinct nonzero values before loading, so a
            // field that is not read or not written would fall back to 0 and fail the roundtrip
            // check.
            tag.putInt("CarverDialogueSpoken", 1);
            tag.putInt("CarverDialogueCooldown", 73);
            tag.putInt("CarverDialogueCombatIndex", 2);
            restored.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
            TagValueOutput secondOut = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            restored.saveWithoutId(secondOut);
            CompoundTag roundtrip = secondOut.buildResult();
            check(h, roundtrip.getIntOr("CarverDialoguePending", 0) == 14
                            && roundtrip.getIntOr("CarverDialogueSpoken", 0) == 1
                            && roundtrip.getIntOr("CarverDialogueCooldown", 0) == 73
                            && roundtrip.getIntOr("CarverDialogueCombatIndex", 0) == 2,
                    "Dialogue progression changed during save/load");
            // A fresh dialogue restored from the roundtrip values must honour the cooldown of 73:
            // 72 silent calls, then arm_1 on the 73rd.
            BoneCarverDialogue loadedVoice = new BoneCarverDialogue();
            loadedVoice.restore(
                    roundtrip.getIntOr("CarverDialoguePending", 0),
                    roundtrip.getIntOr("CarverDialogueSpoken", 0),
                    roundtrip.getIntOr("CarverDialogueCooldown", 0),
                    roundtrip.getIntOr("CarverDialogueCombatIndex", 0));
            for (int tick = 0; tick < 72; tick++) {
                check(h, loadedVoice.tick(true, false) == null, "Reload shortened the dialogue pause");
            }
            check(h, "arm_1".equals(loadedVoice.tick(true, false)), "Reload must resume the next unheard memory");
        } finally {
            boss.discard();
            restored.discard();
        }
        h.succeed();
    }

    static void memorial(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos base = h.absolutePos(new BlockPos(4300, 0, 4300));
        List<ChunkPos> chunks = new ArrayList<>();
        // Shifting by 4 turns block coordinates into chunk coordinates; the loops cover x from
        // base minus 8 to base plus 8 and z from base plus 180 to base plus 186, the area the
        // memorial checks read.
        for (int chunkX = (base.getX() - 8) >> 4; chunkX <= (base.getX() + 8) >> 4; chunkX++) {
            for (int chunkZ = (base.getZ() + 180) >> 4; chunkZ <= (base.getZ() + 186) >> 4; chunkZ++) {
                // Only chunks for which the call returns true are recorded, and only those are
                // unforced in the finally block.
                if (level.setChunkForced(chunkX, chunkZ, true)) chunks.add(new ChunkPos(chunkX, chunkZ));
                // Loads the chunk before generation writes into it.
                level.getChunk(chunkX, chunkZ);
            }
        }
        try {
            BoneCarverPiece piece = new BoneCarverPiece(base.getX(), base.getZ(), 110);
            // Generate the memorial in two clipped halves, as separate chunk passes would.
            for (int[] span : new int[][]{{1, 8}, {-8, 0}}) {
                // One box spans x base plus 1 to 8 and the other x base minus 8 to 0, both with y
                // 30 to 77 and z base plus 180 to 186, so together they cover x minus 8 to 8 once
                // with no overlap.
                BoundingBox chunkPiece = new BoundingBox(
                        base.getX() + span[0], 30,
                        base.getZ() + 180, base.getX() + span[1],
                        77, base.getZ() + 186);
                piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                        level.getRandom(), chunkPiece, ChunkPos.containing(base), base);
            }

            // Layout offsets are added to the base column and to y 30, the floor of the bounding
            // boxes above.
            BlockPos grave = new BlockPos(base.getX() + BoneCarverLayout.ROYAL_GRAVE.getX(),
                    30 + BoneCarverLayout.ROYAL_GRAVE.getY(),
                    base.getZ() + BoneCarverLayout.ROYAL_GRAVE.getZ());
            check(h, level.getBlockState(grave).is(Blocks.SMOOTH_QUARTZ)
                            && level.getBlockState(grave.above(2)).is(Blocks.SMOOTH_QUARTZ),
                    "Royal grave needs a blank stone face");
            // Gold must sit 4 blocks above the grave at x offsets minus 2, 0 and 2.
            check(h, level.getBlockState(grave.offset(-2, 4, 0)).is(Blocks.GOLD_BLOCK)
                            && level.getBlockState(grave.offset(0, 4, 0)).is(Blocks.GOLD_BLOCK)
                            && level.getBlockState(grave.offset(2, 4, 0)).is(Blocks.GOLD_BLOCK),
                    "Missing carved crown prong");
            // The block on the grave's north side, toward minus z, must be a smooth stone slab.
            check(h, level.getBlockState(grave.north()).is(Blocks.SMOOTH_STONE_SLAB),
                    "Blank grave face must remain accessible");

            BlockPos lectern = new BlockPos(base.getX() + BoneCarverLayout.COURT_RECORD.getX(),
                    30 + BoneCarverLayout.COURT_RECORD.getY(),
                    base.getZ() + BoneCarverLayout.COURT_RECORD.getZ());
            check(h, level.getBlockState(lectern).is(Blocks.LECTERN)
                            && level.getBlockState(lectern).getValue(LecternBlock.HAS_BOOK),
                    "Court record lectern is empty");
            check(h, level.getBlockEntity(lectern) instanceof LecternBlockEntity,
                    "Missing court record block entity");
            // The book comes from the lectern's item stack and its written-book component; pages
            // are compared as plain strings, so formatting plays no part.
            WrittenBookContent book = ((LecternBlockEntity) level.getBlockEntity(lectern)).getBook()
                    .get(DataComponents.WRITTEN_BOOK_CONTENT);
            check(h, book != null && book.title().raw().equals("The Unfinished Name"),
                    "Wrong court record title");
            check(h, book.pages().stream().map(page -> page.raw().getString()).toList()
                    .equals(BoneCarverHistory.PAGES), "Court record must match the Guide's history");
            // Checks layout constants only: both the grave and the court record must be more than
            // 17 blocks from the boss spot, compared as squared distance against 289.
            check(h, BoneCarverLayout.ROYAL_GRAVE.distSqr(BoneCarverLayout.BOSS_POS) > 17 * 17
                            && BoneCarverLayout.COURT_RECORD.distSqr(BoneCarverLayout.BOSS_POS) > 17 * 17,
                    "Memorial must leave the shockwave escape area clear");
        } finally {
            // Unforces only the recorded chunks, also when a check fails.
            chunks.forEach(chunk -> level.setChunkForced(chunk.x(), chunk.z(), false));
        }
        h.succeed();
    }
}
