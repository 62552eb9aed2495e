package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.CursedFurnaceBlock;
import com.telrenor.ghostworks.block.CursedTrapExtenderBlock;
import com.telrenor.ghostworks.block.HorizontalFacingEntityBlock;
import com.telrenor.ghostworks.blockentity.CursedFurnaceBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedTrapBlockEntity;
import com.telrenor.ghostworks.item.HunterChalkItem;
import com.telrenor.ghostworks.menu.CursedProcessorMenu;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.ChalkSymbol;
import com.telrenor.ghostworks.waypoint.HunterWaypoint;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import com.telrenor.ghostworks.world.MonsterBaitData;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public final class ReleaseGameTests {
    private static void verifyCursedFurnace(GameTestHelper helper) {
        // Each machine must have a horizontal facing, and four clockwise quarter turns must bring
        // it back to NORTH.
        for (Block blockALias : List.of(
                Ghostworks.CURSED_SAWMILL.get(), Ghostworks.CURSED_GRINDER.get(),
                Ghostworks.CURSED_FURNACE.get(), Ghostworks.CURSED_DIAMOND_PRESS.get(),
                Ghostworks.CURSED_FORGE.get(), Ghostworks.CURSED_EVAPORATOR.get(),
                Ghostworks.BOTTLER_FACTORY.get(), Ghostworks.DROP_COLLECTOR.get(),
                Ghostworks.CURSED_QUARRY.get(), Ghostworks.ELEMENT_EXTRACTOR.get(),
                Ghostworks.MOB_KILLING_MACHINE.get())) {
            BlockState blockState = blockALias.defaultBlockState();
            if (!blockState.hasProperty(HorizontalFacingEntityBlock.FACING)) {
                throw helper.assertionException("test.ghostworks.machine_rotation.missing_facing");
            }

            blockState = blockState.setValue(HorizontalFacingEntityBlock.FACING, Direction.NORTH);
            for (int turn = 0; turn < 4; turn++) blockState = blockState.rotate(Rotation.CLOCKWISE_90);
            if (blockState.getValue(HorizontalFacingEntityBlock.FACING) != Direction.NORTH) {
                throw helper.assertionException("test.ghostworks.machine_rotation.quarter_turns");
            }
        }

        BlockPos furnaceAlias = new BlockPos(2, 2, 2);
        BlockState furnaceAliasState = Ghostworks.CURSED_FURNACE.get().defaultBlockState()
                .setValue(CursedFurnaceBlock.FACING, Direction.EAST);
        helper.setBlock(furnaceAlias, furnaceAliasState);
        if (helper.getBlockState(furnaceAlias).getValue(CursedFurnaceBlock.FACING) != Direction.EAST) {
            throw helper.assertionException("test.ghostworks.cursed_furnace.facing");
        }

        CursedFurnaceBlockEntity furnace = helper.getBlockEntity(furnaceAlias, CursedFurnaceBlockEntity.class);
        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CursedProcessorMenu menu = new CursedProcessorMenu(0, player.getInventory(), furnace);
        // Expected screen positions of furnace slots 0, 1 and 2 in the processor menu.
        if (menu.getSlot(0).x != 80 || menu.getSlot(0).y != 59
                || menu.getSlot(1).x != 80 || menu.getSlot(1).y != 29
                || menu.getSlot(2).x != 126 || menu.getSlot(2).y != 39) {
            throw helper.assertionException("test.ghostworks.cursed_furnace.slot_layout");
        }
        // Slot 1 accepts only items that have a vanilla smelting recipe: sand is accepted and dirt
        // is refused.
        if (!furnace.getItems().isItemValid(1, Items.SAND.getDefaultInstance())
                || furnace.getItems().isItemValid(1, Items.DIRT.getDefaultInstance())) {
            throw helper.assertionException("test.ghostworks.cursed_furnace.vanilla_recipe_filter");
        }

        // Slot 0 takes the fuel (cursed carbon) and slot 1 the input; after 105 ticks one sand
        // should have become glass in slot 2, with both fuel and input used up.
        furnace.getItems().setStackInSlot(0, Ghostworks.CURSED_CARBON.get().getDefaultInstance());
        furnace.getItems().setStackInSlot(1, Items.SAND.getDefaultInstance());
        helper.runAfterDelay(105L, () -> {
            if (!furnace.getItems().getStackInSlot(2).is(Items.GLASS)
                    || !furnace.getItems().getStackInSlot(1).isEmpty()
                    || !furnace.getItems().getStackInSlot(0).isEmpty()) {
                throw helper.assertionException("test.ghostworks.cursed_furnace.vanilla_smelting");
            }
            // Closes the menu before the test succeeds, so the mock player is not left with a menu
            // open.
            menu.removed(player);
            helper.succeed();
        });
    }

    private static void verifyCursedTrap(GameTestHelper helper) {
        BlockPos controllerAlias = new BlockPos(2, 2, 2);
        BlockPos extenderControllerAlias = new BlockPos(6, 2, 2);
        BlockPos zombieControllerAlias = new BlockPos(10, 2, 2);
        BlockPos looseExtenderAlias = new BlockPos(13, 2, 2);
        helper.setBlock(controllerAlias, Ghostworks.CURSED_TRAP.get());
        helper.setBlock(extenderControllerAlias, Ghostworks.CURSED_TRAP.get());
        helper.setBlock(zombieControllerAlias, Ghostworks.CURSED_TRAP.get());
        // Surrounds the middle controller with a full ring of eight extenders; the corner at (+1,
        // +1) must resolve back to it.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue;
                helper.setBlock(extenderControllerAlias.offset(x, 0, z), Ghostworks.CURSED_TRAP_EXTENDER.get());
            }
        }
        // Sets an extender with no controller beside it, which has to resolve to null.
        helper.setBlock(looseExtenderAlias, Ghostworks.CURSED_TRAP_EXTENDER.get());
        if (!helper.absolutePos(extenderControllerAlias).equals(
                CursedTrapExtenderBlock.findController(helper.getLevel(), helper.absolutePos(
                        extenderControllerAlias.offset(1, 0, 1))))
                || CursedTrapExtenderBlock.findController(helper.getLevel(), helper.absolutePos(looseExtenderAlias))
                != null) {
            throw helper.assertionException("test.ghostworks.cursed_trap.extender_connection");
        }

        CursedTrapBlockEntity trap = helper.getBlockEntity(controllerAlias, CursedTrapBlockEntity.class);
        CursedTrapBlockEntity extenderTrap = helper.getBlockEntity(extenderControllerAlias, CursedTrapBlockEntity.class);
        CursedTrapBlockEntity zombieTrap = helper.getBlockEntity(zombieControllerAlias, CursedTrapBlockEntity.class);
        // The quota has to be between 4 and 8 so the run takes at least two batches of three and
        // also fits in the fixed timings.
        int expected = trap.getTargetMobs();
        if (expected < 4 || expected > 8) throw helper.assertionException("test.ghostworks.cursed_trap.quota");
        // Loads exactly one bait per mob in the quota, which the final check expects to be fully
        // used up.
        trap.getItems().setStackInSlot(0, new ItemStack(Ghostworks.MONSTER_BAIT.get(), expected));
        extenderTrap.getItems().setStackInSlot(0, Ghostworks.MONSTER_BAIT.get().getDefaultInstance());
        zombieTrap.getItems().setStackInSlot(0, Ghostworks.MONSTER_BAIT.get().getDefaultInstance());

        // Spawns this victim on an extender rather than on the controller, so that kills on
        // extenders are also credited to the controller; the first-batch check calls it the
        // fire-immune spider.
        net.minecraft.world.entity.Mob extenderVictim = helper.spawn(Ghostworks.CINDERFANG_SKITTER.get(),
                extenderControllerAlias.offset(1, 0, 1).above());
        extenderVictim.setNoAi(true);
        net.minecraft.server.level.ServerPlayer loot = helper.makeMockServerPlayerInLevel();
        extenderVictim.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new ItemStack(Items.DIAMOND));
        extenderVictim.setGuaranteedDrop(net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        // Gives the victim a recent player attacker and a guaranteed diamond drop, so any loot or
        // experience found afterwards can only mean the trap failed to suppress rewards.
        extenderVictim.setLastHurtByPlayer(loot, 400);

        net.minecraft.world.entity.monster.zombie.Zombie zombieVictim =
                helper.spawn(net.minecraft.world.entity.EntityTypes.ZOMBIE, zombieControllerAlias.above());
        zombieVictim.setNoAi(true);
        // Marks this zombie as cursed through persistent data; the checks after the first 15 ticks
        // expect it to be on fire and seared by the trap.
        zombieVictim.getPersistentData().putBoolean("GhostworksCursedZombie", true);
        zombieVictim.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new ItemStack(Items.ROTTEN_FLESH));
        zombieVictim.setGuaranteedDrop(net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        zombieVictim.setLastHurtByPlayer(loot, 400);

        java.util.ArrayList<net.minecraft.world.entity.Mob> activeBatch = new java.util.ArrayList<>();
        java.util.function.IntConsumer spawnBatch = count -> {
            for (int index = 0; index < count; index++) {
                net.minecraft.world.entity.Mob spawned = helper.spawn(Ghostworks.CURSED_CHICKEN.get(), controllerAlias.above());
                spawned.setNoAi(true);
                activeBatch.add(spawned);
            }
        };
        spawnBatch.accept(Math.min(3, expected));

        // Checks the first batch after 15 ticks, while its mobs are still alive and burning: one
        // bait is spent per processed mob and the controller's progress must already be above
        // zero.
        helper.runAfterDelay(15L, () -> {
            int firstBatch = Math.min(3, expected);
            if (trap.getProcessedMobs() != firstBatch || trap.getActiveMobs() != firstBatch
                    || trap.getProgressPercent() <= 0
                    || trap.getItems().getStackInSlot(0).getCount() != expected - firstBatch) {
                throw helper.assertionException("test.ghostworks.cursed_trap.first_batch");
            }
            net.minecraft.world.entity.Mob burning = activeBatch.getFirst();
            if (!burning.isAlive() || !burning.isOnFire() || burning.getHealth() >= burning.getMaxHealth()) {
                throw helper.assertionException("test.ghostworks.cursed_trap.first_batch");
            }
            if (extenderTrap.getProcessedMobs() != 1 || extenderTrap.getActiveMobs() != 1
                    || extenderTrap.hasBait() || extenderVictim.getHealth() >= extenderVictim.getMaxHealth()) {
                throw helper.assertionException("test.ghostworks.cursed_trap.fire_immune_spider");
            }
            if (!zombieVictim.isOnFire()
                    || !CursedTrapBlockEntity.isBeingSearedByTrap(zombieVictim)) {
                throw helper.assertionException("test.ghostworks.cursed_trap.zombie_searing");
            }

            // Drops the zombie to 1 health and clears its damage cooldown so the next fire hit
            // kills it while it is still marked as seared, which lets the final check test the
            // fire-kill path.
            zombieVictim.setHealth(1.0F);
            zombieVictim.invulnerableTime = 0;
            zombieVictim.hurtServer(helper.getLevel(), zombieVictim.damageSources().onFire(), 2.0F);
            // Heals the extender victim, zeroes its trap deadline and adds a single fresh bait, so
            // the final check can show that the same mob is not counted again: progress stays at 1
            // and the bait is still there.
            extenderVictim.setHealth(extenderVictim.getMaxHealth());
            extenderVictim.getPersistentData().putLong("GhostworksCursedTrapUntil", 0L);
            extenderTrap.getItems().setStackInSlot(0, Ghostworks.MONSTER_BAIT.get().getDefaultInstance());
        });

        // Ceiling division into batches of at most three mobs; expected = 8 gives (8 + 2) / 3 = 3
        // batches of 3, 3 and 2.
        int batchCount = (expected + 2) / 3;
        for (int batch = 1; batch < batchCount; batch++) {
            // Index of the first mob in this batch; batch 1 starts at mob 3 because the first
            // batch is spawned straight away.
            int batchAlias = batch * 3;
            int count = Math.min(3, expected - batchAlias);
            // Each later batch replaces the previous one every 25 ticks, so only one batch at a
            // time stands over the controller.
            helper.runAfterDelay(batch * 25, () -> {
                // Discarding the old batch removes its mobs without a kill, so any further
                // progress has to come from the new batch.
                activeBatch.forEach(mob -> mob.discard());
                activeBatch.clear();
                spawnBatch.accept(count);
            });
        }
        // Waits until after the last batch (batchCount * 25) plus a margin, and never sooner than
        // 200 ticks so the seared zombie and the reset extender victim have time to die; for
        // expected = 8 that is max(3 * 25 + 30, 200) = 200.
        helper.runAfterDelay(Math.max(batchCount * 25 + 30, 200), () -> {
            int bait = 0;
            // Slots 0 to 8 may hold only bait and slots 9 to 17 only output carbon; anything else
            // there fails the test.
            for (int slotAlias = 0; slotAlias < 9; slotAlias++) {
                ItemStack stack = trap.getItems().getStackInSlot(slotAlias);
                if (stack.is(Ghostworks.MONSTER_BAIT.get())) bait += stack.getCount();
                else if (!stack.isEmpty()) {
                    throw helper.assertionException("test.ghostworks.cursed_trap.bait_slots");
                }
            }
            int carbon = 0;
            for (int slotAlias = 9; slotAlias < 18; slotAlias++) {
                ItemStack stack = trap.getItems().getStackInSlot(slotAlias);
                if (stack.is(Ghostworks.CURSED_CARBON.get())) carbon += stack.getCount();
                else if (!stack.isEmpty()) {
                    throw helper.assertionException("test.ghostworks.cursed_trap.output_slots");
                }
            }
            // Once the whole quota is processed the trap turns it into exactly one carbon, uses up
            // all its bait and resets its progress to 0.
            if (carbon != 1 || bait != 0 || trap.getProcessedMobs() != 0) {
                throw helper.assertionException("test.ghostworks.cursed_trap.carbon_output carbon="
                        + carbon + " bait=" + bait + " progress=" + trap.getProcessedMobs());
            }

            if (extenderVictim.isAlive()) {
                throw helper.assertionException("test.ghostworks.cursed_trap.extender_kill health="
                        + extenderVictim.getHealth() + "/" + extenderVictim.getMaxHealth());
            }
            if (!CursedTrapBlockEntity.wasKilledByTrap(extenderVictim)) {
                throw helper.assertionException("test.ghostworks.cursed_trap.kill_marker");
            }
            // Mobs killed by the trap must leave neither item nor experience drops.
            net.minecraft.world.phys.AABB killArea = new net.minecraft.world.phys.AABB(
                    helper.absolutePos(extenderControllerAlias)).inflate(3.0D);
            boolean spawnedLoot = !helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                    killArea, entry -> entry.isAlive() && !entry.getItem().isEmpty()).isEmpty();
            boolean spawnedXp = !helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                    killArea, net.minecraft.world.entity.Entity::isAlive).isEmpty();
            if (spawnedLoot || spawnedXp) {
                throw helper.assertionException("test.ghostworks.cursed_trap.rewards items="
                        + spawnedLoot + " xp=" + spawnedXp);
            }

            if (zombieVictim.isAlive() || !CursedTrapBlockEntity.wasKilledByTrap(zombieVictim)) {
                throw helper.assertionException("test.ghostworks.cursed_trap.fire_kill alive="
                        + zombieVictim.isAlive() + " marked="
                        + CursedTrapBlockEntity.wasKilledByTrap(zombieVictim));
            }
            net.minecraft.world.phys.AABB zombieArea = new net.minecraft.world.phys.AABB(
                    helper.absolutePos(zombieControllerAlias)).inflate(2.0D);
            // A zombie killed by trap fire must not drop its guaranteed rotten flesh and must not
            // leave experience within 2 blocks.
            boolean firePortion = !helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                    zombieArea, entry -> entry.isAlive() && entry.getItem().is(Items.ROTTEN_FLESH)).isEmpty();
            boolean fireExperience = !helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                    zombieArea, net.minecraft.world.entity.Entity::isAlive).isEmpty();
            if (firePortion || fireExperience) {
                throw helper.assertionException("test.ghostworks.cursed_trap.fire_rewards rotten_flesh="
                        + firePortion + " xp=" + fireExperience);
            }

            if (extenderTrap.getProcessedMobs() != 1 || extenderTrap.getItems().getStackInSlot(0).getCount() != 1) {
                throw helper.assertionException("test.ghostworks.cursed_trap.repeat_credit progress="
                        + extenderTrap.getProcessedMobs() + " bait="
                        + extenderTrap.getItems().getStackInSlot(0).getCount());
            }
            // The output slots must refuse bait, or bait could be inserted into them.
            if (trap.getItems().isItemValid(9, Ghostworks.MONSTER_BAIT.get().getDefaultInstance())) {
                throw helper.assertionException("test.ghostworks.cursed_trap.output_accepts_bait");
            }
            helper.succeed();
        });
    }

    private static void verifyMonsterBait(GameTestHelper helper) {
        // Lays a stone floor so the zombie can walk from x = 10 toward the bait at x = 1.
        for (int x = 0; x <= 12; x++) {
            for (int z = 0; z <= 4; z++) helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        BlockPos baitAlias = new BlockPos(1, 2, 2);
        BlockPos scentAlias = baitAlias.east();
        helper.setBlock(baitAlias, Blocks.STONE);

        net.minecraft.world.entity.monster.zombie.Zombie zombie =
                helper.spawn(net.minecraft.world.entity.EntityTypes.ZOMBIE, new BlockPos(10, 2, 2));
        zombie.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                new ItemStack(Items.LEATHER_HELMET));
        BlockPos scent = helper.absolutePos(scentAlias);
        MonsterBaitData data = MonsterBaitData.get(helper.getLevel());
        // Places the bait at its block and puts the scent point one block to the east.
        data.place(helper.getLevel(), helper.absolutePos(baitAlias), scent);
        // After 120 ticks the zombie must be drawn in by the bait.
        helper.runAfterDelay(120L, () -> {
            if (!MonsterBaitData.isAttracted(zombie)) {
                throw helper.assertionException("test.ghostworks.monster_bait.attraction");
            }
            helper.succeed();
        });
    }

    private static void verifyHuntersChalk(GameTestHelper helper) {
        HunterChalkItem[] items = new HunterChalkItem[] {
                Ghostworks.PASTEL_RED_CHALK.get(), Ghostworks.PASTEL_BLUE_CHALK.get(),
                Ghostworks.PASTEL_GREEN_CHALK.get(), Ghostworks.PASTEL_PURPLE_CHALK.get(),
                Ghostworks.PASTEL_PINK_CHALK.get(), Ghostworks.PASTEL_YELLOW_CHALK.get()
        };
        // Chalk items are registered in the same order as ChalkColor, and each stacks to 16.
        for (int index = 0; index < items.length; index++) {
            if (items[index].color() != ChalkColor.values()[index]
                    || items[index].getDefaultMaxStackSize() != 16) {
                throw helper.assertionException("test.ghostworks.hunters_chalk.registration");
            }
        }

        ItemStack stack = new ItemStack(Ghostworks.PASTEL_RED_CHALK.get(), 2);
        // After 31 uses the stack still holds two chalks; the 32nd use uses up one chalk and
        // resets the use counter to 0.
        for (int step = 0; step < 31; step++) HunterChalkItem.damageOneUse(stack);
        if (stack.getCount() != 2 || HunterChalkItem.uses(stack) != 31) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.durability_progress");
        }
        HunterChalkItem.damageOneUse(stack);
        if (stack.getCount() != 1 || HunterChalkItem.uses(stack) != 0) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.durability_stack");
        }

        net.minecraft.server.level.ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Gives the player a fresh UUID and turns off creative building, so chalk use is not
        // skipped and ownership lookups start out empty.
        player.setUUID(UUID.randomUUID());
        player.getAbilities().instabuild = false;
        BlockPos supportAlias = new BlockPos(2, 2, 2);
        helper.setBlock(supportAlias, Blocks.STONE);
        BlockPos support = helper.absolutePos(supportAlias);
        player.snapTo(support.getX() + 2.0D, support.getY(), support.getZ() + 0.5D, 0.0F, 0.0F);

        ItemStack chalk = new ItemStack(Ghostworks.PASTEL_BLUE_CHALK.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, chalk);
        HunterWaypointSavedData data = HunterWaypointSavedData.get(helper.getLevel());
        // Clears this player's waypoints in the current dimension so the count checks start from a
        // known state.
        data.removeAllOwnedInCurrentDimension(player);
        int beforeCount = data.ownedBy(player.getUUID()).size();
        HunterWaypointSavedData.CreationResult privateResult = data.create(player,
                InteractionHand.MAIN_HAND, support, Direction.UP, ChalkColor.BLUE,
                ChalkSymbol.EYE, "Ancient Mine");
        // A private waypoint adds exactly one entry for its owner, costs one use of chalk, and is
        // not listed under any other UUID.
        if (privateResult != HunterWaypointSavedData.CreationResult.CREATED
                || data.ownedBy(player.getUUID()).size() != beforeCount + 1
                || HunterChalkItem.uses(chalk) != 1 || !data.ownedBy(UUID.randomUUID()).isEmpty()) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.create_private result="
                    + privateResult + " before=" + beforeCount + " after="
                    + data.ownedBy(player.getUUID()).size() + " uses=" + HunterChalkItem.uses(chalk));
        }
        int beforeDamage = HunterChalkItem.uses(chalk);
        // A placement three blocks above the support block is expected to be INVALID, and it must
        // not use up any chalk.
        if (data.create(player, InteractionHand.MAIN_HAND, support.above(3), Direction.UP,
                ChalkColor.BLUE, ChalkSymbol.STAR, "Spoofed")
                != HunterWaypointSavedData.CreationResult.INVALID
                || HunterChalkItem.uses(chalk) != beforeDamage) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.invalid_no_damage");
        }

        HunterWaypoint waypoint = data.ownedBy(player.getUUID()).stream()
                .filter(candidate -> candidate.name().equals("Ancient Mine"))
                .findFirst()
                .orElseThrow();
        // Renaming and erasing a waypoint by hand must not use up any chalk.
        if (waypoint.visibilityRadius() != 500
                || !data.renameOwned(player, waypoint.id(), "Renamed Mine")
                || !data.erasePhysical(player, support, Direction.UP)
                || HunterChalkItem.uses(chalk) != beforeDamage) {
            throw helper.assertionException("test.ghostworks.hunters_chalk.manage_erase");
        }
        helper.succeed();
    }
}
