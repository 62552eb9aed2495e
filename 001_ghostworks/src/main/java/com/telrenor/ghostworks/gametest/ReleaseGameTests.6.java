package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.EchoFawnEntity;
import com.telrenor.ghostworks.entity.GloamButcherEntity;
import com.telrenor.ghostworks.entity.GobblingEntity;
import com.telrenor.ghostworks.entity.LeafboundPouncerEntity;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.telrenor.ghostworks.entity.SentinelOverlordEntity;
import com.telrenor.ghostworks.entity.WreckfinSquidEntity;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

public final class ReleaseGameTests {

    /** Verify tuned attributes and client presentation defaults. */
    private static void verifyCastleEntityAttributes(GameTestHelper helper) {
        var pouncer = (LeafboundPouncerEntity) helper.spawnWithNoFreeWill(Ghostworks.LEAFBOUND_POUNCER.get(), new BlockPos(0, 2, 0));
        var sentinel = (SentinelOverlordEntity) helper.spawnWithNoFreeWill(Ghostworks.SENTINEL_OVERLORD.get(), new BlockPos(2, 2, 0));
        if (!Mth.equal(pouncer.getVisualScale(), 0.56F)
                || !Mth.equal(pouncer.getVisualHeightScale(), 0.53F)
                || pouncer.hasSpawnDropAnimation() || pouncer.shouldShowCursedHead()) {
            throw helper.assertionException("test.ghostworks.pouncer.presentation");
        }
        if (pouncer.getAttributeValue(Attributes.ATTACK_KNOCKBACK) < 1.39
                || pouncer.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.32) {
            throw helper.assertionException("test.ghostworks.pouncer.attributes");
        }
        if (Math.abs(sentinel.getAttributeValue(Attributes.MOVEMENT_SPEED) - 0.30) > 0.0001
                || sentinel.getAttributeValue(Attributes.MAX_HEALTH) < 260.0) {
            throw helper.assertionException("test.ghostworks.sentinel.attributes");
        }
        helper.succeed();
    }

