/*
 * Places at most one Forsaken Miner per mineshaft in the overworld and remembers across saves
 * which mineshafts already have one. On each call, tick does work only on every 100th game tick,
 * when it checks each player for a normal or mesa mineshaft piece at their position. Each
 * mineshaft is identified by its bounding-box centre and filtered by a fixed one-in-four roll
 * derived from the world seed. A mineshaft is marked claimed only after a miner is actually added,
 * so failed spawn searches are retried on later scans.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.ForsakenMinerEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ForsakenMinerData extends SavedData {
  private static final long CHANCE_SALT = 0x464F5253414B454EL;

  /**
   * The claimed set is written as a list and read back into the set, so duplicate keys collapse
   * into one.
   */
  public static final Codec<ForsakenMinerData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
          Codec.LONG.listOf().optionalFieldOf("claimed_mineshafts", List.of())
              .forGetter(data -> new ArrayList<>(data.claimedMineshafts)))
      .apply(instance, ForsakenMinerData::new));

  public static final SavedDataType<ForsakenMinerData> TYPE = new SavedDataType<>(
      Identifier.fromNamespaceAndPath("ghostworks", "forsaken_miners"),
      ForsakenMinerData::new,
      CODEC);

  // Packed centres of the mineshafts that already got their Forsaken Miner.
  private final Set<Long> claimedMineshafts = new HashSet<>();

  public ForsakenMinerData() {}

  private ForsakenMinerData(List<Long> claimedMineshafts) {
    this.claimedMineshafts.addAll(claimedMineshafts);
  }

  public static ForsakenMinerData get(ServerLevel level) {
    return level.getDataStorage().computeIfAbsent(TYPE);
  }

  public void tick(ServerLevel level) {
    // Runs every 100 ticks, only in the overworld and only with players present.
    if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 100L != 0L || level.players().isEmpty()) {
      return;
    }

    var structureRegistry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
    Structure normalMineshaft = structureRegistry.getOrThrow(BuiltinStructures.MINESHAFT).value();
    Structure mesaMineshaft = structureRegistry.getOrThrow(BuiltinStructures.MINESHAFT_MESA).value();

    for (ServerPlayer player : level.players()) {
      // Tries the normal mineshaft first, and the mesa variant only when the player is in no
      // normal one.
      StructureStart structure = level.structureManager().getStructureWithPieceAt(player.blockPosition(),
          holder -> holder.value() == normalMineshaft);
      if (!structure.isValid()) {
        structure = level.structureManager().getStructureWithPieceAt(player.blockPosition(),
            holder -> holder.value() == mesaMineshaft);
      }
      if (!structure.isValid()) {
        continue;
      }

      BlockPos structureCenter = structure.getBoundingBox().getCenter();
      // Packs X into the high 32 bits and Z into the low 32 bits. Masking Z stops a negative value
      // from sign-extending over X. For example, centre x = 3, z = -1 gives 0x00000003FFFFFFFF. Y
      // is not part of the key.
      long mineshaftKey = ((long) structureCenter.getX() << 32) ^ ((long) structureCenter.getZ() & 0xFFFFFFFFL);
      if (claimedMineshafts.contains(mineshaftKey) || !isEligible(level.getSeed(), mineshaftKey)) {
        continue;
      }

      BlockPos spawnPos = findSpawnPosition(level, structure, player.blockPosition());
      // Claiming only after a successful spawn lets a mineshaft with no valid spot be tried again
      // on a later scan.
      if (spawnPos != null && spawnMiner(level, spawnPos, structure)) {
        claimedMineshafts.add(mineshaftKey);
        setDirty();
      }
    }
  }

  /**
   * A small integer mix gives a deterministic, evenly-spread 25% chance per
   * mineshaft, the same on every scan.
   */
  private static boolean isEligible(long worldSeed, long mineshaftKey) {
    long mixed = worldSeed ^ mineshaftKey ^ CHANCE_SALT;
    mixed ^= mixed >>> 30;
    mixed *= 0xBF58476D1CE4E5B9L;
    mixed ^= mixed >>> 27;
    mixed *= 0x94D049BB133111EBL;
    mixed ^= mixed >>> 31;
    // Passes when the low two bits are both zero, which is one of the four possible patterns.
    return (mixed & 0b11L) == 0L;
  }

  private static BlockPos findSpawnPosition(ServerLevel level, StructureStart structure, BlockPos playerPos) {
    var random = level.getRandom();
    // nextInt(33) - 16 gives offsets of -16..16 on X and Z, and nextInt(13) - 6 gives -6..6 on Y.
    // After 72 misses the method returns null, and tick claims nothing.
    for (int tries = 0; tries < 72; tries++) {
      // A spot near the player inside the mineshaft, not too close, with two
      // air blocks over rails or sturdy ground.
      BlockPos pos = new BlockPos(
          playerPos.getX() + random.nextInt(33) - 16,
          playerPos.getY() + random.nextInt(13) - 6,
          playerPos.getZ() + random.nextInt(33) - 16);

      // A distSqr below 36 means closer than 6 blocks. The bounding box also covers space between
      // corridors, so the air and floor checks below do the rest of the filtering.
      if (!structure.getBoundingBox().isInside(pos) || pos.distSqr(playerPos) < 36.0D) {
        continue;
      }
      if (level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()
          && (level.getBlockState(pos.below()).is(BlockTags.RAILS)
              || level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP))) {
        return pos;
      }
    }
    return null;
  }

  private static boolean spawnMiner(ServerLevel level, BlockPos pos, StructureStart structure) {
    ForsakenMinerEntity miner = Ghostworks.FORSAKEN_MINER.get().create(level, EntitySpawnReason.STRUCTURE);
    if (miner == null) {
      return false;
    }
    // Centres the miner on the block with a random yaw, then discards it if its hitbox collides at
    // that spot.
    miner.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
        level.getRandom().nextFloat() * 360.0F, 0.0F);
    if (!level.noCollision(miner)) {
      miner.discard();
      return false;
    }
    // Ties the miner to the mineshaft centre with a home radius of 24 blocks, keeps it from normal
    // despawning, and gives it the largest possible despawn delay. The result of addFreshEntity
    // decides whether tick claims the mineshaft.
    miner.setWanderTarget(structure.getBoundingBox().getCenter());
    miner.setHomeTo(structure.getBoundingBox().getCenter(), 24);
    miner.setPersistenceRequired();
    miner.setDespawnDelay(Integer.MAX_VALUE);
    return level.addFreshEntity(miner);
  }
}
