/*
 * Defines the twelve staff spells with their unlocking boss name, carbon cost, cooldown, duration,
 * range and damage, plus shared tuning constants. Each spell maps to an element and builds its
 * translation keys from its id. Its position in the enum gives it one bit of a 12-bit unlock mask,
 * so the order of constants fixes both that bit and the spell's sound pitch.
 */
package com.telrenor.ghostworks.staff;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum StaffSpell {
    /**
     * Arguments run id, boss, carbon, cooldown, range, damage, duration, so duration comes last
     * although its field is declared earlier. BLUE_FIRE, for example, costs 8, cools down for 20,
     * reaches 24.0, deals 20.0 and lasts 60.
     */
    BLUE_FIRE("blue_fire", "Bone Carver", 8, 20, 24.0, 20.0f, 60),
    MARROW_SPEAR("marrow_spear", "Bone Carver", 16, 60, 28.0, 32.0f, 40),
    SHIVERING_WAVE("shivering_wave", "Bone Carver", 32, 240, 6.0, 20.0f, 80),
    ROOT_GRASP("root_grasp", "Cursed King", 16, 160, 18.0, 0.0f, 60),
    PRISM_BEAM("prism_beam", "Abyssal Custodian", 24, 100, 24.0, 40.0f, 0),
    TIDAL_BURST("tidal_burst", "Abyssal Custodian", 24, 160, 5.0, 24.0f, 0),
    SOUL_TOMB("soul_tomb", "Dune Jackal", 40, 200, 20.0, 40.0f, 60),
    GRAVE_MARK("grave_mark", "Gravebound", 20, 120, 24.0, 30.0f, 80),
    SPECTRAL_WHIRL("spectral_whirl", "Demon Slayer Boss", 32, 200, 4.0, 28.0f, 60),
    MOSSROT_GUARD("mossrot_guard", "Moldkeeper", 64, 500, 0.0, 12.0f, 400),
    CURSE_BEAM("curse_beam", "First Evil (first form)", 40, 240, 20.0, 36.0f, 60),
    CRIMSON_ORB("crimson_orb", "First Evil (final form)", 48, 160, 24.0, 54.0f, 0);

    public enum Element {
        COLD,
        PHYSICAL,
        RADIANT,
        WATER,
        FIRE,
        SPECTRAL,
        DECAY,
        NATURE
    }

    public static final int FUEL_SLOTS = 9;
    /**
     * Nine slots of 64 give a capacity of 576.
     */
    public static final int FUEL_CAPACITY = FUEL_SLOTS * 64;
    public static final double HOMING_RADIUS = 12.0;
    public static final double HOMING_CONE = 0.35;
    public static final double AIM_CONE = 0.96;
    public static final double TURN_RADIANS = 0.22;
    public static final int CAST_DELAY = 5;
    public static final int CHARGE_TICKS = 10;
    public static final int TOMB_DELAY = 20;
    /**
     * ENCOUNTER_TICKS and CREDIT_RANGE equal the 2400-tick window and 128-block radius that
     * StaffProgress writes as literals.
     */
    public static final int ENCOUNTER_TICKS = 2400;
    public static final double CREDIT_RANGE = 128.0;
    public static final double BURST_RADIUS = 3.0;
    public static final float GUARD_HEALTH = 20.0f;

    public final String id;
    public final String boss;
    public final int carbon;
    public final int cooldown;
    public final int duration;
    public final double range;
    public final float damage;

    StaffSpell(
            String id,
            String boss,
            int carbon,
            int cooldown,
            double range,
            float damage,
            int duration) {
        this.id = id;
        this.boss = boss;
        this.carbon = carbon;
        this.cooldown = cooldown;
        this.range = range;
        this.damage = damage;
        this.duration = duration;
    }

    public Element element() {
        return switch (this) {
            case BLUE_FIRE, SHIVERING_WAVE -> Element.COLD;
            case MARROW_SPEAR, MOSSROT_GUARD -> Element.PHYSICAL;
            case ROOT_GRASP -> Element.NATURE;
            case PRISM_BEAM -> Element.RADIANT;
            case TIDAL_BURST -> Element.WATER;
            case SOUL_TOMB, CRIMSON_ORB -> Element.FIRE;
            case GRAVE_MARK, SPECTRAL_WHIRL -> Element.SPECTRAL;
            case CURSE_BEAM -> Element.DECAY;
        };
    }

    public Component matchup() {
        // Produces keys such as spell.ghostworks.matchup.cold from the element name in lower case.
        return Component.translatable(
                "spell.ghostworks.matchup." + element().name().toLowerCase(
                        Locale.ROOT));
    }

    public Component title() {
        return Component.translatable("spell.ghostworks." + id);
    }

    public Component description() {
        // A whole damage value prints without a decimal, so 20.0f becomes "20", while a value such
        // as 12.5f would print "12.5".
        return Component.translatable(
                "spell.ghostworks." + id + ".description",
                damage == (int) damage
                        ? Integer.toString((int) damage)
                        : Float.toString(damage));
    }

    public int bit() {
        // Ordinal 0 gives 1 and CRIMSON_ORB at ordinal 11 gives 2048; all twelve together make
        // 4095, the mask creative players receive.
        return 1 << ordinal();
    }

    public static StaffSpell byId(String id) {
        for (StaffSpell spell : values()) {
            if (spell.id.equals(id)) {
                return spell;
            }
        }
        // An unknown id falls back to CRIMSON_ORB rather than null.
        return CRIMSON_ORB;
    }

    public boolean projectile() {
        return this == BLUE_FIRE
                || this == MARROW_SPEAR
                || this == GRAVE_MARK
                || this == CRIMSON_ORB;
    }
}