    private static void verifyGloamButcherHounds(GameTestHelper helper) {
        // The column above the butcher is cleared so the hounds have open room to spawn; blocks
        // left in the structure could make the spawn count differ from two.
        for (int x = 2; x <= 14; x++) for (int z = 2; z <= 14; z++)
            for (int y = 3; y <= 24; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
        var butcher = (GloamButcherEntity) helper.spawnWithNoFreeWill(Ghostworks.GLOAM_BUTCHER.get(), new BlockPos(8, 2, 8));
        int spawned = Ghostworks.spawnGloamHounds(helper.getLevel(), butcher, helper.getLevel().getRandom());
        // Hounds are identified by a tag bound to this butcher's UUID, which keeps wolves from
        // other sources out of the count.
        var tag = "ghostworks:gloam_hound:" + butcher.getUUID();
        // The search box is 8 blocks wide on each side horizontally and 4 vertically around the
        // butcher; hounds spawned farther out would be missed and fail the count check.
        var hounds = helper.getLevel().getEntitiesOfClass(Wolf.class, butcher.getBoundingBox().inflate(8.0, 4.0, 8.0),
                hound -> hound.entityTags().contains(tag));
        if (spawned != 2 || hounds.size() != 2) throw helper.assertionException("test.ghostworks.butcher.hound_count");
        if (hounds.stream().anyMatch(hound -> !hound.isLeashed() || hound.getLeashHolder() != butcher))
            throw helper.assertionException("test.ghostworks.butcher.hound_leashes");
        helper.succeed();
    }

    private static void verifyGobblingItemCleanup(GameTestHelper helper) {
        var gobbling = (GobblingEntity) helper.spawn(Ghostworks.GOBBLING.get(), new BlockPos(0, 2, 0));
        var target = (Sheep) helper.spawnWithNoFreeWill(EntityTypes.SHEEP, new BlockPos(3, 2, 0));
        var edible = helper.spawnItem(Items.COBBLESTONE, new BlockPos(0, 2, 1));
        var protectedItem = helper.spawnItem(Items.DIAMOND, new BlockPos(1, 2, 1));
        protectedItem.addTag("ghostworks:gobbling_protected");
        // A max health of exactly 10, a melee hit on the sheep that does nothing, and protection
        // by tag together form the gobbling's contract.
        if (Math.abs(gobbling.getAttributeValue(Attributes.MAX_HEALTH) - 10.0) > 0.0001
                || gobbling.doHurtTarget(helper.getLevel(), target)
                || !GobblingEntity.isEdibleDrop(edible) || GobblingEntity.isEdibleDrop(protectedItem))
            throw helper.assertionException("test.ghostworks.gobbling.contract");
        helper.runAfterDelay(35L, () -> {
            if (edible.isAlive() || !protectedItem.isAlive() || gobbling.isEating())
                throw helper.assertionException("test.ghostworks.gobbling.cleanup");
            helper.succeed();
        });
    }

    /** After enough meals the gobbling drops one iron ore that has a pickup delay and is not edible. */
    private static void verifyGobblingIronOre(GameTestHelper helper) {
        var gobbling = (GobblingEntity) helper.spawnWithNoFreeWill(Ghostworks.GOBBLING.get(), new BlockPos(0, 2, 0));
        int meals = gobbling.getMealsUntilIron();
        Item[] foods = new Item[] {
                Items.COBBLESTONE, Items.DIRT, Items.STICK, Items.STRING, Items.BONE,
                Items.ROTTEN_FLESH, Items.WHEAT_SEEDS, Items.LEATHER, Items.FEATHER
        };
        // Each meal needs a distinct food from the array, so the threshold is bounded by its nine
        // entries; fewer than four meals would make the ore come too cheaply.
        if (meals < 4 || meals > foods.length) throw helper.assertionException("test.ghostworks.gobbling.iron_threshold");
        for (int i = 0; i < meals; i++) {
            final int index = i;
            // Meals are spaced 22 ticks apart because a single chew ends by tick 22; starting the
            // next one earlier would overlap an unfinished meal. With 4 meals they start at ticks
            // 1, 23, 45 and 67.
            helper.runAtTickTime(1L + i * 22L, () -> {
                var food = helper.spawnItem(foods[index], new BlockPos(0, 2, 1));
                gobbling.startEating(food);
            });
        }
        // The check runs 20 ticks after the slot a further meal would take, so the last chew has
        // finished and its drop exists. With 4 meals this is tick 108.
        helper.runAtTickTime(20L + meals * 22L, () -> {
            var searchBox = gobbling.getBoundingBox().inflate(3.0);
            var ores = helper.getLevel().getEntitiesOfClass(ItemEntity.class, searchBox,
                    item -> item.isAlive() && item.getItem().is(Items.IRON_ORE));
            // The ore must carry a pickup delay and be non-edible, otherwise the gobbling could
            // eat its own reward and the count would not stay at one.
            if (ores.size() != 1 || !ores.getFirst().hasPickUpDelay() || GobblingEntity.isEdibleDrop(ores.getFirst())) {
                throw helper.assertionException("test.ghostworks.gobbling.iron_ore");
            }
            helper.succeed();
        });
    }

    /** Unlucky plain foods produce no item; lucky plain foods and weapons follow their special rewards. */
    private static void verifyGobblingSpecialOutputs(GameTestHelper helper) {
        var baseSword = new ItemStack(Ghostworks.CURSED_SWORD.get());
        // The bonus and the damage value of 17 are set so the output can be checked for carrying
        // wear across the transformation; a fresh sword would not show whether damage is kept.
        Ghostworks.setCursedSwordBonus(baseSword, 4);
        baseSword.setDamageValue(17);
        var dungbane = GobblingEntity.specialOutputFor(baseSword, 1.0F);
        var dungBread = GobblingEntity.specialOutputFor(new ItemStack(Items.BREAD), 1.0F);
        // The luck argument is a threshold: 0.049 gives a golden carrot while 0.05 gives nothing,
        // so the boundary for plain foods sits between those two values.
        var goldenCarrot = GobblingEntity.specialOutputFor(new ItemStack(Items.CARROT), 0.049F);
        var emptyDrop = GobblingEntity.specialOutputFor(new ItemStack(Items.CARROT), 0.05F);
        if (!dungbane.is(Ghostworks.DUNGBANE.get()) || dungbane.getDamageValue() != 17
                || !dungbane.has(DataComponents.ENCHANTABLE)
                || !dungBread.is(Ghostworks.DUNG_BREAD.get())
                || dungBread.get(DataComponents.FOOD) == null
                || dungBread.get(DataComponents.FOOD).nutrition() <= Foods.BREAD.nutrition()
                || dungBread.get(DataComponents.FOOD).saturation() <= Foods.BREAD.saturation()
                || !goldenCarrot.is(Items.GOLDEN_CARROT) || !emptyDrop.isEmpty()) {
            throw helper.assertionException("test.ghostworks.gobbling.special_outputs");
        }
        var gobbling = (GobblingEntity) helper.spawnWithNoFreeWill(Ghostworks.GOBBLING.get(), new BlockPos(0, 2, 0));
        var cursedItem = helper.spawnItem(Ghostworks.CURSED_SWORD.get(), new BlockPos(0, 2, 1));
        // The spawned entity starts with a fresh sword, so its stack is replaced with the prepared
        // one to carry the damage value into digestion.
        cursedItem.setItem(baseSword);
        gobbling.startEating(cursedItem);
        helper.runAfterDelay(22L, () -> {
            var outputs = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    gobbling.getBoundingBox().inflate(3.0),
                    item -> item.isAlive() && item.getItem().is(Ghostworks.DUNGBANE.get()));
            if (cursedItem.isAlive() || outputs.size() != 1
                    || outputs.getFirst().getItem().getDamageValue() != 17
                    || GobblingEntity.isEdibleDrop(outputs.getFirst())) {
                throw helper.assertionException("test.ghostworks.gobbling.dungbane_digestion");
            }
            helper.succeed();
        });
    }

