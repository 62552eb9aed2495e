/*
 * Every 40 player ticks, scores how much curse influence a player carries from a set of harmful
 * effects and from inventory item ids, then maps that score to a tier from 0 to 3. The tier is
 * stored in the player's persistent data so the next pass can tell whether it changed, and any
 * change is announced as an overlay message. While the tier is above zero, living monsters in a
 * radius that grows with the tier get short Strength, Speed and Resistance effects, and some also
 * show particles.
 */
package com.telrenor.ghostworks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;

public final class CursePressure {
  /**
   * Persistent-data key holding the tier from the previous pass; comparing against it is how a
   * rise or fall is noticed.
   */
  private static final String LAST_TIER_TAG = "ghostworks:curse_pressure_tier";

  private CursePressure() {}

  public static void tick(ServerPlayer player) {
    // The effects below last 100 ticks, longer than this 40-tick gap, so monsters keep their buffs
    // without a break while they stay in range.
    if (player.tickCount % 40 != 0) return;

    int tier = calculateTier(player);
    // A missing key reads as 0, so a player whose first computed tier is 0 gets no message.
    int previous = player.getPersistentData().getIntOr(LAST_TIER_TAG, 0);
    player.getPersistentData().putInt(LAST_TIER_TAG, tier);

    if (tier != previous) {
      Component message = tier == 0
          ? Component.translatable("message.ghostworks.curse_pressure_fades")
              .withStyle(ChatFormatting.GRAY)
          : Component.translatable("message.ghostworks.curse_pressure_rises", tier)
              .withStyle(ChatFormatting.DARK_PURPLE);
      player.sendSystemMessage(message, true);
    }
    if (tier <= 0) return;

    ServerLevel level = player.level();
    // Tier 1 gives a 24-block inflation of the player's box, tier 3 gives 36.
    double radius = 18 + tier * 6;

    for (Monster monster : level.getEntitiesOfClass(
        Monster.class,
        player.getBoundingBox().inflate(radius),
        mob -> mob.isAlive() && !StillveilChallenge.isImmuneBoss(mob))) {
      monster.addEffect(new MobEffectInstance(
          MobEffects.STRENGTH, 100, tier - 1, false, false, true));

      if (tier >= 2) {
        monster.addEffect(new MobEffectInstance(
            MobEffects.SPEED, 100, tier - 2, false, false, true));
      }

      if (tier >= 3) {
        monster.addEffect(new MobEffectInstance(
            MobEffects.RESISTANCE, 100, 0, false, false, true));
      }

      // Roughly one buffed monster in five shows witch particles on each pass, which limits
      // particle traffic.
      if (level.getRandom().nextInt(5) == 0) {
        level.sendParticles(
            ParticleTypes.WITCH,
            monster.getX(), monster.getY(0.65), monster.getZ(),
            2, 0.3, 0.4, 0.3, 0.01);
      }
    }
  }

  /**
   * Active effects add 2 once, however many of them match, and each non-empty stack whose item id
   * path contains a listed word adds 1, whatever its count.
   */
  private static int calculateTier(ServerPlayer player) {
    int influence = 0;
    if (player.hasEffect(Ghostworks.FLESH_ROT)
        || player.hasEffect(Ghostworks.BONE_FEVER)
        || player.hasEffect(Ghostworks.HEMORRHAGE)
        || player.hasEffect(Ghostworks.DEATH_MARK)
        || player.hasEffect(Ghostworks.PUTRID)
        || player.hasEffect(MobEffects.UNLUCK)) {
      influence += 2;
    }

    for (ItemStack stack : player.getInventory()) {
      if (stack.isEmpty()) continue;
      String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
      if (path.contains("cursed")
          || path.contains("void")
          || path.contains("sandai")
          || path.contains("blood_orb")) {
        influence++;
      }
    }

    // For example, one listed effect (2) plus two matching stacks (2) gives 4, which is tier 2; 8
    // or more gives tier 3.
    return influence >= 8 ? 3 : influence >= 4 ? 2 : influence >= 1 ? 1 : 0;
  }
}
