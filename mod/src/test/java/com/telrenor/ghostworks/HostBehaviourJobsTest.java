package com.telrenor.ghostworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.entity.EverbloomMatriarchEntity;
import com.telrenor.ghostworks.item.ItemWorld;
import com.telrenor.ghostworks.block.MobKillingMachineBlock;
import com.telrenor.ghostworks.blockentity.CursedDiamondPressBlockEntity;
import com.telrenor.ghostworks.blockentity.MobKillingMachineBlockEntity;
import com.telrenor.ghostworks.block.BurialBlock;
import com.telrenor.ghostworks.worldgen.BurialFeature;
import java.lang.reflect.Field;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

/** Jobs that rest on the host's own behaviour: entity tracking, worn and held items' attributes, redstone, the Nether. */
class HostBehaviourJobsTest {
    private final ItemWorld world = new ItemWorld();

    /** The Everbloom Matriarch's bar shows to a player who comes into its tracking range and goes when he leaves it. */
    @Test
    void bossBarFollowsTheTrackingRange() throws ReflectiveOperationException {
        ServerPlayer player = world.join("tester", 0.5, 0.5);
        EverbloomMatriarchEntity boss = world.spawn(Ghostworks.EVERBLOOM_MATRIARCH.get(), 8.5, world.ground, 0.5);
        Field field = EverbloomMatriarchEntity.class.getDeclaredField("bossEvent");
        field.setAccessible(true);
        ServerBossEvent bar = (ServerBossEvent) field.get(boss);
        world.tick(1);
        assertTrue(bar.getPlayers().contains(player));
        player.snapTo(400.5, world.ground, 0.5, 0.0F, 0.0F);
        world.tick(1);
        assertFalse(bar.getPlayers().contains(player));
    }

    /** Carver's Last Spike in the main hand makes a charged hit deal its attack damage (8, less the zombie's 2 armour's 1.6 %). */
    @Test
    void heldWeaponSetsTheMeleeDamage() {
        ServerPlayer player = world.join("tester", 0.5, 0.5);
        Zombie zombie = world.spawn(EntityTypes.ZOMBIE, 1.5, world.ground, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BoneCarversTomb.LAST_SPIKE.get()));
        world.tick(20);
        float health = zombie.getHealth();
        player.attack(zombie);
        assertEquals(8.0F * 0.984F, health - zombie.getHealth(), 1.0E-4);
    }

    /** A redstone block set beside the loaded press starts its cycle, which makes a cursed diamond 80 ticks on. */
    @Test
    void redstoneStartsThePress() {
        BlockPos pos = BlockPos.containing(0, world.ground, 0);
        world.level.setBlock(pos, Ghostworks.CURSED_DIAMOND_PRESS.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStackHandler items = ((CursedDiamondPressBlockEntity) world.level.getBlockEntity(pos)).getItems();
        items.setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get(), 16));
        items.setStackInSlot(1, new ItemStack(Items.TNT));
        items.setStackInSlot(2, new ItemStack(Items.FLINT));
        world.tick(5);
        assertTrue(items.getStackInSlot(3).isEmpty());
        world.level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        world.tick(81);
        assertTrue(items.getStackInSlot(3).is(Ghostworks.CURSED_DIAMOND.get()));
    }

    /** The mob killer under a redstone block strikes the zombie in front of it with its iron sword, spending a diamond's hits. */
    @Test
    void poweredMobKillerStrikes() {
        BlockPos pos = BlockPos.containing(0, world.ground, 0);
        world.level.setBlock(pos, Ghostworks.MOB_KILLING_MACHINE.get().defaultBlockState()
                .setValue(MobKillingMachineBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        MobKillingMachineBlockEntity machine = (MobKillingMachineBlockEntity) world.level.getBlockEntity(pos);
        machine.getItems().setStackInSlot(0, new ItemStack(Items.IRON_SWORD));
        machine.getItems().setStackInSlot(1, new ItemStack(Items.DIAMOND));
        Zombie zombie = world.spawn(EntityTypes.ZOMBIE, 0.5, world.ground, -1.5);
        world.level.setBlock(pos.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        world.tick(1);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(599, machine.getRemainingHits());
    }

    /** The wither burial walks down to the Nether's netherrack floor and lays a linked wither grave pair there. */
    @Test
    void witherGravesLieOnTheNetherFloor() {
        ServerLevel nether = world.server.getLevel(Level.NETHER);
        BlockPos grave = BlockPos.containing(8, nether.getMinY() + 4, 8);
        assertTrue(new BurialFeature(true).place(NoneFeatureConfiguration.INSTANCE, nether,
                nether.getChunkSource().getGenerator(), RandomSource.create(3), grave.above(6)));
        BlockState placed = nether.getBlockState(grave);
        assertTrue(placed.is(SkeletonBurials.WITHER_GRAVE.get()) && ((BurialBlock) placed.getBlock()).isPaired(nether, grave, placed));
    }
}