    /** Wreckfin wrecks only boats that carry a passenger. */
    private static void verifyWreckfinBoatBreaking(GameTestHelper helper) {
        var wreckfin = (WreckfinSquidEntity) helper.spawnWithNoFreeWill(
                Ghostworks.WRECKFIN_SQUID.get(), new BlockPos(2, 2, 2));
        var occupiedBoat = EntityTypes.OAK_BOAT.create(helper.getLevel(), EntitySpawnReason.TRIGGERED);
        var emptyBoat = EntityTypes.OAK_BOAT.create(helper.getLevel(), EntitySpawnReason.TRIGGERED);
        if (occupiedBoat == null || emptyBoat == null) throw helper.assertionException("test.ghostworks.wreckfin.boat_creation");
        // The two boats sit half a block to either side of the wreckfin so both are in reach of
        // the same squid.
        occupiedBoat.snapTo(wreckfin.getX() + 0.5, wreckfin.getY(), wreckfin.getZ(), 0.0F, 0.0F);
        emptyBoat.snapTo(wreckfin.getX() - 0.5, wreckfin.getY(), wreckfin.getZ(), 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(occupiedBoat);
        helper.getLevel().addFreshEntity(emptyBoat);
        var player = helper.makeMockServerPlayerInLevel();
        player.snapTo(occupiedBoat.getX(), occupiedBoat.getY(), occupiedBoat.getZ(), 0.0F, 0.0F);
        float originalPlayerHealth = player.getHealth();
        // Mounting must succeed before the checks, since the occupied-boat case depends on a real
        // passenger.
        if (!player.startRiding(occupiedBoat)) throw helper.assertionException("test.ghostworks.wreckfin.player_mount");

        // An empty boat is left alone.
        if (wreckfin.tryWreckBoat(helper.getLevel(), emptyBoat) || !emptyBoat.isAlive()) {
            throw helper.assertionException("test.ghostworks.wreckfin.empty_boat_ignored");
        }
        // The occupied boat is wrecked, its rider dismounted and left unharmed.
        if (!wreckfin.tryWreckBoat(helper.getLevel(), occupiedBoat) || occupiedBoat.isAlive()
                || player.isPassenger() || player.getHealth() != originalPlayerHealth) {
            throw helper.assertionException("test.ghostworks.wreckfin.occupied_boat_only");
        }
        helper.succeed();
    }

    /** Feeding only ever consumes one item, even when the thrown stack contains several. */
    private static void verifyGobblingSingleItemChew(GameTestHelper helper) {
        var gobbling = (GobblingEntity) helper.spawnWithNoFreeWill(Ghostworks.GOBBLING.get(), new BlockPos(0, 2, 0));
        var food = helper.spawnItem(Items.COBBLESTONE, new BlockPos(0, 2, 1));
        // The stack is raised to three after spawning so the test can show that each chew removes
        // one item and leaves the entity alive.
        food.setItem(new ItemStack(Items.COBBLESTONE, 3));
        gobbling.startEating(food);

        // At tick 10 the chew is still running and nothing has been taken yet, so the item is
        // removed only when a chew ends.
        helper.runAtTickTime(10L, () -> {
            if (!gobbling.isEating() || !food.isAlive() || food.getItem().getCount() != 3) {
                throw helper.assertionException("test.ghostworks.gobbling.no_early_bite");
            }
        });
        helper.runAtTickTime(22L, () -> {
            if (gobbling.isEating() || !food.isAlive() || food.getItem().getCount() != 2) {
                throw helper.assertionException("test.ghostworks.gobbling.single_item");
            }
            // Eating is restarted on the same entity to show that the leftover stack can be fed
            // again.
            gobbling.startEating(food);
        });
        helper.runAtTickTime(44L, () -> {
            if (gobbling.isEating() || !food.isAlive() || food.getItem().getCount() != 1) {
                throw helper.assertionException("test.ghostworks.gobbling.second_single_item");
            }
            helper.succeed();
        });
    }

    /** Echo Fawns vanish when they come within the castle arrival range or are hurt. */
    private static void verifyEchoFawnVanishing(GameTestHelper helper) {
        // The arrival range is inclusive at 2048 and exclusive past it for the second coordinate
        // of 2000.
        if (!EchoFawnEntity.isWithinCastleArrivalRange(2048.0, 2000.0)
                || EchoFawnEntity.isWithinCastleArrivalRange(2049.0, 2000.0)) {
            throw helper.assertionException("test.ghostworks.echo_fawn.arrival_boundary");
        }

        var nearCastle = (EchoFawnEntity) helper.spawnWithNoFreeWill(
                Ghostworks.ECHO_FAWN.get(), new BlockPos(0, 2, 0));
        // The fawn is moved to 2047, which lies inside the range, and the check is called directly
        // instead of waiting for a tick.
        nearCastle.snapTo(2047.0, nearCastle.getY(), 2000.0, 0.0F, 0.0F);
        nearCastle.checkCastleArrival(helper.getLevel());
        if (!nearCastle.isRemoved()) {
            throw helper.assertionException("test.ghostworks.echo_fawn.castle_vanish");
        }

        var harmedFawn = (EchoFawnEntity) helper.spawnWithNoFreeWill(
                Ghostworks.ECHO_FAWN.get(), new BlockPos(2, 2, 0));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        harmedFawn.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(player), 1.0F);
        if (!harmedFawn.isRemoved()) {
            throw helper.assertionException("test.ghostworks.echo_fawn.harm_vanish");
        }
        helper.succeed();
    }

