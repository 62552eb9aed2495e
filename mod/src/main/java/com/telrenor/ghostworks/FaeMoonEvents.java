/*
 * Decides whether a Fae Moon is under way: only in the overworld, on the last day of each 9-day
 * cycle, between times 12500 and 23500 within that day. The per-player tick does nothing outside
 * that window. Inside it, the player is announced to once per such day, using a day stamp in
 * persistent data, and ambient particles are sent every 30 ticks. Every 400 ticks there is also a
 * 35% chance to spawn a wisp or moth near the player, unless six are already close.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.entity.FaeWildlifeEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class FaeMoonEvents {
  /**
   * Persistent-data key storing the day number of the last announcement to this player.
   */
  private static final String LAST_ANNOUNCED_DAY = "ghostworks:last_fae_moon_day";
  private static final long CYCLE_DAYS = 9L;

  private FaeMoonEvents() {}

  public static boolean isActive(Level level) {
    if (level.dimension() != Level.OVERWORLD || !(level instanceof ServerLevel serverLevel)) {
      return false;
    }
    long time = serverLevel.getOverworldClockTime();
    // For example, time 215000 gives day 8 and withinDay 23000; 8 % 9 equals 8 and 23000 lies in
    // range, so the moon is active.
    long day = Math.floorDiv(time, 24000L);
    long withinDay = Math.floorMod(time, 24000L);
    return day % CYCLE_DAYS == CYCLE_DAYS - 1L
        && withinDay >= 12500L
        && withinDay <= 23500L;
  }

  public static void tick(ServerPlayer player) {
    if (!isActive(player.level())) return;
    ServerLevel level = player.level();
    long day = Math.floorDiv(level.getOverworldClockTime(), 24000L);
    long announced =
        player.getPersistentData().getLongOr(LAST_ANNOUNCED_DAY, Long.MIN_VALUE);
    // The 12500 to 23500 window falls inside a single day number, so this fires once per player
    // per Fae Moon.
    if (announced != day) {
      player.getPersistentData().putLong(LAST_ANNOUNCED_DAY, day);
      player.sendSystemMessage(
          Component.translatable("message.ghostworks.fae_moon_rises")
              .withStyle(ChatFormatting.LIGHT_PURPLE));
      // A null player argument sends the sound to every nearby listener, including this player.
      level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
          SoundSource.AMBIENT, 0.8F, 0.72F);
    }

    if (player.tickCount % 30 == 0) {
      level.sendParticles(
          ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.62F, 0.78F, 1.0F),
          player.getX(), player.getY() + 1.0, player.getZ(),
          4, 8.0, 2.5, 8.0, 0.01D);
    }

    // Both gates must pass, so on average about one 400-tick check in three spawns a visitor.
    if (player.tickCount % 400 == 0 && level.getRandom().nextFloat() < 0.35F) {
      spawnVisitor(level, player);
    }
  }

  private static void spawnVisitor(ServerLevel level, ServerPlayer player) {
    // Only wisp and moth kinds within 40 blocks count toward the cap of six.
    int nearby = level.getEntitiesOfClass(FaeWildlifeEntity.class,
        player.getBoundingBox().inflate(40.0),
        mob -> mob.kind() == FaeWildlifeEntity.Kind.WISP
            || mob.kind() == FaeWildlifeEntity.Kind.MOTH).size();
    if (nearby >= 6) return;
    // nextInt(41) - 20 yields an offset from -20 to 20 blocks on each axis.
    int x = player.blockPosition().getX() + level.getRandom().nextInt(41) - 20;
    int z = player.blockPosition().getZ() + level.getRandom().nextInt(41) - 20;
    // The heightmap lookup uses only x and z; the 0 in y is replaced by the surface height.
    BlockPos surface = level.getHeightmapPos(
        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        new BlockPos(x, 0, z));
    EntityType<?> type = level.getRandom().nextBoolean()
        ? Ghostworks.LANTERN_WISP.get() : Ghostworks.MOONWING_MOTH.get();
    // The cast relies on both entity types creating a FaeWildlifeEntity; a null result aborts the
    // spawn.
    FaeWildlifeEntity visitor = (FaeWildlifeEntity) type.create(level, EntitySpawnReason.NATURAL);
    if (visitor == null) return;
    // Centred on the block, 2 to 5 blocks above the surface, with a random yaw.
    visitor.snapTo(surface.getX() + 0.5,
        surface.getY() + 2.0 + level.getRandom().nextDouble() * 3.0,
        surface.getZ() + 0.5,
        level.getRandom().nextFloat() * 360.0F, 0.0F);
    level.addFreshEntity(visitor);
  }
}
