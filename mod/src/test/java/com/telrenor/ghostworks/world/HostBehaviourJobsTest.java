package com.telrenor.ghostworks.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.enchantment.GhostworksEnchantments;
import com.telrenor.ghostworks.entity.GuardVillagerEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs that rest on the host's own behaviour: villagers, the random tick speed, bone meal in water, ore drops. */
class HostBehaviourJobsTest {
    private static SystemsWorld world;

    @BeforeAll
    static void start() {
        world = new SystemsWorld();
    }

    @AfterAll
    static void stop() {
        world.stop();
    }

    /** A bell on a fresh floor around (x, z), with two villagers beside it. */
    private static List<Villager> village(int x, int z) {
        world.floor(x, z, 24);
        world.level.setBlock(new BlockPos(x, SystemsWorld.FLOOR + 1, z), Blocks.BELL.defaultBlockState(), Block.UPDATE_ALL);
        return List.of(villager(x + 3.5, z + 0.5), villager(x + 4.5, z + 2.5));
    }

    private static Villager villager(double x, double z) {
        Villager villager = EntityTypes.VILLAGER.create(world.level, EntitySpawnReason.COMMAND);
        villager.snapTo(x, SystemsWorld.FLOOR + 1, z, 0, 0);
        world.level.addFreshEntity(villager);
        return villager;
    }

    /** The player right-clicks the top of the block with the stack. */
    private static void use(BlockPos pos, ItemStack held) {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        world.player.gameMode.useItemOn(world.player, world.level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    /** A bell with two villagers, a player in the village, gets its first three guards at the next check. */
    @Test
    void twoVillagersAtABellAreGivenGuards() {
        village(0, 6000);
        world.player.snapTo(0.5, SystemsWorld.FLOOR + 1, 6006.5, 0, 0);
        world.tick(200);
        assertEquals(3, world.level.getEntitiesOfClass(GuardVillagerEntity.class,
                new AABB(new BlockPos(0, SystemsWorld.FLOOR + 1, 6000)).inflate(40, 12, 40), LivingEntity::isAlive).size());
    }

    /** A night slept in the village leaves its villagers minor good gossip of the player. */
    @Test
    void aNightInTheVillageSpreadsGoodGossip() {
        List<Villager> villagers = village(0, 7000);
        BlockPos bed = new BlockPos(4, SystemsWorld.FLOOR + 1, 7004);
        world.level.setDayTime(14000L);
        world.player.snapTo(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5, 0, 0);
        world.player.setSleepingPos(bed);
        world.tick(101);
        for (Villager villager : villagers) {
            assertEquals(5, villager.getGossips().getReputation(world.player.getUUID(), type -> type == GossipType.MINOR_POSITIVE));
        }
        world.level.setDayTime(0L);
    }

    /** At a fast random tick speed wheat ripens by the game's ticks, and a pixie boost's extra ticks end with it. */
    @Test
    void boostsFollowTheRandomTickSpeed() {
        world.floor(0, 8000, 8);
        BlockPos boosted = new BlockPos(0, SystemsWorld.FLOOR + 1, 8000);
        BlockPos plain = boosted.offset(2, 0, 0);
        for (BlockPos crop : List.of(boosted, plain)) {
            world.level.setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
            world.level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        }
        use(boosted, Ghostworks.PIXIE_GROWTH_MEAL.get().getDefaultInstance());
        assertTrue(PixieGrowthData.get(world.level).hasBoost(boosted));
        world.level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 8192, world.server);
        try {
            world.tick(150);
        } finally {
            world.level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 3, world.server);
        }
        for (BlockPos crop : List.of(boosted, plain)) {
            assertTrue(((CropBlock) Blocks.WHEAT).isMaxAge(world.level.getBlockState(crop)), crop.toString());
        }
        assertFalse(PixieGrowthData.get(world.level).hasBoost(boosted), "a ripe crop takes no more boost");
    }

    /** A Fae Exchange hoe on a stone under water grows seagrass there, for a point of durability. */
    @Test
    void aFaeExchangeHoeGrowsSeagrassUnderWater() {
        world.floor(0, 9000, 8);
        BlockPos stone = new BlockPos(0, SystemsWorld.FLOOR, 9000);
        world.level.setBlock(stone.above(), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        world.player.snapTo(1.5, SystemsWorld.FLOOR + 1, 9001.5, 0, 0);
        ItemStack hoe = new ItemStack(Items.DIAMOND_HOE);
        hoe.enchant(world.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(GhostworksEnchantments.FAE_EXCHANGE), 1);
        use(stone, hoe);
        assertTrue(world.level.getBlockState(stone.above()).is(Blocks.SEAGRASS));
        assertEquals(1, hoe.getDamageValue());
    }

    /** The Colossal Root Hammer mines an iron vein into raw iron, more than one each by its built-in Fortune. */
    @Test
    void theRootHammerMinesRawIronWithFortune() {
        world.floor(0, 10000, 16);
        BlockPos first = new BlockPos(0, SystemsWorld.FLOOR + 1, 10000);
        for (int i = 0; i < 10; i++) {
            world.level.setBlock(first.offset(0, 0, i), Blocks.IRON_ORE.defaultBlockState(), Block.UPDATE_ALL);
        }
        world.player.snapTo(1.5, SystemsWorld.FLOOR + 1, 10000.5, 0, 0);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.COLOSSAL_ROOT_HAMMER.get()));
        world.player.gameMode.destroyBlock(first);
        List<ItemStack> drops = world.level.getEntitiesOfClass(ItemEntity.class, new AABB(first).inflate(16), ItemEntity::isAlive)
                .stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().allMatch(stack -> stack.is(Items.RAW_IRON)), drops.toString());
        assertTrue(drops.stream().mapToInt(ItemStack::getCount).sum() > 10, drops.toString());
    }
}
