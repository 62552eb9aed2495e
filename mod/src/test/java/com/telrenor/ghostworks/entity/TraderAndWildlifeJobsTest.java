/*
 * Runs players through trades and feeding with traders and fae or village creatures in one shared
 * ItemWorld server, created before the first test and stopped after the last. player places each
 * test's player 40.5 blocks further along x than the last, near spawns the creature 1.5 blocks
 * from that player, and drops finds the items it throws down. Interactions go through interactOn
 * as a player's right click would. The tests then check offers, the player's held stack, drops,
 * quest state and when creatures vanish.
 */
package com.telrenor.ghostworks.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.ItemWorld;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Traders and village or fae creatures: a player deals with them as in the game. */
class TraderAndWildlifeJobsTest {
    private static ItemWorld world;
    /**
     * Counts players handed out by player, setting both their names and positions.
     */
    private static int players;

    @BeforeAll
    static void start() {
        world = new ItemWorld();
    }

    @AfterAll
    static void stop() {
        world.server.stopServer();
    }

    /** Each test's player stands 40 blocks from the last one's. */
    private static ServerPlayer player() {
        players++;
        // Player n stands at x = 40.5n and z 0.5, so 40.5, 81 and 121.5 for the first three.
        return world.join("trader" + players, players * 40.5, 0.5);
    }

    private static <T extends Entity> T near(ServerPlayer player, net.minecraft.world.entity.EntityType<T> type) {
        // The creature stands on the ground 1.5 blocks along z from the player, within reach of
        // interactOn.
        return world.spawn(type, player.getX(), world.ground, player.getZ() + 1.5);
    }

    private static List<ItemEntity> drops(Entity centre) {
        // Only living item entities within 4 blocks of the centre's box are returned.
        return world.level.getEntitiesOfClass(ItemEntity.class, centre.getBoundingBox().inflate(4.0), Entity::isAlive);
    }

    /** The Forsaken Miner prices every offer in pixie dust; when the last one is used up it says farewell and vanishes. */
    @Test
    void forsakenMinerVanishesOnceEveryOfferIsUsed() {
        ServerPlayer player = player();
        ForsakenMinerEntity miner = near(player, Ghostworks.FORSAKEN_MINER.get());
        player.interactOn(miner, InteractionHand.MAIN_HAND);
        assertTrue(miner.isTrading());
        List<MerchantOffer> offers = miner.getOffers();
        assertTrue(offers.size() >= 4 && offers.stream()
                .allMatch(offer -> offer.getCostA().is(Ghostworks.PIXIE_DUST_ITEM.get()) && offer.getXp() == 1));
        for (MerchantOffer offer : offers) {
            // Each offer is traded again and again until it is out of stock, so every offer ends
            // used up.
            while (!offer.isOutOfStock()) {
                miner.notifyTrade(offer);
            }
        }
        assertFalse(miner.isTrading());
        world.tick(69);
        // The miner is still there after 69 ticks and gone on the 70th, which pins its farewell to
        // that tick.
        assertFalse(miner.isRemoved());
        world.tick(1);
        assertTrue(miner.isRemoved());
    }

    /** A warden's contract delivered in full takes the items, pays a reward and holds the next one back for its difficulty's cooldown. */
    @Test
    void questWardenPaysAndCoolsDownByDifficulty() {
        ServerPlayer player = player();
        QuestWardenEntity warden = near(player, Ghostworks.QUEST_WARDEN.get());
        // The first interaction hands out a contract, whose item, count and difficulty are then
        // read back.
        player.interactOn(warden, InteractionHand.MAIN_HAND);
        Item wanted = warden.getQuestItem(player.getUUID());
        // The cooldown expected for the contract's difficulty: 6000 ticks for easy, 9000 for
        // medium, 12000 for hard.
        long cooldown = switch (warden.getQuestDifficulty(player.getUUID())) {
            case EASY -> 6000L;
            case MEDIUM -> 9000L;
            case HARD -> 12000L;
        };
        // Exactly the wanted count is put in slot 8, which the second interaction must take.
        player.getInventory().setItem(8, new ItemStack(wanted, warden.getQuestCount(player.getUUID())));
        player.interactOn(warden, InteractionHand.MAIN_HAND);
        assertFalse(warden.hasQuest(player.getUUID()));
        // Slot 8 emptied and slot 0 filled show the items were taken and the reward was paid into
        // the first slot.
        assertTrue(player.getInventory().getItem(8).isEmpty() && !player.getInventory().getItem(0).isEmpty());
        // No tick passes between hand-in and check, so the cooldown end is exactly the current
        // game time plus the cooldown.
        assertEquals(world.level.getGameTime() + cooldown, warden.getQuestCooldownUntil(player.getUUID()));
        player.interactOn(warden, InteractionHand.MAIN_HAND);
        // Asked again during the cooldown, the warden gives out no new contract.
        assertFalse(warden.hasQuest(player.getUUID()));
    }

