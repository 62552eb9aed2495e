/*
 * Keeps a per-level saved list of village bells that already have their gecko, and every 200 ticks
 * in the Overworld gives an unclaimed village one gecko. For each player inside a village, tick
 * finds the nearest bell within 32 blocks horizontally and 10 vertically. A bell within 64 blocks
 * of any claimed bell counts as the same village. If a live gecko with a home near that bell
 * exists, the village is claimed without spawning. Otherwise a gecko homed to the bell is spawned
 * 18 to 30 blocks away, and only a successful spawn claims the village.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.GeckoEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;

/** Persistent bell-based village registry so each village gets one gecko. */
public final class VillageGeckoData extends SavedData {
    private static final int SAME_VILLAGE_RADIUS = 64;
    /**
     * Makes the entity search reach 104 blocks from the bell horizontally, catching geckos homed
     * near the bell even while they stand farther out.
     */
    private static final int GECKO_SEARCH_RADIUS = SAME_VILLAGE_RADIUS + 40;

    public static final Codec<VillageGeckoData> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(Codec.LONG.listOf().optionalFieldOf("claimed_villages", List.of()).forGetter(
                    data -> new ArrayList<>(data.claimedVillages)))
            .apply(instance, VillageGeckoData::new));
    public static final SavedDataType<VillageGeckoData> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath(
            "ghostworks", "village_geckos"), VillageGeckoData::new, CODEC);

    /**
     * Holds bell positions packed with BlockPos.asLong and saved under "claimed_villages".
     */
    private final Set<Long> claimedVillages = new HashSet<>();

    public VillageGeckoData() {}

    private VillageGeckoData(List<Long> claimedVillages) {
        this.claimedVillages.addAll(claimedVillages);
    }

    public static VillageGeckoData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 200L != 0L
                || level.players().isEmpty()) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            if (!level.isVillage(player.blockPosition())) continue;
            BlockPos bell = findNearestBell(level, player.blockPosition());
            if (bell == null || isVillageClaimed(bell)) continue;
            if (hasNearbyVillageGecko(level, bell)) {
                // An existing gecko homed at this village counts as its gecko, so the bell is
                // recorded directly.
                claimedVillages.add(bell.asLong());
                setDirty();
                continue;
            }

            BlockPos spawnPos = findEdgePosition(level, bell);
            // A failed spot search or spawn leaves the village unclaimed, so it is tried again 200
            // ticks later.
            if (spawnPos != null && spawn(level, spawnPos, bell)) {
                claimedVillages.add(bell.asLong());
                setDirty();
            }
        }
    }

    /**
     * Checks the bell against every claim using 3D distance. For example, a bell at (100,64,100)
     * and a claim at (150,70,130) give 2500+36+900 = 3436, which is within 4096, so the bell
     * counts as claimed.
     */
    private boolean isVillageClaimed(BlockPos bell) {
        double maximumDistance = 64.0D * 64.0D;
        for (long claimed : claimedVillages) {
            if (BlockPos.of(claimed).distSqr(bell) <= maximumDistance) return true;
        }
        return false;
    }

    private static boolean hasNearbyVillageGecko(ServerLevel level, BlockPos bell) {
        double maximumHomeDistance = 64.0D * 64.0D;
        // The box is 104 blocks out horizontally and 32 vertically; the filter then keeps only
        // live geckos whose home lies within 64 blocks of the bell.
        AABB searchArea = new AABB(bell).inflate(GECKO_SEARCH_RADIUS, 32.0D, GECKO_SEARCH_RADIUS);
        return !level.getEntitiesOfClass(GeckoEntity.class, searchArea,
                gecko -> gecko.isAlive() && gecko.hasHome()
                        && gecko.getHomePosition().distSqr(bell) <= maximumHomeDistance).isEmpty();
    }

    /**
     * Scans a 65x21x65 box around the origin, about 90,000 block reads. A tie keeps the first bell
     * found in x, then y, then z loop order, because only a strictly nearer bell replaces the best
     * one.
     */
    private static BlockPos findNearestBell(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int x = -32; x <= 32; x++) {
            for (int y = -10; y <= 10; y++) {
                for (int z = -32; z <= 32; z++) {
                    cursor.setWithOffset(origin, x, y, z);
                    if (!level.getBlockState(cursor).is(Blocks.BELL)) continue;
                    double distance = cursor.distSqr(origin);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        // The cursor keeps moving, so an immutable copy is needed to hold the
                        // result.
                        best = cursor.immutable();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Picks a random angle and a radius of 18 to 30 (nextInt(13) gives 0 to 12), then takes the
     * surface height from the heightmap. For example, angle 0 and radius 20 test the column
     * bell.x+20, bell.z. The spot must still be near the village and have two air blocks, no fluid
     * and a sturdy floor.
     */
    private static BlockPos findEdgePosition(ServerLevel level, BlockPos bell) {
        for (int attempt = 0; attempt < 72; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            int radius = 18 + level.getRandom().nextInt(13);
            int x = bell.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = bell.getZ() + (int) Math.round(Math.sin(angle) * radius);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            BlockPos floor = candidate.below();
            if (level.isCloseToVillage(candidate, 2) && level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()
                    && level.getFluidState(candidate).isEmpty()
                    && level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The variant depends only on the bell position, so a gecko respawned at the same village gets
     * the same variant. It is homed to the bell with radius 36 and set never to despawn before the
     * collision check decides whether it is added.
     */
    private static boolean spawn(ServerLevel level, BlockPos pos, BlockPos bell) {
        GeckoEntity gecko = Ghostworks.GECKO.get().create(level, EntitySpawnReason.STRUCTURE);
        if (gecko == null) return false;
        gecko.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        gecko.setVariant(GeckoEntity.variantForVillage(bell));
        gecko.setHomeTo(bell, 36);
        gecko.setPersistenceRequired();
        if (!level.noCollision(gecko)) {
            gecko.discard();
            return false;
        }
        return level.addFreshEntity(gecko);
    }
}
