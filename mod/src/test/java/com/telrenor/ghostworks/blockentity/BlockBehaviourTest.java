package com.telrenor.ghostworks.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Herbalism;
import com.telrenor.ghostworks.block.BurialBlock;
import com.telrenor.ghostworks.block.FaeOfferingBowlBlock;
import com.telrenor.ghostworks.block.PetrifiedScarecrowBlock;
import com.telrenor.ghostworks.entity.CuteCritterEntity;
import com.telrenor.ghostworks.entity.FlySwarmEntity;
import com.telrenor.ghostworks.item.BoundFaeItem;
import com.telrenor.ghostworks.item.BoundFaeKind;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The blocks with their own behaviour, met by the player as in the game: walked through, used and broken. */
class BlockBehaviourTest {
    private static MachineWorld world;

    @BeforeAll
    static void start() {
        world = new MachineWorld();
    }

    private Pig pigAt(BlockPos pos) {
        Pig pig = EntityTypes.PIG.create(world.level, EntitySpawnReason.EVENT);
        pig.setNoAi(true);
        pig.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        world.level.addFreshEntity(pig);
        return pig;
    }

    private void breakBlock(BlockPos pos) {
        world.player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        world.player.gameMode.destroyBlock(pos);
    }

    /** A bite flower on cursed soil bites what stands in it once every 20 ticks. */
    @Test
    void biteFlowerBitesWhatStandsInIt() {
        BlockPos soil = world.place(Ghostworks.CURSED_GRASS.get(), 0, 40);
        BlockPos flower = soil.above();
        world.level.setBlock(flower, Ghostworks.CRIMSON_CLOVER_ITEM.get().getBlock().defaultBlockState(), Block.UPDATE_ALL);
        Pig pig = pigAt(flower);
        float health = pig.getHealth();
        world.tick(20);
        assertEquals(health - 2.0F, pig.getHealth(), 0.001F);
    }

