/*
 * Runs the mod's spawning of village residents, night and day visitors, mineshaft crews and portal
 * brokers on one SystemsWorld shared by every test in the class. Each test lays its own floor
 * hundreds of blocks from the others and stands the player there. It then ticks the world and
 * counts live entities of a type near the spot, so what one test spawns stays out of the boxes
 * another counts. The night test puts the day time back to 0 and the girthling test restores its
 * chance denominator, because the next test runs in the same world.
 */
package com.telrenor.ghostworks.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.entity.FalseVillagerEntity;
import com.telrenor.ghostworks.entity.ForsakenMinerEntity;
import com.telrenor.ghostworks.entity.GeckoEntity;
import com.telrenor.ghostworks.entity.GildedGirthlingEntity;
import com.telrenor.ghostworks.entity.NetherBrokerEntity;
import com.telrenor.ghostworks.entity.OldVillagerEntity;
import com.telrenor.ghostworks.entity.QuestWardenEntity;
import com.telrenor.ghostworks.entity.SkeletonMinerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The world systems that place residents and encounters around the player, run by the started host's ticks. */
class WorldSpawnsTest {
    /**
     * Built once before all tests and stopped after them all, so blocks, entities, time and config
     * carry over from test to test.
     */
    private static SystemsWorld world;

    @BeforeAll
    static void start() {
        world = new SystemsWorld();
    }

    @AfterAll
    static void stop() {
        world.stop();
    }

    private static <T extends Entity> int around(Class<T> type, BlockPos center, double radius) {
        // Counts only live entities in a cube reaching radius blocks past the one-block box of
        // center on every side; radius 40 spans 81 blocks across.
        return world.level.getEntitiesOfClass(type, new AABB(center).inflate(radius), Entity::isAlive).size();
    }

    /** The player stands beside a bell at x, z on a fresh floor: a village. */
    private static BlockPos village(int x, int z) {
        world.floor(x, z, 40);
        // The bell stands on top of the floor.
        BlockPos bell = new BlockPos(x, SystemsWorld.FLOOR + 1, z);
        world.level.setBlock(bell, Blocks.BELL.defaultBlockState(), Block.UPDATE_ALL);
        // Three blocks east of the bell, at the centre of the block.
        world.player.snapTo(x + 3.5, SystemsWorld.FLOOR + 1, z + 0.5, 0, 0);
        return bell;
    }

    @Test
    void aVillageGetsItsResidents() {
        // About seven villages in ten have an old villager; every one has a gecko and a quest warden.
        int elders = 0;
        for (int village = 0; village < 4; village++) {
            // Villages lie 200 blocks apart along x at z 300, from x 300 to 900, so each 40-block
            // count sees only its own bell.
            BlockPos bell = village(300 + village * 200, 300);
            world.tick(400);
            // Only the total over the four villages must reach one.
            elders += around(OldVillagerEntity.class, bell, 40);
            assertEquals(1, around(GeckoEntity.class, bell, 40));
            assertEquals(1, around(QuestWardenEntity.class, bell, 40));
        }
        assertTrue(elders >= 1, "old villagers " + elders);
        // After 400 more ticks, with the player now at the last village, the first village at x
        // 300, z 300 must still count exactly one warden.
        world.tick(400);
        assertEquals(1, around(QuestWardenEntity.class, new BlockPos(300, 100, 300), 40));
    }

    @Test
    void aFalseVillagerWaitsInTheNight() {
        world.floor(-300, 300, 60);
        world.player.snapTo(-299.5, SystemsWorld.FLOOR + 1, 300.5, 0, 0);
        // 13000 is night on the game's clock; the loop allows up to 7200 ticks, six minutes at
        // twenty ticks a second.
        world.level.setDayTime(13000L);
        BlockPos player = world.player.blockPosition();
        // Checked on the tick it comes, before it strolls about.
        for (int tick = 0; tick < 600 * 12 && around(FalseVillagerEntity.class, player, 64) == 0; tick++) {
            world.tick(1);
        }
        assertEquals(1, around(FalseVillagerEntity.class, player, 64));
        FalseVillagerEntity impostor = world.level.getEntitiesOfClass(FalseVillagerEntity.class,
                new AABB(player).inflate(64), Entity::isAlive).getFirst();
        // It must arrive disguised and at least 23 blocks from the player.
        assertTrue(impostor.isDisguised() && impostor.distanceTo(world.player) >= 23);
        // Back to morning, so later tests in the shared world don't start at night.
        world.level.setDayTime(0L);
    }

