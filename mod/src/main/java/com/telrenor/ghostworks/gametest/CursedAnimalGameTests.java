/*
 * Registers three NeoForge game tests that check the cursed animal entity types, the hemorrhage
 * and putrid effects with the cursed damage types, and the cleanup of hemorrhage data when the
 * effect is removed. Each test body is a Consumer<GameTestHelper> that the static block adds to
 * the test function registry. registerTests then wraps the matching ResourceKey in a
 * FunctionGameTestInstance, and all three instances share one environment. The name passed to
 * TEST_FUNCTIONS.register and the one passed to functionKey must be the same, so that each test
 * instance's key resolves to its registered function.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.effect.CursedDamageSources;
import com.telrenor.ghostworks.entity.CursedAnimalEntity;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CursedAnimalGameTests {
    /**
     * Uses the same "ghostworks" namespace that functionKey builds keys with, so registered
     * entries and keys line up.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");

    private static final ResourceKey<Consumer<GameTestHelper>> CURSED_ANIMALS_REGISTER =
            functionKey("cursed_animals_register");
    private static final ResourceKey<Consumer<GameTestHelper>> CURSED_EFFECTS_WORK =
            functionKey("cursed_effects_work");
    private static final ResourceKey<Consumer<GameTestHelper>> HEMORRHAGE_CLEANS_UP =
            functionKey("hemorrhage_cleans_up");

    static {
        // Runs once when the class is initialised, so the functions are queued on the deferred
        // register before any test instance refers to their keys.
        TEST_FUNCTIONS.register("cursed_animals_register", () -> CursedAnimalGameTests::verifyEntities);
        TEST_FUNCTIONS.register("cursed_effects_work", () -> CursedAnimalGameTests::verifyEffects);
        TEST_FUNCTIONS.register("hemorrhage_cleans_up", () -> CursedAnimalGameTests::verifyHemorrhageCleanup);
    }

    /**
     * The environment is an AllOf over an empty list, so it adds no setup conditions of its own.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "cursed_animals"),
                new TestEnvironmentDefinition.AllOf(List.of()));

        // Each test body runs its checks and calls succeed in a single call, so 40 ticks acts only
        // as a ceiling.
        register(event, environment, CURSED_ANIMALS_REGISTER, 40);
        register(event, environment, CURSED_EFFECTS_WORK, 40);
        register(event, environment, HEMORRHAGE_CLEANS_UP, 40);
    }

    /**
     * Spawns the four cursed types side by side and checks that each one has attributes, carries
     * the undead tag and can start its attack animation.
     */
    private static void verifyEntities(GameTestHelper helper) {
        List<EntityType<CursedAnimalEntity>> types = List.of(
                Ghostworks.CURSED_CHICKEN.get(),
                Ghostworks.CURSED_COW.get(),
                Ghostworks.CURSED_PIG.get(),
                Ghostworks.CURSED_PANDA.get());

        // Post-increment places the spawns at x = 0, 1, 2, 3, all at y = 2 and z = 0.
        int x = 0;
        for (EntityType<CursedAnimalEntity> type : types) {
            CursedAnimalEntity entity = helper.spawn(type, new BlockPos(x++, 2, 0));
            // A null spawn and a missing max-health attribute both fail with the same attributes
            // message.
            if (entity == null || entity.getAttribute(Attributes.MAX_HEALTH) == null) {
                throw helper.assertionException("test.ghostworks.cursed_animal.attributes");
            }
            // Tag membership is read through the type's built-in registry holder rather than
            // through the spawned entity.
            if (!type.builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
                throw helper.assertionException("test.ghostworks.cursed_animal.undead_tag");
            }
            // The tick count must already be positive straight after this call, with no level tick
            // in between.
            entity.beginAttackAnimation();
            if (entity.getAttackAnimationTicks() <= 0) {
                throw helper.assertionException("test.ghostworks.cursed_animal.animation");
            }
        }
        helper.succeed();
    }

    /**
     * Checks, in order, the hemorrhage pulse countdown, putrid's choice of targets and the
     * presence of the cursed damage types. The first failed check ends the test.
     */
    private static void verifyEffects(GameTestHelper helper) {
        Zombie bleeding = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(0, 2, 0));
        // Seeds two pulses. A single hemorrhage tick at amplifier 0 must lower the zombie's health
        // and leave the counter at 1 (2 → 1).
        bleeding.getPersistentData().putInt("GhostworksHemorrhagePulses", 2);
        float before = bleeding.getHealth();
        Ghostworks.HEMORRHAGE.get().applyEffectTick(helper.getLevel(), bleeding, 0);
        if (bleeding.getHealth() >= before || bleeding.getPersistentData().getIntOr("GhostworksHemorrhagePulses", 0) != 1) {
            throw helper.assertionException("test.ghostworks.hemorrhage.pulses");
        }

        // The sheep and the cursed chicken sit one block from the panda. One putrid tick from the
        // panda must poison the ordinary sheep but not the cursed ally.
        CursedAnimalEntity emitter = helper.spawn(Ghostworks.CURSED_PANDA.get(), new BlockPos(2, 2, 0));
        Sheep normalAnimal = helper.spawn(EntityTypes.SHEEP, new BlockPos(3, 2, 0));
        CursedAnimalEntity cursedAlly = helper.spawn(Ghostworks.CURSED_CHICKEN.get(), new BlockPos(3, 2, 1));
        Ghostworks.PUTRID.get().applyEffectTick(helper.getLevel(), emitter, 0);
        if (!normalAnimal.hasEffect(MobEffects.POISON) || cursedAlly.hasEffect(MobEffects.POISON)) {
            throw helper.assertionException("test.ghostworks.putrid.filtering");
        }

        // Fails if any of the cursed damage types is missing from the registry.
        helper.getLevel().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(CursedDamageSources.FLESH_ROT);
        helper.getLevel().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(CursedDamageSources.BONE_FEVER);
        helper.getLevel().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(CursedDamageSources.HEMORRHAGE);
        helper.succeed();
    }

    /**
     * Gives the zombie a 200-tick hemorrhage effect, then seeds a pulse count of 4 and a refresh
     * time one second ahead. Removing the effect must delete both persistent keys.
     */
    private static void verifyHemorrhageCleanup(GameTestHelper helper) {
        Zombie zombie = helper.spawn(EntityTypes.ZOMBIE, new BlockPos(0, 2, 0));
        zombie.addEffect(new MobEffectInstance(Ghostworks.HEMORRHAGE, 200));
        zombie.getPersistentData().putInt("GhostworksHemorrhagePulses", 4);
        // Stores the refresh time as current game time + 20 ticks.
        zombie.getPersistentData().putLong("GhostworksHemorrhageRefreshAt", helper.getLevel().getGameTime() + 20);
        zombie.removeEffect(Ghostworks.HEMORRHAGE);
        if (zombie.getPersistentData().contains("GhostworksHemorrhagePulses")
                || zombie.getPersistentData().contains("GhostworksHemorrhageRefreshAt")) {
            throw helper.assertionException("test.ghostworks.hemorrhage.cleanup");
        }
        helper.succeed();
    }

    /**
     * Builds the test data with the vanilla "empty" structure, 0 setup ticks, the required flag
     * set to true and no rotation.
     */
    private static void register(RegisterGameTestsEvent event,
                                 Holder<TestEnvironmentDefinition<?>> environment,
                                 ResourceKey<Consumer<GameTestHelper>> functionKey,
                                 int maxTicks) {
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                Identifier.withDefaultNamespace("empty"),
                maxTicks,
                0,
                true,
                Rotation.NONE);
        // The test id equals the function id, for example ghostworks:cursed_animals_register.
        event.registerTest(functionKey.identifier(), new FunctionGameTestInstance(functionKey, data));
    }

    private static ResourceKey<Consumer<GameTestHelper>> functionKey(String name) {
        return ResourceKey.create(
                Registries.TEST_FUNCTION,
                Identifier.fromNamespaceAndPath("ghostworks", name));
    }
}
