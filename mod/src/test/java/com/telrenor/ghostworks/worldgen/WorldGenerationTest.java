/*
 * Boots a whole server with the mods loaded and one joined player, then places the mod's dungeons,
 * caverns, ruins and surface features straight into the overworld and checks the blocks, block
 * entities and entities they leave. Structure pieces go through build, which paints them chunk by
 * chunk and records their start and references as generation would, so structure manager lookups
 * find them later. The Hollowback dungeon instead goes through HollowbackCommands.place once its
 * chunks are forced loaded. Where behaviour needs time, a test ticks the server up to a bound
 * until the expected state shows. Server, level and player are shared by all tests, so each test
 * works at its own distant coordinates.
 */
package com.telrenor.ghostworks.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Herbalism;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.SkeletonBurials;
import com.telrenor.ghostworks.block.LivingVineBlock;
import com.telrenor.ghostworks.entity.BoneCarverEntity;
import com.telrenor.ghostworks.entity.DuneJackalEntity;
import com.telrenor.ghostworks.entity.HollowbackCrab;
import com.telrenor.ghostworks.entity.HollowbackMinion;
import com.telrenor.ghostworks.world.BellBoundProcessionData;
import com.telrenor.ghostworks.world.FreshLandmarkPlacement;
import com.telrenor.ghostworks.world.HauntedRuinsData;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import terrablender.api.EndBiomeRegistry;

/** World generation as the started host runs it: dungeons placed and tended, features placed on the flat overworld. */
class WorldGenerationTest {
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        // The order matters: the game's registries are bootstrapped before mods register into
        // them, and both happen before the server creates its levels.
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        server = new MinecraftServer();
        server.initServer();
        level = server.overworld();
        // A random UUID with a fixed name; the cookie carries the client information the player is
        // built with.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "explorer");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        player = new ServerPlayer(server, level, profile, cookie.clientInformation());
        // Joins the player through the player list over a serverbound connection, as a login
        // would.
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    private static <T extends Entity> List<T> around(Class<T> type, BlockPos origin) {
        // Reaches 72 blocks each way in x, 130 in y and 80 in z around the origin.
        return level.getEntitiesOfClass(type, new AABB(origin).inflate(72, 130, 80));
    }

