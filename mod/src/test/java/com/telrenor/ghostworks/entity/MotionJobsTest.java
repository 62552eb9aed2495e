package com.telrenor.ghostworks.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.ItemWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Jobs whose creatures move: the mod's own game tests of them, and a zombie walking to a monster bait. */
class MotionJobsTest {
    private static ItemWorld world;
    private static int areas;

    @BeforeAll
    static void start() {
        world = new ItemWorld();
    }

    /** S14: a zombie ten blocks off walks to the bait's scent, up and over a one-block wall on the way, and eats there. */
    @Test
    void zombieWalksOverAStepToTheMonsterBait() {
        ServerPlayer player = world.join("baiter", -20.5, 20.5);
        BlockPos anchor = BlockPos.containing(-20, world.ground - 1, 20);
        assertEquals(InteractionResult.SUCCESS, world.useOn(player, anchor, new ItemStack(Ghostworks.MONSTER_BAIT.get())));
        // The player goes out of the zombie's sight, and a wall one block high stands across its way.
        player.snapTo(-20.5, world.ground, -60.5, 0.0F, 0.0F);
        for (int x = -26; x <= -14; x++) {
            world.level.setBlock(BlockPos.containing(x, world.ground, 25), Blocks.STONE.defaultBlockState(), 3);
        }
        var zombie = world.spawn(EntityTypes.ZOMBIE, -19.5, world.ground, 30.5);
        for (int tick = 0; tick < 150; tick++) {
            world.server.tickServer(() -> true);
        }
        assertEquals(anchor.above().asLong(), zombie.getPersistentData().getLongOr("GhostworksLastMonsterBait", 0L));
        assertTrue(zombie.distanceToSqr(anchor.getX() + 0.5, world.ground, anchor.getZ() + 0.5) < 2.5 * 2.5);
        zombie.discard();
        world.server.getPlayerList().remove(player);
    }

    @ParameterizedTest
    @ValueSource(strings = {"cursed_crow_guardian", "hollowback_crab_combat", "hollowback_keeper_combat",
            "crimson_dragon_ground", "atlas_meadow_play", "luma_companion", "gravewatch_formation"})
    void gameTestPasses(String name) {
        assertNull(run(name), name);
    }

    /**
     * Runs the registered game test in its own area, the first on the flat ground and each next one 3000 blocks
     * further south: each tick the server, then the test's clock. Its failure, or null.
     */
    private static String run(String name) {
        GameTestInstance test = RegisterGameTestsEvent.tests().get(Identifier.fromNamespaceAndPath(Ghostworks.MODID, name));
        GameTestHelper helper = new GameTestHelper(world.level, BlockPos.containing(0, world.ground - 2, 3000 * ++areas));
        try {
            test.function().accept(helper);
            for (int tick = 0; tick < test.info().maxTicks() && !helper.hasSucceeded(); tick++) {
                world.server.tickServer(() -> true);
                helper.tick();
            }
        } catch (GameTestAssertException failed) {
            return failed.getMessage();
        } finally {
            // As the game clears a test's area, what the test left behind goes.
            world.level.getAllEntities().forEach(entity -> {
                if (!(entity instanceof Player)) entity.discard();
            });
        }
        return helper.hasSucceeded() ? null : "timed out";
    }
}
