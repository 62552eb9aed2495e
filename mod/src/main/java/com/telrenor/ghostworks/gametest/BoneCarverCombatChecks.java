/*
 * Game tests for the bone carver boss, run against a live server level. The combat run clears an
 * arena, spawns the boss with AI off and drives it by hand. Attacks are forced through a save,
 * edit and reload round trip, and each stage is stepped by calling tick a fixed number of times
 * before effects, health and projectiles are checked. Every entity it spawns goes into a cleanup
 * list that is discarded in a finally block. A second test reads the boss bar through reflection
 * and checks which mock players it lists as they die, move and stop tracking.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.entity.BoneCarverProjectile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

final class BoneCarverCombatChecks {
    /**
     * Throws the helper's assertion exception, so a false condition fails the test with the given
     * message and stops the test there.
     */
    private static void check(GameTestHelper h, boolean value, String message) {
        if (!value) throw h.assertionException(message);
    }

    /**
     * Serialises the boss without its type id, using the level's registry access so
     * registry-backed fields can encode; problems are discarded rather than reported.
     */
    private static CompoundTag save(BoneCarverEntity boss, ServerLevel level) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        boss.saveWithoutId(out);
        return out.buildResult();
    }

    /**
     * Forces the boss into a given attack by rewriting the CarverAttack key on a full snapshot and
     * loading it back, so all other saved state stays as it was; run sets the target again after
     * each call.
     */
    private static void attack(BoneCarverEntity boss, ServerLevel level, int attack) {
        CompoundTag data = save(boss, level);
        data.putInt("CarverAttack", attack);
        boss.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data));
    }

    static void run(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        List<Entity> cleanup = new ArrayList<>();
        // The loop below lays a 41 by 41 deepslate floor at y minus 1 with ten layers of air above
        // it around this point, so terrain cannot block the wave or the projectiles.
        BlockPos base = h.absolutePos(new BlockPos(2200, 110, 2200));
        try {
            for (int x = -20; x <= 20; x++) {
                for (int z = -20; z <= 20; z++) {
                    for (int y = -1; y <= 9; y++) {
                        // Flag 2 sends the change to clients without neighbour updates.
                        level.setBlock(base.offset(x, y, z), (y == -1 ? Blocks.DEEPSLATE : Blocks.AIR).defaultBlockState(), 2);
                    }
                }
            }

            BoneCarverEntity boss = BoneCarversTomb.BOSS.get().create(level, EntitySpawnReason.EVENT);
            check(h, boss != null, "Boss creation failed");
            cleanup.add(boss);
            // With AI off, the behaviour checked below comes from the explicit tick calls, so tick
            // counts stand for attack timings.
            boss.setNoAi(true);
            boss.snapTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5, 0.0F, 0.0F);
            level.addFreshEntity(boss);
            Vec3 anchored = boss.position();
            // Both a velocity and a direct self-move of (2, 1, 2) are applied; after a tick the
            // position must be unchanged and the boss must refuse pushing.
            boss.setDeltaMovement(2.0, 1.0, 2.0);
            boss.move(MoverType.SELF, new Vec3(2.0, 1.0, 2.0));
            boss.tick();
            check(h, boss.position().equals(anchored) && !boss.isPushable(), "Torso must stay anchored");

            Arrow arrow = EntityTypes.ARROW.create(level, EntitySpawnReason.EVENT);
            cleanup.add(arrow);
            DamageSource arrowDamage = level.damageSources().arrow(arrow, boss);
            // hurtServer must return false and health must still read 320, the full value that the
            // phase thresholds below are taken from.
            check(h, !boss.hurtServer(level, arrowDamage, 8.0F) && boss.getHealth() == 320.0F,
                    "Arrows must be blocked before exposure");

            // Pigs sit 5 and 14.5 blocks out on z, 16 on x, and at (12, 12), which is about 16.97
            // blocks away. Only the first two lie inside a 15-block circle, even though both of
            // the corner pig's offsets are under 15.
            LivingEntity near = pig(level, base, 0.0, 5.0);
            cleanup.add(near);
            LivingEntity farStraight = pig(level, base, 0.0, 14.5);
            cleanup.add(farStraight);
            LivingEntity outsideRadius = pig(level, base, 16.0, 0.0);
            cleanup.add(outsideRadius);
            LivingEntity corner = pig(level, base, 12.0, 12.0);
            cleanup.add(corner);
            boss.setTarget(near);

            attack(boss, level, 2);
            boss.setTarget(near);
            // The wave must not reach the pig 5 blocks out within 30 ticks but must by tick 36,
            // and the 14.5-block pig must wait until tick 65, so the wave is expected to spread
            // outward over time.
            for (int i = 0; i < 30; i++) boss.tick();
            check(h, !near.hasEffect(BoneCarversTomb.SHIVERING), "Wave applied before reaching target");
            for (int i = 30; i < 36; i++) boss.tick();
            check(h, near.hasEffect(BoneCarversTomb.SHIVERING) && near.getTicksFrozen() >= 120,
                    "Wave must apply Shivering and freezing");
            check(h, !farStraight.hasEffect(BoneCarversTomb.SHIVERING),
                    "Wave should reach distant targets later");
            for (int i = 36; i < 65; i++) boss.tick();
            check(h, farStraight.hasEffect(BoneCarversTomb.SHIVERING), "Wave must reach the 15-block edge");
            check(h, !outsideRadius.hasEffect(BoneCarversTomb.SHIVERING)
                    && !corner.hasEffect(BoneCarversTomb.SHIVERING), "Wave must use a circular 15-block radius");
            // The frozen-tick count of 120 first seen at tick 36 must still be exactly 120 after
            // 29 more ticks in which the wave keeps spreading.
            check(h, near.getTicksFrozen() == 120, "Wave must only hit a target once");

            float healthBeforeCarve = near.getHealth();
            attack(boss, level, 1);
            boss.setTarget(near);
            // 19 ticks of attack 1 must be enough for the near pig to lose health; the pigs have
            // 1000 health, so repeated hits in this test cannot kill them.
            for (int i = 0; i < 19; i++) boss.tick();
            check(h, near.getHealth() < healthBeforeCarve, "Spike carving must damage targets in reach");

            for (int phase = 1; phase <= 3; phase++) {
                // Health 240, 160 and 80 (320 times 0.75, 0.5 and 0.25) must each move the boss to
                // the next phase and into attack 6 on the following tick.
                boss.setHealth(320.0F * (1.0F - phase * 0.25F));
                boss.tick();
                check(h, boss.phase() == phase && boss.attack() == 6, "Missing arm loss at phase " + phase);
            }
            // 150 lies between the 80 and 160 thresholds, so a phase recomputed from health would
            // give 2; the check needs the phase to stay at 3.
            boss.setHealth(150.0F);
            boss.tick();
            check(h, boss.phase() == 3, "Healing must not regrow lost arms");
            // No tick follows, so this checks that phase 3 with health at 80 still leaves the boss
            // arrow-proof.
            boss.setHealth(80.0F);
            check(h, !boss.arrowVulnerable(), "Losing the third arm alone must not expose the boss");

            attack(boss, level, 3);
            boss.setTarget(near);
            // 84 ticks of attack 3 must leave exactly three non-flame projectiles within 8 blocks
            // of the boss's box and move the boss on to attack 4.
            for (int i = 0; i < 84; i++) boss.tick();
            List<BoneCarverProjectile> regular = level.getEntitiesOfClass(BoneCarverProjectile.class,
                    boss.getBoundingBox().inflate(8.0));
            cleanup.addAll(regular);
            check(h, regular.size() == 3 && regular.stream().noneMatch(BoneCarverProjectile::isFlame),
                    "Last arm must launch three real spears");
            check(h, boss.attack() == 4 && !boss.arrowVulnerable(), "Spear volley must lead into roar");

            // 36 further ticks must reach attack 5, and only there must an 8-point arrow hit land.
            for (int i = 0; i < 36; i++) boss.tick();
            check(h, boss.attack() == 5 && boss.arrowVulnerable(), "Blue fire must unlock arrow damage");
            check(h, boss.hurtServer(level, arrowDamage, 8.0F), "Arrows must hurt exposed boss");
            for (int i = 0; i < 20; i++) boss.tick();
            List<BoneCarverProjectile> flame = level.getEntitiesOfClass(BoneCarverProjectile.class,
                    boss.getBoundingBox().inflate(8.0));
            cleanup.addAll(flame);
            check(h, flame.stream().anyMatch(BoneCarverProjectile::isFlame), "Roar must be followed by blue-fire projectiles");

            // Saving and loading the same boss checks that both the phase and the exposed state
            // are written and read back.
            CompoundTag reloaded = save(boss, level);
            boss.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), reloaded));
            check(h, boss.phase() == 3 && boss.arrowVulnerable(), "Phase and arrow vulnerability must survive reload");

            // Earlier projectiles are discarded so they cannot hit the near pig during the direct
            // spear checks.
            regular.forEach(Entity::discard);
            flame.forEach(Entity::discard);
            // Clears the pig's hit cooldown from earlier damage so it cannot absorb the spear hit.
            near.invulnerableTime = 0;
            float targetHealth = near.getHealth();
            BoneCarverProjectile spear = new BoneCarverProjectile(level, boss, false);
            cleanup.add(spear);
            // Spawned 2 blocks out on z and 0.7 up, flying along plus z at speed 1 toward the pig
            // 5 blocks out, so eight ticks leave room for the hit.
            spear.setPos(boss.position().add(0.0, 0.7, 2.0));
            spear.shoot(0.0, 0.0, 1.0, 1.0F, 0.0F);
            level.addFreshEntity(spear);
            // Stops early once the projectile removes itself, so a removed spear is not ticked
            // again.
            for (int i = 0; i < 8 && !spear.isRemoved(); i++) spear.tick();
            check(h, spear.isRemoved() && near.getHealth() < targetHealth, "Spear collision must damage and discard");

            // Stone at z 3 lies between the spawn point at z 2 and the pig at z 5, and flag 3 also
            // updates neighbours; the flame projectile, built with true, must vanish without
            // touching the pig's health.
            level.setBlock(base.offset(0, 0, 3), Blocks.DEEPSLATE.defaultBlockState(), 3);
            near.invulnerableTime = 0;
            targetHealth = near.getHealth();
            BoneCarverProjectile blocked = new BoneCarverProjectile(level, boss, true);
            cleanup.add(blocked);
            blocked.setPos(boss.position().add(0.0, 0.7, 2.0));
            blocked.shoot(0.0, 0.0, 1.0, 1.0F, 0.0F);
            level.addFreshEntity(blocked);
            for (int i = 0; i < 8 && !blocked.isRemoved(); i++) blocked.tick();
            check(h, blocked.isRemoved() && near.getHealth() == targetHealth, "Blue fire must be blocked by stone");
            h.succeed();
        } finally {
            cleanup.forEach(Entity::discard);
        }
    }

    /**
     * Spawns a stationary target: no AI and no gravity keep it at the given offset from the base
     * block's centre, and 1000 max health lets it take every hit in run without dying.
     */
    private static LivingEntity pig(ServerLevel level, BlockPos base, double x, double z) {
        Pig pig = EntityTypes.PIG.create(level, EntitySpawnReason.EVENT);
        pig.setNoAi(true);
        pig.setNoGravity(true);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        pig.setHealth(1000.0F);
        pig.snapTo(base.getX() + 0.5 + x, base.getY(), base.getZ() + 0.5 + z, 0.0F, 0.0F);
        level.addFreshEntity(pig);
        return pig;
    }
    
    static void bossBar(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BoneCarverEntity boss = BoneCarversTomb.BOSS.get().create(level, EntitySpawnReason.EVENT);
        boss.setNoAi(true);
        boss.setPos(Vec3.atCenterOf(h.absolutePos(new BlockPos(3900, 100, 3900))));
        ServerPlayer viewer = h.makeMockServerPlayerInLevel();
        ServerPlayer observer = h.makeMockServerPlayerInLevel();

        try {
            // The bar is read from the private bossEvent field by reflection; if getDeclaredField
            // throws, the catch below rethrows it as an IllegalStateException.
            Field field = BoneCarverEntity.class.getDeclaredField("bossEvent");
            field.setAccessible(true);
            ServerBossEvent bar = (ServerBossEvent) field.get(boss);
            // The viewer is 6 blocks out and the observer 8, both on plus z; once tracking starts,
            // both must be listed after one tick.
            viewer.setPos(boss.position().add(0.0, 0.0, 6.0));
            observer.setPos(boss.position().add(0.0, 0.0, 8.0));
            boss.startSeenByPlayer(viewer);
            boss.startSeenByPlayer(observer);

            boss.tick();
            check(h, bar.getPlayers().contains(viewer) && bar.getPlayers().contains(observer),
                    "Living tracked players must see the boss bar");

            // Setting the viewer's health to 0 must drop only that player on the next tick, while
            // the observer stays.
            viewer.setHealth(0.0F);
            boss.tick();
            check(h, !bar.getPlayers().contains(viewer) && bar.getPlayers().contains(observer),
                    "Death must remove only the dead player's boss bar immediately");

            viewer.setHealth(20.0F);
            // Back at full health but 100 blocks away, the viewer must stay off the bar; moving
            // back to 6 blocks must restore it.
            viewer.setPos(boss.position().add(0.0, 0.0, 100.0));
            boss.tick();
            check(h, !bar.getPlayers().contains(viewer),
                    "Respawn outside the arena must not restore the bar");

            viewer.setPos(boss.position().add(0.0, 0.0, 6.0));
            boss.tick();
            check(h, bar.getPlayers().contains(viewer), "Returning to the arena should restore the bar");

            // After tracking stops, the viewer must not come back even though it stands 6 blocks
            // away.
            boss.stopSeenByPlayer(viewer);
            boss.tick();
            check(h, !bar.getPlayers().contains(viewer),
                    "Stopped entity tracking must not leave or re-add the bar");

            // Discarding must empty the bar at once, with no tick in between.
            boss.discard();
            check(h, bar.getPlayers().isEmpty(), "Unloading the boss must clear all bars");
            h.succeed();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs on failure too; the mock players are removed from the server's player list so
            // they do not outlast the test.
            boss.discard();
            level.getServer().getPlayerList().remove(viewer);
            level.getServer().getPlayerList().remove(observer);
        }
    }
}
