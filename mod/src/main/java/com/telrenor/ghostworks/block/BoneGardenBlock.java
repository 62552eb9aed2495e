/*
 * A two-block-tall plant that can only be placed on sand. When a non-creative player breaks either
 * half on the server outside Peaceful difficulty, it traps that player. playerWillDestroy finds
 * the lower half and calls springBoneJail. That builds a cage of bone jail blocks centred on the
 * player's own block and spawns two to four sword-armed skeletons inside it, targeting the
 * breaker.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class BoneGardenBlock extends DoublePlantBlock {
    /**
     * A radius of 2 gives the cage a 5x5 footprint with a 3x3 space inside.
     */
    private static final int JAIL_RADIUS = 2;
    /**
     * Walls fill layers y+0 to y+2, and the roof sits at y+3.
     */
    private static final int JAIL_WALL_HEIGHT = 3;

    public BoneGardenBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(BlockTags.SAND);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server && !player.isCreative() && server.getDifficulty() != Difficulty.PEACEFUL) {
            // The lower block is used for the particle puff whichever half was broken.
            BlockPos flowerBase = state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
            springBoneJail(server, flowerBase, player);
        }
        // Normal breaking still follows, so the plant is removed as usual after the trap springs.
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void springBoneJail(ServerLevel level, BlockPos flowerPos, Player player) {
        // The cage is centred on the player, not on the flower.
        BlockPos center = player.blockPosition();
        buildJail(level, center);
        spawnSwordSkeletons(level, center, player);

        level.sendParticles(ParticleTypes.SOUL, center.getX() + 0.5D, center.getY() + 1.0D, center.getZ() + 0.5D,
                42, JAIL_RADIUS + 0.1D, 1.0D, JAIL_RADIUS + 0.1D, 0.065D);
        level.sendParticles(ParticleTypes.POOF, flowerPos.getX() + 0.5D, flowerPos.getY() + 0.8D, flowerPos.getZ() + 0.5D,
                24, 0.45D, 0.7D, 0.45D, 0.06D);
        level.playSound(null, center, SoundEvents.SKELETON_HORSE_DEATH, SoundSource.HOSTILE, 1.15F, 0.58F);
        level.playSound(null, center, SoundEvents.BONE_BLOCK_PLACE, SoundSource.BLOCKS, 1.25F, 0.72F);
    }

    private static void buildJail(ServerLevel level, BlockPos center) {
        BlockState jail = Ghostworks.BONE_JAIL.get().defaultBlockState();
        // The x loop fills the full north and south rows (5 blocks each). The z loop fills only
        // the inner 3 of the east and west columns, so corners are not placed twice: 16 per layer
        // and 48 in all.
        for (int y = 0; y < JAIL_WALL_HEIGHT; y++) {
            for (int x = -JAIL_RADIUS; x <= JAIL_RADIUS; x++) {
                placeJail(level, center.offset(x, y, -JAIL_RADIUS), jail);
                placeJail(level, center.offset(x, y, JAIL_RADIUS), jail);
            }
            for (int z = -JAIL_RADIUS + 1; z < JAIL_RADIUS; z++) {
                placeJail(level, center.offset(-JAIL_RADIUS, y, z), jail);
                placeJail(level, center.offset(JAIL_RADIUS, y, z), jail);
            }
        }
        int roofY = JAIL_WALL_HEIGHT;
        // The roof covers the full 5x5, 25 spots, making up to 73 placements in total.
        for (int x = -JAIL_RADIUS; x <= JAIL_RADIUS; x++) {
            for (int z = -JAIL_RADIUS; z <= JAIL_RADIUS; z++) {
                placeJail(level, center.offset(x, roofY, z), jail);
            }
        }
    }

    private static void placeJail(ServerLevel level, BlockPos pos, BlockState jail) {
        // Only replaceable blocks such as air are overwritten. Existing solid blocks stay and make
        // up part of the cage.
        if (level.getBlockState(pos).canBeReplaced()) {
            level.setBlock(pos, jail, Block.UPDATE_ALL);
        }
    }

    private static void spawnSwordSkeletons(ServerLevel level, BlockPos center, Player target) {
        RandomSource random = level.getRandom();
        // The four neighbours of the centre, all inside the 3x3 interior.
        Direction[] directions = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        // A random starting side, then the next ones in array order. With at most 4 skeletons,
        // each side is used at most once.
        int first = random.nextInt(directions.length);
        // nextInt(3) yields 0–2, so 2–4 attempts.
        int count = 2 + random.nextInt(3);
        for (int index = 0; index < count; index++) {
            Direction direction = directions[(first + index) % directions.length];
            BlockPos spawnPos = center.relative(direction);
            // A skeleton needs two replaceable blocks stacked. Blocked sides are skipped, so fewer
            // than count may spawn.
            if (!level.getBlockState(spawnPos).canBeReplaced() || !level.getBlockState(spawnPos.above()).canBeReplaced()) {
                continue;
            }
            spawnSwordSkeleton(level, random, spawnPos, target);
        }
    }

    private static void spawnSwordSkeleton(ServerLevel level, RandomSource random, BlockPos spawnPos, Player target) {
        Skeleton skeleton = EntityTypes.SKELETON.create(level, EntitySpawnReason.EVENT);
        // If creation fails, no skeleton spawns for that spot.
        if (skeleton == null) return;
        // Centred on the block with a random facing.
        skeleton.snapTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D,
                random.nextFloat() * 360.0F, 0.0F);
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        skeleton.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
        // Called after equipping the sword so the skeleton picks its combat goal from the held
        // item.
        skeleton.reassessWeaponGoal();
        // 600 ticks of hidden fire resistance, about 30 seconds, so it is not hurt by burning
        // while it fights.
        skeleton.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600, 0, false, false, false));
        // Keeps the skeleton from despawning naturally.
        skeleton.setPersistenceRequired();
        skeleton.setTarget(target);
        // Particles are sent only if the entity was actually added.
        if (level.addFreshEntity(skeleton)) {
            level.sendParticles(ParticleTypes.SOUL, skeleton.getX(), skeleton.getY(0.5D), skeleton.getZ(),
                    12, 0.25D, 0.4D, 0.25D, 0.045D);
        }
    }
}