    /** Custom shields carry a blocking component and block correctly in either hand. */
    private static void verifyCustomShieldBlocking(GameTestHelper helper) {
        List<ItemStack> prototypes = List.of(
                Ghostworks.CURSED_SHIELD.get().getDefaultInstance(),
                Ghostworks.SHIELD_OF_DIVINITY.get().getDefaultInstance(),
                Ghostworks.STILLVEIL_AEGIS.get().getDefaultInstance());
        for (ItemStack prototype : prototypes) {
            var blocksAttacks = prototype.get(DataComponents.BLOCKS_ATTACKS);
            if (blocksAttacks == null || prototype.getUseAnimation() != ItemUseAnimation.BLOCK
                    || blocksAttacks.resolveBlockedDamage(
                        helper.getLevel().damageSources().generic(), 10.0F, 0.0) < 9.99F) {
                throw helper.assertionException("test.ghostworks.shield.component");
            }
        }

        // The six-tick delay lets the spawned test structure settle before the mock players and
        // attackers are created.
        helper.runAfterDelay(6L, () -> {
            for (ItemStack prototype : prototypes) {
                for (InteractionHand hand : InteractionHand.values()) {
                    // Each check gets its own copy of the stack because blocking wears the shield
                    // and sets a cooldown, which would carry over into the next case.
                    verifyShieldInHand(helper, prototype.copy(), hand, false);
                    if (prototype.is(Ghostworks.SHIELD_OF_DIVINITY.get())) {
                        // The divinity shield must also block while asleep and exhausted.
                        verifyShieldInHand(helper, prototype.copy(), hand, true);
                    }
                }
            }
            helper.succeed();
        });
    }

