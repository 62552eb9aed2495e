// Stand-in for the game's type net.minecraft.world.entity.MobCategory: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

/**
 * Spawn categories with their per-chunk caps. The last two constants are the ones the mod's
 * META-INF/enumextensions.json adds to this enum (GhostworksMobCategories looks them up by name),
 * declared here because the stand-in has no enum extension loader.
 */
public enum MobCategory {
    MONSTER("monster", 70, false, false, 128),
    CREATURE("creature", 10, true, true, 128),
    AMBIENT("ambient", 15, true, false, 128),
    AXOLOTLS("axolotls", 5, true, false, 128),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", 5, true, false, 128),
    WATER_CREATURE("water_creature", 5, true, false, 128),
    WATER_AMBIENT("water_ambient", 20, true, false, 64),
    MISC("misc", -1, true, true, 128),
    GHOSTWORKS_MONSTER("ghostworks_monster", 40, false, false, 128),
    GHOSTWORKS_CREATURE("ghostworks_creature", 35, true, true, 128);

    private final String name;
    private final int max;
    private final boolean isFriendly;
    private final boolean isPersistent;
    private final int despawnDistance;

    MobCategory(String name, int max, boolean isFriendly, boolean isPersistent, int despawnDistance) {
        this.name = name;
        this.max = max;
        this.isFriendly = isFriendly;
        this.isPersistent = isPersistent;
        this.despawnDistance = despawnDistance;
    }

    public String getName() {
        return name;
    }

    public int getMaxInstancesPerChunk() {
        return max;
    }

    public boolean isFriendly() {
        return isFriendly;
    }

    public boolean isPersistent() {
        return isPersistent;
    }

    public int getDespawnDistance() {
        return despawnDistance;
    }

    /** Within this distance of a player no mob of the category despawns at random. */
    public int getNoDespawnDistance() {
        return 32;
    }
}
