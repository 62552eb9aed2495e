/*
 * Checks each Ghostworks enchantment by acting as a player would (using an item on a block,
 * breaking a block, swinging at a mob) on a server world that all the tests share. One ItemWorld
 * is started before the tests and stopped after them. Each test calls player(), which moves next
 * on by 40, and builds its blocks and mobs at that x so that no test overlaps another.
 * Enchantments are taken from the level's enchantment registry, so the data-pack definitions must
 * load for any test to pass.
 */
package com.telrenor.ghostworks.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.item.ItemWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The enchantments' jobs, from the data-pack definitions through the player's click, break and swing. */
class EnchantmentJobsTest {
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

    /**
     * The step of 40 puts each player at a new x: the first at 40.5, the next at 80.5, and so on.
     */
    private static ServerPlayer player() {
        next += 40;
        return world.join("player" + next, next + 0.5, 0.5);
    }

    /**
     * getOrThrow fails fast if the key is missing from the loaded enchantment registry.
     */
    private static ItemStack enchanted(net.minecraft.world.item.Item item, ResourceKey<Enchantment> key, int level) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(world.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), level);
        return stack;
    }

    /** A Fae Exchange hoe grows the wheat it is used on, for a point of durability and half a heart. */
    @Test
    void faeExchangeHoeGrowsCrops() {
        ServerPlayer player = player();
        // The farmland sits one block below ground so that the wheat above it stands at ground
        // level.
        BlockPos farmland = BlockPos.containing(next + 0.5, world.ground - 1, 2.5);
        world.level.setBlock(farmland, Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(farmland.above(), Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack hoe = enchanted(Items.DIAMOND_HOE, GhostworksEnchantments.FAE_EXCHANGE, 1);

        world.useOn(player, farmland.above(), hoe);

        assertTrue(world.level.getBlockState(farmland.above()).getValue(CropBlock.AGE) > 0);
        assertEquals(1, hoe.getDamageValue());
        // Half a heart is 1 health, so a full 20 drops to 19.
        assertEquals(19.0F, player.getHealth());
    }

    /** Breaking one stone of a row with a Worldstitch pickaxe breaks the whole connected row. */
    @Test
    void worldstitchBreaksTheVein() {
        ServerPlayer player = player();
        player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.DIAMOND_PICKAXE, GhostworksEnchantments.WORLDSTITCH, 1));
        // Five stones are set in a row along +z, starting one block above ground.
        BlockPos first = BlockPos.containing(next + 0.5, world.ground + 1, 2.5);
        for (int i = 0; i < 5; i++) {
            world.level.setBlock(first.offset(0, 0, i), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }

        // The break goes through the player's game mode, so the enchantment's break handling runs.
        player.gameMode.destroyBlock(first);

        for (int i = 0; i < 5; i++) {
            assertTrue(world.level.getBlockState(first.offset(0, 0, i)).isAir(), "stone " + i);
        }
        // One point of durability per stone gives 5.
        assertEquals(5, player.getMainHandItem().getDamageValue());
        // A new player starts with a food level of 20, so any drop shows the cost.
        assertTrue(player.getFoodData().getFoodLevel() < 20, "the stitch costs food");
    }

    /** A fully charged Earthsplitter swing opens a fissure that also hurts the zombie behind the one struck. */
    @Test
    void earthsplitterHitsAlongTheFissure() {
        ServerPlayer player = player();
        player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.DIAMOND_AXE, GhostworksEnchantments.EARTHSPLITTER, 3));
        Zombie struck = world.spawn(EntityTypes.ZOMBIE, next + 0.5, world.ground, 2.5);
        // The second zombie stands 4 blocks past the first, in the line of the swing.
        Zombie behind = world.spawn(EntityTypes.ZOMBIE, next + 0.5, world.ground, 6.5);
        struck.setNoAi(true);
        behind.setNoAi(true);
        // Forty ticks let the player's attack charge fill before the swing.
        world.tick(40);

        player.attack(struck);

        assertTrue(behind.getHealth() < behind.getMaxHealth());
        struck.discard();
        behind.discard();
    }

    /** Three charged Thorned Coronation hits crown the zombie; the fourth spends the crown for 5 more damage. */
    @Test
    void thornedCoronationBurstsOnTheFourthHit() {
        ServerPlayer player = player();
        player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.DIAMOND_SWORD, GhostworksEnchantments.THORNED_CORONATION, 1));
        Zombie zombie = world.spawn(EntityTypes.ZOMBIE, next + 0.5, world.ground, 2.5);
        zombie.setNoAi(true);
        // With 500 health the zombie survives all four hits.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500.0);
        zombie.setHealth(500.0F);
        float[] lost = new float[4];
        for (int hit = 0; hit < 4; hit++) {
            world.tick(20);
            // Clearing the hurt cooldown lets each hit deal its full damage.
            zombie.invulnerableTime = 0;
            float before = zombie.getHealth();
            player.attack(zombie);
            lost[hit] = before - zombie.getHealth();
        }
        assertEquals(lost[0], lost[2], 0.01F);
        // Hits one and three match because the crown is only spent on the fourth hit. The check
        // needs more than 3 extra damage, leaving some margin below the stated 5.
        assertTrue(lost[3] > lost[2] + 3.0F, java.util.Arrays.toString(lost));
        zombie.discard();
    }

    /** The third charged Crescent Rend hit within three seconds sends a crescent on, which cuts the zombie further ahead. */
    @Test
    void crescentRendLaunchesOnTheThirdHit() {
        ServerPlayer player = player();
        player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.DIAMOND_SWORD, GhostworksEnchantments.CRESCENT_REND, 1));
        Zombie struck = world.spawn(EntityTypes.ZOMBIE, next + 0.5, world.ground, 2.5);
        Zombie ahead = world.spawn(EntityTypes.ZOMBIE, next + 0.5, world.ground, 8.5);
        struck.setNoAi(true);
        ahead.setNoAi(true);
        struck.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500.0);
        struck.setHealth(500.0F);
        // Hits land 20 ticks apart, so the third comes 40 ticks (two seconds) after the first,
        // inside the three-second window.
        for (int hit = 0; hit < 3; hit++) {
            for (int tick = 0; tick < 20; tick++) {
                world.server.tickServer(() -> false);
            }
            struck.invulnerableTime = 0;
            player.attack(struck);
        }
        // No damage is expected yet, because the crescent still has 6 blocks to cross.
        assertEquals(ahead.getMaxHealth(), ahead.getHealth(), "no crescent before it flies");
        for (int tick = 0; tick < 10; tick++) {
            world.server.tickServer(() -> false);
        }
        assertTrue(ahead.getHealth() < ahead.getMaxHealth());
        struck.discard();
        ahead.discard();
    }
}