    /** A glass bottle used on a voiddew chalice is filled with water. */
    @Test
    void dewFlowerFillsABottle() {
        BlockPos pos = world.place(Ghostworks.VOIDDEW_CHALICE.get(), 2, 40);
        world.use(pos, new ItemStack(Items.GLASS_BOTTLE));
        assertTrue(world.player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.POTION));
    }

    /** Breaking a bone garden cages the player with sword skeletons; breaking one jail block collapses the cage. */
    @Test
    void boneGardenCagesThePlayerAndTheCageCollapses() {
        BlockPos pos = world.place(Ghostworks.BONE_GARDEN.get(), 30, 40);
        breakBlock(pos);
        BlockPos center = world.player.blockPosition();
        assertTrue(world.level.getBlockState(center.offset(2, 0, 0)).is(Ghostworks.BONE_JAIL.get()));
        int skeletons = world.level.getEntitiesOfClass(Skeleton.class, new AABB(center).inflate(3), skeleton -> true).size();
        assertTrue(skeletons >= 2 && skeletons <= 4, "skeletons: " + skeletons);
        breakBlock(center.offset(2, 0, 0));
        assertFalse(world.level.getBlockState(center.offset(-2, 1, 0)).is(Ghostworks.BONE_JAIL.get()));
    }

    /** Burial and scarecrow rolls fall into their outcome buckets. */
    @Test
    void burialAndScarecrowRollsPickTheirOutcomes() {
        assertEquals(BurialBlock.Outcome.MOB, BurialBlock.selectOutcome(29));
        assertEquals(BurialBlock.Outcome.HEAD, BurialBlock.selectOutcome(95));
        assertEquals(PetrifiedScarecrowBlock.ScarecrowOutcome.CROW_FEATHERS, PetrifiedScarecrowBlock.selectOutcome(-1));
    }

    /** Breaking a swarmblossom wakes a fly swarm. */
    @Test
    void swarmblossomWakesAFlySwarm() {
        BlockPos pos = world.place(Ghostworks.SWARMBLOSSOM.get(), 6, 40);
        breakBlock(pos);
        assertFalse(world.level.getEntitiesOfClass(FlySwarmEntity.class, new AABB(pos).inflate(8), swarm -> true).isEmpty());
    }

    /** Breaking a weeping flower snares the player: slowness, weakness and two points of damage. */
    @Test
    void weepingFlowerSnaresItsBreaker() {
        BlockPos pos = world.place(Ghostworks.WHITE_ASTER_ITEM.get().getBlock(), 8, 40);
        world.player.setHealth(world.player.getMaxHealth());
        breakBlock(pos);
        assertTrue(world.player.hasEffect(MobEffects.SLOWNESS) && world.player.hasEffect(MobEffects.WEAKNESS));
        assertEquals(world.player.getMaxHealth() - 2.0F, world.player.getHealth(), 0.001F);
    }

    /** Pixie dust offered to a dormant bowl wakes it and blesses the player. */
    @Test
    void pixieDustWakesTheOfferingBowl() {
        BlockPos pos = world.place(Ghostworks.FAE_OFFERING_BOWL.get(), 12, 40);
        world.use(pos, new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), 2));
        assertTrue(world.level.getBlockState(pos).getValue(FaeOfferingBowlBlock.AWAKENED));
        assertEquals(1, world.player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        assertTrue(world.player.hasEffect(MobEffects.REGENERATION) && world.player.hasEffect(MobEffects.LUCK));
    }

    /** Herbal plants grow on their habitats' ground; frozen flowers freeze what stands in them. */
    @Test
    void herbalPlantsTakeTheirGroundAndFrozenFlowersFreeze() {
        BlockPos sand = world.place(Blocks.SAND, 14, 40);
        assertTrue(Herbalism.ELDERBERRY.get().defaultBlockState().canSurvive(world.level, sand.above()));
        BlockPos air = new BlockPos(16, 120, 40);
        assertFalse(Herbalism.PELARGONIUM.get().defaultBlockState().canSurvive(world.level, air));

        BlockPos flower = world.place(com.telrenor.ghostworks.BoneCarversTomb.FROZEN_POPPY.get(), 18, 40);
        Pig pig = pigAt(flower);
        world.tick(10);
        assertTrue(pig.getTicksFrozen() > 0);
    }

    /** A creature slain by the player near a pedestal feeds the cursed sword on it. */
    @Test
    void playerKillsNearAPedestalFeedItsSword() {
        BlockPos pos = world.place(Ghostworks.CURSED_PEDESTAL.get(), 20, 40);
        ItemStack sword = new ItemStack(Ghostworks.CURSED_SWORD.get());
        world.entity(pos, CursedPedestalBlockEntity.class).getItems().setStackInSlot(0, sword);
        Pig pig = pigAt(pos.offset(2, 0, 0));
        pig.hurtServer(world.level, world.player.damageSources().playerAttack(world.player), 1000.0F);
        assertEquals(1, Ghostworks.getCursedSwordBonus(world.entity(pos, CursedPedestalBlockEntity.class).getItems().getStackInSlot(0)));
    }

    /** A bound fae used on a Fae Core wakes it, and an empty cursed jar takes the fae back. */
    @Test
    void faeCoreTakesAndGivesBackItsFae() {
        BlockPos pos = world.place(Ghostworks.FAE_CORE.get(), 22, 40);
        world.use(pos, BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar"));
        FaeCoreBlockEntity core = world.entity(pos, FaeCoreBlockEntity.class);
        assertTrue(core.hasBoundFae());
        world.use(pos, new ItemStack(Ghostworks.CURSED_JAR.get()));
        assertFalse(core.hasBoundFae());
        assertEquals("Briar", BoundFaeItem.getFaeName(world.player.getItemInHand(InteractionHand.MAIN_HAND)));
    }

    /** A broken Fae Core lets its fae go: dropped in its jar, or one time in ten escaped as a critter. */
    @Test
    void brokenFaeCoreLetsItsFaeGo() {
        BlockPos pos = world.place(Ghostworks.FAE_CORE.get(), 26, 40);
        world.use(pos, BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar"));
        breakBlock(pos);
        AABB around = new AABB(pos).inflate(2);
        assertTrue(!world.level.getEntitiesOfClass(ItemEntity.class, around, item -> item.getItem().is(Ghostworks.BOUND_FAE.get())).isEmpty()
                || !world.level.getEntitiesOfClass(CuteCritterEntity.class, around, critter -> true).isEmpty());
    }

    /** Right-clicking a Cursed Block that is no corner of a rite frame is answered with the frame rule. */
    @Test
    void cursedBlockOutsideAFrameExplainsTheRite() {
        BlockPos pos = world.place(Ghostworks.CURSED_BLOCK.get(), 24, 40);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            world.use(pos, ItemStack.EMPTY);
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("Four Cursed Blocks must stand at the corners of a 9\u00d79 rite."), printed.toString());
    }
}
