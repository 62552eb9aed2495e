package com.telrenor.ghostworks.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.CursePressure;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.blockentity.CursedPedestalBlockEntity;
import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.entity.VoidlingHatchlingEntity;
import com.telrenor.ghostworks.menu.SoulWandFuelMenu;
import com.telrenor.ghostworks.network.hunter.CreateChalkWaypointPacket;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.ChalkSymbol;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The items that tend land, companions and their holders: used as a player does, then read back. */
class ItemCareJobsTest {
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

    private static ServerPlayer player() {
        next += 60;
        return world.join("player" + next, next + 0.5, 0.5);
    }

    /** The Fae Bloom Wand turns a 3x3 of cursed grass back to grass for one Pixie Dust a block. */
    @Test
    void faeBloomWandCleansesCursedGrass() {
        ServerPlayer player = player();
        BlockPos center = BlockPos.containing(next + 0.5, world.ground - 1, 4.5);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                world.level.setBlock(center.offset(x, 0, z), Ghostworks.CURSED_GRASS.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        ItemStack dust = new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), 20);
        player.getInventory().setItem(8, dust);
        world.useOn(player, center, new ItemStack(Ghostworks.FAE_BLOOM_WAND.get()));
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                assertTrue(world.level.getBlockState(center.offset(x, 0, z)).is(Blocks.GRASS_BLOCK));
            }
        }
        assertEquals(11, dust.getCount());
    }

    /** The Luma spawn egg brings a Luma bound to its user; a second Luma is refused while the first lives. */
    @Test
    void lumaEggSpawnsOneBoundLuma() {
        ServerPlayer player = player();
        BlockPos ground = BlockPos.containing(next + 0.5, world.ground - 1, 3.5);
        world.useOn(player, ground, new ItemStack(Ghostworks.FIRST_FAE_SPAWN_EGG.get(), 2));
        world.useOn(player, ground, player.getMainHandItem());
        var lumas = world.level.getEntitiesOfClass(FirstFaeEntity.class, player.getBoundingBox().inflate(16));
        assertEquals(1, lumas.size());
        assertTrue(lumas.getFirst().isOwnedBy(player));
        lumas.getFirst().discard();
    }

    /** The Soul Wand opens its fuel menu on the wand in hand. */
    @Test
    void soulWandOpensItsFuelStore() {
        ServerPlayer player = player();
        world.use(player, new ItemStack(Ghostworks.SOUL_WAND.get()));
        assertInstanceOf(SoulWandFuelMenu.class, player.containerMenu);
        player.closeContainer();
    }

    /** A Stillveil Aegis bound to another player is still a shield in anyone's hand. */
    @Test
    void stillveilAegisRaisesAndKnowsItsOwner() {
        ServerPlayer owner = player();
        ServerPlayer other = player();
        ItemStack aegis = StillveilAegisItem.bindTo(new ItemStack(Ghostworks.STILLVEIL_AEGIS.get()), owner);
        assertTrue(StillveilAegisItem.canUseVeil(aegis, owner));
        assertFalse(StillveilAegisItem.canUseVeil(aegis, other));
        world.use(other, aegis);
        assertTrue(other.isBlocking());
    }

    /** A shot from a cursed bow counts towards its archer's curse pressure. */
    @Test
    void cursedBowShotBuildsPressure() {
        ServerPlayer player = player();
        player.getInventory().setItem(8, new ItemStack(Items.ARROW, 16));
        world.use(player, new ItemStack(Ghostworks.ROTFANG_BOW.get()));
        world.tick(20);
        int held = CursePressure.pressure(player);
        player.releaseUsingItem();
        assertTrue(CursePressure.pressure(player) > held);
        assertEquals(15, player.getInventory().getItem(8).getCount());
    }

    /** The Gravebound chestplate counts as underground only out of the sky and eight blocks under the surface. */
    @Test
    void graveboundChestplateKnowsUnderground() {
        assertTrue(GraveboundChestplateItem.isUnderground(40, 64, false));
        assertFalse(GraveboundChestplateItem.isUnderground(60, 64, false));
        assertFalse(GraveboundChestplateItem.isUnderground(40, 64, true));
    }

    /** The owner nests their Voidling Hatchling, and using the full nest lets it out again beside them. */
    @Test
    void voidlingNestStoresAndReleasesTheHatchling() {
        ServerPlayer player = player();
        var hatchling = world.spawn(Ghostworks.VOIDLING_HATCHLING.get(), next + 0.5, world.ground, 2.5);
        hatchling.setOwnerUUID(player.getUUID());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.VOIDLING_NEST.get()));
        player.interactOn(hatchling, InteractionHand.MAIN_HAND);
        assertTrue(player.getMainHandItem().is(Ghostworks.VOIDLING_NEST_OCCUPIED.get()));
        assertTrue(hatchling.isRemoved());

        world.use(player, player.getMainHandItem());
        assertTrue(player.getMainHandItem().is(Ghostworks.VOIDLING_NEST.get()));
        var released = world.level.getEntitiesOfClass(VoidlingHatchlingEntity.class,
                player.getBoundingBox().inflate(8), entity -> !entity.isRemoved());
        assertEquals(1, released.size());
        assertEquals(player.getUUID(), released.getFirst().getOwnerUUID());
        released.getFirst().discard();
    }

    /** The Hollowback Crown hardens its wearer under water: +2 armour toughness. */
    @Test
    void hollowbackCrownHardensUnderWater() {
        ServerPlayer player = player();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Hollowback.CROWN.get()));
        world.tick(1);
        double dry = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        BlockPos feet = player.blockPosition();
        world.level.setBlock(feet, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(feet.above(), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        world.tick(2);
        assertEquals(dry + 2.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 0.001);
    }

    /** The chalk's naming screen sends the mark to the server, which saves it in the chalk's colour; sneaking erases it. */
    @Test
    void huntersChalkDrawsAndErasesAMark() {
        ServerPlayer player = player();
        BlockPos wall = BlockPos.containing(next + 0.5, world.ground - 1, 2.5);
        world.level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.PASTEL_RED_CHALK.get(), 2));
        NetworkRegistry.sendToServer(player, new CreateChalkWaypointPacket(wall, Direction.UP, InteractionHand.MAIN_HAND,
                ChalkSymbol.CIRCLE, "Cave"));
        var marks = HunterWaypointSavedData.get(world.level).ownedBy(player.getUUID());
        assertEquals(1, marks.size());
        assertEquals("Cave", marks.getFirst().name());
        assertEquals(ChalkColor.RED, marks.getFirst().color());

        player.setShiftKeyDown(true);
        world.useOn(player, wall, player.getMainHandItem());
        assertTrue(HunterWaypointSavedData.get(world.level).ownedBy(player.getUUID()).isEmpty());
    }

    /** An empty Luma Nest calls the owner's bound Luma back to their side. */
    @Test
    void lumaNestRecallsTheBoundLuma() {
        ServerPlayer player = player();
        world.useOn(player, BlockPos.containing(next + 0.5, world.ground - 1, 3.5), new ItemStack(Ghostworks.FIRST_FAE_SPAWN_EGG.get()));
        FirstFaeEntity luma = world.level.getEntitiesOfClass(FirstFaeEntity.class, player.getBoundingBox().inflate(16)).getFirst();
        luma.snapTo(next + 0.5, world.ground, 24.5, 0.0F, 0.0F);

        world.use(player, new ItemStack(Ghostworks.LUMA_NEST.get()));

        assertTrue(luma.distanceTo(player) < 4.0F, "distance " + luma.distanceTo(player));
        luma.discard();
    }

    /** The wand used on water where a Cinderfang head floats spends a dust, takes the head and gives blaze rods. */
    @Test
    void faeBloomWandRitualTransmutesASpiderHead() {
        ServerPlayer player = player();
        BlockPos water = BlockPos.containing(next + 0.5, world.ground, 3.5);
        world.level.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        var head = new ItemEntity(world.level, water.getX() + 0.5, water.getY() + 0.2,
                water.getZ() + 0.5, new ItemStack(Ghostworks.CINDERFANG_SKITTER_HEAD.get()));
        world.level.addFreshEntity(head);
        ItemStack dust = new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), 2);
        player.getInventory().setItem(8, dust);

        world.useOn(player, water, new ItemStack(Ghostworks.FAE_BLOOM_WAND.get()));

        assertTrue(head.isRemoved());
        assertEquals(1, dust.getCount());
        assertTrue(world.level.getEntitiesOfClass(ItemEntity.class, head.getBoundingBox().inflate(3),
                drop -> drop.getItem().is(Items.BLAZE_ROD)).size() > 0);
    }

    /** A soul stick (the Hollow Chorus Stick) on a Cursed Pedestal gains the soul of a mob the player kills nearby; the 200th makes it soul-attuned. */
    @Test
    void soulStickFillsOnThePedestal() {
        ServerPlayer player = player();
        BlockPos pos = BlockPos.containing(next + 0.5, world.ground, 4.5);
        world.level.setBlock(pos, Ghostworks.CURSED_PEDESTAL.get().defaultBlockState(), Block.UPDATE_ALL);
        var pedestal = (CursedPedestalBlockEntity) world.level.getBlockEntity(pos);
        ItemStack stick = new ItemStack(Ghostworks.HOLLOW_CHORUS_STICK.get());
        SoulStickItem.setSouls(stick, 199);
        pedestal.getItems().setStackInSlot(0, stick);
        var zombie = world.spawn(EntityTypes.ZOMBIE, next + 0.5, world.ground, 2.5);

        zombie.hurtServer(world.level, world.level.damageSources().playerAttack(player), 1000.0F);

        assertTrue(pedestal.getItems().getStackInSlot(0).is(Ghostworks.SOUL_ATTUNED_STICK.get()));
    }
}
