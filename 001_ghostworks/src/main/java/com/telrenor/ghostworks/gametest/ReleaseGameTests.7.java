package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.PetrifiedScarecrowBlock;
import com.telrenor.ghostworks.blockentity.CursedDiamondPressBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedPedestalBlockEntity;
import com.telrenor.ghostworks.blockentity.SoakBasinBlockEntity;
import com.telrenor.ghostworks.entity.CursedCrowEntity;
import com.telrenor.ghostworks.entity.FlySwarmEntity;
import com.telrenor.ghostworks.entity.GuardVillagerEntity;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.telrenor.ghostworks.item.CursedCrowItem;
import com.telrenor.ghostworks.menu.CursedDiamondPressMenu;
import com.telrenor.ghostworks.menu.SoakBasinMenu;
import com.telrenor.ghostworks.world.VillageReputation;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Server-side game tests for the release build. Each check throws an assertion exception whose key
 * names the failing behaviour, so a failure report points straight at the rule that broke.
 */
public final class ReleaseGameTests {

    private static void verifyMoonEaterArenaBoundary(GameTestHelper helper) {
        MoonEaterEntity moonEater = helper.spawn(Ghostworks.MOON_EATER.get(), new BlockPos(0, 2, 0));
        // The home is set 40 blocks west of the spawn point, so the boss starts well outside its
        // arena and has to be pulled back inside it.
        BlockPos home = moonEater.blockPosition().offset(-40, 0, 0);
        moonEater.setHomeTo(home, 34);
        helper.runAfterDelay(3L, () -> {
            // The distance is measured horizontally from the centre of the home block, so Y is
            // ignored and the 0.5 offsets match the block centre.
            double distance = Math.hypot(moonEater.getX() - (home.getX() + 0.5D), moonEater.getZ() - (home.getZ() + 0.5D));
            // With a radius of 34, the boss is expected to be held within roughly 29 blocks of
            // home after 3 ticks. The extra 0.05 absorbs floating-point drift.
            if (distance > 29.05D) {
                throw helper.assertionException("test.ghostworks.moon_eater.arena_boundary distance=" + distance);
            }
            helper.succeed();
        });
    }

