package com.telrenor.ghostworks.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.MoldkeeperEntity;
import com.telrenor.ghostworks.waypoint.SupernaturalWaypointManager;
import com.telrenor.ghostworks.world.BellBoundProcessionData;
import com.telrenor.ghostworks.world.VillageReputation;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Parts of the mod that only the host's events reach (brewing's game tests run under TestCommandTest): boss trails, the raid's heart, the reliquary, the card, arrows. */
class JoinedJobsTest {
    private static ItemWorld world;

    @BeforeAll
    static void start() {
        world = new ItemWorld();
    }

    @AfterAll
    static void stop() {
        world.server.stopServer();
    }

    /** The server's ticks, whose level ticks run the world systems (the trails among them). */
    private static void serverTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.server.tickServer(() -> false);
        }
    }

    /** A tracked boss that enters the level leaves a trail nearby players see; its death ends the trail. */
    @Test
    void aTrackedBossLeavesATrailUntilItDies() {
        ServerPlayer player = world.join("tracker", 2000.5, 0.5);
        MoldkeeperEntity boss = Ghostworks.MOLDKEEPER.get().create(world.level, net.minecraft.world.entity.EntitySpawnReason.EVENT);
        boss.setNoAi(true);
        boss.snapTo(2100.5, world.ground, 0.5, 0.0F, 0.0F);
        world.level.addFreshEntity(boss);
        serverTicks(20);
        SupernaturalWaypointManager trails = SupernaturalWaypointManager.get(world.level);
        assertTrue(trails.isRevealed(player, boss.getUUID()));
        boss.kill(world.level);
        serverTicks(20);
        assertFalse(trails.isRevealed(player, boss.getUUID()));
        assertFalse(SupernaturalWaypointManager.isCompleted(player, boss.getUUID()));
    }

    /** The Hero of the Village a won raid gives earns a village resident the Heart of the City. */
    @Test
    void aWonRaidEarnsAResidentTheHeart() {
        ServerPlayer player = world.join("defender", -60.5, 0.5);
        for (long day = 1; day <= 3; day++) {
            VillageReputation.creditVillageSleep(player, BlockPos.containing(-60, world.ground, 4), day);
        }
        player.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 48000, 0, false, false, true));
        assertTrue(player.getInventory().contains(new ItemStack(Ghostworks.HEART_OF_THE_CITY.get())));
    }

    /** The reliquary stays shut without the key; the key unlocks it once, is used up, and the reliquary fills. */
    @Test
    void theBellReliquaryKeyUnlocksTheLockedChestOnce() {
        ServerPlayer player = world.join("pilgrim", 80.5, 80.5);
        BlockPos chestPos = BlockPos.containing(80, world.ground, 82);
        world.level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        BellBoundProcessionData.get(world.level).registerPair(chestPos.offset(-400, 0, 0), chestPos.offset(0, 0, 3), chestPos);
        ChestBlockEntity chest = (ChestBlockEntity) world.level.getBlockEntity(chestPos);

        world.useOn(player, chestPos, new ItemStack(Items.STICK));
        assertTrue(chest.isEmpty(), "shut without the key");
        ItemStack keys = new ItemStack(Ghostworks.BELL_RELIQUARY_KEY.get(), 2);
        world.useOn(player, chestPos, keys);
        assertEquals(1, keys.getCount());
        assertFalse(chest.isEmpty());
        assertEquals(BellBoundProcessionData.State.UNLOCKED,
                BellBoundProcessionData.get(world.level).findByLockedChest(chestPos).orElseThrow().state());
        world.useOn(player, chestPos, keys);
        assertEquals(1, keys.getCount(), "it unlocks once");
    }

    /** A sneaking use of an attuned Resonance Card on its Fae Core reaches the core, which clears the card. */
    @Test
    void sneakingOnTheCoreClearsTheCard() {
        ServerPlayer player = world.join("clearer", 120.5, -2.5);
        BlockPos core = BlockPos.containing(120, world.ground, 0);
        world.level.setBlock(core, Ghostworks.FAE_CORE.get().defaultBlockState(), Block.UPDATE_ALL);
        world.useOn(player, core, BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar"));
        ItemStack card = new ItemStack(Ghostworks.RESONANCE_CARD.get());
        world.useOn(player, core, card);
        assertTrue(ResonanceCardItem.isBound(card));
        player.setShiftKeyDown(true);
        world.useOn(player, core, card);
        assertFalse(ResonanceCardItem.isBound(card));
    }

    /** A bow draws a cursed arrow as its ammunition (the arrows tag lists it) and shoots it. */
    @Test
    void aBowShootsCursedArrows() {
        ServerPlayer player = world.join("archer", 160.5, 0.5);
        player.getInventory().setItem(8, new ItemStack(Ghostworks.CINDERFANG_ARROW.get(), 4));
        world.use(player, new ItemStack(Items.BOW));
        world.tick(20);
        player.releaseUsingItem();
        assertEquals(3, player.getInventory().getItem(8).getCount());
        List<Arrow> arrows = world.level.getEntitiesOfClass(Arrow.class, player.getBoundingBox().inflate(8));
        assertTrue(arrows.stream().anyMatch(arrow -> arrow.getPickupItemStackOrigin().is(Ghostworks.CINDERFANG_ARROW.get())));
    }
}