    /** Writes a piece chunk by chunk as placement does, then records its start and references. */
    private static void build(net.minecraft.world.level.levelgen.structure.StructurePiece piece,
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> key) {
        // Fails at once if the key is missing from the level's structure registry.
        var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(key);
        BoundingBox box = piece.getBoundingBox();
        // The chunk holding the box's centre owns the start; every chunk the box touches points
        // back to it.
        ChunkPos owner = ChunkPos.containing(box.getCenter());
        // Shifting right by 4 turns block coordinates into chunk coordinates, rounding toward
        // negative infinity, so a box from x -20 to 40 covers chunks -2 to 2.
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
            ChunkPos chunk = new ChunkPos(x, z);
            // Each call clips the piece to one chunk's column, from the level's lowest y to its
            // highest, as generation feeds a piece one chunk at a time; the box centre is the
            // pivot.
            piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.getRandom(),
                    new BoundingBox(chunk.getMinBlockX(), level.getMinY(), chunk.getMinBlockZ(), chunk.getMaxBlockX(),
                            level.getMaxY(), chunk.getMaxBlockZ()), chunk, box.getCenter());
            // A reference from this chunk to the owner, packed as a long, lets lookups at any
            // block of the piece reach the start.
            level.getChunk(x, z).addReferenceForStructure(structure, owner.pack());
        }
        // The start holds just this piece and a reference count of 0.
        level.getChunk(owner.x(), owner.z()).setStartForStructure(structure,
                new StructureStart(structure, owner, 0, new PiecesContainer(List.of(piece))));
    }

    private static boolean placed(BlockPos near, net.minecraft.world.level.block.Block block) {
        // Scans a 17 by 7 by 17 cube: 8 blocks each way in x and z, from 2 below near to 4 above
        // it, stopping at the first match.
        for (BlockPos pos : BlockPos.betweenClosed(near.offset(-8, -2, -8), near.offset(8, 4, 8)))
            if (level.getBlockState(pos).is(block)) return true;
        return false;
    }

    /** The brood's workers: the crab is a minion too, of variant 4. */
    private static List<HollowbackMinion> workers(BlockPos origin) {
        // Without this filter the crab alone would make the brood non-empty, and the wait for
        // workers would end at once.
        return around(HollowbackMinion.class, origin).stream().filter(minion -> minion.variant() != 4).toList();
    }

    @Test
    void hollowbackPlacementFillsItsCachesAndPlacesOneCrabAtItsDenAndBroodSettlesWhereAVisitorStands() {
        // Forced chunks run 183 to 191 in x and 181 to 191 in z, 99 in all, reaching 98 blocks
        // toward negative z and 56 toward positive.
        BlockPos center = new BlockPos(3000, 170, 3000);
        // The footprint must be loaded, the entrance approach included
        for (int x = (center.getX() - 64) >> 4; x <= (center.getX() + 64) >> 4; x++)
            for (int z = (center.getZ() - 98) >> 4; z <= (center.getZ() + 56) >> 4; z++) level.setChunkForced(x, z, true);
        // Returns true when it builds; the second call at the same centre must return false.
        assertTrue(HollowbackCommands.place(level, center, DungeonEntrance.flat(DungeonEntrance.Kind.HOLLOWBACK)));
        assertFalse(HollowbackCommands.place(level, center, DungeonEntrance.flat(DungeonEntrance.Kind.HOLLOWBACK)),
                "An existing Hollowback is not overwritten");
        // The dungeon's origin lies 110 blocks under the centre, here y 60; every layout offset is
        // relative to it.
        BlockPos origin = center.below(110);
        // Every planned cache holds its table; the crab stands in its den, bound to it
        for (Map.Entry<BlockPos, String> cache : HollowbackLayout.CONTAINERS.entrySet()) {
            // A missing or different block entity fails the test by exception; each table id is
            // chests/ followed by the cache's name.
            var container = (RandomizableContainerBlockEntity) level.getBlockEntity(origin.offset(cache.getKey()));
            assertEquals(Hollowback.id("chests/" + cache.getValue()), container.getLootTable().identifier());
        }
        List<HollowbackCrab> crabs = around(HollowbackCrab.class, origin);
        assertEquals(1, crabs.size());
        assertTrue(crabs.getFirst().belongsTo(HollowbackLayout.denHome(origin)));

        // A visitor in the second band has workers settle in that band's chambers, within their budget
        HollowbackLayout.Room room = HollowbackLayout.ROOMS[8];
        // At the room's x, z centre, one above its floor.
        player.snapTo(origin.getX() + room.x() + 0.5, origin.getY() + room.floor() + 1, origin.getZ() + room.z() + 0.5, 0, 0);
        // Up to 1200 ticks, a minute of game time, stopping as soon as any worker appears.
        for (int tick = 0; tick < 1200 && workers(origin).isEmpty(); tick++) server.tickServer(() -> false);
        List<HollowbackMinion> brood = workers(origin);
        assertFalse(brood.isEmpty());
        for (HollowbackMinion minion : brood) {
            // Math.floor before the int cast matters below or west of the origin: a relative x of
            // -0.3 floors to -1, while a plain cast would give 0 and could name the wrong room.
            int id = HollowbackLayout.roomAt((int) Math.floor(minion.getX() - origin.getX()),
                    (int) Math.floor(minion.getY() - origin.getY()), (int) Math.floor(minion.getZ() - origin.getZ()));
            // Every worker must stand in a brood room of tier 1.
            assertEquals(1, HollowbackLayout.BROOD_ROOMS[id].tier());
        }
    }

    @Test
    void graveboundCavernArmsItsCagesAndFillsItsCachesAndItsHerdGathers() {
        GraveboundPiece piece = new GraveboundPiece(-3000, 60, 3000);
        build(piece, Gravebound.KEY);
        // Layout offsets are taken from the origin derived from the piece's box.
        BlockPos origin = GraveboundPiece.origin(piece.getBoundingBox());
        // Each planned cage is a spawner of its mob; the hull's containers hold the cavern's caches
        for (var spec : GraveboundLayout.spawners().values()) {
            // Each planned spot must hold a spawner block entity whose spawner names the planned
            // mob.
            var cage = (SpawnerBlockEntity) level.getBlockEntity(origin.offset(spec.pos()));
            assertEquals(spec.type(), cage.getSpawner().getEntityType());
        }
        // Only the first entry in the map's iteration order is checked, using the Hollowback
        // layout's cache positions from the Gravebound origin.
        BlockPos cache = HollowbackLayout.CONTAINERS.keySet().iterator().next();
        assertEquals(Gravebound.id("chests/gravebound_cache"),
                ((RandomizableContainerBlockEntity) level.getBlockEntity(origin.offset(cache))).getLootTable().identifier());
        // With a visitor in a chamber, the herd of cursed cows gathers there
        HollowbackLayout.Room room = HollowbackLayout.ROOMS[8];
        player.snapTo(origin.getX() + room.x() + 0.5, origin.getY() + room.floor() + 1, origin.getZ() + room.z() + 0.5, 0, 0);
        // Twenty direct calls, with no server ticks, give the spawn twenty tries; at least one
        // cursed cow must then be in the around box.
        for (int attempt = 0; attempt < 20; attempt++) GraveboundHerd.trySpawn(level, origin);
        assertFalse(around(Entity.class, origin).stream().filter(e -> e.getType() == Ghostworks.CURSED_COW.get()).toList().isEmpty());
    }

    @Test
    void gravesWaystationsAndVinesTakeToTheirGround() {
        // At the world's origin column, three blocks above the level's lowest y; the grave is
        // placed from one above.
        BlockPos ground = new BlockPos(0, level.getMinY() + 3, 0);
        // A skeleton grave lies on the overworld's grass
        var generator = level.getChunkSource().getGenerator();
        // The registered feature's codec parses an empty JSON object and the result is cast to
        // BurialFeature; getOrThrow fails the test on a parse error.
        var burial = (BurialFeature) BuiltInRegistries.FEATURE.getValue(Hollowback.id("skeleton_burial")).codec()
                .parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
        assertTrue(burial.place(new FeaturePlaceContext<>(Optional.empty(), level, generator, level.getRandom(), ground.above(),
                NoneFeatureConfiguration.INSTANCE)));
        // Searched around ground itself, one below the placement origin.
        assertTrue(placed(ground, SkeletonBurials.GRAVE.get()));
        // A fae waystation stands on natural ground
        BlockPos waystation = new BlockPos(20, ground.getY() + 1, 0);
        assertTrue(Ghostworks.FAE_WAYSTATION.get().place(level, generator, level.getRandom(), waystation));
        assertTrue(placed(waystation, Ghostworks.FAE_LANTERN.get()));
        // Vines hang from leaves, their heart touching the leaves
        BlockPos canopy = new BlockPos(-30, ground.getY() + 8, 0);
        // Flag 2 sends each change to clients without neighbour updates, so the leaves are laid
        // without reacting to each other.
        for (BlockPos leaf : BlockPos.betweenClosed(canopy.offset(-8, 0, -8), canopy.offset(8, 0, 8)))
            level.setBlock(leaf, Blocks.OAK_LEAVES.defaultBlockState(), 2);
        // Placed from two blocks below the leaf sheet.
        assertTrue(Ghostworks.LIVING_VINE.get().place(level, generator, level.getRandom(), canopy.below(2)));
        // Counts the blocks directly under each of the 289 leaves that are living vines with HEART
        // set; exactly one must be.
        long hearts = 0;
        for (BlockPos leaf : BlockPos.betweenClosed(canopy.offset(-8, 0, -8), canopy.offset(8, 0, 8)))
            if (level.getBlockState(leaf.below()).is(Ghostworks.LIVING_VINES.get())
                    && level.getBlockState(leaf.below()).getValue(LivingVineBlock.HEART)) hearts++;
        assertEquals(1, hearts);
    }

    @Test
    void chorusGardenJoinsTheEndHighlandsAndMidlands() {
        // The common setup registered the biome with TerraBlender's End
        assertTrue(EndBiomeRegistry.getHighlandsBiomes().stream().anyMatch(e -> e.getData().equals(GhostworksBiomes.CHORUS_GARDEN)));
        assertTrue(EndBiomeRegistry.getMidlandsBiomes().stream().anyMatch(e -> e.getData().equals(GhostworksBiomes.CHORUS_GARDEN)));
        // and an End biome source initialised for TerraBlender can produce it
        var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        // Built from the level's biome registry with the five vanilla End biomes in constructor
        // order.
        var end = new net.minecraft.world.level.biome.TheEndBiomeSource(biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.THE_END),
                biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.END_HIGHLANDS), biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.END_MIDLANDS),
                biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.SMALL_END_ISLANDS), biomes.getOrThrow(net.minecraft.world.level.biome.Biomes.END_BARRENS));
        // Initialised with the level's registry access and seed; only then is possibleBiomes
        // expected to hold the chorus garden.
        GhostworksBiomes.initializeEndSource(end, level.registryAccess(), level.getSeed());
        assertTrue(end.possibleBiomes().contains(biomes.getOrThrow(GhostworksBiomes.CHORUS_GARDEN)));
    }

    private static <T extends Entity> List<T> inside(Class<T> type, BoundingBox box) {
        // BoundingBox maxima are inclusive blocks, AABB maxima exclusive edges, so each max gets
        // one added.
        return level.getEntitiesOfClass(type, new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1));
    }

    @Test
    void boneCarversTombPlacesItsKeeperOnlyOnce() {
        // Painting the tomb twice over still leaves one Bone Carver
        BoneCarverPiece piece = new BoneCarverPiece(-6000, -6000, 120);
        build(piece, BoneCarversTomb.KEY);
        // The second build paints the same chunks with the same piece again.
        build(piece, BoneCarversTomb.KEY);
        assertEquals(1, inside(BoneCarverEntity.class, piece.getBoundingBox()).size());
    }

    @Test
    void ruinedDunesCavernRaisesItsJackalAtTheArena() {
        // The miniboss is spawned once, bound to the arena's centre
        RegionalCavernPiece piece = new RegionalCavernPiece(RegionalCavernLayout.Theme.RUINED_DUNES, 6000, 40, -6000);
        build(piece, RegionalCaverns.RUINED_DUNES_KEY);
        List<DuneJackalEntity> jackals = inside(DuneJackalEntity.class, piece.getBoundingBox());
        assertEquals(1, jackals.size());
        // The jackal's home is the arena's centre offset from the cavern's origin.
        assertTrue(jackals.getFirst().belongsTo(RegionalCavernPiece.origin(piece.getBoundingBox())
                .offset(RegionalCavernLayout.RUINED_DUNES.arenaCenter())));
    }

    @Test
    void aPlayerSlayingTheCrabOnItsDenFloorBuildsTheDensWorkshop() {
        // The crab stands on its den's floor and fights the survival player who walks in there; slain by the
        // player's sword, its death in its own den unseals and builds the keeper's workshop
        BlockPos center = new BlockPos(-3000, 170, -3000);
        // The same 9 by 11 chunk footprint as the first Hollowback test, around x -3000, z -3000.
        for (int x = (center.getX() - 64) >> 4; x <= (center.getX() + 64) >> 4; x++)
            for (int z = (center.getZ() - 98) >> 4; z <= (center.getZ() + 56) >> 4; z++) level.setChunkForced(x, z, true);
        assertTrue(HollowbackCommands.place(level, center, DungeonEntrance.flat(DungeonEntrance.Kind.HOLLOWBACK)));
        BlockPos origin = center.below(110);
        // The den's floor block, from the layout offsets on the origin.
        BlockPos floor = origin.offset(HollowbackLayout.DEN.x(), HollowbackLayout.DEN.floor(), HollowbackLayout.DEN.z());
        HollowbackCrab crab = around(HollowbackCrab.class, origin).getFirst();
        // The crab stands one block above the den floor.
        assertEquals(floor.above(), crab.blockPosition());
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, Ghostworks.SENTINEL_SWORD.get().getDefaultInstance());
        boolean fought = false;
        // At most 60 rounds, ending early once the crab dies.
        for (int swing = 0; swing < 60 && crab.isAlive(); swing++) {
            // The player walks up beside the crab, healed between blows as a fighter who eats would be
            player.setHealth(player.getMaxHealth());
            // Three blocks toward positive z from the crab, at the den floor's height; yaw 180
            // faces negative z, toward the crab.
            player.snapTo(crab.getX(), floor.getY() + 1, crab.getZ() + 3, 180, 0);
            // Twelve ticks between blows let the crab act and pick its target.
            for (int tick = 0; tick < 12; tick++) server.tickServer(() -> false);
            // Records whether the crab ever targeted the player in any round.
            fought |= crab.getTarget() == player;
            // One direct attack each round.
            player.attack(crab);
        }
        assertTrue(fought);
        assertFalse(crab.isAlive());
        var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Hollowback.KEY);
        // Finds the piece through the structure manager at the crab's last block, matching the
        // registered structure by identity, and takes its first piece as the HollowbackPiece.
        HollowbackPiece piece = (HollowbackPiece) level.structureManager()
                .getStructureWithPieceAt(crab.blockPosition(), holder -> holder.value() == structure).getPieces().getFirst();
        assertTrue(piece.workshop().built());
        DungeonWorkshop plan = DungeonWorkshop.of(DungeonEntrance.Kind.HOLLOWBACK);
        // The lectern's place comes from the Hollowback workshop plan, offset from the origin.
        assertTrue(level.getBlockState(origin.offset(plan.lectern)).is(Blocks.LECTERN));
    }

    @Test
    void endGroundTakesFloraPatchesAndHollowWillows() {
        // At x, z -200, ten blocks above the level's lowest y.
        BlockPos ground = new BlockPos(-200, level.getMinY() + 10, -200);
        // A 25 by 25 sheet of end stone, 12 blocks each way.
        for (BlockPos pos : BlockPos.betweenClosed(ground.offset(-12, 0, -12), ground.offset(12, 0, 12)))
            level.setBlock(pos, Blocks.END_STONE.defaultBlockState(), 2);
        var generator = level.getChunkSource().getGenerator();
        // A patch of voidsoil with End plants
        assertTrue(Ghostworks.END_FLORA_PATCH.get().place(level, generator, level.getRandom(), ground.offset(-6, 1, -6)));
        assertTrue(placed(ground.offset(-6, 0, -6), Ghostworks.VOIDSOIL.get()));
        // A hollow chorus willow rises from End ground
        assertTrue(Ghostworks.HOLLOW_CHORUS_WILLOW.get().place(new FeaturePlaceContext<>(Optional.empty(), level, generator,
                level.getRandom(), ground.offset(6, 1, 6), NoneFeatureConfiguration.INSTANCE)));
        // Passes when at least one of the blocks 6 and 12 above the sheet in the willow's column
        // is not air.
        assertFalse(level.getBlockState(ground.offset(6, 12, 6)).isAir() && level.getBlockState(ground.offset(6, 6, 6)).isAir());
    }

    @Test
    void theEntranceLeadsWalkablyDownToTheFirstBand() {
        // From the approach to the entrance's end every step has footing and headroom
        BlockPos center = new BlockPos(3000, 170, -3000);
        // The same 9 by 11 chunk footprint as the first Hollowback test, around x 3000, z -3000.
        for (int x = (center.getX() - 64) >> 4; x <= (center.getX() + 64) >> 4; x++)
            for (int z = (center.getZ() - 98) >> 4; z <= (center.getZ() + 56) >> 4; z++) level.setChunkForced(x, z, true);
        DungeonEntrance entrance = DungeonEntrance.flat(DungeonEntrance.Kind.HOLLOWBACK);
        // The flat entrance must fit before it is placed.
        assertTrue(entrance.fits());
        assertTrue(HollowbackCommands.place(level, center, entrance));
        BlockPos origin = center.below(110);
        // Walks every z from the approach's start to the kind's end along the origin's x; floor(z)
        // gives that step's floor height relative to the origin.
        for (int z = entrance.approachStart(); z <= entrance.kind().end; z++) {
            BlockPos floor = origin.offset(0, entrance.floor(z), z);
            assertFalse(level.getBlockState(floor).isAir(), "footing at " + z);
            // Two air blocks above the floor, the height a standing player needs.
            assertTrue(level.getBlockState(floor.above()).isAir() && level.getBlockState(floor.above(2)).isAir(), "headroom at " + z);
        }
    }

    @Test
    void faeRuinsRiseOnlyOnSpacedRegionalSitesAndAreHaunted() {
        // Ruins take only sites more than ten chunks apart, and the haunted ruins track each
        List<BlockPos> sites = new java.util.ArrayList<>();
        // Tries the centre of each chunk in a 21 by 21 square, chunks 40 to 60 in x and z, at y
        // 70; each success records the block under the origin as its site.
        for (int cx = 40; cx < 61; cx++) for (int cz = 40; cz < 61; cz++) {
            BlockPos origin = new BlockPos(cx * 16 + 8, 70, cz * 16 + 8);
            if (Ghostworks.FAE_RUIN.get().place(new FeaturePlaceContext<>(Optional.empty(), level, level.getChunkSource().getGenerator(),
                    level.getRandom(), origin, NoneFeatureConfiguration.INSTANCE))) sites.add(origin.below());
        }
        assertFalse(sites.isEmpty());
        for (BlockPos a : sites) {
            // Every site must be tracked by the haunted ruins data.
            assertTrue(HauntedRuinsData.get(level).isTracked(a));
            for (BlockPos b : sites)
                assertTrue(a == b || Math.abs(a.getX() - b.getX()) > 160 || Math.abs(a.getZ() - b.getZ()) > 160);
        }
    }

    @Test
    void aProcessionPairOfBellRuinsIsBuiltOnceItsChunksLoad() {
        // The feature only queues; the level's ticks load the route, build both ruins and register the pair
        BlockPos anchor = new BlockPos(-2000, 0, 2000);
        // The returned flag is not checked; only what the ticks build is.
        Ghostworks.PROCESSION_RUINS.get().place(level, level.getChunkSource().getGenerator(), level.getRandom(), anchor);
        var processions = BellBoundProcessionData.get(level);
        // Up to 400 ticks, stopping once a pair is registered.
        for (int tick = 0; tick < 400 && processions.pairs().isEmpty(); tick++) server.tickServer(() -> false);
        assertEquals(1, processions.pairs().size());
        BlockPos chest = processions.pairs().getFirst().lockedChest();
        assertTrue(level.getBlockState(chest).is(Blocks.CHEST));
        // Straight-line distance between the two ruins, truncated to a whole block; it must lie
        // from 56 to 72.
        int apart = (int) Math.sqrt(processions.pairs().getFirst().start().distSqr(processions.pairs().getFirst().destination()));
        assertTrue(apart >= 56 && apart <= 72, "ruins " + apart + " apart");
    }

    @Test
    void aNewlyGeneratedVillageGetsAGraveyardBeside() {
        // A village start in a new chunk is discovered and a graveyard is laid out on its chosen site
        var village = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getOrThrow(BuiltinStructures.VILLAGE_PLAINS).value();
        // The piece serves only to give the village start a bounding box.
        GraveboundPiece piece = new GraveboundPiece(9000, 20, 9000);
        ChunkPos ownerPos = ChunkPos.containing(piece.getBoundingBox().getCenter());
        StructureStart start = new StructureStart(village, ownerPos, 0, new PiecesContainer(List.of(piece)));
        BoundingBox box = start.getBoundingBox();
        // The graveyard site is picked from the start box's corners and the level's seed.
        var site = GraveyardLayout.candidate(new BlockPos(box.minX(), box.minY(), box.minZ()),
                new BlockPos(box.maxX(), box.maxY(), box.maxZ()), level.getSeed(), 0, 3);
        // The yard's surface is laid at y 180.
        BlockPos yard = new BlockPos(site.x(), 180, site.z());
        for (BlockPos pos : BlockPos.betweenClosed(yard.offset(-12, -3, -12), yard.offset(12, 5, 12)))
            level.setBlock(pos, (pos.getY() == 180 ? Blocks.GRASS_BLOCK : pos.getY() < 180 ? Blocks.DIRT : Blocks.AIR).defaultBlockState(), 2);
        var owner = level.getChunk(ownerPos.x(), ownerPos.z());
        owner.setStartForStructure(village, start);
        // The load event is posted by hand with its new-chunk flag set, as if the chunk had just
        // been generated.
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(owner, true));
        boolean graves = false;
        // Up to 400 ticks, stopping once a grave is within placed's range of the yard.
        for (int tick = 0; tick < 400 && !graves; tick++) {
            server.tickServer(() -> false);
            graves = placed(yard, SkeletonBurials.GRAVE.get());
        }
        assertTrue(graves);
    }

    @Test
    void herbalPatchesGrowOnlyInTheirHabitats() {
        // Elderberries on a beach, pelargoniums in dripstone caves, neither on plains
        BlockPos origin = new BlockPos(-9000, 80, -9000);
        var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        for (String target : List.of("beach", "dripstone_caves", "plains")) {
            boolean cave = target.endsWith("caves");
            // Plains uses the level's default biome; the others are looked up by their vanilla id.
            var biome = target.equals("plains") ? level.getDefaultBiome()
                    : biomes.getOrThrow(net.minecraft.resources.ResourceKey.create(Registries.BIOME,
                            net.minecraft.resources.Identifier.withDefaultNamespace(target)));
            // The nine chunks around the origin get the one biome at every position, so the
            // feature finds it wherever it samples.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                level.getChunk((origin.getX() >> 4) + dx, (origin.getZ() >> 4) + dz)
                        .fillBiomesFromNoise((x, y, z, sampler) -> biome, level.getChunkSource().randomState().sampler());
            // An 11 by 11 by 11 cube: stone floor at the origin's y, for caves also a stone roof
            // at y + 9, air everywhere else.
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-5, 0, -5), origin.offset(5, 10, 5)))
                level.setBlock(pos, (pos.getY() == origin.getY() || cave && pos.getY() == origin.getY() + 9
                        ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 2);
            // Plains is tried with the elderberry patch.
            HerbalPatchFeature feature = (cave ? Herbalism.PELARGONIUM_PATCH : Herbalism.ELDERBERRY_PATCH).get();
            boolean grown = false;
            for (int attempt = 0; attempt < 6; attempt++)
                grown |= feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(attempt + 42), origin.above(cave ? 5 : 1));
            // Something must grow in the two habitats and nothing on plains.
            assertEquals(!target.equals("plains"), grown, target);
        }
    }

    @Test
    void landmarkCandidatesStepAwayFromTheOrigin() {
        // 512-block steps along the sign of each axis
        assertEquals(new BlockPos(1124, 0, -1324), FreshLandmarkPlacement.candidate(100, -300, 2));
    }
}
