/*
 * Tests the mod's commands by running lines through the server's dispatcher as the player of
 * SystemsWorld, checking the number each command returns and the answers in world.answers, which
 * hold only the last command's messages. A line that fails or is not known to the dispatcher
 * returns 0; the form with a second argument of 0 runs it for a player without operator rights.
 * Chalk tests clear the player's marks and set fresh ones with the helpers first. Each dungeon
 * test builds open ground at its own far x, and the Gravebound Cavern at x 9000 is placed once and
 * shared by the repair, renovate and entrance tests.
 */
package com.telrenor.ghostworks.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.entity.GraveboundEntity;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.ChalkSymbol;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import com.telrenor.ghostworks.worldgen.BoneCarverPiece;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The commands, typed by the operator player through the server's dispatcher. */
class CommandJobsTest {
    /**
     * One world serves every test, so marks, structures and config set in one test are still there
     * in the next unless a test clears them.
     */
    private static SystemsWorld world;

    @BeforeAll
    static void start() {
        world = new SystemsWorld();
    }

    @AfterAll
    static void stop() {
        world.stop();
    }

    @Test
    void setsTheCursePressure() {
        // The command returns the percentage it set.
        assertEquals(35, world.command("cursepressure set 35"));
        assertEquals(List.of("Curse pressure set to 35%."), world.answers);
        // The player's persistent data keeps the pressure in hundredths of a percent: 35% is
        // stored as 35 * 100 = 3500.
        assertEquals(3500, world.player.getPersistentData().getIntOr("ghostworks:curse_pressure", 0));
        // 101 is past the accepted range, so the command fails and returns 0.
        assertEquals(0, world.command("cursepressure set 101"));
    }

    /** Marks the top of a floor block beside the player with the held chalk, then steps back from it. */
    private static void mark(int x, String name) {
        // The player stands one block above the floor at x + 0.5, so the marked block at (x,
        // FLOOR, 1) is the floor block one step along +z.
        world.player.snapTo(x + 0.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, Ghostworks.PASTEL_BLUE_CHALK.get().getDefaultInstance());
        // create must report CREATED, so each mark really exists before the commands look at it.
        assertEquals(HunterWaypointSavedData.CreationResult.CREATED, HunterWaypointSavedData.get(world.level).create(world.player,
                InteractionHand.MAIN_HAND, new BlockPos(x, SystemsWorld.FLOOR, 1), Direction.UP, ChalkColor.BLUE, ChalkSymbol.CIRCLE, name));
    }