    private static void verifyShieldInHand(GameTestHelper helper, ItemStack shield,
                                           InteractionHand hand, boolean sleeping) {
        var level = helper.getLevel();
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Yaw 0 faces positive Z, so attackers at z+2 are in front and at z-2 are behind.
        player.setYRot(0.0F);
        player.setYHeadRot(0.0F);
        if (sleeping) {
            CustomData.update(DataComponents.CUSTOM_DATA, shield,
                    tag -> tag.putBoolean("GhostworksDivinityShieldAsleep", true));
            // The asleep flag lives on the stack while the exhausted flag is on the player; both
            // must be set for the sleeping case.
            player.getPersistentData().putBoolean("GhostworksDivinityShieldExhausted", true);
        }
        player.setItemInHand(hand, shield);

        var held = shield.getItem().use(level, player, hand);
        String context = shield.getItem() + " " + hand + " asleep=" + sleeping;
        if (!held.consumesAction() || !player.isBlocking() || player.getUseItem() != shield) {
            throw helper.assertionException("Shield must raise without fuel: " + context);
        }
        var attacker = (Zombie)
                helper.spawnWithNoFreeWill(EntityTypes.ZOMBIE, new BlockPos(0, 2, 2));
        attacker.setPos(player.getX(), player.getY(), player.getZ() + 2.0);
        float oldHealth = player.getHealth();
        player.hurtServer(level,
                level.damageSources().mobAttack(attacker), 6.0F);
        if (player.getHealth() != oldHealth || shield.getDamageValue() <= 0) {
            throw helper.assertionException("Front melee must block and wear the shield: " + context);
        }

        var arrow = (Arrow) helper.spawn(EntityTypes.ARROW, new BlockPos(0, 2, 2));
        arrow.setPos(player.getX(), player.getY(), player.getZ() + 2.0);
        // Invulnerability ticks are cleared before each follow-up hit; otherwise the hit would be
        // ignored and a missing block could go unnoticed.
        player.invulnerableTime = 0;
        int damageBeforeArrow = shield.getDamageValue();
        player.hurtServer(level, level.damageSources().arrow(arrow, attacker), 6.0F);
        if (player.getHealth() != oldHealth || shield.getDamageValue() <= damageBeforeArrow) {
            throw helper.assertionException("Front arrows must block and wear the shield: " + context);
        }

        player.invulnerableTime = 0;
        attacker.setPos(player.getX(), player.getY(), player.getZ() - 2.0);
        player.hurtServer(level, level.damageSources().mobAttack(attacker), 4.0F);
        // oldHealth was not refreshed, and the blocked hits left health unchanged, so any loss
        // here comes from the rear hit.
        if (player.getHealth() >= oldHealth) {
            throw helper.assertionException("An unpowered shield must not block rear attacks: " + context);
        }

        player.stopUsingItem();
        player.invulnerableTime = 0;
        // Health is read again because the rear hit already lowered it.
        oldHealth = player.getHealth();
        attacker.setPos(player.getX(), player.getY(), player.getZ() + 2.0);
        player.hurtServer(level, level.damageSources().mobAttack(attacker), 4.0F);
        if (player.isBlocking() || player.getHealth() >= oldHealth) {
            throw helper.assertionException("Releasing use must stop blocking: " + context);
        }

        shield.getItem().use(level, player, hand);
        var blocksAttacks = shield.get(DataComponents.BLOCKS_ATTACKS);
        // Disabling for 5 seconds must end the use and put the shield on cooldown.
        blocksAttacks.disable(level, player, 5.0F, shield);
        if (player.isUsingItem() || !player.getCooldowns().isOnCooldown(shield)) {
            throw helper.assertionException("Shield disabling must stop use and apply a cooldown: "
                    + context);
        }
        // The attacker and arrow are discarded so later calls for other shields and hands do not
        // meet stale entities in the same spot.
        attacker.discard();
        arrow.discard();
    }

