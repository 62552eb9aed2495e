/*
 * A harmful effect that cuts movement speed by 15% of the final value while active. On every tenth
 * tick of remaining duration it adds freezing ticks and snowflake particles, unless Herbalism
 * reports the entity as protected from cold.
 */
package com.telrenor.ghostworks.effect;

import com.telrenor.ghostworks.Herbalism;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ShiveringEffect extends MobEffect {
    public ShiveringEffect() {
        super(MobEffectCategory.HARMFUL, 0x74D9EE);
        addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                Identifier.fromNamespaceAndPath("ghostworks", "shivering"),
                -0.15D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // The test uses the remaining duration, so the effect pulses once per 10 ticks whatever
        // the amplifier is.
        return duration % 10 == 0;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        if (Herbalism.protectedFromCold(entity)) {
            // A false return ends the effect in the vanilla effect tick, so cold protection clears
            // shivering rather than pausing it.
            return false;
        }
        // Each pulse adds 25 frozen ticks, capped at 120 past the freeze threshold. With a
        // threshold of 140, frozen ticks of 250 become min(260, 275) = 260.
        entity.setTicksFrozen(Math.min(entity.getTicksRequiredToFreeze() + 120, entity.getTicksFrozen() + 25));
        level.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY(0.6D),
                entity.getZ(), 3, 0.3D, 0.5D, 0.3D, 0.01D);
        return true;
    }
}
