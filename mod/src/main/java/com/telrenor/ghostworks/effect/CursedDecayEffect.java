/*
 * Implements five harmful effects in one MobEffect class; the Kind given at construction selects
 * both how often the effect ticks and what each tick does. shouldApplyEffectTickThisTick picks an
 * interval from the kind and amplifier, and applyEffectTick then adds side effects, deals damage
 * through CursedDamageSources and sends particles. Hemorrhage reads a pulse counter from the
 * entity's persistent data; this class only counts it down and removes it, so hemorrhage deals no
 * damage until a positive count is stored there. Putrid spreads poison to nearby living entities
 * outside the ghostworks namespace.
 */
package com.telrenor.ghostworks.effect;

import com.telrenor.ghostworks.entity.CursedAnimalEntity;
import com.telrenor.ghostworks.network.BoneFeverShakePayload;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

public class CursedDecayEffect extends MobEffect {
    private final Kind kind;

    public CursedDecayEffect(Kind kind, int color) {
        super(MobEffectCategory.HARMFUL, color);
        this.kind = kind;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Interval in ticks: flesh rot falls 8 per level from 60 to a floor of 30 (amplifier 2
        // gives 44, amplifier 4 or more gives 30), bone fever falls from 70 to a floor of 35, and
        // DEATH_MARK takes the default of 100.
        int interval = switch (kind) {
            case FLESH_ROT -> Math.max(30, 60 - amplifier * 8);
            case BONE_FEVER -> Math.max(35, 70 - amplifier * 8);
            case HEMORRHAGE -> 40;
            case PUTRID -> 60;
            default -> 100;
        };
        // Fires whenever the remaining duration is a multiple of the interval; with a 40-tick
        // interval and 200 ticks left, it fires at 200, 160, 120 and so on.
        return duration % interval == 0;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        switch (kind) {
            case FLESH_ROT -> {
                // Hunger and slowness levels are capped at 2, but the damage keeps scaling with
                // the amplifier: amplifier 4 deals 1 + 4 × 0.35 = 2.4.
                entity.addEffect(new MobEffectInstance(MobEffects.HUNGER, 70, Math.min(2, amplifier), false, true));
                entity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 45, Math.min(2, amplifier), false, true));
                entity.hurtServer(
                        level,
                        CursedDamageSources.source(level, CursedDamageSources.FLESH_ROT),
                        1.0F + amplifier * 0.35F
                );
                level.sendParticles(
                        ParticleTypes.MYCELIUM,
                        entity.getX(),
                        entity.getY(0.55),
                        entity.getZ(),
                        5,
                        0.3,
                        0.35,
                        0.3,
                        0.01
                );
            }
            case BONE_FEVER -> {
                entity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 55, Math.min(2, amplifier), false, true));
                entity.hurtServer(
                        level,
                        CursedDamageSources.source(level, CursedDamageSources.BONE_FEVER),
                        1.0F + amplifier * 0.25F
                );
                level.sendParticles(
                        ParticleTypes.ASH,
                        entity.getX(),
                        entity.getY(0.55),
                        entity.getZ(),
                        4,
                        0.25,
                        0.35,
                        0.25,
                        0.01
                );
                // Only server players can receive the shake payload, and only on about 35% of the
                // ticks that fire; at amplifier 1 its second argument is 0.55 + 0.12 = 0.67.
                if (entity instanceof ServerPlayer player && entity.getRandom().nextFloat() < 0.35F) {
                    PacketDistributor.sendToPlayer(player, new BoneFeverShakePayload(6, 0.55F + amplifier * 0.12F));
                }
            }
            case HEMORRHAGE -> {
                // A missing counter reads as 0, so the tick then does nothing.
                int pulses = entity.getPersistentData().getIntOr("GhostworksHemorrhagePulses", 0);
                if (pulses > 0) {
                    entity.hurtServer(level, CursedDamageSources.source(level, CursedDamageSources.HEMORRHAGE), 1.0F + amplifier * 0.5F);
                    level.sendParticles(
                            ParticleTypes.DAMAGE_INDICATOR,
                            entity.getX(),
                            entity.getY(0.55),
                            entity.getZ(),
                            3,
                            0.25,
                            0.3,
                            0.25,
                            0.02
                    );
                    // On the last pulse both keys are removed instead of a 0 being stored; a
                    // starting count of 3 gives three damaging ticks and then removal.
                    if (pulses == 1) {
                        entity.getPersistentData().remove("GhostworksHemorrhagePulses");
                        entity.getPersistentData().remove("GhostworksHemorrhageRefreshAt");
                    } else {
                        entity.getPersistentData().putInt("GhostworksHemorrhagePulses", pulses - 1);
                    }
                }
            }
            // Death mark only sends particles here; in this class it deals no damage and adds no
            // other effect.
            case DEATH_MARK -> level.sendParticles(
                    ParticleTypes.WITCH,
                    entity.getX(),
                    entity.getY(0.75),
                    entity.getZ(),
                    2,
                    0.18,
                    0.25,
                    0.18,
                    0.0
            );
            case PUTRID -> emitPutrid(level, entity, amplifier);
        }
        // Returning true for every kind keeps the effect active.
        return true;
    }

    private static void emitPutrid(ServerLevel level, LivingEntity emitter, int amplifier) {
        // The radius grows 0.35 blocks per level, so amplifier 2 inflates the bounding box by 3.2
        // on every side.
        double radius = 2.5 + amplifier * 0.35;
        AABB area = emitter.getBoundingBox().inflate(radius);
        // Excludes the emitter itself, cursed animals, and any entity whose type id is in the
        // ghostworks namespace.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate != emitter
                && !(candidate instanceof CursedAnimalEntity)
                && !BuiltInRegistries.ENTITY_TYPE.getKey(candidate.getType()).getNamespace().equals("ghostworks"))) {
            // Poison is fixed at level 0 for 80 ticks whatever the amplifier; since putrid fires
            // every 60 ticks, a target that stays in range is poisoned again before the last dose
            // ends.
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0, false, true));
        }
        level.sendParticles(
                ParticleTypes.SPORE_BLOSSOM_AIR,
                emitter.getX(),
                emitter.getY(0.5),
                emitter.getZ(),
                14,
                radius * 0.45,
                0.35,
                radius * 0.45,
                0.01
        );
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Each constant selects a branch in applyEffectTick.
     */
    public enum Kind {
        FLESH_ROT,
        BONE_FEVER,
        HEMORRHAGE,
        DEATH_MARK,
        PUTRID
    }
}
