/*
 * Game tests that build a cleared arena around a Bone Carver boss and drive it tick by tick
 * against a stationary pig. They cover eruption hazards, torch-breaking ring waves, Stray guard
 * waves and early ranged volleys. Arena turns AI off on both entities, so only explicit tick()
 * calls advance the boss. Its close() discards the boss, the pig and every leftover projectile,
 * eruption or guard nearby. attack() forces a chosen attack style by writing it into the boss's
 * saved NBT and loading it back. Each test uses its own offset, spaced 300 blocks apart, so the
 * 57-block arenas never overlap.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.entity.BoneCarverEruptionEntity;
import com.telrenor.ghostworks.entity.BoneCarverProjectile;
import com.telrenor.ghostworks.world.BoneCarverWorldData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Deterministic Bone Carver hazard and Stray-wave integration checks. */
final class BoneCarverDifficultyChecks {
    /**
     * Throwing the helper's assertion exception aborts the running test with this message; a
     * passing check does nothing.
     */
    private static void check(GameTestHelper h, boolean ok, String message) {
        if (!ok) throw h.assertionException(message);
    }

    /**
     * Serializes the boss without its type id; the discarding reporter drops any encoding problems
     * silently.
     */
    private static net.minecraft.nbt.CompoundTag save(BoneCarverEntity boss, ServerLevel level) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        boss.saveWithoutId(out);
        return out.buildResult();
    }

    /**
     * Forces an attack by overwriting the "CarverAttack" key in a full save and reloading it, so
     * every other saved field is kept; the torch test uses style 2 for the ring wave.
     */
    private static void attack(BoneCarverEntity boss, ServerLevel level, int style) {
        net.minecraft.nbt.CompoundTag tag = save(boss, level);
        tag.putInt("CarverAttack", style);
        boss.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
    }

    /**
     * Owns the boss and pig for one test; try-with-resources guarantees close() runs even when a
     * check throws.
     */
    private static final class Arena implements AutoCloseable {
        final GameTestHelper h; final ServerLevel level; final BlockPos center;
        final BoneCarverEntity boss; final LivingEntity target;

        Arena(GameTestHelper h, int offset) {
            // Clears a 57 by 57 area, with a deepslate floor at y-1 and nine air layers above;
            // UPDATE_CLIENTS sends changes to clients without neighbour updates.
            this.h = h; level = h.getLevel(); center = h.absolutePos(new BlockPos(offset, 110, offset));
            for (int x = -28; x <= 28; x++) for (int z = -28; z <= 28; z++) for (int y = -1; y <= 8; y++)
                level.setBlock(center.offset(x, y, z), (y == -1 ? Blocks.DEEPSLATE : Blocks.AIR).defaultBlockState(), Block.UPDATE_CLIENTS);
            // With AI off, the boss acts only when ticks() calls tick(), which makes timing
            // deterministic.
            boss = BoneCarversTomb.BOSS.get().create(level, EntitySpawnReason.EVENT);
            boss.setNoAi(true); boss.snapTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 0, 0);
            level.addFreshEntity(boss);
            // The pig gets 1000 health so hits can be measured without killing it, and no gravity
            // keeps it fixed 12 blocks along +z from the boss.
            target = EntityTypes.PIG.create(level, EntitySpawnReason.EVENT);
            ((Mob) target).setNoAi(true); target.setNoGravity(true);
            target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
            target.setHealth(1000.0f);
            target.setPos(boss.position().add(0.0, 0.0, 12.0));
            level.addFreshEntity(target); boss.setTarget(target);
        }

        /**
         * Reassigns the target before each tick so the boss keeps the pig as its target for every
         * simulated tick.
         */
        void ticks(int count) { for (int i = 0; i < count; i++) { boss.setTarget(target); boss.tick(); } }

        /**
         * Counts only living Strays within 35 blocks that the world data links to this boss's
         * UUID.
         */
        List<Stray> guards() {
            return level.getEntitiesOfClass(Stray.class, boss.getBoundingBox().inflate(35.0),
                s -> BoneCarverWorldData.isGuardOf(s, boss.getUUID()) && s.isAlive());
        }

        /**
         * 1000 generic damage is far above a Stray's health, so each guard dies in one call.
         */
        void killGuards() {
            for (Stray stray : guards()) stray.hurtServer(level, level.damageSources().generic(), 1000.0f);
        }

        /**
         * The boss's bounding box is still readable after discard, so it can anchor the 40-block
         * sweep, which reaches beyond the 35-block guard search.
         */
        @Override public void close() {
            boss.discard(); target.discard();
            for (Entity entity : level.getEntitiesOfClass(Entity.class, boss.getBoundingBox().inflate(40.0))) {
                if (entity instanceof BoneCarverProjectile || entity instanceof BoneCarverEruptionEntity
                        || BoneCarverWorldData.isGuardOf(entity, boss.getUUID())) entity.discard();
            }
        }
    }

    static void eruptions(GameTestHelper h) {
        try (Arena a = new Arena(h, 4500)) {
            // A torch in the pig's own block checks that lighting there does not stop eruption
            // placement.
            a.level.setBlock(a.target.blockPosition(), Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
            // 155 boss ticks give the full-health boss time to choose and cast an eruption by
            // itself.
            a.ticks(155);
            List<BoneCarverEruptionEntity> marks = a.level.getEntitiesOfClass(BoneCarverEruptionEntity.class,
                a.target.getBoundingBox().inflate(3.0));
            check(h, !marks.isEmpty(), "Full-health selection must create an eruption even beneath a target standing in a torch");
            BoneCarverEruptionEntity mark = marks.getFirst();
            Vec3 locked = mark.position();
            float health = a.target.getHealth();
            // Snapshot the surrounding blocks, then tick through the warning particles.
            java.util.Map<BlockPos, BlockState> blocks = new java.util.HashMap<>();
            // Records the 5 by 4 by 5 blocks from one below to two above the mark, for the later
            // check that nothing changed.
            for (BlockPos pos : BlockPos.betweenClosed(mark.blockPosition().offset(-2, -1, -2), mark.blockPosition().offset(2, 2, 2)))
                blocks.put(pos.immutable(), a.level.getBlockState(pos));
            // Ticks 0 through 28 are the warning window and must leave the pig's health exactly
            // unchanged.
            for (int i = 0; i < 29; i++) mark.tick();
            check(h, a.target.getHealth() == health, "Warning particles must not deal damage");

            // The circle intentionally fixes its coordinates; stepping off it is the dodge.
            a.target.setPos(locked.add(4.0, 0.0, 0.0));
            for (int i = 29; i < 33; i++) mark.tick();
            check(h, a.target.getHealth() == health && mark.position().equals(locked), "Moving off the mark must dodge a fixed eruption");

            // Stay in a fresh circle. Exactly one impact occurs at the reaction boundary.
            BoneCarverEruptionEntity hit = new BoneCarverEruptionEntity(a.level, a.boss, a.target.position());
            a.level.addFreshEntity(hit);
            for (int i = 0; i < 31; i++) hit.tick();
            check(h, a.target.getHealth() == health, "The warning window must finish before a hit");
            hit.tick();
            float after = a.target.getHealth();
            check(h, after < health, "Remaining on the mark must take physical damage");
            // 23 more ticks, 55 in total, must bring no second hit and must remove the entity.
            for (int i = 32; i < 55; i++) hit.tick();
            check(h, a.target.getHealth() == after && hit.isRemoved(), "An eruption must hit once and expire");
            check(h, blocks.entrySet().stream().allMatch(e -> a.level.getBlockState(e.getKey()).equals(e.getValue())), "Eruptions must preserve every surrounding block");

            // No loaded owner means no hazard.
            BoneCarverEruptionEntity canceled = new BoneCarverEruptionEntity(a.level, a.boss, locked);
            a.level.addFreshEntity(canceled);
            a.boss.discard(); canceled.tick();
            check(h, canceled.isRemoved(), "An unloaded or defeated owner must cancel its warning");
            h.succeed();
        }
    }

    /**
     * The snapshot is taken before setBlock so the place event carries the prior state; the event
     * names the block below and the player, and the codec check later expects these positions to
     * be recorded.
     */
    private static void placeTorch(ServerLevel level, BlockPos pos, net.minecraft.world.level.block.state.BlockState state, Player player) {
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, level.getBlockState(pos.below()), player));
    }

    static void torches(GameTestHelper h) {
        try (Arena a = new Arena(h, 4800)) {
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            BoneCarverWorldData data = BoneCarverWorldData.get(a.level);
            // Near sits 8 blocks east and far 24, both inside radius 25, while outside at 26 lies
            // beyond it; natural is set without an event, protectedPos is denied by a listener,
            // and behind lies past a wall.
            BlockPos near = a.center.offset(8, 0, 0), far = a.center.offset(24, 0, 0), outside = a.center.offset(26, 0, 0);
            BlockPos natural = a.center.offset(9, 0, 0), protectedPos = a.center.offset(-8, 0, 0), behind = a.center.offset(0, 0, -12);
            placeTorch(a.level, near, Blocks.TORCH.defaultBlockState(), player);
            placeTorch(a.level, far, Blocks.SOUL_TORCH.defaultBlockState(), player);
            placeTorch(a.level, outside, Blocks.TORCH.defaultBlockState(), player);
            placeTorch(a.level, protectedPos, Blocks.REDSTONE_TORCH.defaultBlockState(), player);
            placeTorch(a.level, behind, Blocks.TORCH.defaultBlockState(), player);
            a.level.setBlock(natural, Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL); // not player-placed
            // A 3-wide, 4-tall deepslate wall at z-8 stands between the boss and the torch 12
            // blocks north.
            for (int x = -1; x <= 1; x++) for (int y = 0; y <= 3; y++) a.level.setBlock(a.center.offset(x, y, -8), Blocks.DEEPSLATE.defaultBlockState(), Block.UPDATE_ALL);

            // A codec round trip checks that player-placement records survive saving; natural is
            // absent because no event was posted for it.
            net.minecraft.nbt.Tag encoded = BoneCarverWorldData.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, data).getOrThrow();
            BoneCarverWorldData restored = BoneCarverWorldData.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, encoded).getOrThrow();
            check(h, restored.torchesNear(a.center, 25).containsAll(List.of(near, far, protectedPos, behind)) && !restored.torchesNear(a.center, 25).contains(natural), "Saved placement provenance must distinguish player torches from untracked lighting");

            // The listener cancels the destroy event only at protectedPos, so that torch models
            // one protected by another mod.
            java.util.function.Consumer<LivingDestroyBlockEvent> deny = e -> { if (e.getPos().equals(protectedPos)) e.setCanceled(true); };
            NeoForge.EVENT_BUS.addListener(deny);
            try {
                // The ring reaches 8 blocks between ticks 39 and 41, and 24 blocks by tick 75.
                attack(a.boss, a.level, 2);
                a.ticks(39); check(h, a.level.getBlockState(near).is(Blocks.TORCH), "Torch cannot break before the ring reaches it");
                a.ticks(2); check(h, a.level.getBlockState(near).isAir(), "Reached player torch must break");
                check(h, a.level.getBlockState(far).is(Blocks.SOUL_TORCH), "Outer torch must survive until the outer ring arrives");
                a.ticks(34); check(h, a.level.getBlockState(far).isAir(), "The wave must reach player torches at 24 blocks");
                check(h, a.level.getBlockState(outside).is(Blocks.TORCH) && a.level.getBlockState(natural).is(Blocks.TORCH)
                    && a.level.getBlockState(protectedPos).is(Blocks.REDSTONE_TORCH) && a.level.getBlockState(behind).is(Blocks.TORCH),
                    "Outside, untracked, protected, and wall-shielded torches must survive");
                check(h, a.level.getBlockState(a.center.offset(0, 1, -8)).is(Blocks.DEEPSLATE) && a.level.getBlockState(near.below()).is(Blocks.DEEPSLATE),
                    "The wave must not damage supports or walls");
            } finally {
                // Unregistering in finally keeps the deny listener from leaking into later tests
                // on the shared event bus.
                NeoForge.EVENT_BUS.unregister(deny);
            }

            // The previous mobGriefing value is saved and restored in finally, because the rule is
            // shared by the whole level.
            boolean old = a.level.getGameRules().get(GameRules.MOB_GRIEFING);
            try {
                a.level.getGameRules().set(GameRules.MOB_GRIEFING, false, a.level.getServer());
                // Near was broken by the first wave, so it is placed and recorded again before the
                // no-griefing run.
                placeTorch(a.level, near, Blocks.TORCH.defaultBlockState(), player);
                attack(a.boss, a.level, 2); a.ticks(75);
                check(h, a.level.getBlockState(near).is(Blocks.TORCH), "Mob-griefing disabled must preserve placed torches");
            } finally {
                a.level.getGameRules().set(GameRules.MOB_GRIEFING, old, a.level.getServer());
            }
            // The world data persists across tests, so tracked positions are forgotten; natural
            // was never tracked.
            for (BlockPos pos : List.of(near, far, outside, protectedPos, behind)) data.forgetTorch(pos);
            h.succeed();
        }
    }

    /**
     * Health values imply a 320 maximum: 256, 192, 128 and 64 are the 80, 60, 40 and 20 percent
     * thresholds, with waves of 2, 3, 4 and 5 Strays under a cap of five live guards.
     */
    static void waves(GameTestHelper h) {
        try (Arena a = new Arena(h, 5100)) {
            BoneCarverWorldData data = BoneCarverWorldData.get(a.level);
            a.boss.setHealth(256.0f); a.ticks(120);
            check(h, a.boss.strayWavesStarted() == 1 && a.guards().size() == 2, "80% health must summon two bow-bearing Strays");
            check(h, a.guards().stream().allMatch(s -> s.getMainHandItem().is(Items.BOW)), "Summoned Strays must have bows");

            // Dropping to the next threshold starts the next wave.
            a.boss.setHealth(192.0f); a.ticks(160);
            // The first wave left 2 guards and this one adds 3, so 5 fills the cap exactly.
            check(h, a.boss.strayWavesStarted() == 2 && a.guards().size() == 5, "60% wave adds three, reaching the five-live-guard cap");

            // Reservations survive a codec round trip.
            net.minecraft.nbt.Tag encoded = BoneCarverWorldData.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, data).getOrThrow();
            BoneCarverWorldData restored = BoneCarverWorldData.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, encoded).getOrThrow();
            // At the cap, reserveGuard on the restored data must refuse a new UUID.
            check(h, restored.guardCount(a.boss.getUUID()) == 5 && !restored.reserveGuard(a.boss.getUUID(), UUID.randomUUID()), "Reloaded reservations must enforce the five-guard cap");
            Stray guard = a.guards().getFirst();
            float guardHealth = guard.getHealth();
            // Damage sourced from the boss must be ignored by its own guards.
            guard.hurtServer(a.level, a.level.damageSources().mobAttack(a.boss), 10.0f);
            check(h, guard.getHealth() == guardHealth, "The boss must not damage its own Strays");

            // Five live guards plus four new ones would pass the cap, so the third wave must not
            // start.
            a.boss.setHealth(128.0f); a.ticks(160);
            check(h, a.boss.strayWavesStarted() == 2 && a.guards().size() == 5, "The third wave must wait while the cap is full");
            a.killGuards();
            // Reservations are read straight from the world data, so deaths must clear them, not
            // just the entity list.
            check(h, data.guardCount(a.boss.getUUID()) == 0, "Guard deaths must release reservations");
            a.ticks(200);
            check(h, a.boss.strayWavesStarted() == 3 && a.guards().size() == 4, "40% wave must summon four once room is available");
            a.boss.setHealth(64.0f); a.ticks(180);
            // The four remaining guards plus five new ones would pass the cap, so the fourth wave
            // is held.
            check(h, a.boss.strayWavesStarted() == 3, "The five-Stray final wave must wait for enough room");
            a.killGuards(); a.ticks(250);
            check(h, a.boss.strayWavesStarted() == 4 && a.guards().size() == 5, "20% wave must summon five");

            // Spent state persists, and raising health/taking damage cannot trigger another wave.
            net.minecraft.nbt.CompoundTag saved = save(a.boss, a.level);
            a.boss.load(TagValueInput.create(ProblemReporter.DISCARDING, a.level.registryAccess(), saved));
            check(h, a.boss.strayWavesStarted() == 4, "Spent waves must persist on the boss");
            a.killGuards();
            // Healing to full and dropping to 1 health crosses every threshold again, yet no wave
            // may start.
            a.boss.setHealth(320.0f); a.ticks(100);
            a.boss.setHealth(1.0f); a.ticks(350);
            check(h, a.boss.strayWavesStarted() == 4 && a.guards().isEmpty(), "Healing and redamaging must not create a fifth wave");
            h.succeed();
        }
    }

    static void ranged(GameTestHelper h) {
        try (Arena a = new Arena(h, 5400)) {
            // With the pig 12 blocks away, 70 ticks at full health must reach phase 0, attack 3
            // and at least one projectile in flight.
            a.ticks(70);
            check(h, a.boss.phase() == 0 && a.boss.attack() == 3 && !a.level.getEntitiesOfClass(BoneCarverProjectile.class,
                a.boss.getBoundingBox().inflate(35.0)).isEmpty(), "A full-health Carver must naturally throw projectiles at a distant target");
            check(h, !a.boss.arrowVulnerable(), "Early spear volleys must preserve the existing arrow unlock");

            // 25 more ticks must not move the full-health boss into attack 4 or 5.
            a.ticks(25);
            check(h, a.boss.attack() != 4 && a.boss.attack() != 5, "Early volleys must not trigger the final-phase fire chain");
            h.succeed();
        }
    }
}
