/*
 * Registers four game tests for CursedKingEntity: three drive a single attack frame by frame, and
 * one loads saved data. attack spawns the king and an iron golem target with AI off, wakes the
 * king by hurting it, and starts the attack through the non-public beginAttack. It then calls the
 * non-public tickAttack itself on every test tick, checking the golem's health and the king-owned
 * arrows against the attack's contact and duration frames. saveSync passes a hand-built tag to
 * readAdditionalSaveData. Private methods are reached by reflection, so renaming them or changing
 * their parameter types breaks these tests at run time, not at compile time.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.CursedKingAttack;
import com.telrenor.ghostworks.entity.CursedKingEntity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CursedKingGameTests {
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");

    static {
        // Each attack test name here must also appear in the list in registerTests, since keys are
        // rebuilt from those strings.
        FUNCTIONS.register("king_melee_timing", () -> h -> attack(h, CursedKingAttack.SWEEP));
        FUNCTIONS.register("king_root_dodge", () -> h -> attack(h, CursedKingAttack.ROOT_SLAM));
        FUNCTIONS.register("king_branch_timing", () -> h -> attack(h, CursedKingAttack.BRANCH_VOLLEY));
        FUNCTIONS.register("king_save_sync", () -> CursedKingGameTests::saveSync);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        var env = event.registerEnvironment(id("king_combat"), new TestEnvironmentDefinition.AllOf(List.of()));
        for (String name : List.of("king_melee_timing", "king_root_dodge", "king_branch_timing", "king_save_sync")) {
            var key = ResourceKey.create(Registries.TEST_FUNCTION, id(name));
            event.registerTest(key.identifier(), new FunctionGameTestInstance(key,
                    new TestData(env, id("release_empty"), 100, 0, true, Rotation.NONE)));
        }
    }

    private static Identifier id(String name) { return Identifier.fromNamespaceAndPath("ghostworks", name); }
    private static void check(GameTestHelper h, boolean result, String message) { if (!result) throw h.assertionException(message); }

    // Calls a non-public CursedKingEntity method through reflection.
    private static Object invoke(CursedKingEntity king, String method, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared on CursedKingEntity itself, matched by
            // these exact parameter types.
            Method m = CursedKingEntity.class.getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(king, args);
        } catch (ReflectiveOperationException e) {
            // Exceptions thrown by the invoked method also arrive here, wrapped in
            // InvocationTargetException, and are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private static void begin(CursedKingEntity king, CursedKingAttack attack, LivingEntity target) {
        invoke(king, "beginAttack", new Class<?>[]{CursedKingAttack.class, LivingEntity.class}, attack, target);
    }

    private static void attack(GameTestHelper h, CursedKingAttack attack) {
        var level = h.getLevel();
        var king = h.spawn(Ghostworks.CURSED_KING.get(), new BlockPos(24, 2, 24));
        // With AI off, neither entity moves or picks targets, so attack progress comes only from
        // the test's own calls; the target stands three blocks from the king.
        king.setNoAi(true);
        var target = h.spawn(EntityTypes.IRON_GOLEM, new BlockPos(24, 2, 27));
        target.setNoAi(true);
        check(h, !king.isAwakened(), "King must retain his peaceful introduction");
        // One point of damage from the golem must awaken the king and set ROAR as the current
        // attack.
        king.hurtServer(level, level.damageSources().mobAttack(target), 1.0F);
        check(h, king.isAwakened() && king.getAttack() == CursedKingAttack.ROAR,
                "Awakening must be synchronized and show a roar");
        float health = target.getHealth();
        if (attack == CursedKingAttack.SWEEP) {
            // The sweep starts from NONE and must come from doHurtTarget, which returns true
            // without damage; the frame checks below use SWEEP's contact and duration, so that
            // windup must follow SWEEP's timing.
            begin(king, CursedKingAttack.NONE, target);
            check(h, king.doHurtTarget(level, target) && target.getHealth() == health,
                    "Melee must begin a windup, not deal immediate damage");
        } else {
            begin(king, attack, target);
        }
        // One-element arrays let the tick lambda update values that it can only capture as
        // effectively final references.
        float[] after = {health};
        boolean[] released = {false};
        h.onEachTick(() -> {
            // The frame is read before tickAttack runs, so the tickAttack call at the contact
            // frame must be the one that lands the hit or releases the arrows.
            float frame = king.getAttackFrame(0.0F);
            // Move the target off the root marker shortly before the slam lands.
            if (attack == CursedKingAttack.ROOT_SLAM && frame == attack.contact - 6) {
                // Six frames before contact the target moves seven blocks east, off the root
                // marker, so the slam must miss.
                target.setPos(target.getX() + 7.0, target.getY(), target.getZ());
            }
            invoke(king, "tickAttack", new Class<?>[]{ServerLevel.class}, level);
            var arrows = level.getEntitiesOfClass(Arrow.class, king.getBoundingBox().inflate(50.0),
                    a -> a.getOwner() == king);
            if (frame < attack.contact) {
                check(h, target.getHealth() == health && arrows.isEmpty(),
                        "Attack effects must wait for the contact frame");
            }
            if (frame == attack.contact) {
                released[0] = true;
                after[0] = target.getHealth();
                if (attack == CursedKingAttack.SWEEP) check(h, after[0] < health, "Sweep must hit on its contact frame");
                if (attack == CursedKingAttack.BRANCH_VOLLEY) {
                    check(h, arrows.size() == 2, "Phase-one volley must release exactly two arrows at contact");
                }
                if (attack == CursedKingAttack.ROOT_SLAM) check(h, after[0] == health, "Leaving the root marker must dodge the slam");
                // Discarding the arrows keeps later ticks from seeing them, and keeps them from
                // changing the target's health during the recovery check.
                arrows.forEach(Entity::discard);
            }
            if (frame > attack.contact) check(h, target.getHealth() == after[0], "Recovery must not repeat the attack damage");
            // Reaching the duration frame ends the test, after confirming that contact happened
            // once and that the attack is back to NONE.
            if (frame >= attack.duration) {
                check(h, released[0] && king.getAttack() == CursedKingAttack.NONE, "Attack must release once and finish");
                king.discard();
                target.discard();
                h.succeed();
            }
        });
    }

    private static void saveSync(GameTestHelper h) {
        var king = h.spawn(Ghostworks.CURSED_KING.get(), new BlockPos(24, 2, 24));
        king.setNoAi(true);
        var tag = new CompoundTag();
        tag.putBoolean("Awakened", true);
        // Phase 3 and Awakened are written, but no attack, so after loading the attack must stay
        // NONE.
        tag.putInt("Phase", 3);
        // The discarding reporter drops read problems, so a malformed field cannot fail the test
        // at this step.
        var input = TagValueInput.create(ProblemReporter.DISCARDING,
                h.getLevel().registryAccess(), tag);
        invoke(king, "readAdditionalSaveData", new Class<?>[]{ValueInput.class}, input);
        check(h, king.isAwakened() && king.getPhase() == 3 && king.getAttack() == CursedKingAttack.NONE,
                "Reload must synchronize phase/awakening without replaying an attack");
        king.discard();
        h.succeed();
    }
}
