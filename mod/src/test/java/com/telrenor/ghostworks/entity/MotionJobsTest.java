package com.telrenor.ghostworks.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.ItemWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs whose creatures move (their game tests run under TestCommandTest): a zombie walking to a monster bait. */
class MotionJobsTest {
    private static ItemWorld world;

    @BeforeAll
    static void start() {
        world = new ItemWorld();
    }

    /** A zombie ten blocks off walks to the bait's scent, up and over a one-block wall on the way, and eats there. */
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
        // A mob eats only within 2.5 blocks of the scent, so having eaten there it walked there (it may stroll off after).
        assertEquals(anchor.above().asLong(), zombie.getPersistentData().getLongOr("GhostworksLastMonsterBait", 0L));
        zombie.discard();
        world.server.getPlayerList().remove(player);
    }
}
