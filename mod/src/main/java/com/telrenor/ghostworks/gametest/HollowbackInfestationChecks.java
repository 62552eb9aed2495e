/*
 * Game-test checks for the Hollowback nests, their infested stone and the queen crab's dialogue.
 * worldgenSpawners configures two spawner block entities on a worker thread at an unloaded
 * position and checks their saved tags without loading the chunk. run validates the static NESTS
 * and BLOCKS tables, then hands off to dialogue, which takes one queen and a reloaded copy through
 * proximity, timing, save/load and attack cases. placed takes an origin where the structure
 * already stands, makes every cage spawn once, inspects the mobs, then breaks one infested block.
 * All checks go through check, which turns a false condition into the helper's assertion failure.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.HollowbackCrab;
import com.telrenor.ghostworks.worldgen.GraveboundLayout;
import com.telrenor.ghostworks.worldgen.HollowbackInfestation;
import com.telrenor.ghostworks.worldgen.HollowbackLayout;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.InfestedBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;

/**
 * Coverage for deep infestation and the queen's dialogue.
 */
final class HollowbackInfestationChecks {

    /**
     * Shared assertion helper: a false condition throws the helper's assertion exception, which
     * ends the test at that point.
     */
    private static void check(GameTestHelper h, boolean ok, String message) {
        if (!ok) throw h.assertionException(message);
    }

