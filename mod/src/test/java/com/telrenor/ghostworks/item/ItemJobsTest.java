package com.telrenor.ghostworks.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.MoondewFlaskMenu;
import com.telrenor.ghostworks.menu.PixieBagMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The usable items' jobs: a player uses the item as the game lets them, and the result is read back. */
class ItemJobsTest {
    private static ItemWorld world;
    private static int next;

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
        next += 40;
        return world.join("player" + next, next + 0.5, 0.5);
    }

    /** The Blood Orb sets health to 8 and food to 12, gives Blood Magic and is used up. */
    @Test
    void bloodOrbResetsVitals() {
        ServerPlayer player = player();
        ItemStack orbs = new ItemStack(Ghostworks.BLOOD_ORB.get(), 2);
        world.use(player, orbs);
        assertEquals(8.0F, player.getHealth());
        assertEquals(12, player.getFoodData().getFoodLevel());
        assertTrue(player.hasEffect(Ghostworks.BLOOD_MAGIC));
        assertEquals(1, orbs.getCount());
    }

    /** The Cursed Jar takes a named Moonpuff into a Bound Fae item that keeps its kind and name. */
    @Test
    void cursedJarCapturesAFae() {
        ServerPlayer player = player();
        var moonpuff = world.spawn(Ghostworks.MOONPUFF.get(), next + 0.5, world.ground, 2.5);
        moonpuff.setCustomName(Component.literal("Bob"));
        ItemStack jar = new ItemStack(Ghostworks.CURSED_JAR.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, jar);
        jar.interactLivingEntity(player, moonpuff, InteractionHand.MAIN_HAND);
        ItemStack bound = player.getMainHandItem();
        assertTrue(bound.is(Ghostworks.BOUND_FAE.get()));
        assertEquals(BoundFaeKind.MOONPUFF, BoundFaeItem.getKind(bound));
        assertEquals("Bob", BoundFaeItem.getFaeName(bound));
        assertTrue(moonpuff.isRemoved());
    }

    /** A torn page restores its leaf in the guide the player carries, once; a discovery reaches the guide. */
    @Test
    void tornPageRestoresAGuideLeaf() {
        ServerPlayer player = player();
        ItemStack guide = new ItemStack(Ghostworks.GHOSTWORKS_GUIDE.get());
        player.getInventory().setItem(8, guide);
        world.use(player, new ItemStack(Ghostworks.TORN_FAE_PAGE_IV.get(), 2));
        assertEquals(1 << 3, GhostworksGuideItem.getRestoredPages(guide));
        assertEquals(1, player.getMainHandItem().getCount());
        world.use(player, player.getMainHandItem());
        assertEquals(1, player.getMainHandItem().getCount(), "an already restored page is kept");
        GhostworksGuideItem.discover(player, GhostworksGuideItem.DISCOVERY_RUINED_CASTLE);
        assertEquals(GhostworksGuideItem.DISCOVERY_RUINED_CASTLE, GhostworksGuideItem.getDiscoveries(guide));
    }

    /** Drinking a swift Moondew Flask with two charges gives Regeneration II for 120 ticks and leaves one charge. */
    @Test
    void moondewFlaskDrinksACharge() {
        ServerPlayer player = player();
        ItemStack flask = new ItemStack(Ghostworks.MOONDEW_FLASK.get());
        MoondewFlaskItem.setCharges(flask, 2);
        MoondewFlaskItem.setHealingMode(flask, MoondewFlaskItem.MODE_SWIFT);
        world.use(player, flask);
        assertTrue(player.isUsingItem());
        world.tick(flask.getUseDuration(player) + 1);
        MobEffectInstance regeneration = player.getEffect(MobEffects.REGENERATION);
        assertEquals(1, regeneration.getAmplifier());
        assertEquals(1, MoondewFlaskItem.getCharges(flask));
        assertTrue(player.getMainHandItem() == flask, "the flask is kept");
    }

    /** Opening the Pixie Bag lays its stored dust out in stacks of at most 64; a number-key swap leaves the bag in the hand. */
    @Test
    void pixieBagOpensItsDust() {
        ServerPlayer player = player();
        ItemStack bag = new ItemStack(Ghostworks.PIXIE_BAG.get());
        PixieBagItem.setDustCount(bag, 150);
        world.use(player, bag);
        PixieBagMenu menu = assertInstanceOf(PixieBagMenu.class, player.containerMenu);
        assertEquals(64, menu.getSlot(0).getItem().getCount());
        assertEquals(64, menu.getSlot(1).getItem().getCount());
        assertEquals(22, menu.getSlot(2).getItem().getCount());
        menu.clicked(18, player.getInventory().getSelectedSlot(), ContainerInput.SWAP, player);
        assertTrue(player.getMainHandItem().is(Ghostworks.PIXIE_BAG.get()));
        player.closeContainer();
    }

    /** Eating the Reverse Chorus Fruit lifts the player 4 to 18 blocks. */
    @Test
    void reverseChorusFruitLifts() {
        ServerPlayer player = player();
        ItemStack fruit = new ItemStack(Ghostworks.REVERSE_CHORUS_FRUIT.get(), 3);
        double before = player.getY();
        world.use(player, fruit);
        world.tick(fruit.getUseDuration(player) + 1);
        double rise = player.getY() - before;
        assertTrue(rise >= 4 && rise <= 19, "rise " + rise);
        assertEquals(2, fruit.getCount());
    }

    /** The Twin Collar buffs its user and heals the animals around, then cools down. */
    @Test
    void twinCollarRalliesAnimals() {
        ServerPlayer player = player();
        Cow cow = world.spawn(EntityTypes.COW, next + 10.5, world.ground, 0.5);
        ItemStack collar = new ItemStack(Ghostworks.TWIN_COLLAR.get());
        world.use(player, collar);
        assertEquals(1, player.getEffect(MobEffects.SPEED).getAmplifier());
        assertEquals(1, cow.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertTrue(player.getCooldowns().isOnCooldown(collar));
    }

    /** The Cursed Crow charm spends a life to call its crow. */
    @Test
    void cursedCrowSpendsALife() {
        ServerPlayer player = player();
        ItemStack charm = new ItemStack(Ghostworks.CURSED_CROW_ITEM.get());
        CursedCrowItem.setLives(charm, 3);
        world.use(player, charm);
        assertEquals(2, CursedCrowItem.getLives(charm));
    }

    /** The full holy armour set clears poison on the next whole second. */
    @Test
    void holyArmourCleansesPoison() {
        ServerPlayer player = player();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Ghostworks.HOLY_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Ghostworks.HOLY_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Ghostworks.HOLY_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Ghostworks.HOLY_BOOTS.get()));
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        world.tick(21);
        assertFalse(player.hasEffect(MobEffects.POISON));
    }

    /** A holy sword in the main hand keeps Regeneration on its holder. */
    @Test
    void holySwordGivesRegeneration() {
        ServerPlayer player = player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.HOLY_SWORD.get()));
        world.tick(21);
        assertTrue(player.hasEffect(MobEffects.REGENERATION));
    }

    /** A Moondew Flask used on a Fae Lantern opens the flask's menu, where a locked mode cannot be chosen. */
    @Test
    void moondewFlaskOpensAtAFaeLantern() {
        ServerPlayer player = player();
        BlockPos lantern = BlockPos.containing(next + 0.5, world.ground, 2.5);
        world.level.setBlock(lantern, Ghostworks.FAE_LANTERN.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStack flask = new ItemStack(Ghostworks.MOONDEW_FLASK.get());
        world.useOn(player, lantern, flask);
        MoondewFlaskMenu menu = assertInstanceOf(MoondewFlaskMenu.class, player.containerMenu);
        menu.clickMenuButton(player, MoondewFlaskItem.MODE_LASTING);
        assertEquals(MoondewFlaskItem.MODE_BALANCED, MoondewFlaskItem.getHealingMode(player.getMainHandItem()));
        player.closeContainer();
    }
}
