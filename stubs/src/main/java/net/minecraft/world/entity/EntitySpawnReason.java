// Stand-in for the game's type net.minecraft.world.entity.EntitySpawnReason: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

/** Why an entity was created; the mod only compares the constants. */
public enum EntitySpawnReason {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, JOCKEY, EVENT, CONVERSION, REINFORCEMENT,
    TRIGGERED, BUCKET, SPAWN_ITEM_USE, COMMAND, DISPENSER, PATROL, TRIAL_SPAWNER, LOAD, DIMENSION_TRAVEL
}
