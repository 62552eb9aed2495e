package com.telrenor.ghostworks.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.SoulWeaving;
import com.telrenor.ghostworks.entity.CarversLastSpikeEntity;
import com.telrenor.ghostworks.entity.ViridianSwarmBeeEntity;
import com.telrenor.ghostworks.entity.WaterBulletProjectile;
import com.telrenor.ghostworks.world.PixieGrowthData;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** More of the items' jobs: the tools, staffs and worn gear, used and worn as a player does. */
class ItemUseJobsTest {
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

    /** What the player is told while the action runs. */
    private static String told(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }

    /** The Bossfinder Compass points at the Moldkeeper 30 blocks east and 40 south: 50 blocks away. */
    @Test
    void bossfinderCompassLocatesTheBoss() {
        ServerPlayer player = player();
        var boss = world.spawn(Ghostworks.MOLDKEEPER.get(), next + 30.5, world.ground, 40.5);
        boss.setNoAi(true);
        String answer = told(() -> world.use(player, new ItemStack(Ghostworks.BOSSFINDER_COMPASS.get())));
        assertTrue(answer.contains("ACTIVE THREAT") && answer.contains("50 blocks"), answer);
        boss.discard();
    }

    /** The Cursed Incubator starts a dragon egg's incubation once. */
    @Test
    void cursedIncubatorStartsTheEgg() {
        ServerPlayer player = player();
        BlockPos egg = BlockPos.containing(next + 0.5, world.ground, 2.5);
        world.level.setBlock(egg, Blocks.DRAGON_EGG.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack incubator = new ItemStack(Ghostworks.CURSED_INCUBATOR.get());
        assertTrue(told(() -> world.useOn(player, egg, incubator)).contains("begins to pulse"));
        assertTrue(told(() -> world.useOn(player, egg, incubator)).contains("already being incubated"));
    }

    /** A Moon-Eater Staff held for 20 ticks and released fires a water bullet and cools down. */
    @Test
    void moonEaterStaffFiresAChargedBullet() {
        ServerPlayer player = player();
        ItemStack staff = new ItemStack(Ghostworks.MOON_EATER_STAFF.get());
        world.use(player, staff);
        world.tick(20);
        player.releaseUsingItem();
        assertEquals(1, world.level.getEntitiesOfClass(WaterBulletProjectile.class, player.getBoundingBox().inflate(8)).size());
        assertTrue(player.getCooldowns().isOnCooldown(staff));
    }

    /** The Viridian Hive Staff sends four bees at the zombie in the player's sights. */
    @Test
    void viridianHiveStaffReleasesBees() {
        ServerPlayer player = player();
        Zombie zombie = world.spawn(EntityTypes.ZOMBIE, next + 0.5, world.ground, 10.5);
        zombie.setNoAi(true);
        world.use(player, new ItemStack(Ghostworks.VIRIDIAN_HIVE_STAFF.get()));
        List<ViridianSwarmBeeEntity> bees = world.level.getEntitiesOfClass(ViridianSwarmBeeEntity.class,
                player.getBoundingBox().inflate(8));
        assertEquals(4, bees.size());
        bees.forEach(bee -> assertEquals(zombie, bee.getTarget()));
        bees.forEach(bee -> bee.discard());
        zombie.discard();
    }

    /** Breaking one coal ore of a vein with the Colossal Root Hammer breaks the whole vein, a point of wear each. */
    @Test
    void rootHammerMinesTheVein() {
        ServerPlayer player = player();
        ItemStack hammer = new ItemStack(Ghostworks.COLOSSAL_ROOT_HAMMER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, hammer);
        BlockPos first = BlockPos.containing(next + 0.5, world.ground + 1, 2.5);
        for (int i = 0; i < 10; i++) {
            world.level.setBlock(first.offset(0, 0, i), Blocks.COAL_ORE.defaultBlockState(), Block.UPDATE_ALL);
        }
        player.gameMode.destroyBlock(first);
        for (int i = 0; i < 10; i++) {
            assertTrue(world.level.getBlockState(first.offset(0, 0, i)).isAir(), "ore " + i);
        }
        assertEquals(10, hammer.getDamageValue());
    }

    /** Carver's Last Spike released before ten ticks of charge is not thrown. */
    @Test
    void carversSpikeNeedsACharge() {
        ServerPlayer player = player();
        world.use(player, new ItemStack(BoneCarversTomb.LAST_SPIKE.get()));
        world.tick(5);
        player.releaseUsingItem();
        assertTrue(world.level.getEntitiesOfClass(CarversLastSpikeEntity.class, player.getBoundingBox().inflate(16)).isEmpty());
    }

    /** A cursed arrow's tooltip names its curse. */
    @Test
    void cursedArrowTellsItsCurse() {
        ItemStack arrow = new ItemStack(Ghostworks.EBON_ROTMAW_ARROW.get());
        List<Component> lines = new ArrayList<>();
        arrow.getItem().appendHoverText(arrow, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        assertTrue(lines.stream().anyMatch(line -> line.getString().equals("tooltip.ghostworks.arrow.rot")), lines.toString());
    }

    /** A held Shield of Divinity spends a Pixie Dust to take a quarter off a hit; out of dust it shields its holder once. */
    @Test
    void divinityShieldSpendsDustThenShields() {
        ServerPlayer player = player();
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Ghostworks.SHIELD_OF_DIVINITY.get()));
        ItemStack dust = new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), 1);
        player.getInventory().setItem(8, dust);
        player.hurtServer(world.level, world.level.damageSources().generic(), 8.0F);
        assertEquals(14.0F, player.getHealth());
        assertTrue(dust.isEmpty());
        player.invulnerableTime = 0;
        player.hurtServer(world.level, world.level.damageSources().generic(), 8.0F);
        assertEquals(14.0F, player.getHealth(), "the emptied shield's grace takes the next hit");
    }

    /** A Sunpetal tool's tooltip has the shared line and its own. */
    @Test
    void plainItemsShowTheirTooltips() {
        ItemStack sword = new ItemStack(Ghostworks.SUNPETAL_SWORD.get());
        List<Component> lines = new ArrayList<>();
        sword.getItem().appendHoverText(sword, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        assertEquals(List.of("tooltip.ghostworks.sunpetal_tool", "tooltip.ghostworks.sunpetal_sword"),
                lines.stream().map(Component::getString).toList());
    }

    /** Dune-Walker leggings keep fire off; the four relics together give the Four Blessings, three do not. */
    @Test
    void relicArmourAndTheFourBlessings() {
        ServerPlayer player = player();
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(RegionalCaverns.DUNE_WALKER_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(RegionalCaverns.TIDEBOUND_BOOTS.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Gravebound.CHESTPLATE.get()));
        world.tick(20);
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertFalse(player.hasEffect(Ghostworks.FOUR_BLESSINGS));
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Hollowback.CROWN.get()));
        world.tick(20);
        assertTrue(player.hasEffect(Ghostworks.FOUR_BLESSINGS));
    }

    /** While Soulless, a player's attacks are cancelled. */
    @Test
    void soullessPlayersCannotAttack() {
        ServerPlayer player = player();
        Zombie zombie = world.spawn(EntityTypes.ZOMBIE, next + 0.5, world.ground, 2.5);
        player.addEffect(new MobEffectInstance(SoulWeaving.SOULLESS, 100));
        assertTrue(NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, zombie)).isCanceled());
        zombie.discard();
    }

    /** Pixie Growth Meal on a growing crop gives that block a lasting growth boost, once. */
    @Test
    void pixieGrowthMealBoostsACrop() {
        ServerPlayer player = player();
        BlockPos farmland = BlockPos.containing(next + 0.5, world.ground - 1, 2.5);
        world.level.setBlock(farmland, Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(farmland.above(), Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack meal = new ItemStack(Ghostworks.PIXIE_GROWTH_MEAL.get(), 2);
        world.useOn(player, farmland.above(), meal);
        world.useOn(player, farmland.above(), meal);
        assertTrue(PixieGrowthData.get(world.level).hasBoost(farmland.above()));
        assertEquals(1, meal.getCount());
    }
}