    /** Starts from no marks: two, 10 and 30 blocks east of where the player then stands. */
    private static void twoMarks() {
        // Clearing first makes the list and remove counts depend only on the two marks set here.
        world.command("hunterschalk remove all");
        mark(10, "near");
        mark(30, "far");
        // Back at x 0.5 the player is 10 and 30 blocks from the marks, the distances the list
        // answers show.
        world.player.snapTo(0.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
    }

    @Test
    void listsTheChalkMarks() {
        twoMarks();
        assertEquals(2, world.command("hunterschalk list"));
        // Translatable answers come back as the key with its arguments in brackets, so the header
        // carries the count 2; each mark's line ends with its name, distance and block, y 99 being
        // the floor.
        assertEquals("command.ghostworks.hunters_chalk.list_header[2]", world.answers.get(0));
        assertTrue(world.answers.get(1).endsWith("near — 10m @ 10, 99, 1"), world.answers.get(1));
        assertTrue(world.answers.get(2).endsWith("far — 30m @ 30, 99, 1"), world.answers.get(2));
    }

    @Test
    void removesTheNearestChalkMark() {
        twoMarks();
        // The 10 m mark is the nearest, so "near" is removed and only "far" remains to the player.
        assertEquals(1, world.command("hunterschalk remove nearest"));
        assertEquals(List.of("command.ghostworks.hunters_chalk.removed[near]"), world.answers);
        assertEquals(List.of("far"), HunterWaypointSavedData.get(world.level).ownedBy(world.player.getUUID()).stream()
                .map(mark -> mark.name()).toList());
        world.command("hunterschalk remove all");
        // With no marks left the command returns 0 and answers with the none message.
        assertEquals(0, world.command("hunterschalk remove nearest"));
        assertEquals(List.of("command.ghostworks.hunters_chalk.none"), world.answers);
    }

    @Test
    void removesAllChalkMarks() {
        twoMarks();
        // remove all returns how many marks it removed, 2; afterwards both list and another remove
        // all return 0.
        assertEquals(2, world.command("hunterschalk remove all"));
        assertEquals(0, world.command("hunterschalk list"));
        assertEquals(0, world.command("hunterschalk remove all"));
    }

    @Test
    void preparesLumasFinalRequestForHerOwner() {
        // Before any Luma is bound to the player the command refuses and returns 0.
        assertEquals(0, world.command("lumaquest preparefinal"));
        assertEquals(List.of("Call and bind thine own Luma before using this command."), world.answers);

        FirstFaeEntity luma = Ghostworks.FIRST_FAE.get().create(world.level, EntitySpawnReason.SPAWN_ITEM_USE);
        luma.snapTo(2.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        world.level.addFreshEntity(luma);
        // bindTo must succeed so the player owns this Luma; the command then finds her and returns
        // 1.
        assertTrue(luma.bindTo(world.player));
        assertEquals(1, world.command("lumaquest preparefinal"));
        assertEquals(List.of("Every earlier request is complete. Luma's final request awaiteth four Blood Orbs."), world.answers);
        luma.discard();
    }

    @Test
    void onlyTheChalkCommandIsOpenToEveryPlayerAndTheConfigCanCloseIt() {
        // Without operator rights the cursepressure and gravebound commands are not offered, so
        // the dispatcher answers as for an unknown command.
        assertEquals(0, world.command("cursepressure set 10", 0));
        assertTrue(world.answers.getFirst().startsWith("Unknown or incomplete command"), world.answers.getFirst());
        assertEquals(0, world.command("gravebound repair", 0));
        assertTrue(world.answers.getFirst().startsWith("Unknown or incomplete command"), world.answers.getFirst());
        world.command("hunterschalk remove all");
        // The chalk list still runs for such a player and, after the clear, reports a count of 0
        // while returning 0.
        assertEquals(0, world.command("hunterschalk list", 0));
        assertEquals(List.of("command.ghostworks.hunters_chalk.list_header[0]"), world.answers);
        // With ALLOW_WAYPOINT_COMMANDS off the chalk command is gone even for the operator; the
        // finally block turns it back on so the other chalk tests still find it.
        GhostworksConfig.ALLOW_WAYPOINT_COMMANDS.set(false);
        try {
            world.command("hunterschalk list");
            assertTrue(world.answers.getFirst().startsWith("Unknown or incomplete command"), world.answers.getFirst());
        } finally {
            GhostworksConfig.ALLOW_WAYPOINT_COMMANDS.set(true);
        }
    }

    /** The dungeon commands answer from their checks where nothing fits: the stand-in's flat world has no depth there. */
    private static String answerTo(String line) {
        // At x 0.5 on the flat floor no dungeon fits, so each command must fail with 0 and its
        // first answer is the message from its checks.
        world.player.snapTo(0.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        assertEquals(0, world.command(line));
        return world.answers.getFirst();
    }

    /** Open ground (grass over stone, high over the void) for a dungeon entered at x, 151, 0; the player stands on it. */
    private static void terrain(int x) {
        // Fills 261 by 221 columns, x - 130 to x + 130 and z - 110 to 110, with stone at y 149
        // under grass at y 150, wider than the largest footprint, 213 x 157; UPDATE_CLIENTS sends
        // the blocks to clients without neighbour updates.
        for (int dx = -130; dx <= 130; dx++) {
            for (int z = -110; z <= 110; z++) {
                world.level.setBlock(new BlockPos(x + dx, 149, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                world.level.setBlock(new BlockPos(x + dx, 150, z), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // The player stands on the grass at y 151, the height the place commands are given.
        world.player.snapTo(x + 0.5, 151, 0.5, 0, 0);
    }

    /**
     * Set once the cavern at x 9000 exists; placing it a second time at the same site would fail,
     * so later tests reuse the first.
     */
    private static boolean cavernPlaced;

    /** The player stands in the den of a Gravebound Cavern placed under open ground at x = 9000. */
    private static void inGraveboundCavern() {
        if (!cavernPlaced) {
            terrain(9000);
            assertEquals(1, world.command("gravebound place 9000 151 0"));
            cavernPlaced = true;
        }
        // The den is at 9000, 41, 30, as the repair answer says; standing at y 44 and z 30.5 puts
        // the player inside the cavern.
        world.player.snapTo(9000.5, 44, 30.5, 0, 0);
    }

    @Test
    void placesAHollowbackWhereItFits() {
        // The footprint check fails first, before any blocks are placed.
        assertTrue(answerTo("hollowback place 0 100 0").startsWith("Hollowback needs its 129 x 155 footprint loaded, enough depth"));
        terrain(3000);
        // The answer gives the entrance at z -70, 70 blocks north of the entered z 0, and at y
        // 152, one above the entered y 151.
        assertEquals(1, world.command("hollowback place 3000 151 0"));
        assertEquals(List.of("Hollowback placed. Cavern entrance: 3000 152 -70. Twelve strata descend to the crab's den."), world.answers);
    }

    @Test
    void placesAGraveboundCavernWhereItFits() {
        assertTrue(answerTo("gravebound place 0 100 0").startsWith("Gravebound Cavern needs its 129 x "));
        terrain(6000);
        assertEquals(1, world.command("gravebound place 6000 151 0"));
        assertTrue(world.answers.getFirst().startsWith("Gravebound Cavern placed. Entrance: 6000 152 -70. Gravebound den: 6000, 41, 30."),
                world.answers.getFirst());
        // The Gravebound waits in the den that was built, where the message points
        assertEquals(List.of(new BlockPos(6000, 41, 30)), world.level.getEntitiesOfClass(GraveboundEntity.class,
                new AABB(6000, 41, 30, 6001, 42, 31).inflate(99)).stream().map(Entity::blockPosition).toList());
        // The same site now holds a cavern, so placing there again fails and returns 0.
        assertEquals(0, world.command("gravebound place 6000 151 0"));
    }

    @Test
    void repairsTheGraveboundInsideItsCavern() {
        // Away from any cavern the command answers with its instructions and returns 0.
        assertEquals("Stand anywhere inside a Gravebound Cavern, then run /gravebound repair.", answerTo("gravebound repair"));
        inGraveboundCavern();
        assertEquals(1, world.command("gravebound repair"));
        assertEquals(List.of("Gravebound is present at 9000, 41, 30."), world.answers);
    }

    @Test
    void renovatesTheCavernItsPlayerStandsIn() {
        assertEquals("Stand anywhere inside a Gravebound Cavern, then run /gravebound renovate.", answerTo("gravebound renovate"));
        inGraveboundCavern();
        assertEquals(1, world.command("gravebound renovate"));
        assertTrue(world.answers.getFirst().startsWith("Gravebound Cavern renovated: ") && world.answers.getFirst().endsWith("Den: 9000, 41, 30."),
                world.answers.getFirst());
    }

    @Test
    void placesARegionalCavernWhereItFits() {
        // The regional cavern's check names its 213 x 157 footprint; its entrance lies at the
        // grass height 150 and 64 blocks north.
        assertTrue(answerTo("regionalcavern forsaken_deep place 0 100 0").startsWith("The complete 213 x 157 footprint must be loaded"));
        terrain(12000);
        assertEquals(1, world.command("regionalcavern forsaken_deep place 12000 151 0"));
        assertTrue(world.answers.getFirst().startsWith("The Forsaken Deep placed. Entrance: 12000, 150, -64."), world.answers.getFirst());
    }

    @Test
    void rebuildsTheEntranceOfTheDungeonItsPlayerStandsIn() {
        // Outside the four dungeon kinds the rebuild refuses and names where to stand.
        assertTrue(answerTo("dungeonentrance rebuild").startsWith("Stand inside a Hollowback, Gravebound, Ruined Dunes or Forsaken Deep"));
        inGraveboundCavern();
        assertEquals(1, world.command("dungeonentrance rebuild"));
        assertTrue(world.answers.getFirst().startsWith("Dungeon entrance rebuilt. Doorway: 9000, 1"), world.answers.getFirst());
    }

    @Test
    void restoresTheTombChunksBeyondItsStart() {
        assertTrue(answerTo("bonecarvertomb repair").startsWith("Stand on the existing Bone Carver bridge before the blocked end"));
        // A tomb as world generation leaves it: its start and references reach eight chunks, its piece further.
        BoneCarverPiece piece = new BoneCarverPiece(-6000, 0, 120);
        Structure tomb = world.level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(BoneCarversTomb.KEY);
        // ChunkPos.containing divides block x and z by 16, rounding down: -6000 gives chunk x -375
        // and z 0 gives chunk z 0.
        ChunkPos owner = ChunkPos.containing(new BlockPos(-6000, 120, 0));
        world.level.getChunk(owner.x(), owner.z()).setStartForStructure(tomb,
                new StructureStart(tomb, owner, 0, new PiecesContainer(List.of(piece))));
        BoundingBox box = piece.getBoundingBox();
        // Chunk coordinates are the box's block coordinates shifted right by 4; with the owner at
        // chunk z 0 the references cover chunk rows 0 through 8, and the rows of the piece beyond
        // them are the ones repair restores.
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= Math.min(box.maxZ() >> 4, owner.z() + 8); z++) {
                world.level.getChunk(x, z).addReferenceForStructure(tomb, owner.pack());
            }
        }
        // The player stands on the bridge one block above the piece's y of 120.
        world.player.snapTo(-5999.5, 121, 0.5, 0, 0);
        // The command returns how many chunks it restored, the same number its answer names.
        int restored = world.command("bonecarvertomb repair");
        assertTrue(restored > 0);
        assertEquals(List.of("Restored " + restored + " missing tomb chunks. The bridge now leads into the Bone Carver's cove."), world.answers);
        // Once restored, the tomb has no chunks left to fix, so a second repair returns 0.
        assertEquals(0, world.command("bonecarvertomb repair"));
        assertEquals(List.of("This tomb has no missing boundary chunks, or has already been repaired."), world.answers);
    }
}
