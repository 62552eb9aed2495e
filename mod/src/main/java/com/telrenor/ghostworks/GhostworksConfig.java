/*
 * Declares a NeoForge config spec whose values are grouped into sections for encounters, cursed
 * animals, the Gilded Girthling, Stillveil, Hunter's Chalk and Luma. One static initializer opens
 * each section with push, defines typed value handles, and closes it with pop before opening the
 * next. Each handle field is assigned once, and SPEC is built only after every value is defined.
 * Other code reads settings through these handles.
 */
package com.telrenor.ghostworks;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GhostworksConfig {
  /**
   * Assigned last in the static block, so it holds every value defined before it.
   */
  public static final ModConfigSpec SPEC;

  public static final ModConfigSpec.DoubleValue BOSS_SPAWN_MULTIPLIER;
  public static final ModConfigSpec.IntValue BOSS_BAR_RANGE;
  public static final ModConfigSpec.IntValue FIRST_EVIL_WAVE_SIZE;
  public static final ModConfigSpec.DoubleValue LUMA_SOUND_VOLUME;
  public static final ModConfigSpec.BooleanValue LUMA_TELEPORTS;

  public static final ModConfigSpec.DoubleValue CURSED_ANIMAL_SPAWN_CHANCE;
  public static final ModConfigSpec.IntValue CURSED_ANIMAL_MAX_GROUP;
  public static final ModConfigSpec.DoubleValue CURSED_CHICKEN_SPAWN_CHANCE;
  public static final ModConfigSpec.DoubleValue CURSED_COW_SPAWN_CHANCE;
  public static final ModConfigSpec.DoubleValue CURSED_PIG_SPAWN_CHANCE;
  public static final ModConfigSpec.DoubleValue CURSED_PANDA_SPAWN_CHANCE;
  public static final ModConfigSpec.IntValue CURSED_CHICKEN_MAX_GROUP;
  public static final ModConfigSpec.IntValue CURSED_PIG_MAX_GROUP;
  public static final ModConfigSpec.IntValue STILLVEIL_DROPPED_LIFETIME_DAYS;
  public static final ModConfigSpec.IntValue MAXIMUM_PLAYER_WAYPOINTS;
  public static final ModConfigSpec.IntValue PLAYER_WAYPOINT_RENDER_DISTANCE;
  public static final ModConfigSpec.IntValue SUPERNATURAL_REVEAL_DISTANCE;
  public static final ModConfigSpec.IntValue SUPERNATURAL_COMPLETION_DISTANCE;
  public static final ModConfigSpec.BooleanValue ALLOW_WAYPOINT_COMMANDS;
  public static final ModConfigSpec.BooleanValue ALLOW_WAYPOINT_RENAMING;
  public static final ModConfigSpec.BooleanValue GILDED_GIRTHLING_ENABLED;
  public static final ModConfigSpec.IntValue GILDED_GIRTHLING_ATTEMPT_INTERVAL;
  public static final ModConfigSpec.IntValue GILDED_GIRTHLING_CHANCE_DENOMINATOR;
  public static final ModConfigSpec.IntValue GILDED_GIRTHLING_EXCLUSION_RADIUS;

  static {
    ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
    // Keys defined between push and pop are nested under this section name; an unmatched pop or
    // push would shift every later key into the wrong section.
    builder.push("encounters");
    BOSS_SPAWN_MULTIPLIER = builder
        .comment("Multiplier for naturally triggered Ghostworks boss encounters. Ritual bosses are unaffected.")
        .defineInRange("bossSpawnMultiplier", 1.0D, 0.0D, 4.0D);
    BOSS_BAR_RANGE = builder
        .comment("Maximum distance at which encounter boss bars are shown.")
        .defineInRange("bossBarRange", 48, 16, 128);
    FIRST_EVIL_WAVE_SIZE = builder
        .comment("Maximum number of zombie and skeleton summons alive during the First Evil fight.")
        .defineInRange("firstEvilWaveSize", 8, 0, 20);
    builder.pop();

    builder.push("cursedAnimals");
    CURSED_ANIMAL_SPAWN_CHANCE = builder
        .comment("Chance gate applied after normal darkness spawning. 1.0 uses the data-pack weights; 0 disables natural cursed-animal spawns.")
        .defineInRange("naturalSpawnChance", 1.0D, 0.0D, 1.0D);
    CURSED_ANIMAL_MAX_GROUP = builder
        .comment("Maximum natural cursed-animal group size. Cows and pandas remain solitary.")
        .defineInRange("maxGroupSize", 2, 1, 4);
    // These four chance values come from the shared helper, so each has a default of 1.0, a range
    // of 0 to 1, and a generated comment.
    CURSED_CHICKEN_SPAWN_CHANCE = spawnChance(builder, "chickenSpawnChance", "Cursed Chicken");
    CURSED_COW_SPAWN_CHANCE = spawnChance(builder, "cowSpawnChance", "Cursed Cow");
    CURSED_PIG_SPAWN_CHANCE = spawnChance(builder, "pigSpawnChance", "Cursed Pig");
    CURSED_PANDA_SPAWN_CHANCE = spawnChance(builder, "pandaSpawnChance", "Cursed Panda");
    CURSED_CHICKEN_MAX_GROUP = builder
        .comment("Maximum Cursed Chicken group size.")
        .defineInRange("chickenMaxGroupSize", 2, 1, 4);
    CURSED_PIG_MAX_GROUP = builder
        .comment("Maximum Cursed Pig group size.")
        .defineInRange("pigMaxGroupSize", 2, 1, 4);
    builder.pop();

    builder.push("gildedGirthling");
    GILDED_GIRTHLING_ENABLED = builder
        .comment("Allow the rare Gilded Girthling world encounter to appear naturally.")
        .define("enabled", true);
    GILDED_GIRTHLING_ATTEMPT_INTERVAL = builder
        .comment("Ticks between rare encounter checks near each eligible player.")
        .defineInRange("attemptIntervalTicks", 1200, 200, 24000);
    GILDED_GIRTHLING_CHANCE_DENOMINATOR = builder
        .comment("One eligible check in this many succeeds. Default averages several hours per player.")
        .defineInRange("chanceDenominator", 160, 1, 100000);
    GILDED_GIRTHLING_EXCLUSION_RADIUS = builder
        .comment("Minimum distance from another living Gilded Girthling.")
        .defineInRange("exclusionRadius", 128, 96, 512);
    builder.pop();

    builder.push("stillveil");
    STILLVEIL_DROPPED_LIFETIME_DAYS = builder
        .comment("Real-world days before an abandoned Stillveil Aegis disappears. It ignores normal five-minute item despawning.")
        .defineInRange("droppedLifetimeDays", 7, 1, 30);
    builder.pop();

    builder.push("huntersChalk");
    MAXIMUM_PLAYER_WAYPOINTS = builder
        .comment("Maximum private Hunter's Chalk marks maintained by one player.")
        .defineInRange("maximumPlayerWaypoints", 32, 1, 256);
    PLAYER_WAYPOINT_RENDER_DISTANCE = builder
        .comment("Maximum distance in blocks for private chalk waypoint markers.")
        .defineInRange("playerWaypointRenderDistance", 500, 32, 2048);
    SUPERNATURAL_REVEAL_DISTANCE = builder
        .comment("Distance at which active supernatural encounter trails are revealed.")
        .defineInRange("supernaturalRevealDistance", 200, 32, 1024);
    SUPERNATURAL_COMPLETION_DISTANCE = builder
        .comment("Distance at which a supernatural trail is permanently discovered.")
        .defineInRange("supernaturalCompletionDistance", 50, 4, 256);
    // These two entries are defined without comment(), so the config file shows them with no
    // description; they still sit in the huntersChalk section.
    ALLOW_WAYPOINT_COMMANDS = builder.define("allowWaypointCommands", true);
    ALLOW_WAYPOINT_RENAMING = builder.define("allowWaypointRenaming", true);
    builder.pop();

    builder.push("luma");
    LUMA_SOUND_VOLUME = builder
        .comment("Volume multiplier for Luma quest, nest, and movement feedback sounds.")
        .defineInRange("soundVolume", 0.65D, 0.0D, 1.0D);
    LUMA_TELEPORTS = builder
        .comment("Allow Luma to teleport back when blocked or far behind her owner.")
        .define("catchUpTeleport", true);
    builder.pop();

    // Must follow the final pop so that the section nesting is closed before the spec is built.
    SPEC = builder.build();
  }

  private GhostworksConfig() {}

  /**
   * Builds the comment text from displayName; for example, "Cursed Pig" gives "Cursed Pig chance
   * gate after biome weight and darkness checks." The key is defined inside whichever section is
   * open when the helper is called.
   */
  private static ModConfigSpec.DoubleValue spawnChance(
      ModConfigSpec.Builder builder, String key, String displayName) {
    return builder
        .comment(displayName + " chance gate after biome weight and darkness checks.")
        .defineInRange(key, 1.0D, 0.0D, 1.0D);
  }
}
