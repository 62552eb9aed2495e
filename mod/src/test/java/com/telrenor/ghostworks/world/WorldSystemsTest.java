/*
 * Drives curse pressure, the Stillveil stillness challenge, the aegis veil, the fae moon and
 * landmark building on one SystemsWorld shared by the whole class. Assertions read the player's
 * persistent data, mob effects and targets, printed messages and the entities that spawn. After
 * each test the hand is emptied and the player put back at the floor's centre, so every test
 * starts from the same spot. Tests that spawn zombies, set pressure high or change the time
 * discard or reset those themselves. The landmark tests use visit to come near a site, then count
 * its bosses within 80 blocks of the site's centre.
 */
package com.telrenor.ghostworks.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.FaeMoonEvents;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.StillveilChallenge;
import com.telrenor.ghostworks.entity.CursedKingEntity;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.telrenor.ghostworks.entity.SentinelOverlordEntity;
import com.telrenor.ghostworks.entity.TwinWardenEntity;
import com.telrenor.ghostworks.item.StillveilAegisItem;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The player and world systems, run by the started host's ticks. */
class WorldSystemsTest {
    /**
     * Created once before all tests and stopped after them, so state left by one test is seen by
     * the next.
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

    @AfterEach
    void home() {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Half a block into x and z, one above the floor: the spot every test starts from.
        world.player.snapTo(0.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
    }

    private static Zombie zombie(double x) {
        // Placed on the floor at x and half a block into z, so x 8.5 stands eight blocks from the
        // player at 0.5.
        Zombie zombie = EntityTypes.ZOMBIE.create(world.level, EntitySpawnReason.COMMAND);
        zombie.snapTo(x, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        world.level.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void cursedGearInHandBuildsPressure() {
        world.command("cursepressure set 0");
        world.player.setItemInHand(InteractionHand.MAIN_HAND, Ghostworks.CURSED_SWORD.get().getDefaultInstance());
        // 60 ticks is three seconds; at 35 a second that is 105, and the lower bound of 70 allows
        // for one second fewer being counted.
        world.tick(60);
        // One rated hand item and the carried item: 10 + 25 a second.
        int pressure = world.player.getPersistentData().getIntOr("ghostworks:curse_pressure", 0);
        assertTrue(pressure >= 70 && pressure <= 105, "pressure " + pressure);
    }

    @Test
    void highPressureReinforcesNearbyMonsters() {
        Zombie near = zombie(8.5);
        Zombie far = zombie(40.5);
        // The near zombie stands eight blocks from the player, the far one forty; 80 ticks give
        // four seconds at that pressure.
        world.command("cursepressure set 80");
        world.tick(80);
        assertTrue(near.hasEffect(MobEffects.STRENGTH) && near.hasEffect(MobEffects.SPEED) && near.hasEffect(MobEffects.RESISTANCE));
        // Only strength is checked on the far zombie.
        assertFalse(far.hasEffect(MobEffects.STRENGTH));
        near.discard();
        far.discard();
        // Reset so high pressure doesn't carry into later tests.
        world.command("cursepressure set 0");
    }

    @Test
    void standingStillAnHourIsAnnounced() throws InterruptedException {
        world.tick(1);
        // 3,599,700 ms is 300 ms short of an hour of 3,600,000 ms; the real 600 ms sleep that
        // follows carries it past the hour, so progress here is counted in wall-clock time.
        world.player.getPersistentData().putLong(StillveilChallenge.PROGRESS_MILLIS_TAG, 3_599_700L);
        Thread.sleep(600);
        String printed = world.printedDuring(1);
        assertEquals(1, world.player.getPersistentData().getIntOr(StillveilChallenge.NOTIFIED_HOUR_TAG, 0));
        // The message key is printed with its arguments in brackets, here 1 and 0.
        assertTrue(printed.contains("message.ghostworks.stillveil_progress[1, 0]"), printed);
        // Five blocks east counts as the player's own move.
        world.player.snapTo(5.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        world.tick(1);
        // Moving starts the challenge over.
        assertFalse(world.player.getPersistentData().contains(StillveilChallenge.PROGRESS_MILLIS_TAG));
        assertFalse(world.player.getPersistentData().contains(StillveilChallenge.NOTIFIED_HOUR_TAG));
    }

    @Test
    void aKnockbackIsNotThePlayersOwnMove() {
        world.tick(1);
        // One minute of progress.
        world.player.getPersistentData().putLong(StillveilChallenge.PROGRESS_MILLIS_TAG, 60_000L);
        world.player.knockback(0.5, 1.0, 0.0);
        // Right after the knockback the player ends half a block west of the start; the progress
        // must survive that.
        world.player.snapTo(0.0, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        world.tick(1);
        assertTrue(world.player.getPersistentData().getLongOr(StillveilChallenge.PROGRESS_MILLIS_TAG, 0L) >= 60_000L);
    }

    @Test
    void theHeldAegisVeilsThePlayer() {
        // Six blocks east of the player.
        Zombie zombie = zombie(6.5);
        // Without its own AI it cannot look for the player again within the tick: what changes is the veil's doing.
        zombie.setNoAi(true);
        zombie.setTarget(world.player);
        world.player.setItemInHand(InteractionHand.MAIN_HAND,
                StillveilAegisItem.bindTo(Ghostworks.STILLVEIL_AEGIS.get().getDefaultInstance(), world.player));
        // One tick with the bound aegis in hand must clear the target and turn the veil on.
        world.tick(1);
        assertNull(zombie.getTarget());
        assertTrue(StillveilChallenge.isVeilActive(world.player));
        zombie.discard();
    }

    @Test
    void theFaeMoonRisesOnTheNinthNight() {
        // 8 * 24000 + 13000 = 205000: 13000 ticks into day index 8, the ninth day counting from
        // day 0, which is night.
        world.level.setDayTime(8 * 24000L + 13000L);
        assertTrue(FaeMoonEvents.isActive(world.level));
        String printed = world.printedDuring(1);
        assertTrue(printed.contains("message.ghostworks.fae_moon_rises"), printed);
        // 37000 is night on day index 1, which is no fae moon.
        world.level.setDayTime(24000L + 13000L);
        assertFalse(FaeMoonEvents.isActive(world.level));
        // Back to morning for later tests.
        world.level.setDayTime(0L);
    }

    /** The landmark reserves its untouched site, then builds there stage by stage once the player comes near. */
    private static void visit(int x, int z, int ticks) {
        // Twenty ticks first, with the player still at the spot home left.
        world.tick(20);
        // Half a block into the site's column at y 120.
        world.player.snapTo(x + 0.5, 120, z + 0.5, 0, 0);
        world.tick(ticks);
    }

