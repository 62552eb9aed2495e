/*
 * Tracks two kinds of per-level state for bone carver fights and keeps it current from NeoForge
 * events once registerEvents has put the class's static handlers on the event bus. Torches that
 * players place are stored under a packed chunk key, so torchesNear only scans the chunks its
 * radius covers. Guards are stored per carver UUID as an immutable list of at most five guard
 * UUIDs plus an ended flag. reserveGuard adds to that list, releaseGuard removes from it, and
 * endEncounter closes a fight. Each guard carries its carver's UUID in persistent data, and owner
 * reads it to link death, damage, join and leave events back to the right group.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Saved world data for bone carver encounters: the torches placed by players, kept per chunk,
 * and for each carver a bounded list of living guards, so one boss fight cannot produce guards
 * without limit.
 */
public final class BoneCarverWorldData extends SavedData {
  /** Persistent-data key holding the UUID of the carver a guard belongs to; a carver and its
   * guards cannot damage each other. */
  public static final String GUARD_OWNER = "GhostworksCarverGuardOwner";

  /**
   * A carver's guard group. The living list is held as an immutable copy and replaced whole on
   * each change, and ended is set when the carver dies or is destroyed.
   */
  private record Guards(UUID boss, List<UUID> living, boolean ended) {
    private static final Codec<Guards> CODEC = RecordCodecBuilder.create(i -> i
        .group(UUIDUtil.CODEC.fieldOf("boss").forGetter(Guards::boss),
            UUIDUtil.CODEC.listOf().fieldOf("living").forGetter(Guards::living),
            Codec.BOOL.optionalFieldOf("ended", false).forGetter(Guards::ended))
        .apply(i, Guards::new));
  }

  /**
   * Torches are saved as one flat list built from every chunk bucket, and guards as a copy of the
   * map's values. Either field may be absent and then loads as empty, and a missing ended flag
   * reads as false.
   */
  public static final Codec<BoneCarverWorldData> CODEC = RecordCodecBuilder.create(i -> i
      .group(BlockPos.CODEC.listOf().optionalFieldOf("torches", List.of()).forGetter(d -> d.torchPositions()),
          Guards.CODEC.listOf().optionalFieldOf("guards", List.of()).forGetter(d -> List.copyOf(d.guards.values())))
      .apply(i, BoneCarverWorldData::new));
  /**
   * get loads this or creates it per level, and the no-argument constructor supplies an empty
   * instance when nothing is saved.
   */
  private static final SavedDataType<BoneCarverWorldData> TYPE = new SavedDataType<>(
      Identifier.fromNamespaceAndPath("ghostworks", "bone_carver_encounters"),
      BoneCarverWorldData::new, CODEC);

  // Stored by chunk for fast radius work, but persisted as a flat block-position list.
  private final Map<Long, Set<BlockPos>> torches = new HashMap<>();
  private final Map<UUID, Guards> guards = new HashMap<>();

  public BoneCarverWorldData() {
  }

  /**
   * Rebuilds the chunk buckets through recordTorch. For each saved group it drops duplicate guard
   * UUIDs and keeps at most the first five, the same cap that reserveGuard enforces.
   */
  private BoneCarverWorldData(final List<BlockPos> positions, final List<Guards> groups) {
    positions.forEach(this::recordTorch);
    groups.forEach(g -> this.guards.put(g.boss(), new Guards(g.boss(), List.copyOf(g.living().stream().distinct().limit(5L).toList()), g.ended())));
  }

  public static BoneCarverWorldData get(final ServerLevel level) {
    return level.getDataStorage().computeIfAbsent(TYPE);
  }

  public static void registerEvents() {
    NeoForge.EVENT_BUS.register(BoneCarverWorldData.class);
  }

  /**
   * Shifting by 4 floors to the 16-block chunk even for negative coordinates, so x = -1 gives
   * chunk -1, not 0.
   */
  private static long chunkKey(final BlockPos pos) {
    return ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
  }

  private List<BlockPos> torchPositions() {
    return torches.values().stream().flatMap(Collection::stream).toList();
  }