    /** Armor absorbs hits until it breaks; only then does the Moon Eater lose health. */
    private static void verifyMoonEaterArmorBreak(GameTestHelper helper) {
        var moonEater = (MoonEaterEntity) helper.spawnWithNoFreeWill(
                Ghostworks.MOON_EATER.get(), new BlockPos(0, 2, 0));
        var attacker = helper.makeMockPlayer(GameType.SURVIVAL);
        float originalHealth = moonEater.getHealth();
        // A quarter of the maximum integrity per hit means three hits leave armor above zero and
        // the fourth brings it to exactly zero.
        float chipDamage = MoonEaterEntity.getMaxArmorIntegrity() / 4.0F;

        // Each strike removes a quarter of the armor, so the fourth one breaks it.
        for (int hit = 0; hit < 3; hit++) {
            if (!moonEater.hurtServer(helper.getLevel(),
                    helper.getLevel().damageSources().playerAttack(attacker), chipDamage)) {
                throw helper.assertionException("test.ghostworks.moon_eater.scale_hit_rejected");
            }
        }
        if (moonEater.isVulnerablePhase() || moonEater.getHealth() != originalHealth
                || moonEater.getArmorIntegrity() <= 0.0F) {
            throw helper.assertionException("test.ghostworks.moon_eater.armor_broke_early");
        }

        moonEater.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(attacker), chipDamage);
        // Health must still be unchanged after the breaking hit, so damage that overflows the
        // armor must not carry over into health.
        if (!moonEater.isVulnerablePhase()
                || moonEater.getArmorIntegrity() != 0.0F
                || moonEater.getHealth() != originalHealth) {
            throw helper.assertionException("test.ghostworks.moon_eater.armor_not_broken");
        }

        // Once vulnerable, an ordinary hit reduces health.
        moonEater.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(attacker), 5.0F);
        if (moonEater.getHealth() >= originalHealth) {
            throw helper.assertionException("test.ghostworks.moon_eater.vulnerable_damage");
        }
        helper.succeed();
    }

}