    /** The Gloam Butcher trades flesh for its twelve offers; its two leashed hounds stay while it stays, alone too, and go when it goes. */
    @Test
    void gloamButcherTakesItsHoundsAlong() {
        ServerPlayer player = player();
        GloamButcherEntity butcher = near(player, Ghostworks.GLOAM_BUTCHER.get());
        assertEquals(2, Ghostworks.spawnGloamHounds(world.level, butcher, world.level.getRandom()));
        // The hounds are found by the tag made from this butcher's UUID, so only its own wolves
        // count.
        String tag = GloamButcherEntity.HOUND_TAG_PREFIX + butcher.getUUID();
        AABB around = butcher.getBoundingBox().inflate(8.0);
        List<Wolf> hounds = world.level.getEntitiesOfClass(Wolf.class, around, wolf -> wolf.entityTags().contains(tag));
        assertTrue(hounds.size() == 2 && hounds.stream().allMatch(hound -> hound.getLeashHolder() == butcher));
        assertEquals(12, butcher.getOffers().size());
        assertTrue(butcher.getOffers().getFirst().getCostA().is(Items.ROTTEN_FLESH));
        world.server.getPlayerList().remove(player);
        // With the player gone, one tick passes and both hounds must still be there beside the
        // butcher.
        world.tick(1);
        assertTrue(hounds.stream().noneMatch(Entity::isRemoved));
        butcher.discard();
        // The hounds are gone right after the butcher is discarded, without any further tick.
        assertTrue(hounds.stream().allMatch(Entity::isRemoved));
    }

    /** A gecko given a leaf worm keeps it and tosses its gnawed gear, and never takes gear again. */
    @Test
    void geckoTradesItsGearForALeafWorm() {
        ServerPlayer player = player();
        GeckoEntity gecko = near(player, Ghostworks.GECKO.get());
        // One tick lets the gecko take up its gnawed gear.
        world.tick(1);
        assertTrue(GeckoEntity.isGnawedGear(gecko.getMainHandItem()));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.LEAF_WORM.get(), 2));
        player.interactOn(gecko, InteractionHand.MAIN_HAND);
        // Of the two worms one is left, so the gecko took exactly one.
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(gecko.hasWorm() && gecko.getMainHandItem().isEmpty());
        List<ItemEntity> gear = drops(gecko).stream().filter(drop -> GeckoEntity.isGnawedGear(drop.getItem())).toList();
        assertEquals(1, gear.size());
        // Five ticks on the hand is still empty, so the gecko did not pick its dropped gear back
        // up.
        world.tick(5);
        assertTrue(gecko.getMainHandItem().isEmpty());
        player.interactOn(gecko, InteractionHand.MAIN_HAND);
        // The count stays at 1, so the second offer of a worm was not taken.
        assertEquals(1, player.getMainHandItem().getCount());
    }

    /** A fae fox takes an amethyst shard for a gift; asked again before its cooldown, it takes nothing. */
    @Test
    void faeFoxGivesAGiftForAShard() {
        ServerPlayer player = player();
        FaeWildlifeEntity fox = near(player, Ghostworks.FAE_FOX.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.AMETHYST_SHARD, 2));
        player.interactOn(fox, InteractionHand.MAIN_HAND);
        // One of the two shards was taken.
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, drops(fox).stream()
                .filter(drop -> drop.getItem().is(Items.EMERALD) || drop.getItem().is(Items.GLOW_BERRIES)).count());
        player.interactOn(fox, InteractionHand.MAIN_HAND);
        // The count stays at 1, so the fox took nothing the second time.
        assertEquals(1, player.getMainHandItem().getCount());
    }

    /** An End mushling is fed chorus fruit, a Duscap mushling is not. */
    @Test
    void mushlingsEatTheFoodOfTheirKind() {
        ServerPlayer player = player();
        DuscapMushlingEntity end = near(player, Ghostworks.END_MUSHLING.get());
        // Both mushlings share one class but not one type; the Duscap one stands 1.5 blocks from
        // the player along x.
        DuscapMushlingEntity duscap = world.spawn(Ghostworks.DUSCAP_MUSHLING.get(), player.getX() + 1.5, world.ground,
                player.getZ());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHORUS_FRUIT, 2));
        player.interactOn(end, InteractionHand.MAIN_HAND);
        assertTrue(end.isInLove());
        player.interactOn(duscap, InteractionHand.MAIN_HAND);
        assertFalse(duscap.isInLove());
        // One fruit is left, so only the End mushling took one.
        assertEquals(1, player.getMainHandItem().getCount());
    }
}