    private static void verifySwarmblossomTrap(GameTestHelper helper) {
        BlockPos relativeFlowerPos = new BlockPos(0, 2, 0);
        BlockPos flowerPos = helper.absolutePos(relativeFlowerPos);
        helper.setBlock(relativeFlowerPos, Ghostworks.SWARMBLOSSOM.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The player stands on the flower's block centre, so the released swarm spawns well inside
        // the 4-block search box used below.
        player.snapTo(flowerPos.getX() + 0.5D, flowerPos.getY(), flowerPos.getZ() + 0.5D, 0.0F, 0.0F);
        BlockState state = helper.getLevel().getBlockState(flowerPos);
        // This calls the block's break hook directly rather than mining the block, so the test
        // does not depend on tool or break timing.
        state.getBlock().playerWillDestroy(helper.getLevel(), flowerPos, state, player);
        List<FlySwarmEntity> swarms = helper.getLevel().getEntitiesOfClass(
                FlySwarmEntity.class,
                new AABB(flowerPos).inflate(4.0D),
                LivingEntity::isAlive
        );
        // Exactly one live swarm must appear, and it must be targeting the player who broke the
        // flower. A second swarm or a missing target both fail.
        if (swarms.size() != 1 || swarms.getFirst().getTarget() != player) {
            throw helper.assertionException("test.ghostworks.swarmblossom.release");
        }
        // Scaring only flips the escaping state of nearby swarms. The same entity from the earlier
        // query is checked, so a replacement swarm would not pass.
        FlySwarmEntity.scareSwarmsAround(helper.getLevel(), player);
        if (!swarms.getFirst().isEscaping()) {
            throw helper.assertionException("test.ghostworks.swarmblossom.scare");
        }
        helper.succeed();
    }

    private static void verifyBoneTrapsHaveNoItems(GameTestHelper helper) {
        // Both bone traps must have no item form. Their asItem() has to return air, so they cannot
        // be picked up or placed from an inventory.
        if (Ghostworks.BONE_GARDEN.get().asItem() != Items.AIR || Ghostworks.BONE_JAIL.get().asItem() != Items.AIR) {
            throw helper.assertionException("test.ghostworks.bone_traps.item_form");
        }
        helper.succeed();
    }

    private static void verifyScarecrowOutcomeBands(GameTestHelper helper) {
        // Every roll from 0 to 99 is counted once, so each band width equals its percentage
        // chance. For example, 60 crow rolls means a 60% chance.
        int[] counts = new int[PetrifiedScarecrowBlock.ScarecrowOutcome.values().length];
        for (int roll = 0; roll < 100; roll++) {
            counts[PetrifiedScarecrowBlock.selectOutcome(roll).ordinal()]++;
        }
        // The five bands must add up to 100 (60+30+5+3+2). Changing one band without adjusting
        // another breaks this check.
        if (counts[PetrifiedScarecrowBlock.ScarecrowOutcome.CROW.ordinal()] != 60
                || counts[PetrifiedScarecrowBlock.ScarecrowOutcome.SALVAGE.ordinal()] != 30
                || counts[PetrifiedScarecrowBlock.ScarecrowOutcome.ENCHANTED_IRON_ARMOR.ordinal()] != 5
                || counts[PetrifiedScarecrowBlock.ScarecrowOutcome.DIAMOND_SWORD.ordinal()] != 3
                || counts[PetrifiedScarecrowBlock.ScarecrowOutcome.CROW_FEATHERS.ordinal()] != 2) {
            throw helper.assertionException("test.ghostworks.scarecrow.outcome_bands");
        }
        helper.succeed();
    }

    private static void verifyScarecrowFacingShapes(GameTestHelper helper) {
        BlockPos pos = helper.absolutePos(new BlockPos(0, 2, 0));
        BlockState north = Ghostworks.PETRIFIED_SCARECROW.get().defaultBlockState()
                .setValue(PetrifiedScarecrowBlock.FACING, Direction.NORTH);
        BlockState east = north.setValue(PetrifiedScarecrowBlock.FACING, Direction.EAST);
        BlockState south = north.setValue(PetrifiedScarecrowBlock.FACING, Direction.SOUTH);
        BlockState west = north.setValue(PetrifiedScarecrowBlock.FACING, Direction.WEST);
        VoxelShape northOutline = north.getShape(helper.getLevel(), pos);
        VoxelShape eastOutline = east.getShape(helper.getLevel(), pos);
        VoxelShape northCollision = north.getCollisionShape(helper.getLevel(), pos);
        VoxelShape eastCollision = east.getCollisionShape(helper.getLevel(), pos);
        // The scarecrow is wider across its facing axis. Facing north, X must exceed Z, and facing
        // east, the reverse must hold. This applies to both the outline and the collision shapes.
        if (northOutline.bounds().getXsize() <= northOutline.bounds().getZsize()
                || eastOutline.bounds().getZsize() <= eastOutline.bounds().getXsize()
                || northCollision.bounds().getXsize() <= northCollision.bounds().getZsize()
                || eastCollision.bounds().getZsize() <= eastCollision.bounds().getXsize()) {
            throw helper.assertionException("test.ghostworks.scarecrow.shape_rotation");
        }
        // The outline must start at the floor and reach at least about 1.94 blocks, which is two
        // blocks minus a pixel. Opposite facings must give different shapes, so the model cannot
        // be symmetric front to back.
        if (Math.abs(northOutline.bounds().minY) > 0.0001 || northOutline.bounds().maxY < 1.9374
                || Shapes.equal(northOutline, south.getShape(helper.getLevel(), pos))
                || Shapes.equal(eastOutline, west.getShape(helper.getLevel(), pos))) {
            throw helper.assertionException("test.ghostworks.scarecrow.shape_facing_detail");
        }
        helper.succeed();
    }

    private static void verifyCursedCrowLives(GameTestHelper helper) {
        var crow = Ghostworks.CURSED_CROW_ITEM.get().getDefaultInstance();
        // A fresh crow item must start with 10 lives and also be accepted as a pedestal sword.
        if (CursedCrowItem.getLives(crow) != 10
                || !CursedPedestalBlockEntity.isPedestalSword(crow)) {
            throw helper.assertionException("test.ghostworks.cursed_crow.default_lives");
        }

        // With 8 lives and 9 offering kills, one more kill completes ten. That restores one life
        // and resets the kill counter to 0.
        CursedCrowItem.setLives(crow, 8);
        CursedCrowItem.setOfferingKills(crow, 9);
        if (!CursedCrowItem.creditPedestalKill(crow)
                || CursedCrowItem.getLives(crow) != 9
                || CursedCrowItem.getOfferingKills(crow) != 0) {
            throw helper.assertionException("test.ghostworks.cursed_crow.life_restored");
        }

        // Ten more kills bring the lives back up to the cap of 10. At the cap, crediting a kill
        // returns false and does not bank kills.
        for (int kill = 0; kill < 10; kill++) {
            CursedCrowItem.creditPedestalKill(crow);
        }
        if (CursedCrowItem.getLives(crow) != 10
                || CursedCrowItem.getOfferingKills(crow) != 0
                || CursedCrowItem.creditPedestalKill(crow)) {
            throw helper.assertionException("test.ghostworks.cursed_crow.maximum_lives");
        }

        helper.succeed();
    }

    private static void verifyCursedCrowGuardian(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos playerPos = helper.absolutePos(new BlockPos(0, 2, 2));
        player.snapTo(playerPos.getX() + 0.5D, playerPos.getY(), playerPos.getZ() + 0.5D, 0.0F, 0.0F);

        CursedCrowEntity crow = helper.spawn(Ghostworks.CURSED_CROW.get(), new BlockPos(0, 5, 2));
        var zombie = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new BlockPos(3, 2, 2));
        float startingHealth = zombie.getHealth();
        // The guard lasts 200 ticks. The check runs at 215 ticks, so the crow has had the full
        // duration to attack.
        crow.guardPlayer(player, 200);

        helper.runAfterDelay(215L, () -> {
            // Either a killed zombie or a zombie with reduced health counts as the crow having
            // attacked.
            if (zombie.isAlive() && zombie.getHealth() >= startingHealth) {
                throw helper.assertionException("test.ghostworks.cursed_crow.guardian_attack");
            }
            helper.succeed();
        });
    }

