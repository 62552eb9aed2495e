package com.telrenor.ghostworks;

import net.minecraft.world.entity.MobCategory;

/**
 * Looks up the Ghostworks {@link MobCategory} values by name and offers
 * identity-based checks against them.
 */
public final class GhostworksMobCategories {
  /**
   * valueOf throws if these enum constants are not present on MobCategory when this class loads.
   */
  public static final MobCategory MONSTER = MobCategory.valueOf("GHOSTWORKS_MONSTER");
  public static final MobCategory CREATURE = MobCategory.valueOf("GHOSTWORKS_CREATURE");

  private GhostworksMobCategories() {}

  public static boolean isGhostworks(MobCategory category) {
    // Identity comparison is enough because enum constants are singletons.
    return category == MONSTER || category == CREATURE;
  }

  public static boolean isHostile(MobCategory category) {
    return category == MONSTER;
  }
}
