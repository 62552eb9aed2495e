/*
 * Exercises blocks whose effects depend on the running server: the Moon-Eater rite's reward chest,
 * cursed soil and flowers acting on random ticks, and bone meal on voidsoil. A single MachineWorld
 * is built once before all tests and shared by every test, so each test works at its own
 * coordinates to keep its blocks apart from the others. Tests that raise the random tick speed
 * rely on the after-each hook to put it back to 3 before the next test runs.
 */
package com.telrenor.ghostworks.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Blocks whose jobs rest on the host: the revival rite's reward, random ticks and the End plants' ground (the burial tests of drops run under TestCommandTest). */
class BlockRiteTicksAndDropsTest {
    /**
     * Shared by all tests in the class; blocks, entities and game rules left by one test are still
     * there for the next.
     */
    private static MachineWorld world;

    @BeforeAll
    static void start() {
        world = new MachineWorld();
    }

    /**
     * Runs after every test so that the 1024 and 4096 random tick speeds set by the spreading and
     * poisoning tests never carry into later tests.
     */
    @AfterEach
    void usualTickSpeed() {
        world.level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 3, world.server);
    }

    /** The player's blows: four break a Moon-Eater's scales, the last slays it. */
    private void slay(MoonEaterEntity serpent) {
        // The four blows together deal exactly the Moon-Eater's full armour integrity, each being
        // a quarter of it.
        for (int hit = 0; hit < 4; hit++) {
            serpent.hurtServer(world.level, world.level.damageSources().playerAttack(world.player), MoonEaterEntity.getMaxArmorIntegrity() / 4.0F);
        }
        // A blow far above any health it could have, so the Moon-Eater dies once its scales are
        // broken.
        serpent.hurtServer(world.level, world.level.damageSources().playerAttack(world.player), 100000.0F);
    }

    /** The Moon-Eater called back by the rite is slain, and the rite's reward chest rises at its centre. */
    @Test
    void slainRitualBossLeavesTheRewardChest() {
        // A first Moon-Eater is slain before the rite is built, 80 blocks west of the rite's
        // centre, so it lies outside the 8-block search box used later and is never counted among
        // the called ones.
        MoonEaterEntity guardian = Ghostworks.MOON_EATER.get().create(world.level, EntitySpawnReason.EVENT);
        guardian.snapTo(2100.5, 101, -2000.5, 0, 0);
        world.level.addFreshEntity(guardian);
        slay(guardian);

        BlockPos center = new BlockPos(2180, 100, -2000);
        world.level.setBlock(center, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity offering = world.entity(center, ChestBlockEntity.class);
        // Nine offerings, filling chest slots 0 to 8 in order.
        List<ItemStack> gifts = List.of(new ItemStack(Ghostworks.REVIVAL_ETHER.get()), new ItemStack(Items.NETHER_STAR),
                new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), 32), new ItemStack(Items.PRISMARINE_BRICKS, 32),
                new ItemStack(Items.CRYING_OBSIDIAN, 8), new ItemStack(Items.WATER_BUCKET), new ItemStack(Items.WATER_BUCKET),
                new ItemStack(Items.WATER_BUCKET), new ItemStack(Items.WATER_BUCKET));
        for (int slot = 0; slot < gifts.size(); slot++) {
            offering.setItem(slot, gifts.get(slot));
        }
        // Cursed blocks go at the four corners 4 blocks out on each axis from the chest, all on
        // the chest's level.
        for (BlockPos corner : List.of(center.offset(-4, 0, -4), center.offset(4, 0, -4), center.offset(-4, 0, 4), center.offset(4, 0, 4))) {
            world.level.setBlock(corner, Ghostworks.CURSED_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        // Using one corner with an empty hand is what starts the rite in this test.
        world.use(center.offset(-4, 0, -4), ItemStack.EMPTY);
        for (int tick = 0; tick < 200; tick++) {
            // The false supplier means the server has no spare time within the tick; 200 full
            // ticks give the rite time to call its Moon-Eater.
            world.server.tickServer(() -> false);
        }

        // Only living Moon-Eaters count, so the one slain earlier is excluded even if it were in
        // range.
        List<MoonEaterEntity> called = world.level.getEntitiesOfClass(MoonEaterEntity.class, new AABB(center).inflate(8), MoonEaterEntity::isAlive);
        assertEquals(1, called.size());
        slay(called.getFirst());
        // The chest is looked up again rather than reusing the offering reference, because the
        // reward chest at the centre is checked as it stands after the kill.
        ChestBlockEntity reward = world.entity(center, ChestBlockEntity.class);
        assertTrue(reward.getItem(3).is(Items.DIAMOND) && reward.getItem(4).is(Ghostworks.MOON_EATER_FANG.get()));
    }

    /** At the usual random ticks, cursed grass and enchanted farmland curse the grass and dirt around them. */
    @Test
    void cursedSoilSpreadsOnRandomTicks() {
        BlockPos grass = new BlockPos(60, 100, 60);
        BlockPos farmland = new BlockPos(70, 100, 60);
        // Fills a 3x3x3 cube of grass around the grass spot and a matching cube of dirt 10 blocks
        // east, centred on the farmland spot.
        for (BlockPos around : BlockPos.betweenClosed(grass.offset(-1, -1, -1), grass.offset(1, 1, 1))) {
            world.level.setBlock(around, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            world.level.setBlock(around.offset(10, 0, 0), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        }
        world.level.setBlock(grass, Ghostworks.CURSED_GRASS.get().defaultBlockState(), Block.UPDATE_ALL);
        // The farmland's spot sits at the middle of the dirt cube, so the dirt placed directly
        // above it is cleared to air.
        world.level.setBlock(farmland.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(farmland, Ghostworks.ENCHANTED_FARMLAND_ITEM.get().getBlock().defaultBlockState(), Block.UPDATE_ALL);
        world.level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 1024, world.server);
        world.tick(200);
        // Starts at -1 because the loop also counts the cursed grass placed at the centre; with
        // two neighbours turned, the loop counts 3 and the total is 2, so any value above 0 means
        // it spread.
        int cursedGrass = -1;
        int cursedDirt = 0;
        for (BlockPos around : BlockPos.betweenClosed(grass.offset(-1, -1, -1), grass.offset(1, 1, 1))) {
            cursedGrass += world.level.getBlockState(around).is(Ghostworks.CURSED_GRASS.get()) ? 1 : 0;
            cursedDirt += world.level.getBlockState(around.offset(10, 0, 0)).is(Ghostworks.CURSED_DIRT.get()) ? 1 : 0;
        }
        assertTrue(cursedGrass > 0 && cursedDirt > 0, cursedGrass + " grass, " + cursedDirt + " dirt");
    }

    /** On a night's random ticks cursed grass raises skeletons, armed with their bows. */
    @Test
    void cursedSoilRaisesArmedSkeletonsAtNight() {
        // Cursed grass placed at a spot far from the other tests, so no other block or mob falls
        // in the box above it.
        BlockPos soil = world.place(Ghostworks.CURSED_GRASS.get(), 500, 500);
        AABB above = new AABB(soil.above());
        long time = world.level.getDayTime();
        // 18000 is midnight in the day cycle; the earlier time is saved so it can be restored for
        // the tests that follow.
        world.level.setDayTime(18000L);
        // Seeded so the run of random ticks, and so the tick on which a skeleton rises, is the
        // same every run.
        RandomSource random = RandomSource.create(1);
        // Random ticks are called directly, up to 5000 of them, and the loop ends as soon as a
        // skeleton stands in the block above the soil.
        for (int tick = 0; tick < 5000 && world.level.getEntitiesOfClass(Skeleton.class, above).isEmpty(); tick++) {
            world.level.getBlockState(soil).randomTick(world.level, soil, random);
        }
        world.level.setDayTime(time);
        // If no skeleton rose, getFirst on the empty list throws and fails the test.
        assertTrue(world.level.getEntitiesOfClass(Skeleton.class, above).getFirst().getMainHandItem().is(Items.BOW));
        // Removes every mob above the soil so the raised skeletons cannot disturb later tests in
        // the shared world.
        world.level.getEntitiesOfClass(Mob.class, above).forEach(Mob::discard);
    }

    /** On its random ticks a venomshade flower poisons the creature beside it, not only one standing in it. */
    @Test
    void cursedFlowerPoisonsItsNeighbourOnRandomTicks() {
        BlockPos soil = world.place(Ghostworks.CURSED_GRASS.get(), 64, 70);
        world.level.setBlock(soil.above(), Ghostworks.VENOMSHADE_FLOWER_ITEM.get().getBlock().defaultBlockState(), Block.UPDATE_ALL);
        Pig pig = EntityTypes.PIG.create(world.level, EntitySpawnReason.EVENT);
        pig.setNoAi(true);
        // The pig stands at the centre of the block one step east of the flower, beside it rather
        // than inside it, and with no AI it stays there.
        pig.snapTo(soil.getX() + 1.5, soil.getY() + 1, soil.getZ() + 0.5, 0, 0);
        world.level.addFreshEntity(pig);
        world.level.getGameRules().set(GameRules.RANDOM_TICK_SPEED, 4096, world.server);
        world.tick(20);
        assertTrue(pig.hasEffect(MobEffects.POISON));
    }

    /** Bone meal, used on voidsoil until it takes, grows the End bushes too, stillmoss among them. */
    @Test
    void boneMealOnVoidsoilGrowsStillmoss() {
        BlockPos center = new BlockPos(110, 100, 110);
        List<BlockPos> patch = new ArrayList<>();
        // A 9x9 patch of voidsoil; each position is copied with immutable because the iterator
        // hands back one reused mutable position.
        for (BlockPos ground : BlockPos.betweenClosed(center.offset(-4, 0, -4), center.offset(4, 0, 4))) {
            world.level.setBlock(ground, Ghostworks.VOIDSOIL.get().defaultBlockState(), Block.UPDATE_ALL);
            patch.add(ground.immutable());
        }
        boolean stillmoss = false;
        for (BlockPos ground : patch) {
            // Bone meal goes only on ground whose top is still air, since earlier bone meal may
            // already have grown plants on nearby spots, and the loop stops using it once
            // stillmoss has appeared.
            if (!stillmoss && world.level.getBlockState(ground.above()).isAir()) {
                world.use(ground, new ItemStack(Items.BONE_MEAL));
                // The whole patch is searched because bone meal may grow plants on ground other
                // than the one it was used on.
                stillmoss = patch.stream().anyMatch(pos -> world.level.getBlockState(pos.above()).is(Ghostworks.STILLMOSS.get()));
            }
        }
        assertTrue(stillmoss);
    }
}