    private static void verifyGravewatchEquipment(GameTestHelper helper) {
        GuardVillagerEntity guard = helper.spawnWithNoFreeWill(Ghostworks.VILLAGE_GUARD.get(), new BlockPos(0, 2, 0));
        guard.setRanged(false);
        // Melee mode equips an iron axe with a soul lantern in the off hand.
        if (!guard.getMainHandItem().is(Items.IRON_AXE) || !guard.getOffhandItem().is(Items.SOUL_LANTERN)) {
            throw helper.assertionException("test.ghostworks.gravewatch.melee_equipment");
        }

        guard.setRanged(true);
        // Ranged mode swaps to a crossbow, empties the off hand, and leaves exactly 15 armor.
        if (!guard.getMainHandItem().is(Items.CROSSBOW)
                || !guard.getOffhandItem().isEmpty()
                || Math.abs(guard.getAttributeValue(Attributes.ARMOR) - 15.0D) > 0.0001D) {
            throw helper.assertionException("test.ghostworks.gravewatch.ranged_equipment");
        }

        GuardVillagerEntity ally = helper.spawnWithNoFreeWill(Ghostworks.VILLAGE_GUARD.get(), new BlockPos(2, 2, 0));
        var target = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new BlockPos(4, 2, 0));
        // The ally stands at x=2, directly between the guard at x=0 and the zombie at x=4, so the
        // shot must be reported as blocked.
        if (guard.hasClearRangedShot(target)) {
            throw helper.assertionException("test.ghostworks.gravewatch.blocked_shot");
        }

