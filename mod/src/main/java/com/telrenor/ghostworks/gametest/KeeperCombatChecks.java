/*
 * Builds a flat arena far from the test origin and spawns a player, the Hollowback queen and a
 * Gravebound. The keepers are advanced by direct tick calls, so each check comes after a known
 * number of ticks. The queen must land a distant spit and then leave a stone ring after being hit.
 * The Gravebound must throw its blade, refuse damage from a player too far away, and charge
 * forward. Gravebound attack state is forced by saving it to a tag, editing fields and loading it
 * back, and the finally block discards both keepers and removes the player.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.entity.GraveboundEntity;
import com.telrenor.ghostworks.entity.HollowbackCrab;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/// Proves that each land keeper reacts when a player is away from its immediate
/// melee range.
final class KeeperCombatChecks {
    static void run(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The arena spans x -13 to 13 and z -13 to 15 around home, with stone two blocks up and
        // seven air layers above it. The player, at z+9, stands on that floor 9 blocks from the
        // queen.
        BlockPos home = helper.absolutePos(new BlockPos(1260, 12, 1260));
        for (int x = -13; x <= 13; x++) for (int z = -13; z <= 15; z++) {
            level.setBlock(home.offset(x, 2, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            for (int y = 3; y <= 9; y++) level.setBlock(home.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        ServerPlayer player = HollowbackGameTests.player(helper, home.offset(0, 3, 9));
        HollowbackCrab queen = Hollowback.CRAB.get()
                .create(level, EntitySpawnReason.EVENT);
        GraveboundEntity grave = Gravebound.ENTITY.get()
                .create(level, EntitySpawnReason.EVENT);
        try {
            check(helper, queen != null && grave != null, "Keeper combat needs both land guardians");
            queen.bind(home);
            queen.snapTo(home.getX(), home.getY() + 3, home.getZ(), 0, 0);
            queen.setNoAi(true);
            level.addFreshEntity(queen);
            // The queen runs 40 ticks before a target is set and the spit is started directly.
            for (int i = 0; i < 40; i++) queen.tick();
            queen.setTarget(player);
            check(helper, queen.startAttack(HollowbackCrab.Attack.SPIT),
                    "The queen must be able to start a distant spore attack");
            float health = player.getHealth();
            // Within 27 ticks of startAttack the player's health must have dropped.
            for (int i = 0; i < 27; i++) queen.tick();
            check(helper, player.getHealth() < health, "Spore spit must threaten an exposed distant player");

            for (int i = 0; i < 25; i++) queen.tick();
            // Stone on the lines where x or z is ±3, from y+3 to y+6, rings the queen's start in a
            // 7 by 7 box four blocks high.
            for (int i = -3; i <= 3; i++) for (int y = 3; y <= 6; y++) {
                level.setBlock(home.offset(i, y, -3), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(home.offset(i, y, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(home.offset(-3, y, i), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(home.offset(3, y, i), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Clearing the hurt cooldown keeps this 1.0 hit from being ignored.
            queen.invulnerableTime = 0;
            queen.hurtServer(level, queen.damageSources().playerAttack(player), 1.0f);
            for (int i = 0; i < 70; i++) queen.tick();
            // A squared distance over 9 means more than 3 blocks from the start, beyond the ring
            // walls 3 blocks out.
            check(helper, queen.distanceToSqr(home.getX(), home.getY() + 3, home.getZ()) > 9.0,
                    "A boxed queen must signal and move to a clear arena tile");
            check(helper, level.noCollision(queen, queen.getBoundingBox()),
                    "The queen's escape may not place her inside blocks");
            queen.discard();
            // Removing the ring lets the Gravebound phase start in the open arena.
            for (int i = -3; i <= 3; i++) for (int y = 3; y <= 6; y++) {
                level.setBlock(home.offset(i, y, -3), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(home.offset(i, y, 3), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(home.offset(-3, y, i), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(home.offset(3, y, i), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }

            // The player stands 12 blocks out along z with full health and no hurt cooldown.
            player.snapTo(home.getX(), home.getY() + 3, home.getZ() + 12, 0, 0);
            player.setHealth(20.0f);
            player.invulnerableTime = 0;
            grave.bind(home.offset(0, 3, 0));
            grave.snapTo(home.getX(), home.getY() + 3, home.getZ(), 0, 0);
            // Saving, setting GraveboundAttackCooldown to 0 and loading back resets the cooldown
            // through the entity's own saved data, so an attack can begin at once.
            var output = TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess());
            grave.saveWithoutId(output);
            var tag = output.buildResult();
            tag.putInt("GraveboundAttackCooldown", 0);
            grave.load(TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess(), tag));
            level.addFreshEntity(grave);
            grave.setTarget(player);
            // Ticks at most 8 times, stopping as soon as attackStyle leaves 0; at 12 blocks the
            // chosen style must be 4.
            for (int i = 0; i < 8 && grave.attackStyle() == 0; i++) grave.tick();
            check(helper, grave.attackStyle() == 4,
                    "Gravebound must throw its blade when the player is out of melee range");
            health = player.getHealth();
            for (int i = 0; i < 28; i++) grave.tick();
            check(helper, player.getHealth() < health, "Gravebound's blade must damage an exposed distant player");
            // z+20 lies beyond the prepared arena, which ends at z+15. The hit must return false
            // and leave the keeper's health unchanged.
            player.snapTo(home.getX(), home.getY() + 3, home.getZ() + 20, 0, 0);
            float bossHealth = grave.getHealth();
            check(helper, !grave.hurtServer(level, grave.damageSources().playerAttack(player), 1.0f)
                            && grave.getHealth() == bossHealth,
                    "A player outside the encounter cannot safely snipe the keeper");
            // 25 ticks pass before the state is rewritten for the charge check.
            for (int i = 0; i < 25; i++) grave.tick();

            player.snapTo(home.getX(), home.getY() + 3, home.getZ() + 4, 0, 0);
            player.setHealth(20.0f);
            player.invulnerableTime = 0;
            output = TagValueOutput.createWithContext(net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess());
            grave.saveWithoutId(output);
            tag = output.buildResult();
            tag.putInt("GraveboundAttackCooldown", 0);
            // Sequence 1 with a cleared cooldown and the player 4 blocks away must pick style 2.
            tag.putInt("GraveboundAttackSequence", 1);
            grave.load(TagValueInput.create(net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess(), tag));
            grave.setTarget(player);
            for (int i = 0; i < 8 && grave.attackStyle() == 0; i++) grave.tick();
            check(helper, grave.attackStyle() == 2,
                    "Gravebound must choose its charge after the blade throw");
            // The player is at greater z, so a charge toward them raises Z. Over 42 ticks it must
            // gain more than one block and hurt the player below 20.
            double initialZ = grave.getZ();
            for (int i = 0; i < 42; i++) grave.tick();
            check(helper, grave.getZ() > initialZ + 1.0 && player.getHealth() < 20.0f,
                    "Gravebound's charge must travel forward and strike on contact");
        } finally {
            // Runs even when a check throws, so a failed test leaves no keeper or test player
            // behind.
            if (queen != null) queen.discard();
            if (grave != null) grave.discard();
            level.getServer().getPlayerList().remove(player);
        }
        // Reached only when every check passed.
        helper.succeed();
    }

    /**
     * The assertion exception propagates after the finally block above has cleaned up.
     */
    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) throw helper.assertionException(message);
    }

    private KeeperCombatChecks() {}
}
