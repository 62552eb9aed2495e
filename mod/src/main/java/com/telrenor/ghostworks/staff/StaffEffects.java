/*
 * Turns a staff spell into server-side feedback: a particle type and a sound per spell, particle
 * shapes, and the gameplay effect of a hit. The shape helpers build on each other: ring draws
 * through point and, for the whirl, through line, and line draws each sample through point. Every
 * particle therefore takes its type from particle. hit is the only method that changes entities.
 * It checks the target, applies the spell's damage, and applies the status effect or push only if
 * that damage landed.
 */
package com.telrenor.ghostworks.staff;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Herbalism;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class StaffEffects {
    /**
     * Every constant has a case and there is no default, so adding a spell to the enum stops this
     * switch compiling until a particle is chosen for it; CRIMSON_ORB gets a tinted entity-effect
     * particle instead of a plain type.
     */
    public static ParticleOptions particle(StaffSpell spell) {
        return switch (spell) {
            case BLUE_FIRE, MARROW_SPEAR, SHIVERING_WAVE -> ParticleTypes.SOUL_FIRE_FLAME;
            case ROOT_GRASP, MOSSROT_GUARD -> ParticleTypes.COMPOSTER;
            case PRISM_BEAM -> ParticleTypes.END_ROD;
            case TIDAL_BURST -> ParticleTypes.SPLASH;
            case SOUL_TOMB -> ParticleTypes.SOUL_FIRE_FLAME;
            case GRAVE_MARK, SPECTRAL_WHIRL -> ParticleTypes.SOUL;
            case CURSE_BEAM -> ParticleTypes.WITCH;
            case CRIMSON_ORB -> ColorParticleOption.create(
                    ParticleTypes.ENTITY_EFFECT,
                    0.95F, 0.04F, 0.13F);
        };
    }

    public static void point(
            ServerLevel level,
            StaffSpell spell,
            Vec3 pos,
            int count,
            double spread) {
        // Sends count particles around pos with the same spread on all three axes and a speed of
        // 0.015; sending through the server level makes them visible to nearby clients.
        level.sendParticles(
                particle(spell),
                pos.x,
                pos.y,
                pos.z,
                count,
                spread,
                spread,
                spread,
                0.015);
    }

    public static void line(
            ServerLevel level,
            StaffSpell spell,
            Vec3 from,
            Vec3 to) {
        // Uses intensity 1.0, which gives the densest line of 2.4 samples per block.
        line(level, spell, from, to, 1.0);
    }

    public static void line(
            ServerLevel level,
            StaffSpell spell,
            Vec3 from,
            Vec3 to,
            double intensity) {
        // Samples per block rise from 0.6 at intensity 0 to 2.4 at intensity 1, so a 5-block line
        // at intensity 1 gives ceil(12.0) = 12 steps. The floor of 1 keeps the division below from
        // dividing by zero when from and to are the same point.
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) * (0.60 + intensity * 1.80)));
        // The loop is inclusive, so both ends get a particle: 12 steps draw 13 points, and a
        // zero-length line draws two particles on the same spot.
        for (int i = 0; i <= steps; i++) {
            point(level, spell, from.lerp(to, i / (double) steps), 1, 0.025);
        }
    }

    public static void ring(
            ServerLevel level,
            StaffSpell spell,
            Vec3 center,
            double radius) {
        ring(level, spell, center, radius, 1.0);
    }

    public static void ring(
            ServerLevel level,
            StaffSpell spell,
            Vec3 center,
            double radius,
            double intensity) {
        // Intensity is clamped to 0..1, so a ring has 8 to 32 points: 1.0 gives 32, 0.5 gives 8 +
        // 12 = 20, and anything at or below 0 gives 8.
        int points = 8 + (int) (24.0 * Math.clamp(intensity, 0.0, 1.0));
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            // Points lie on a flat circle of the given radius in the x-z plane, lifted 0.2 above
            // the center.
            Vec3 p = center.add(
                    Math.cos(angle) * radius,
                    2.0 / 10.0,
                    Math.sin(angle) * radius);
            point(level, spell, p, 1, 0.035);
            // The whirl adds a rising streak every eighth point
            if (spell == StaffSpell.SPECTRAL_WHIRL && i % 8 == 0) {
                // The streak starts at the ring point, rises 0.6 and swings one radian ahead. A
                // 32-point ring streaks at i = 0, 8, 16 and 24, and an 8-point ring only once. At
                // default density its length of about 1.17 gives ceil(2.8) = 3 steps, so each
                // streak has four particles.
                line(level, spell, p, p.add(
                        Math.cos(angle + 1.0),
                        6.0 / 10.0,
                        Math.sin(angle + 1.0)));
            }
        }
    }

    public static void sound(
            ServerLevel level,
            Vec3 pos,
            StaffSpell spell,
            boolean impact) {
        // Each spell has one sound for casting and another for impact, and the switch again covers
        // every constant; two entries are holders and need value() to get the SoundEvent.
        SoundEvent sound = switch (spell) {
            case BLUE_FIRE -> impact ? SoundEvents.FIRE_EXTINGUISH : SoundEvents.BLAZE_SHOOT;
            case MARROW_SPEAR ->
                impact ? SoundEvents.TRIDENT_HIT : SoundEvents.SKELETON_SHOOT;
            case SHIVERING_WAVE ->
                impact ? SoundEvents.GLASS_BREAK : SoundEvents.POWDER_SNOW_BREAK;
            case ROOT_GRASP ->
                impact ? SoundEvents.ROOTED_DIRT_BREAK : SoundEvents.AZALEA_LEAVES_PLACE;
            case MOSSROT_GUARD ->
                impact ? SoundEvents.SKELETON_AMBIENT : SoundEvents.BONE_BLOCK_PLACE;
            case PRISM_BEAM ->
                impact ? SoundEvents.GUARDIAN_ATTACK : SoundEvents.BEACON_ACTIVATE;
            case TIDAL_BURST ->
                impact ? SoundEvents.PLAYER_SPLASH : SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT;
            case SOUL_TOMB ->
                impact ? SoundEvents.SOUL_ESCAPE.value() : SoundEvents.SOUL_SAND_PLACE;
            case GRAVE_MARK ->
                impact ? SoundEvents.SKELETON_HURT : SoundEvents.PHANTOM_FLAP;
            case SPECTRAL_WHIRL ->
                impact ? SoundEvents.PLAYER_ATTACK_SWEEP : SoundEvents.PHANTOM_AMBIENT;
            case CURSE_BEAM -> impact ? SoundEvents.WITHER_HURT : SoundEvents.WITHER_SHOOT;
            case CRIMSON_ORB -> impact
                ? SoundEvents.GENERIC_EXPLODE.value()
                : SoundEvents.ENDER_DRAGON_SHOOT;
        };
        // A null player leaves no one out, so the caster hears it too. Pitch climbs with enum
        // order, from 0.85 for BLUE_FIRE to 0.85 + 11 × 0.025 = 1.125 for CRIMSON_ORB, so
        // reordering the constants changes every pitch.
        level.playSound(
                null,
                pos.x,
                pos.y,
                pos.z,
                sound,
                SoundSource.PLAYERS,
                0.75F,
                0.85F + spell.ordinal() * 0.025F);
    }

    public static void hit(ServerLevel level, Player owner, LivingEntity target, StaffSpell spell, Vec3 center) {
        if (!StaffCasting.validTarget(owner, target)) {
            return;
        }
        // Damaging spells only apply their side effects when the hit lands
        if (spell.damage > 0) {
            // If hurtServer reports the hit did not land, the method stops before any effect.
            // ROOT_GRASP has damage 0, skips this step and always reaches its slowness.
            if (!target.hurtServer(
                    level,
                    level.damageSources().playerAttack(owner),
                    StaffDamage.damage(spell, target))) {
                return;
            }
        }
        switch (spell) {
            case BLUE_FIRE, MARROW_SPEAR, SHIVERING_WAVE -> {
                // Cold is applied only when the target is not protected by Herbalism, can freeze,
                // and accepts the shivering effect for this spell's duration.
                if (!Herbalism.protectedFromCold(target) && target.canFreeze() && target.canBeAffected(new MobEffectInstance(
                        BoneCarversTomb.SHIVERING,
                        spell.duration))) {
                    target.addEffect(new MobEffectInstance(BoneCarversTomb.SHIVERING, spell.duration, 0), owner);
                    // Frozen ticks go up by 20 for MARROW_SPEAR and by 40 for the other two,
                    // capped at the freeze threshold. For example, 130 ticks with a threshold of
                    // 140 become 140, not 170.
                    target.setTicksFrozen(Math.min(
                            target.getTicksRequiredToFreeze(),
                            target.getTicksFrozen() + (spell == StaffSpell.MARROW_SPEAR ? 20 : 40)));
                }
            }
            // Amplifier 2 is Slowness III, lasting the spell's 60 ticks.
            case ROOT_GRASP -> target.addEffect(new MobEffectInstance(
                    MobEffects.SLOWNESS,
                    spell.duration,
                    2), owner);
            // Passes strength 0.70 and the horizontal vector from the target toward center,
            // together with the same damage source and amount the hit used.
            case PRISM_BEAM, TIDAL_BURST -> target.knockback(
                    0.70,
                    center.x - target.getX(),
                    center.z - target.getZ(),
                    level.damageSources().playerAttack(owner),
                    StaffDamage.damage(spell, target));
            // Amplifier 1 is Slowness II, one level weaker than ROOT_GRASP's.
            case SOUL_TOMB -> target.addEffect(new MobEffectInstance(
                    MobEffects.SLOWNESS,
                    spell.duration,
                    1), owner);
            case GRAVE_MARK -> target.addEffect(new MobEffectInstance(
                    Ghostworks.DEATH_MARK,
                    spell.duration,
                    0), owner);
            case SPECTRAL_WHIRL -> target.addEffect(new MobEffectInstance(
                    MobEffects.POISON,
                    spell.duration,
                    0), owner);
            case CURSE_BEAM -> {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, spell.duration, 0), owner);
                // Weakness lasts a fixed 80 ticks no matter the spell's own duration of 60.
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0), owner);
            }
            // MOSSROT_GUARD and CRIMSON_ORB land here, so their hit is damage only.
            default -> {
            }
        }
    }
}