        float allyHealth = ally.getHealth();
        // Damage from one guard to another must be refused, and the ally's health must stay
        // unchanged.
        if (ally.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(guard), 6.0F)
                || ally.getHealth() != allyHealth) {
            throw helper.assertionException("test.ghostworks.gravewatch.friendly_damage");
        }

        // Moving the ally 3 blocks along Z takes it out of the firing line, so the same shot now
        // has to count as clear.
        ally.snapTo(ally.getX(), ally.getY(), ally.getZ() + 3.0D, ally.getYRot(), ally.getXRot());
        if (!guard.hasClearRangedShot(target)) {
            throw helper.assertionException("test.ghostworks.gravewatch.clear_shot");
        }
        helper.succeed();
    }

    private static void verifyGravewatchFormation(GameTestHelper helper) {
        // A stone floor is laid under the whole arena so the ranger has solid ground to sidestep
        // onto in both Z directions.
        for (int x = -1; x <= 7; x++) {
            for (int z = -2; z <= 6; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }

        GuardVillagerEntity ranger = helper.spawn(Ghostworks.VILLAGE_GUARD.get(), new BlockPos(0, 2, 2));
        GuardVillagerEntity blocker = helper.spawnWithNoFreeWill(Ghostworks.VILLAGE_GUARD.get(), new BlockPos(2, 2, 2));
        var target = helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new BlockPos(5, 2, 2));
        ranger.setRanged(true);
        blocker.setRanged(false);
        ranger.setTarget(target);

        double startingZ = ranger.getZ();
        float blockerHealth = blocker.getHealth();
        helper.runAfterDelay(60L, () -> {
            // Only the ranger has free will here. Within 60 ticks it must move at least 0.4 blocks
            // sideways along Z to get around the blocker standing in its line.
            if (Math.abs(ranger.getZ() - startingZ) < 0.4D) {
                throw helper.assertionException("test.ghostworks.gravewatch.sidestep");
            }
            // While repositioning, the ranger must never hurt the blocker or switch its target to
            // it.
            if (blocker.getHealth() != blockerHealth || ranger.getTarget() == blocker) {
                throw helper.assertionException("test.ghostworks.gravewatch.formation_safety");
            }
            helper.succeed();
        });
    }

    private static void verifyVillageReputation(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        BlockPos bell = helper.absolutePos(new BlockPos(2, 2, 2));
        // The heart reward must be refused before the player has any village sleeps on record.
        if (VillageReputation.awardHeartAfterRaid(player)) {
            throw helper.assertionException("test.ghostworks.village_reputation.early_reward");
        }

        // Sleeping twice on day 10 counts only once. The count must rise by one per new day, and
        // residency must hold after three days.
        if (VillageReputation.creditVillageSleep(player, bell, 10L) != 1
                || VillageReputation.creditVillageSleep(player, bell, 10L) != 1
                || VillageReputation.creditVillageSleep(player, bell, 11L) != 2
                || VillageReputation.creditVillageSleep(player, bell, 12L) != 3
                || !VillageReputation.isResident(player)) {
            throw helper.assertionException("test.ghostworks.village_reputation.residency");
        }

        for (long day = 13L; day <= 19L; day++) {
            // Days 13 to 19 continue the streak, so the expected count is the day minus 9. Day 19
            // gives 10.
            int expected = (int) day - 9;
            if (VillageReputation.creditVillageSleep(player, bell, day) != expected) {
                throw helper.assertionException("test.ghostworks.village_reputation.growth");
            }
        }
        // The sleep count caps at 10, so a sleep on day 20 still returns 10.
        if (VillageReputation.getSleepCount(player) != 10
                || VillageReputation.creditVillageSleep(player, bell, 20L) != 10) {
            throw helper.assertionException("test.ghostworks.village_reputation.cap");
        }

        if (!VillageReputation.awardHeartAfterRaid(player)
                || !player.getInventory().contains(Ghostworks.HEART_OF_THE_CITY.get().getDefaultInstance())) {
            throw helper.assertionException("test.ghostworks.village_reputation.raid_reward");
        }
        // The tick count is set to 20 so this tick passes the discount refresh interval that the
        // heart effect relies on.
        player.tickCount = 20;
        VillageReputation.tickHeartDiscount(player);
        MobEffectInstance discount = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        // The heart grants Hero of the Village with amplifier 4, which is level 5.
        if (discount == null || discount.getAmplifier() != 4) {
            throw helper.assertionException("test.ghostworks.village_reputation.discount");
        }
        helper.succeed();
    }

    private static void verifySoakBasin(GameTestHelper helper) {
        BlockPos basinPos = new BlockPos(2, 2, 2);
        helper.setBlock(basinPos, Ghostworks.SOAK_BASIN.get());
        SoakBasinBlockEntity basin = helper.getBlockEntity(basinPos, SoakBasinBlockEntity.class);
        ItemStack damagedBoots = new ItemStack(Items.LEATHER_BOOTS);
        damagedBoots.setDamageValue(damagedBoots.getMaxDamage() - 1);
        // An undamaged chestplate yields 8 units, and boots with one durability point left yield
        // 1. One bucket adds 8 water units.
        if (SoakBasinBlockEntity.recoveryYield(new ItemStack(Items.LEATHER_CHESTPLATE)) != 8
                || SoakBasinBlockEntity.recoveryYield(damagedBoots) != 1
                || !basin.addBucket() || basin.getWaterUnits() != 8) {
            throw helper.assertionException("test.ghostworks.soak_basin.setup");
        }
        basin.setItem(0, new ItemStack(Items.LEATHER_CHESTPLATE));

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        SoakBasinMenu menu = new SoakBasinMenu(0, player.getInventory(), basin);
        if (menu.getMaxProgressTicks() != 100 || menu.getWaterUnits() != 8) {
            throw helper.assertionException("test.ghostworks.soak_basin.menu_data");
        }
        // After 10 ticks, both the menu's progress ticks and its percentage must have started
        // rising.
        helper.runAfterDelay(10L, () -> {
            if (menu.getProgressTicks() <= 0 || menu.getProgressPercent() <= 0) {
                throw helper.assertionException("test.ghostworks.soak_basin.progress");
            }
        });
        // The check at 105 ticks falls after the 100-tick cycle. It expects all 8 water units to
        // have been used for 8 soggy leather.
        helper.runAfterDelay(105L, () -> {
            ItemStack result = basin.getItem(0);
            if (!result.is(Ghostworks.SOGGY_LEATHER.get()) || result.getCount() != 8
                    || basin.getWaterUnits() != 0) {
                throw helper.assertionException("test.ghostworks.soak_basin.conversion");
            }
            menu.removed(player);
            helper.succeed();
        });
    }

    private static void verifyCursedDiamondPress(GameTestHelper helper) {
        BlockPos pressPos = new BlockPos(2, 2, 2);
        helper.setBlock(pressPos, Ghostworks.CURSED_DIAMOND_PRESS.get());
        CursedDiamondPressBlockEntity press = helper.getBlockEntity(pressPos, CursedDiamondPressBlockEntity.class);
        // The press slots hold carbon, TNT and flint as inputs, and slot 3 receives the diamond.
        press.getItems().setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get(), 16));
        press.getItems().setStackInSlot(1, Items.TNT.getDefaultInstance());
        press.getItems().setStackInSlot(2, Items.FLINT.getDefaultInstance());
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        CursedDiamondPressMenu menu = new CursedDiamondPressMenu(0, player.getInventory(), press);
        // The press does not start on its own. Menu button 0 must be pressed to start the cycle
        // manually.
        if (!press.canPressDiamond() || !menu.clickMenuButton(player, 0)
                || !press.isPressCycleActive()) {
            throw helper.assertionException("test.ghostworks.cursed_diamond_press.manual_start");
        }
        helper.runAfterDelay(10L, () -> {
            // Halfway through, progress must be strictly between 0 and the 80-tick cycle length.
            if (press.getPressCycleProgress() <= 0
                    || press.getPressCycleProgress() >= 80) {
                throw helper.assertionException("test.ghostworks.cursed_diamond_press.progress");
            }
        });
        helper.runAfterDelay(85L, () -> {
            // After the cycle, all three inputs must be consumed entirely, 16 carbon included, and
            // slot 3 must hold a cursed diamond.
            if (press.isPressCycleActive()
                    || !press.getItems().getStackInSlot(0).isEmpty()
                    || !press.getItems().getStackInSlot(1).isEmpty()
                    || !press.getItems().getStackInSlot(2).isEmpty()
                    || !press.getItems().getStackInSlot(3)
                    .is(Ghostworks.CURSED_DIAMOND.get())) {
                throw helper.assertionException("test.ghostworks.cursed_diamond_press.output");
            }
            helper.succeed();
        });
    }

}