    /** Stands the player in a fresh mineshaft of the game's, one box around x, z; the box. */
    private static BoundingBox mineshaft(int x, int z) {
        world.floor(x, z, 24);
        // 49 blocks across, 24 each way from x, z, and from two below the floor to eight above it.
        BoundingBox box = new BoundingBox(x - 24, SystemsWorld.FLOOR - 2, z - 24, x + 24, SystemsWorld.FLOOR + 8, z + 24);
        world.structure(BuiltinStructures.MINESHAFT, box);
        world.player.snapTo(x + 0.5, SystemsWorld.FLOOR + 1, z + 0.5, 0, 0);
        return box;
    }

    @Test
    void aForsakenMinerHauntsOneMineshaftInFour() {
        int haunted = 0;
        for (int shaft = 0; shaft < 12; shaft++) {
            // Shafts lie 100 blocks apart along z at x -600, from z -600 to -1700.
            mineshaft(-600, -600 - shaft * 100);
            world.tick(200);
            int miners = around(ForsakenMinerEntity.class, world.player.blockPosition(), 30);
            assertTrue(miners <= 1);
            haunted += miners;
        }
        // A total from 1 to 8 of the 12 shafts leaves room for chance on either side.
        assertTrue(haunted >= 1 && haunted <= 8, "haunted " + haunted);
    }

    @Test
    void aRuinedPortalGetsItsBroker() {
        int x = 900;
        // Steps 32 blocks east until the seed rates the portal key at y 101 as eligible, so the
        // broker is expected at the chosen portal.
        while (!RuinedPortalBrokerData.isEligible(world.level.getSeed(), RuinedPortalBrokerData.portalKey(new BlockPos(x, 101, 900)))) {
            x += 32;
        }
        world.floor(x, 900, 24);
        // A nine by nine box centred on x, 900, from y 99 to 103.
        world.structure(BuiltinStructures.RUINED_PORTAL_STANDARD, new BoundingBox(x - 4, 99, 896, x + 4, 103, 904));
        // Eight blocks east of the portal's centre.
        world.player.snapTo(x + 8.5, SystemsWorld.FLOOR + 1, 900.5, 0, 0);
        world.tick(300);
        assertEquals(1, around(NetherBrokerEntity.class, new BlockPos(x, 101, 900), 24));
        assertTrue(RuinedPortalBrokerData.get(world.level).isClaimed(RuinedPortalBrokerData.portalKey(new BlockPos(x, 101, 900))));
    }

    @Test
    void aGildedGirthlingComesOutByDay() {
        world.floor(600, -600, 64);
        world.player.snapTo(600.5, SystemsWorld.FLOOR + 1, -599.5, 0, 0);
        // A denominator of 1 makes the chance one in one; 160 is set back before the assertion, so
        // even a failing check leaves the config restored.
        GhostworksConfig.GILDED_GIRTHLING_CHANCE_DENOMINATOR.set(1);
        // 1000 is early morning.
        world.level.setDayTime(1000L);
        world.tick(1200);
        GhostworksConfig.GILDED_GIRTHLING_CHANCE_DENOMINATOR.set(160);
        assertEquals(1, around(GildedGirthlingEntity.class, world.player.blockPosition(), 60));
    }

    @Test
    void skeletonMinersCrewAMineshaft() {
        BoundingBox box = mineshaft(-900, 900);
        // 4800 ticks, four minutes of game time.
        world.tick(160 * 30);
        // BoundingBox maxima are inclusive block coordinates while AABB maxima are exclusive
        // edges, so each max gets one added to cover the last row of blocks.
        AABB shaft = new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
        int crew = world.level.getEntitiesOfClass(SkeletonMinerEntity.class, shaft, Entity::isAlive).size();
        assertTrue(crew >= 2 && crew <= 4, "crew " + crew);
    }
}
