// Stand-in for the game's type net.minecraft.core.particles.ParticleTypes (the particle kinds the mod uses): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

/**
 * Every type here is only constructed and never registered, unlike the game, which registers each
 * particle type in its particle type registry, so a registry lookup of these ids finds nothing.
 */
public class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType(id("angry_villager"));
    public static final SimpleParticleType ASH = new SimpleParticleType(id("ash"));
    public static final SimpleParticleType BUBBLE = new SimpleParticleType(id("bubble"));
    public static final SimpleParticleType BUBBLE_POP = new SimpleParticleType(id("bubble_pop"));
    public static final SimpleParticleType CHERRY_LEAVES = new SimpleParticleType(id("cherry_leaves"));
    public static final SimpleParticleType CLOUD = new SimpleParticleType(id("cloud"));
    public static final SimpleParticleType COMPOSTER = new SimpleParticleType(id("composter"));
    public static final SimpleParticleType CRIT = new SimpleParticleType(id("crit"));
    public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType(id("damage_indicator"));
    public static final SimpleParticleType DRIPPING_LAVA = new SimpleParticleType(id("dripping_lava"));
    public static final SimpleParticleType DRIPPING_WATER = new SimpleParticleType(id("dripping_water"));
    public static final SimpleParticleType DUST_PLUME = new SimpleParticleType(id("dust_plume"));
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(id("electric_spark"));
    public static final SimpleParticleType ENCHANT = new SimpleParticleType(id("enchant"));
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType(id("enchanted_hit"));
    public static final SimpleParticleType END_ROD = new SimpleParticleType(id("end_rod"));
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(id("explosion"));
    public static final SimpleParticleType FLAME = new SimpleParticleType(id("flame"));
    public static final SimpleParticleType GLOW = new SimpleParticleType(id("glow"));
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType(id("happy_villager"));
    public static final SimpleParticleType HEART = new SimpleParticleType(id("heart"));
    public static final SimpleParticleType ITEM_SLIME = new SimpleParticleType(id("item_slime"));
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType(id("large_smoke"));
    public static final SimpleParticleType LAVA = new SimpleParticleType(id("lava"));
    public static final SimpleParticleType MYCELIUM = new SimpleParticleType(id("mycelium"));
    public static final SimpleParticleType NAUTILUS = new SimpleParticleType(id("nautilus"));
    public static final SimpleParticleType POOF = new SimpleParticleType(id("poof"));
    public static final SimpleParticleType PORTAL = new SimpleParticleType(id("portal"));
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType(id("reverse_portal"));
    public static final SimpleParticleType SMOKE = new SimpleParticleType(id("smoke"));
    public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType(id("snowflake"));
    public static final SimpleParticleType SOUL = new SimpleParticleType(id("soul"));
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType(id("soul_fire_flame"));
    public static final SimpleParticleType SPLASH = new SimpleParticleType(id("splash"));
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType(id("spore_blossom_air"));
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType(id("sweep_attack"));
    public static final SimpleParticleType WAX_ON = new SimpleParticleType(id("wax_on"));
    public static final SimpleParticleType WITCH = new SimpleParticleType(id("witch"));
    /**
     * These types carry only their id and no codecs, unlike the game's particle types, which each
     * have a codec and a stream codec for their options.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(id("block"));
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>(id("item"));
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(id("dust"));
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = new ParticleType<>(id("entity_effect"));
    public static final ParticleType<PowerParticleOption> DRAGON_BREATH = new ParticleType<>(id("dragon_breath"));

    protected ParticleTypes() {}

    private static Identifier id(String path) {
        return Identifier.withDefaultNamespace(path);
    }
}