  public static boolean isTorch(final BlockState state) {
    return state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH)
        || state.is(Blocks.SOUL_TORCH) || state.is(Blocks.SOUL_WALL_TORCH)
        || state.is(Blocks.REDSTONE_TORCH) || state.is(Blocks.REDSTONE_WALL_TORCH);
  }

  public void recordTorch(final BlockPos pos) {
    // add returns false for a position already stored, so a repeat call does not mark the data
    // dirty. immutable() keeps a mutable position from changing the stored key later.
    if (torches.computeIfAbsent(chunkKey(pos), k -> new HashSet<>()).add(pos.immutable())) {
      setDirty();
    }
  }

  public void forgetTorch(final BlockPos pos) {
    final Set<BlockPos> set = torches.get(chunkKey(pos));
    if (set != null && set.remove(pos)) {
      // Empty chunk buckets are dropped, so the map only holds chunks that still have torches.
      if (set.isEmpty()) torches.remove(chunkKey(pos));
      setDirty();
    }
  }

  /** The torches recorded within {@code radius} of {@code center}. */
  public List<BlockPos> torchesNear(final BlockPos center, final int radius) {
    final List<BlockPos> found = new ArrayList<>();
    // Scans every chunk touched by the square from center-radius to center+radius, then keeps only
    // positions whose squared 3D distance is within radius squared. For example, center x = 20
    // with radius 10 covers block x 10..30, which is chunks 0 and 1.
    for (int x = (center.getX() - radius) >> 4; x <= (center.getX() + radius) >> 4; x++) {
      for (int z = (center.getZ() - radius) >> 4; z <= (center.getZ() + radius) >> 4; z++) {
        final Set<BlockPos> set = torches.get(ChunkPos.pack(x, z));
        if (set == null) continue;
        for (final BlockPos pos : set) if (pos.distSqr(center) <= radius * radius) found.add(pos);
      }
    }
    return found;
  }

  public int guardCount(final UUID boss) {
    final Guards group = guards.get(boss);
    return group == null ? 0 : group.living().size();
  }

  public boolean reserveGuard(final UUID boss, final UUID guard) {
    // A carver with no entry starts from an empty, running group. A reservation fails when the
    // group has ended, already holds five guards, or already holds this guard.
    final Guards group = guards.getOrDefault(boss, new Guards(boss, List.of(), false));
    if (group.ended() || group.living().size() >= 5 || group.living().contains(guard)) return false;
    final List<UUID> living = new ArrayList<>(group.living());
    living.add(guard);
    guards.put(boss, new Guards(boss, List.copyOf(living), false));
    setDirty();
    return true;
  }

  public void releaseGuard(final UUID boss, final UUID guard) {
    final Guards group = guards.get(boss);
    if (group == null) return;
    final List<UUID> living = new ArrayList<>(group.living());
    if (!living.remove(guard)) return;
    // When the last guard goes, the whole entry is removed, including its ended flag. Otherwise
    // the list is replaced by an immutable copy and the flag is kept.
    if (living.isEmpty()) guards.remove(boss);
    else guards.put(boss, new Guards(boss, List.copyOf(living), group.ended()));
    setDirty();
  }

  public void endEncounter(final ServerLevel level, final UUID boss) {
    final Guards group = guards.get(boss);
    if (group == null) return;
    // The group is marked ended before the loop, so any guard that is not loaded now is discarded
    // by joined when it next enters the level.
    guards.put(boss, new Guards(boss, group.living(), true));
    setDirty();
    // The loop reads the list captured before it started, so releaseGuard replacing the map entry
    // does not disturb it. Guards in unloaded chunks stay in the list.
    for (final UUID id : group.living()) {
      final Entity guard = level.getEntity(id);
      if (guard != null) {
        guard.discard();
        // releaseGuard returns early for a UUID that is no longer listed, so a release already
        // made for this guard elsewhere changes nothing.
        releaseGuard(boss, id);
      }
    }
  }

  public static UUID owner(final Entity entity) {
    // A carver owns itself, so it and its guards share one owner UUID. null yields null, and any
    // other entity yields the UUID stored under GUARD_OWNER, or null if it has none.
    if (entity instanceof BoneCarverEntity) return entity.getUUID();
    if (entity == null) return null;
    return entity.getPersistentData().read(GUARD_OWNER, UUIDUtil.CODEC).orElse(null);
  }

  public static boolean isGuardOf(final Entity entity, final UUID boss) {
    // Excludes the carver itself, which owner also maps to the boss UUID.
    return !(entity instanceof BoneCarverEntity) && boss.equals(owner(entity));
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void placed(final BlockEvent.EntityPlaceEvent event) {
    if (!(event.getLevel() instanceof ServerLevel level)) return;
    final BoneCarverWorldData data = get(level);
    // Forgetting first means that placing any block over a recorded position drops it. Only a
    // torch placed by a player is recorded again.
    data.forgetTorch(event.getPos());
    if (event.getEntity() instanceof Player && isTorch(event.getPlacedBlock())) data.recordTorch(event.getPos());
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void broken(final BreakBlockEvent event) {
    if (event.getLevel() instanceof ServerLevel level)
      get(level).forgetTorch(event.getPos());
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void died(final LivingDeathEvent event) {
    if (!(event.getEntity().level() instanceof ServerLevel level)) return;
    if (event.getEntity() instanceof BoneCarverEntity boss) get(level).endEncounter(level, boss.getUUID());
    else {
      final UUID boss = owner(event.getEntity());
      if (boss != null) get(level).releaseGuard(boss, event.getEntity().getUUID());
    }
  }

  @SubscribeEvent
  public static void friendlyFire(final LivingIncomingDamageEvent event) {
    final UUID victim = owner(event.getEntity());
    final UUID attacker = owner(event.getSource().getEntity());
    // Cancels damage only when both sides have the same owner and at least one of them is a guard:
    // a guard hitting its carver, the carver hitting a guard, or one guard hitting another. A
    // carver hurting itself is not cancelled, because isGuardOf is false for both sides.
    if (victim != null && victim.equals(attacker) && (isGuardOf(event.getEntity(), victim) || isGuardOf(event.getSource().getEntity(), victim))) event.setCanceled(true);
  }

  @SubscribeEvent
  public static void joined(final EntityJoinLevelEvent event) {
    if (!(event.getLevel() instanceof ServerLevel level) || event.getEntity() instanceof BoneCarverEntity) return;
    final UUID boss = owner(event.getEntity());
    if (boss == null) return;
    final BoneCarverWorldData data = get(level);
    final Guards group = data.guards.get(boss);
    // Guards no longer registered with a running encounter are removed on load.
    if (group == null || group.ended() || !group.living().contains(event.getEntity().getUUID())) {
      // Cancelling stops the join and discard marks the entity removed. releaseGuard then frees
      // the slot if the UUID was still listed.
      event.setCanceled(true);
      event.getEntity().discard();
      data.releaseGuard(boss, event.getEntity().getUUID());
    }
  }

  @SubscribeEvent
  public static void left(final EntityLeaveLevelEvent event) {
    if (!(event.getLevel() instanceof ServerLevel level)) return;
    // Only removals that destroy the entity count, so an entity that leaves because its chunk
    // unloads keeps its group or its guard slot.
    if (event.getEntity().getRemovalReason() == null || !event.getEntity().getRemovalReason().shouldDestroy()) return;
    if (event.getEntity() instanceof BoneCarverEntity) get(level).endEncounter(level, event.getEntity().getUUID());
    else {
      final UUID boss = owner(event.getEntity());
      if (boss != null) get(level).releaseGuard(boss, event.getEntity().getUUID());
    }
  }

  public void pruneLoadedGuards(final ServerLevel level, final UUID boss) {
    final Guards group = guards.get(boss);
    if (group == null) return;
    for (final UUID id : group.living()) {
      final Entity entity = level.getEntity(id);
      // Only loaded guards can be checked. A guard for which getEntity returns null stays
      // reserved.
      if (entity != null && (!entity.isAlive() || entity.isRemoved())) releaseGuard(boss, id);
    }
  }
}
