package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.entity.AbyssalGuardianEntity;
import com.telrenor.ghostworks.entity.DuneJackalEntity;
import com.telrenor.ghostworks.entity.GraveboundEntity;
import com.telrenor.ghostworks.entity.HollowbackCrab;
import com.telrenor.ghostworks.item.GhostworksGuideItem;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * The contract between the four keepers and the four places they live:
 *
 * <ul>
 *   <li><b>Death.</b> A keeper that belongs to its den unseals that dungeon's
 *       workshop. Any keeper's death files its page in the Guide for nearby players
 *       and the killer.</li>
 *   <li><b>Presence.</b> Once a second, each live, non-spectating player's position is
 *       checked against every dungeon kind, and a dungeon found there has its workshop
 *       finished.</li>
 * </ul>
 */
public final class FourKeepers {
    private FourKeepers() {}

    /** The Guide discovery flag for a dungeon's keeper. */
    public static int discovery(DungeonEntrance.Kind kind) {
        // Each kind has its own Guide flag. The switch has no default, so a new Kind will not
        // compile until it gets a case here.
        return switch (kind) {
            case HOLLOWBACK -> 17825792;
            case GRAVEBOUND -> 2097152;
            case DUNES -> 4194304;
            case DEEP -> 8388608;
        };
    }

    /**
     * This maps each dungeon kind to the structure its sites are registered under. Like discovery,
     * it must cover every Kind.
     */
    private static ResourceKey<Structure> key(DungeonEntrance.Kind kind) {
        return switch (kind) {
            case HOLLOWBACK -> Hollowback.KEY;
            case GRAVEBOUND -> Gravebound.KEY;
            case DUNES -> RegionalCaverns.RUINED_DUNES_KEY;
            case DEEP -> RegionalCaverns.FORSAKEN_DEEP_KEY;
        };
    }

    /** The dungeon a living thing keeps, or null for anything else. */
    public static DungeonEntrance.Kind kind(LivingEntity entity) {
        // The casts in death rely on this mapping: a kind is returned only for an entity of the
        // matching class.
        if (entity instanceof HollowbackCrab) return DungeonEntrance.Kind.HOLLOWBACK;
        if (entity instanceof GraveboundEntity) return DungeonEntrance.Kind.GRAVEBOUND;
        if (entity instanceof DuneJackalEntity) return DungeonEntrance.Kind.DUNES;
        if (entity instanceof AbyssalGuardianEntity) return DungeonEntrance.Kind.DEEP;
        return null;
    }

    /** One loaded dungeon: its forge, its origin, and its structure start. */
    private record Site(DungeonWorkshop.State workshop, BlockPos origin, StructureStart start) {}

    /** The dungeon whose footprint holds {@code pos}, or null if nothing starts there. */
    private static Site site(ServerLevel level, BlockPos pos, DungeonEntrance.Kind kind) {
        // Positions in unloaded chunks give null, so neither death nor tick acts on them.
        if (!level.hasChunkAt(pos)) return null;
        Structure structure =
                level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(key(kind));
        // Null when the key is missing from the structure registry.
        if (structure == null) return null;
        StructureStart start = level.structureManager()
                .getStructureWithPieceAt(pos, h -> h.value() == structure);
        if (!start.isValid() || start.getPieces().isEmpty()) return null;
        // Only the first piece is inspected. Its class supplies both the workshop and the origin,
        // and any other piece class gives null.
        StructurePiece piece = start.getPieces().getFirst();
        if (piece instanceof HollowbackPiece h)
            return new Site(h.workshop(), HollowbackPiece.origin(h.getBoundingBox()), start);
        if (piece instanceof GraveboundPiece g)
            return new Site(g.workshop(), GraveboundPiece.origin(g.getBoundingBox()), start);
        if (piece instanceof RegionalCavernPiece c)
            return new Site(c.workshop(), RegionalCavernPiece.origin(c.getBoundingBox()), start);
        return null;
    }