    static void worldgenSpawners(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // Far from the test area, so the spawner's chunk is not loaded and any access that would
        // load it is caught by the chunk checks before and after.
        BlockPos origin = new BlockPos(240_000, 40, 240_000);
        // Takes whichever nest the map yields first; the checks below only need some nest and its
        // exits.
        HollowbackInfestation.Nest nest = HollowbackInfestation.NESTS.values().iterator().next();
        BlockPos pos = origin.offset(nest.pos());
        check(h, !level.hasChunkAt(pos), "Regression fixture must start outside loaded chunks");

        // Both spawners are configured and saved inside the task, so all world access happens off
        // the server thread.
        FutureTask<CompoundTag[]> work = new FutureTask<>(() -> {
            SpawnerBlockEntity cage = new SpawnerBlockEntity(pos, Blocks.SPAWNER.defaultBlockState());
            HollowbackInfestation.configure(level, cage, nest, origin);
            SpawnerBlockEntity grave = new SpawnerBlockEntity(pos, Blocks.SPAWNER.defaultBlockState());
            GraveboundLayout.configureSpawner(level, grave, new GraveboundLayout.SpawnerSpec(
                    pos, EntityTypes.WITHER_SKELETON, 8), RandomSource.create(1L));
            return new CompoundTag[] {cage.saveCustomOnly(level.registryAccess()), grave.saveCustomOnly(level.registryAccess())};
        });
        // The test itself runs on the server thread. If configuration blocked waiting for that
        // thread, get would time out after five seconds instead of hanging the test.
        Thread.ofPlatform().daemon(true).name("worldgen-spawner-regression").start(work);
        try {
            // Index 0 is the Hollowback cage and index 1 the Gravebound spawner, in the order the
            // task builds the array.
            CompoundTag[] saved = work.get(5, TimeUnit.SECONDS);
            check(h, saved[0].getIntOr("RequiredPlayerRange", 0) == 18
                    && saved[0].getIntOr("SpawnCount", 0) == 2,
                    "Worker configuration must retain Hollowback spawn settings");
            // SpawnPotentials is decoded through the codec rather than read as a raw tag, so the
            // entry count reflects real spawn data.
            ValueInput data = TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved[0]);
            // One spawn entry per exit: a nest with three exits must save exactly three
            // potentials.
            check(h, data.read("SpawnPotentials", SpawnData.LIST_CODEC).orElseThrow()
                            .unwrap().size() == nest.exits().size(),
                    "Worker configuration must retain all concealed spawn exits");
            check(h, saved[1].getIntOr("MinSpawnDelay", 0) == 160
                    && saved[1].getIntOr("SpawnCount", 0) == 3,
                    "Worker configuration must retain Gravebound spawn settings");
            // Checked after the worker finishes, so a chunk loaded at any point during
            // configuration fails here.
            check(h, !level.hasChunkAt(pos), "Spawner configuration must not load its world chunk");
        } catch (RuntimeException failure) {
            // Assertion failures and worker-thread runtime failures pass through unchanged. Only
            // checked exceptions (timeout, interruption, execution failure) get the wrapping
            // message below.
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException("Worldgen spawners must configure without waiting for the server thread", failure);
        }
        h.succeed();
    }

    static void run(GameTestHelper h) {
        Collection<HollowbackInfestation.Nest> nests = HollowbackInfestation.NESTS.values();
        // 21 is the fifteen upper plus six deep nests named in the message.
        check(h, nests.size() == 21,
                "Expected fifteen upper nests and six deep silverfish nests");
        check(h, nests.stream().anyMatch(HollowbackInfestation.Nest::buried)
                        && nests.stream().anyMatch(n -> !n.buried()),
                "Hide cages both under floors and behind walls");

        for (HollowbackInfestation.Nest nest : nests) {
            // Nest positions are relative to the layout, so they go to interior unshifted.
            check(h, !HollowbackLayout.interior(nest.pos().getX(), nest.pos().getY(), nest.pos().getZ()),
                    "Cages cannot stand in the open room");
            // Silverfish nests must sit at tier 8 or deeper, and every other type at tiers 1 to 5,
            // so the two groups never share a tier.
            if (nest.type() == EntityTypes.SILVERFISH) {
                check(h, nest.tier() >= 8, "Silverfish nests belong near the bottom");
            } else {
                check(h, nest.tier() >= 1 && nest.tier() <= 5,
                        "Undead and spider infestation belongs above the halfway point");
            }
        }

        // Both counts scan the whole generated block table once each. The thresholds only require
        // substantial amounts, not exact totals.
        long vegetation = HollowbackInfestation.BLOCKS.values().stream().filter(s ->
                s.is(Blocks.FERN) || s.is(Blocks.SHORT_GRASS) || s.is(Blocks.MOSS_CARPET)
                        || s.is(Blocks.VINE) || s.is(Blocks.HANGING_ROOTS)).count();
        long infested = HollowbackInfestation.BLOCKS.values().stream()
                .filter(s -> s.getBlock() instanceof InfestedBlock)
                .count();
        check(h, vegetation > 200 && infested > 500,
                "Upper overgrowth and substantial deep infested seams must generate");
        for (var entry : HollowbackInfestation.BLOCKS.entrySet()) {
            if (entry.getValue().getBlock() instanceof InfestedBlock) {
                // Every infested block must be at layout Y 38 or lower and outside interior space.
                check(h, entry.getKey().getY() <= 38
                                && !HollowbackLayout.interior(entry.getKey().getX(),
                                entry.getKey().getY(), entry.getKey().getZ()),
                        "Infested seams cannot replace rooms or crops");
            }
        }

        // dialogue ends with h.succeed, so that call also completes this test.
        dialogue(h);
    }

    /**
     * Serializes through the entity's own save path, so checks read the same keys a world save
     * would contain.
     */
    private static CompoundTag save(HollowbackCrab queen, ServerLevel level) {
        TagValueOutput output = TagValueOutput.createWithContext(
                ProblemReporter.DISCARDING, level.registryAccess());
        queen.saveWithoutId(output);
        return output.buildResult();
    }

    private static void dialogue(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // A far offset inside the test area keeps the queen away from other fixtures.
        BlockPos origin = h.absolutePos(new BlockPos(1_100, 12, 1_100));
        ServerPlayer visitor = HollowbackGameTests.player(h, origin.offset(20, 3, 0));
        // The EVENT-created queen runs the live scenario. The LOAD-created copy only ever receives
        // state through load.
        HollowbackCrab queen = Hollowback.CRAB.get().create(level, EntitySpawnReason.EVENT);
        HollowbackCrab restored = Hollowback.CRAB.get().create(level, EntitySpawnReason.LOAD);
        try {
            queen.bind(origin);
            queen.snapTo(origin.getX(), origin.getY() + 3, origin.getZ(), 0.0F, 0.0F);
            // AI and gravity are off so the queen stays at the position set for the distance
            // checks while tick runs.
            queen.setNoAi(true);
            queen.setNoGravity(true);
            // Same horizontal spot as the later in-range position but nine blocks higher, so the
            // only difference is vertical separation.
            visitor.snapTo(origin.getX() + 20, origin.getY() + 12, origin.getZ(), 0.0F, 0.0F);
            queen.tick();
            check(h, save(queen, level).getIntOr("QueenComplaintsSpoken", 0) == 0,
                    "The queen cannot greet players through other floors");
            visitor.snapTo(origin.getX() + 20, origin.getY() + 3, origin.getZ(), 0.0F, 0.0F);
            queen.tick();
            check(h, save(queen, level).getIntOr("QueenComplaintsSpoken", 0) == 1,
                    "Approaching the queen triggers a complaint");
            // After 80 more ticks with the player still in range, the count must stay at 1.
            for (int tick = 0; tick < 80; tick++) queen.tick();
            check(h, save(queen, level).getIntOr("QueenComplaintsSpoken", 0) == 1,
                    "Proximity dialogue must not spam each tick");
            CompoundTag midConversation = save(queen, level);
            // Loading mid-conversation into the second entity checks that the pending second line
            // is carried in the save.
            restored.load(TagValueInput.create(
                    ProblemReporter.DISCARDING, level.registryAccess(), midConversation));
            check(h, save(restored, level).getIntOr("QueenPendingReply", 0) == 1,
                    "A conversation's second line must survive a save");
            // Counted from the complaint tick, 160 ticks have passed here (80 on the queen, 80 on
            // the copy) and the reply must still be pending.
            for (int tick = 0; tick < 80; tick++) restored.tick();
            check(h, save(restored, level).getIntOr("QueenPendingReply", 0) == 1,
                    "The reply must still wait after eight seconds, including across a save");
            // 81 more ticks bring the total to 241, by which point the pending flag must read 0.
            for (int tick = 0; tick < 81; tick++) restored.tick();
            check(h, save(restored, level).getIntOr("QueenPendingReply", -1) == 0,
                    "The second line must complete after its twelve-second pause");
            // Exactly 1800 right after completion, with no tick in between to count it down.
            check(h, save(restored, level).getIntOr("QueenComplaintCooldown", 0) == 1800,
                    "The next conversation must wait another ninety seconds");
            // Built from the mid-conversation save with the version key removed, so load follows
            // its path for saves without that key.
            CompoundTag legacy = midConversation.copy();
            legacy.remove("QueenDialogueVersion");
            // Old values of 50 and 600 must load as 120 and 900.
            legacy.putInt("QueenReplyDelay", 50);
            legacy.putInt("QueenComplaintCooldown", 600);
            restored.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), legacy));
            check(h, save(restored, level).getIntOr("QueenReplyDelay", 0) == 120
                    && save(restored, level).getIntOr("QueenComplaintCooldown", 0) == 900,
                    "Existing queens must adopt slower pauses proportionally");

            // Damage without a player attacker must not trigger the accusation.
            queen.hurtServer(level, queen.damageSources().generic(), 1.0F);
            check(h, !save(queen, level).getBooleanOr("QueenAccusedInfestation", false),
                    "Environmental damage must not accuse a player");
            visitor.snapTo(origin.getX() + 6, origin.getY() + 3, origin.getZ(), 0.0F, 0.0F);
            // Cleared so this hit is not absorbed by the hurt cooldown left from the generic
            // damage just above.
            queen.invulnerableTime = 0;
            queen.hurtServer(level, queen.damageSources().playerAttack(visitor), 1.0F);
            check(h, save(queen, level).getBooleanOr("QueenAccusedInfestation", false),
                    "The first successful player hit triggers the accusation");
            // The pending reply left by the legacy load must be reset to 0 by the attack.
            check(h, save(queen, level).getIntOr("QueenPendingReply", -1) == 0,
                    "An attack must cancel the unfinished idle conversation");

            CompoundTag tag = save(queen, level);
            // The accusation state is round-tripped, then a tick runs with the player six blocks
            // away. The complaint count staying at 1 shows no idle line was started.
            restored.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
            restored.tick();
            restored.invulnerableTime = 0;
            restored.hurtServer(level, restored.damageSources().playerAttack(visitor), 1.0F);
            check(h, save(restored, level).getBooleanOr("QueenAccusedInfestation", false)
                            && save(restored, level).getIntOr("QueenComplaintsSpoken", 0) == 1,
                    "Saving must retain the accusation and stop idle complaints");
        } finally {
            // Both queens and the fake player are removed even when a check throws, so nothing
            // leaks into later tests.
            queen.discard();
            restored.discard();
            level.getServer().getPlayerList().remove(visitor);
        }
        h.succeed();
    }

    /** Exercises the spawners and infested blocks placed at the given origin. */
    static void placed(GameTestHelper h, BlockPos origin) {
        ServerLevel level = h.getLevel();
        // The player is the trigger for every cage, and invulnerability keeps the spawned mobs
        // from killing it partway through.
        ServerPlayer visitor = HollowbackGameTests.player(h, origin);
        visitor.getAbilities().invulnerable = true;
        HashSet<EntityType<?>> kinds = new HashSet<>();
        // Indexed directly by nest tier (0 to 5). Only skeleton and spider nests write here, and
        // run limits those to tiers 1 to 5.
        int[] armorSlots = new int[6];
        double[] spiderArmor = new double[6];
        try {
            // Requires the level to be darkened, so spawning is tested in darkness and not only in
            // lit rooms.
            check(h, level.getSkyDarken() > 0,
                    "Exercise concealed spawners after dark as well as in lit rooms");
            for (HollowbackInfestation.Nest nest : HollowbackInfestation.NESTS.values()) {
                BlockPos pos = origin.offset(nest.pos());
                check(h, level.getBlockEntity(pos) instanceof SpawnerBlockEntity,
                        "Hidden cage must be placed with a block entity");
                SpawnerBlockEntity cage = (SpawnerBlockEntity) level.getBlockEntity(pos);
                CompoundTag stored = cage.saveCustomOnly(level.registryAccess());
                check(h, stored.getIntOr("RequiredPlayerRange", 0) == 18
                                && stored.getIntOr("MaxNearbyEntities", 0) <= 5,
                        "Cages need bounded activation and population");
                // Zeroing Delay and reloading the spawner makes the single serverTick below
                // attempt a spawn right away.
                stored.putShort("Delay", (short) 0);
                cage.getSpawner().load(level, pos, TagValueInput.create(
                        ProblemReporter.DISCARDING, level.registryAccess(), stored));
                // Stand near the nest's first exit so the spawner has a player in range.
                BlockPos exit = origin.offset(nest.exits().getFirst());
                visitor.snapTo(exit.getX() + 3, exit.getY(), exit.getZ() + 3, 0.0F, 0.0F);
                cage.getSpawner().serverTick(level, pos);
                // Searches 32 blocks around the cage for mobs of the nest's type, since spawns
                // appear at the exits.
                List<Mob> mobs = level.getEntitiesOfClass(Mob.class,
                        new AABB(pos).inflate(32.0), m -> m.getType() == nest.type());
                // On failure the message gives the player-range test, exit collision and the three
                // blocks around the exit, to show which spawn condition blocked it.
                check(h, !mobs.isEmpty(), "Concealed cage must actually spawn into its chamber: "
                        + nest + " near=" + level.hasNearbyAlivePlayer(pos.getX() + 0.5,
                        pos.getY() + 0.5, pos.getZ() + 0.5, 18.0)
                        + " collisionFree=" + level.noCollision(nest.type().getSpawnAABB(
                                exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5))
                        + " feet=" + level.getBlockState(exit)
                        + " head=" + level.getBlockState(exit.above())
                        + " floor=" + level.getBlockState(exit.below()));
                for (Mob mob : mobs) {
                    check(h, level.noCollision(mob), "Spawned infestation mobs cannot be buried in rock");
                    int tier = nest.tier();
                    // The kinds set gathers each spawned type across all nests for the four-type
                    // check after the loop.
                    kinds.add(mob.getType());
                    if (mob.getType() == EntityTypes.SKELETON) {
                        check(h, mob.getMainHandItem().is(Items.BOW),
                                "Skeletons must retain their bows");
                        int equipped = 0;
                        for (EquipmentSlot slot : new EquipmentSlot[] {
                                EquipmentSlot.HEAD,
                                EquipmentSlot.CHEST,
                                EquipmentSlot.LEGS,
                                EquipmentSlot.FEET}) {
                            if (!mob.getItemBySlot(slot).isEmpty()) equipped++;
                        }
                        // If a tier has several skeletons, the last one checked sets the value.
                        armorSlots[tier] = equipped;
                        if (tier == 5) {
                            check(h, mob.getItemBySlot(EquipmentSlot.CHEST)
                                            .is(Items.IRON_CHESTPLATE),
                                    "The lowest undead nests must use iron armor");
                        }
                    }
                    if (mob.getType() == EntityTypes.SPIDER) {
                        spiderArmor[tier] = mob.getAttributeValue(Attributes.ARMOR);
                    }
                    // Each mob is discarded after inspection, so a later nest's search cannot
                    // count it again.
                    mob.discard();
                }
            }
            check(h, kinds.size() == 4, "All four vanilla infestation mob types must spawn");
            // Expected slots per tier 1 to 5 are 1, 2, 3, 4, 4: the count rises by one per tier
            // and stays at four for tier 5.
            check(h, armorSlots[1] == 1 && armorSlots[2] == 2 && armorSlots[3] == 3
                            && armorSlots[4] == 4 && armorSlots[5] == 4,
                    "Undead armor slots must increase down the upper half");
            for (int tier = 1; tier <= 5; tier++) {
                // Expected spider armor per tier is (tier − 1) × 2: 0 at tier 1 up to 8 at tier 5.
                check(h, spiderArmor[tier] == (tier - 1) * 2,
                        "Deeper spiders need real armor attributes");
            }

            // Takes the first infested entry in the table's iteration order and offsets it to the
            // placed origin.
            Map.Entry<BlockPos, BlockState> seam = HollowbackInfestation.BLOCKS.entrySet().stream()
                    .filter(e -> e.getValue().getBlock() instanceof InfestedBlock)
                    .findFirst().orElseThrow();
            BlockPos pos = origin.offset(seam.getKey());
            BlockState state = level.getBlockState(pos);
            // Calls the block's after-break drop logic directly with an iron pickaxe, which for
            // infested stone is where silverfish are released.
            state.spawnAfterBreak(level, pos, Items.IRON_PICKAXE.getDefaultInstance(), true);
            List<Silverfish> fish = level.getEntitiesOfClass(Silverfish.class,
                    new AABB(pos).inflate(3.0));
            check(h, !fish.isEmpty(), "Mining deep infested stone must release silverfish");
            for (Silverfish mob : fish) mob.discard();
        } finally {
            // Only the player is cleaned up here. Spawned mobs and silverfish were already
            // discarded in their loops.
            level.getServer().getPlayerList().remove(visitor);
        }
    }
}