    private static <T extends Entity> int around(Class<T> type, int x, int z) {
        // A box 160 blocks square around x, z, over heights -64 to 320.
        return world.level.getEntitiesOfClass(type, new AABB(x - 80, -64, z - 80, x + 80, 320, z + 80), Entity::isAlive).size();
    }

    @Test
    void theRuinedCastleIsBuilt() {
        // Fetched before the visit and read after it.
        RuinedCastleData castle = RuinedCastleData.get(world.level);
        visit(2000, 2000, 200);
        assertEquals(2000, castle.getCenterX());
        assertTrue(castle.isComplete());
        // Its boss straying out of the keep's search box is no defeat
        SentinelOverlordEntity boss = world.level.getEntitiesOfClass(SentinelOverlordEntity.class,
                new AABB(1920, -64, 1920, 2080, 320, 2080)).getFirst();
        // Moved 70 blocks east, then given twenty ticks for the castle to notice.
        boss.snapTo(boss.getX() + 70, boss.getY(), boss.getZ(), 0, 0);
        world.tick(20);
        assertFalse(castle.isBossDefeated());
    }

    @Test
    void theTreeLibraryIsBuiltWithItsKing() {
        TreeLibraryData library = TreeLibraryData.get(world.level);
        visit(-2000, -2000, 200);
        assertEquals(-2000, library.getCenterX());
        assertEquals(1, around(CursedKingEntity.class, -2000, -2000));
    }

    @Test
    void theMoonEaterKeepIsBuiltWithItsBoss() {
        visit(2000, -2000, 300);
        assertEquals(1, around(MoonEaterEntity.class, 2000, -2000));
    }

    @Test
    void corgiHollowIsBuiltWithItsTwins() {
        visit(-2000, 2000, 300);
        assertEquals(2, around(TwinWardenEntity.class, -2000, 2000));
    }
}
