// Stand-in for the game's (or its loader's) type net.minecraft.world.level.biome.Biome: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A biome as its data file gives it: temperature, downfall and whether it rains. */
public class Biome {
    /** Reads a biome data file; fields the stand-in does not use are ignored. */
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature),
            Codec.FLOAT.optionalFieldOf("downfall", 0.5F).forGetter(Biome::getDownfall),
            Codec.BOOL.optionalFieldOf("has_precipitation", true).forGetter(Biome::hasPrecipitation))
            .apply(i, Biome::new));

    private final float temperature;
    private final float downfall;
    private final boolean precipitation;
    private final MobSpawnSettings mobSettings = new MobSpawnSettings();

    protected Biome() {
        this(0.8F, 0.4F, true);
    }

    public Biome(float temperature, float downfall, boolean precipitation) {
        this.temperature = temperature;
        this.downfall = downfall;
        this.precipitation = precipitation;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public float getDownfall() {
        return downfall;
    }

    public boolean hasPrecipitation() {
        return precipitation;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }
}
