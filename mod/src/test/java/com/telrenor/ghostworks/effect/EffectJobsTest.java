package com.telrenor.ghostworks.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Herbalism;
import com.telrenor.ghostworks.item.ItemWorld;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The effects' jobs: an effect is given as the game gives it, the level ticks, and the holder is read. */
class EffectJobsTest {
    private static ItemWorld world;
    private static int next;

    @BeforeAll
    static void start() {
        world = new ItemWorld();
    }

    @AfterAll
    static void stop() {
        world.server.stopServer();
    }

    private static Cow cow() {
        next += 10;
        Cow cow = world.spawn(EntityTypes.COW, next + 0.5, world.ground, 40.5);
        cow.setNoAi(true);
        return cow;
    }

    /** Shivering freezes its holder by 25 ticks a pulse, and Freeze Resistance turns it away. */
    @Test
    void shiveringFreezesUnlessResisted() {
        Cow cold = cow();
        cold.addEffect(new MobEffectInstance(BoneCarversTomb.SHIVERING, 100));
        world.tick(10);
        assertTrue(cold.getTicksFrozen() >= 25);

        Cow warm = cow();
        warm.addEffect(new MobEffectInstance(Herbalism.FREEZE_RESISTANCE, 200));
        warm.addEffect(new MobEffectInstance(BoneCarversTomb.SHIVERING, 100));
        assertFalse(warm.hasEffect(BoneCarversTomb.SHIVERING));
    }

    /** Flesh Rot hurts (by its own damage type) and brings Hunger and Slowness; Putrid poisons plain animals near it. */
    @Test
    void cursedDecayEffectsTick() {
        Cow rotting = cow();
        rotting.addEffect(new MobEffectInstance(Ghostworks.FLESH_ROT, 120));
        world.tick(61);
        assertTrue(rotting.getHealth() < rotting.getMaxHealth());
        assertTrue(rotting.hasEffect(MobEffects.SLOWNESS));

        Cow emitter = cow();
        Cow neighbour = world.spawn(EntityTypes.COW, next + 2.5, world.ground, 40.5);
        emitter.addEffect(new MobEffectInstance(Ghostworks.PUTRID, 120));
        world.tick(61);
        assertTrue(neighbour.hasEffect(MobEffects.POISON));
    }
}
