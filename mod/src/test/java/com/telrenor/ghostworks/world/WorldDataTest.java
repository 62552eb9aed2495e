package com.telrenor.ghostworks.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.MoldswornSentinelEntity;
import com.telrenor.ghostworks.entity.VoidlingHatchlingEntity;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.ChalkSymbol;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import com.telrenor.ghostworks.waypoint.SupernaturalWaypointManager;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The world systems that keep their state in the level's saved data, driven as the game drives them. */
class WorldDataTest {
    private static SystemsWorld world;

    @BeforeAll
    static void start() {
        world = new SystemsWorld();
    }

    @AfterAll
    static void stop() {
        world.stop();
    }

    /** The player, at x, z on a fresh floor, right-clicks the top of the block at the position with the stack. */
    private static InteractionResult use(int x, int z, BlockPos pos, ItemStack held) {
        world.floor(x, z, 24);
        world.player.snapTo(x + 0.5, SystemsWorld.FLOOR + 1, z + 0.5, 0, 0);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return world.player.gameMode.useItemOn(world.player, world.level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void aProcessionSetsOutWhenThePlayerComesNear() {
        world.floor(1200, 0, 24);
        BlockPos start = new BlockPos(1200, SystemsWorld.FLOOR + 1, 10);
        BellBoundProcessionData processions = BellBoundProcessionData.get(world.level);
        assertTrue(processions.registerPair(start, start.offset(600, 0, 0), start.offset(0, 0, 2)));
        world.tick(40);
        assertEquals(BellBoundProcessionData.State.WAITING, processions.pairs().getFirst().state());
        world.player.snapTo(1200.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        world.tick(20);
        assertTrue(processions.isActive(processions.pairs().getFirst().id()));
        assertEquals(BellBoundProcessionData.SENTINEL_COUNT, world.level.getEntitiesOfClass(MoldswornSentinelEntity.class,
                new AABB(start).inflate(48), Entity::isAlive).size());
    }

    @Test
    void anOldRuinThePlayerStandsInIsFoundForHaunting() {
        world.floor(2400, -2400, 16);
        for (int x = 0; x < 18; x++) {
            world.level.setBlock(new BlockPos(2392 + x, SystemsWorld.FLOOR + 1, -2404), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        world.level.setBlock(new BlockPos(2396, SystemsWorld.FLOOR + 1, -2396), Blocks.COBWEB.defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(new BlockPos(2404, SystemsWorld.FLOOR + 1, -2396), Blocks.COBWEB.defaultBlockState(), Block.UPDATE_ALL);
        world.player.snapTo(2400.5, SystemsWorld.FLOOR + 1, -2399.5, 0, 0);
        world.tick(200);
        assertTrue(HauntedRuinsData.get(world.level).isTracked(world.player.blockPosition()));
        // A silhouette whose removal was lost with a restart is cleared once a player is near it again
        ArmorStand stray = new ArmorStand(world.level, 2402.5, SystemsWorld.FLOOR + 1, -2398.5);
        stray.addTag("GhostworksHauntedSilhouette");
        world.level.addFreshEntity(stray);
        world.tick(40);
        assertTrue(stray.isRemoved());
    }

    @Test
    void monsterBaitDrawsAndFeedsAZombie() {
        BlockPos anchor = new BlockPos(-1200, SystemsWorld.FLOOR, 4);
        assertEquals(InteractionResult.SUCCESS, use(-1200, 0, anchor, new ItemStack(Ghostworks.MONSTER_BAIT.get(), 2)));
        assertEquals(1, world.player.getMainHandItem().getCount());
        // The player steps back, out of the zombie's reach: one chasing a player within 8 blocks ignores the bait.
        world.player.snapTo(-1199.5, SystemsWorld.FLOOR + 1, -12.5, 0, 0);
        Zombie zombie = EntityTypes.ZOMBIE.create(world.level, EntitySpawnReason.COMMAND);
        zombie.snapTo(-1199.5, SystemsWorld.FLOOR + 1, 5.5, 0, 0);
        world.level.addFreshEntity(zombie);
        world.tick(20);
        // The scent is the spot above the smeared block; the zombie there eats once.
        assertEquals(anchor.above().asLong(), zombie.getPersistentData().getLongOr("GhostworksLastMonsterBait", 0L));
        zombie.discard();
    }

    @Test
    void aSoulLanternChannelsThePlayerToAnother() {
        world.floor(0, 1600, 8);
        world.floor(0, 2000, 8);
        BlockPos source = new BlockPos(0, SystemsWorld.FLOOR + 1, 1602);
        BlockPos target = new BlockPos(0, SystemsWorld.FLOOR + 1, 2002);
        world.level.setBlock(source, Ghostworks.FAE_LANTERN.get().defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(target, Ghostworks.FAE_LANTERN.get().defaultBlockState(), Block.UPDATE_ALL);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, Ghostworks.SOUL_WAND.get().getDefaultInstance());
        SoulLanternData lanterns = SoulLanternData.get(world.level);
        world.player.snapTo(0.5, SystemsWorld.FLOOR + 1, 2000.5, 0, 0);
        assertEquals(SoulLanternData.ConfigureResult.ACTIVATED, lanterns.configure(world.player, target, "Far Shore", false));
        world.player.snapTo(0.5, SystemsWorld.FLOOR + 1, 1600.5, 0, 0);
        assertEquals(SoulLanternData.ConfigureResult.ACTIVATED, lanterns.configure(world.player, source, "Home", false));
        UUID destination = lanterns.findAt(world.level.dimension().identifier(), target).orElseThrow().id();

        world.player.getFoodData().setFoodLevel(5);
        assertEquals(SoulLanternData.TeleportResult.HUNGRY, lanterns.beginTeleport(world.player, InteractionHand.MAIN_HAND, source, destination));
        world.player.getFoodData().setFoodLevel(20);
        assertEquals(SoulLanternData.TeleportResult.CHANNELING, lanterns.beginTeleport(world.player, InteractionHand.MAIN_HAND, source, destination));
        world.tick(SoulLanternData.travelDelayTicks(world.level.dimension().identifier(), source, world.level.dimension().identifier(), target) + 1);
        assertTrue(world.player.blockPosition().closerThan(target, 3), world.player.blockPosition().toString());
        assertEquals(10, world.player.getFoodData().getFoodLevel());
        assertTrue(world.player.hasEffect(Ghostworks.SOUL_STRAIN));
    }

    @Test
    void chalkMarksAreKeptAndErased() {
        assertEquals("abc", HunterWaypointSavedData.sanitizeName("  ab\u0007c "));
        assertNull(HunterWaypointSavedData.sanitizeName("x".repeat(33)));
        world.floor(0, -1600, 8);
        world.player.snapTo(0.5, SystemsWorld.FLOOR + 1, -1599.5, 0, 0);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, Ghostworks.PASTEL_GREEN_CHALK.get().getDefaultInstance());
        HunterWaypointSavedData marks = HunterWaypointSavedData.get(world.level);
        BlockPos wall = new BlockPos(2, SystemsWorld.FLOOR, -1600);
        assertEquals(HunterWaypointSavedData.CreationResult.CREATED, marks.create(world.player, InteractionHand.MAIN_HAND, wall,
                Direction.UP, ChalkColor.GREEN, ChalkSymbol.CROSS, "den"));
        assertEquals(HunterWaypointSavedData.CreationResult.OCCUPIED, marks.create(world.player, InteractionHand.MAIN_HAND, wall,
                Direction.UP, ChalkColor.GREEN, ChalkSymbol.CROSS, "den again"));
        assertEquals(HunterWaypointSavedData.CreationResult.INVALID, marks.create(world.player, InteractionHand.MAIN_HAND, wall,
                Direction.UP, ChalkColor.RED, ChalkSymbol.CROSS, "wrong colour"));
        // A mark whose block is gone is dropped by the level's tick.
        world.level.setBlock(wall, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        world.tick(20);
        assertTrue(marks.ownedBy(world.player.getUUID()).stream().noneMatch(mark -> mark.position().equals(wall)));
    }

    @Test
    void anEncounterTrailIsRevealedThenFound() {
        Zombie boss = EntityTypes.ZOMBIE.create(world.level, EntitySpawnReason.COMMAND);
        boss.snapTo(3000.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        SupernaturalWaypointManager trails = SupernaturalWaypointManager.get(world.level);
        UUID encounter = trails.registerEntityEncounter(world.level, boss, "Something walks here");
        world.player.snapTo(3150.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        world.tick(20);
        assertTrue(trails.isRevealed(world.player, encounter));
        world.player.snapTo(3020.5, SystemsWorld.FLOOR + 1, 0.5, 0, 0);
        world.tick(20);
        assertTrue(SupernaturalWaypointManager.isCompleted(world.player, encounter));
        assertFalse(trails.isRevealed(world.player, encounter));
    }

    @Test
    void threeNightsInAVillageMakeAResident() {
        world.floor(-3000, 0, 24);
        world.level.setBlock(new BlockPos(-3000, SystemsWorld.FLOOR + 1, 0), Blocks.BELL.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos bed = new BlockPos(-2996, SystemsWorld.FLOOR + 1, 0);
        for (int night = 1; night <= 3; night++) {
            world.level.setDayTime(night * 24000L - 10000L);
            world.player.snapTo(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5, 0, 0);
            world.player.setSleepingPos(bed);
            world.tick(101);
            assertFalse(world.player.isSleeping());
            assertEquals(night, VillageReputation.getSleepCount(world.player));
        }
        assertTrue(VillageReputation.isResident(world.player));
        world.level.setDayTime(0L);
    }

    @Test
    void anIncubatedDragonEggHatchesAVoidling() {
        BlockPos egg = new BlockPos(1600, SystemsWorld.FLOOR + 1, 1602);
        world.floor(1600, 1600, 8);
        world.level.setBlock(egg, Blocks.DRAGON_EGG.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.SUCCESS_SERVER, use(1600, 1600, egg, Ghostworks.CURSED_INCUBATOR.get().getDefaultInstance()));
        assertTrue(VoidIncubationData.get(world.level).isIncubating(egg));
        world.tick(3601);
        assertTrue(world.level.getBlockState(egg).isAir());
        VoidlingHatchlingEntity hatchling = world.level.getEntitiesOfClass(VoidlingHatchlingEntity.class,
                new AABB(egg).inflate(4), Entity::isAlive).getFirst();
        assertEquals(world.player.getUUID(), hatchling.getOwnerUUID());
    }

    @Test
    void aPixieGrowthBoostLastsWhileItsCropStands() {
        BlockPos crop = new BlockPos(-1600, SystemsWorld.FLOOR + 1, 1602);
        world.floor(-1600, 1600, 8);
        world.level.setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.SUCCESS, use(-1600, 1600, crop, Ghostworks.PIXIE_GROWTH_MEAL.get().getDefaultInstance()));
        PixieGrowthData boosts = PixieGrowthData.get(world.level);
        assertTrue(boosts.hasBoost(crop));
        // One boost at a time: a second meal is not used up.
        assertEquals(InteractionResult.PASS, use(-1600, 1600, crop, Ghostworks.PIXIE_GROWTH_MEAL.get().getDefaultInstance()));
        world.tick(20);
        assertTrue(boosts.hasBoost(crop));
        // The boost ends once its block is no longer the crop it was given to.
        world.level.setBlock(crop, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        world.tick(1);
        assertFalse(boosts.hasBoost(crop));
    }

    @Test
    void aTorchThePlayerPlacesIsRecorded() {
        BlockPos floor = new BlockPos(2400, SystemsWorld.FLOOR, 2402);
        use(2400, 2400, floor, new ItemStack(Blocks.TORCH.asItem()));
        BoneCarverWorldData carvers = BoneCarverWorldData.get(world.level);
        assertEquals(java.util.List.of(floor.above()), carvers.torchesNear(floor, 8));
        world.player.gameMode.destroyBlock(floor.above());
        assertTrue(carvers.torchesNear(floor, 8).isEmpty());
    }
}