    /** A keeper has fallen: file the discovery, and -- at its door -- unseal the forge. */
    public static void death(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        DungeonEntrance.Kind kind = kind(entity);
        // Only keepers dying on a server level go further.
        if (kind == null || !(entity.level() instanceof ServerLevel level)) return;

        // File the page first, wherever the fight happened: every player within 48 blocks,
        // and the killer wherever they stand, has met the keeper.
        for (ServerPlayer player : level.players()) {
            // Squared distances are compared, so 48 * 48 = 2304 avoids a square root. The killer
            // is matched even outside that range.
            if (player.distanceToSqr(entity) < 48 * 48
                    || event.getSource().getEntity() == player)
                GhostworksGuideItem.discover(player, discovery(kind));
        }

        // Unsealing needs the keeper to have died inside a loaded site of its own kind.
        Site site = site(level, entity.blockPosition(), kind);
        if (site == null) return;
        BlockPos origin = site.origin;

        // Only a keeper that belongs to this site's den unseals the forge.
        boolean unlock = switch (kind) {
            // Each cast holds because kind() returned this kind only for the matching class.
            case HOLLOWBACK ->
                ((HollowbackCrab) entity).belongsTo(HollowbackLayout.denHome(origin));
            case GRAVEBOUND ->
                ((GraveboundEntity) entity).belongsTo(GraveboundLayout.denHome(origin));
            case DUNES -> ((DuneJackalEntity) entity)
                    .belongsTo(origin.offset(RegionalCavernLayout.RUINED_DUNES.arenaCenter()));
            case DEEP -> ((AbyssalGuardianEntity) entity)
                    .belongsTo(origin.offset(RegionalCavernLayout.FORSAKEN_DEEP.arenaCenter()));
        };
        // Short-circuit: workshop.unlock() runs only for a keeper that belongs here. Finishing,
        // saving and the message follow only when both are true.
        if (!(unlock && site.workshop.unlock())) return;

        site.workshop.finish(level, origin, kind);
        dirty(level, site);

        // Unlike the discovery, this message reaches only players within 48 blocks, not a distant
        // killer.
        for (ServerPlayer player : level.players())
            if (player.distanceToSqr(entity) < 48 * 48)
                player.sendSystemMessage(
                        Component.translatable("message.ghostworks.keeper_rest"));
    }

    /** Mark a site's chunk changed, so that switched-on forge is written to disk. */
    private static void dirty(ServerLevel level, Site site) {
        // Only the chunk holding the start is marked, and nothing is marked when that chunk is not
        // loaded.
        ChunkPos cp = site.start.getChunkPos();
        if (level.hasChunk(cp.x(), cp.z()))
            level.getChunk(cp.x(), cp.z()).markUnsaved();
    }

    /**
     * Presence. Once a second, each live, non-spectating player files the Guide page of
     * any keeper in sight nearby, and every dungeon at the player's position has its
     * workshop finished.
     */
    public static void tick(LevelTickEvent.Post event) {
        // This runs on server levels only, every 20 game ticks.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 20 != 0)
            return;
        // Each distinct site is examined only once per pass, however many players stand in it.
        HashSet<Site> examined = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            // Dead and spectating players trigger neither discovery nor finishing. The 28-block
            // reach below is a box grown around the player's hitbox, not a sphere.
            if (!player.isAlive() || player.isSpectator()) continue;
            // Keepers within 28 blocks and in line of sight file their Guide page.
            for (LivingEntity beast : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(28), e -> kind(e) != null && e.isAlive()))
                if (player.hasLineOfSight(beast))
                    GhostworksGuideItem.discover(player, discovery(kind(beast)));
            // Every kind is tried at the player's block position. A site resolves only where its
            // chunk is loaded and a piece of that kind covers the block.
            for (DungeonEntrance.Kind kind : DungeonEntrance.Kind.values()) {
                Site site = site(level, player.blockPosition(), kind);
                // add is false for a Site equal to one already seen. Record equality compares
                // workshop, origin and start.
                if (site == null || !examined.add(site)) continue;
                // A forge changed by finish is marked for saving.
                if (site.workshop.finish(level, site.origin, kind))
                    dirty(level, site);
            }
        }
    }
}
