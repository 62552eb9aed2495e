/*
 * A block that faces one horizontal direction and, when a non-creative player breaks it on the
 * server, rolls once on a weighted table. The roll releases a cursed crow, drops salvage or worn
 * gear, drops a nearly broken enchanted iron armor piece or a nearly broken diamond sword, or
 * drops two crow feathers with soul particles. playerWillDestroy passes the server level to
 * resolveOutcome, which maps a 0..99 roll through selectOutcome and dispatches to helpers that
 * build stacks and spawn them through dropStack. Outline and collision shapes are built once for
 * each facing and looked up by the state's FACING value.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.CursedCrowEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PetrifiedScarecrowBlock extends Block {
    /**
     * Only horizontal directions are allowed, so the rotated shape maps below always have an entry
     * for any stored value.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public enum ScarecrowOutcome {
        CROW,
        SALVAGE,
        ENCHANTED_IRON_ARMOR,
        DIAMOND_SWORD,
        CROW_FEATHERS
    }

    /**
     * Pool for the gear half of salvage: each entry is equally likely, and applyUsedDamage then
     * wears the chosen piece.
     */
    private static final Item[] USED_GEAR = {
            Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS,
            Items.LEATHER_BOOTS, Items.IRON_HELMET, Items.IRON_CHESTPLATE,
            Items.IRON_LEGGINGS, Items.IRON_BOOTS, Items.IRON_SWORD, Items.IRON_HOE,
            Items.IRON_SHOVEL, Items.IRON_PICKAXE, Items.IRON_AXE
    };

    private static final Item[] IRON_ARMOR = {
            Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS
    };

    /**
     * The outline reaches past the block cell, from x -3 to 19 and up to y 31 pixels, so the
     * selection box is wider than one block and nearly two blocks tall.
     */
    private static final VoxelShape OUTLINE_SHAPE = Shapes.or(
            Block.box(5.0, 0.0, 5.0, 11.0, 9.0, 11.0),
            Block.box(3.0, 6.5, 3.5, 13.0, 17.5, 12.5),
            Block.box(-3.0, 9.0, 5.0, 19.0, 17.5, 11.0),
            Block.box(3.25, 17.5, 2.0, 12.75, 25.5, 12.5),
            Block.box(1.0, 24.75, 1.5, 15.0, 31.0, 14.5));
    /**
     * Collision uses only a 16-pixel post and a full-width bar, so entities bump into a smaller
     * body than the outline shows.
     */
    private static final VoxelShape COLLISION_SHAPE = Shapes.or(
            Block.box(5.0, 0.0, 5.0, 11.0, 16.0, 11.0),
            Block.box(0.0, 9.0, 6.0, 16.0, 13.0, 10.0));
    /**
     * rotateHorizontal builds one shape for each horizontal direction from the base shape, so
     * getShape and getCollisionShape are plain map lookups with no per-call rotation.
     */
    private static final Map<Direction, VoxelShape> OUTLINE_SHAPES = Shapes.rotateHorizontal(OUTLINE_SHAPE);
    private static final Map<Direction, VoxelShape> COLLISION_SHAPES = Shapes.rotateHorizontal(COLLISION_SHAPE);

    public PetrifiedScarecrowBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Stores the side opposite to where the placer looks, so the front faces them: a player
        // looking east places it facing west.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINE_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        return COLLISION_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos groundPos = pos.below();
        // Placement requires the block below to present a sturdy top face; air or a surface that
        // is not sturdy on top fails.
        return level.getBlockState(groundPos).isFaceSturdy(level, groundPos, Direction.UP);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Outcomes run only on the server and only for non-creative breakers, and this happens
        // before the block is removed, so drops and the crow appear at a position still occupied.
        if (level instanceof ServerLevel serverLevel && !player.isCreative()) {
            resolveOutcome(serverLevel, pos, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void resolveOutcome(ServerLevel level, BlockPos pos, Player breaker) {
        // nextInt(100) yields 0..99, matching selectOutcome's percent bands, and this single roll
        // decides the one outcome for this break.
        ScarecrowOutcome outcome = selectOutcome(level.getRandom().nextInt(100));
        switch (outcome) {
            case CROW -> releaseCrow(level, pos, breaker);
            case SALVAGE -> dropSalvage(level, pos);
            case ENCHANTED_IRON_ARMOR -> dropStack(level, pos, createEnchantedBrokenIronArmor(level));
            case DIAMOND_SWORD -> dropStack(level, pos, createNearlyBrokenDiamondSword(level.getRandom()));
            case CROW_FEATHERS -> {
                ItemStack feathers = new ItemStack(Ghostworks.CROW_FEATHER.get(), 2);
                dropStack(level, pos, feathers);
                // Eighteen soul particles rise around a point 1.15 above the block's base, paired
                // with a flap sound.
                level.sendParticles(ParticleTypes.SOUL, pos.getX() + 0.5, pos.getY() + 1.15, pos.getZ() + 0.5,
                        18, 0.28, 0.42, 0.28, 0.025);
                level.playSound(null, pos, SoundEvents.PHANTOM_FLAP, SoundSource.BLOCKS, 0.8F, 1.5F);
            }
        }
    }

    // Maps a roll to an outcome: 60% crow, 30% salvage, 5% armor, 3% sword, 2% feathers.
    public static ScarecrowOutcome selectOutcome(int roll) {
        // floorMod folds any int, negatives included, into 0..99: -1 becomes 99 (feathers) and 160
        // becomes 60 (salvage).
        int boundedRoll = Math.floorMod(roll, 100);
        // The checks run upward, so the bands are 0-59, 60-89, 90-94, 95-97 and 98-99, and their
        // order must stay ascending.
        if (boundedRoll < 60) {
            return ScarecrowOutcome.CROW;
        }
        if (boundedRoll < 90) {
            return ScarecrowOutcome.SALVAGE;
        }
        if (boundedRoll < 95) {
            return ScarecrowOutcome.ENCHANTED_IRON_ARMOR;
        }
        if (boundedRoll < 98) {
            return ScarecrowOutcome.DIAMOND_SWORD;
        }
        return ScarecrowOutcome.CROW_FEATHERS;
    }

    private static void dropSalvage(ServerLevel level, BlockPos pos) {
        RandomSource random = level.getRandom();
        // There is always one first stack: with 55% chance it is basic salvage, otherwise one worn
        // gear piece. An independent 35% roll then adds a second salvage stack, so a break gives
        // one or two stacks.
        if (random.nextFloat() < 0.55F) {
            dropStack(level, pos, createBasicSalvage(random));
        } else {
            ItemStack gear = new ItemStack(USED_GEAR[random.nextInt(USED_GEAR.length)]);
            applyUsedDamage(gear, random);
            dropStack(level, pos, gear);
        }
        if (random.nextFloat() < 0.35F) {
            dropStack(level, pos, createBasicSalvage(random));
        }
    }

    private static ItemStack createBasicSalvage(RandomSource random) {
        // nextInt(7) picks 0..6 evenly, and 6 falls to default (melon seeds). Counts are 1 plus
        // nextInt(n), so iron nuggets give 1-5 and the others 1-4 or 1-3.
        return switch (random.nextInt(7)) {
            case 0 -> new ItemStack(Items.IRON_NUGGET, 1 + random.nextInt(5));
            case 1 -> new ItemStack(Items.GOLD_NUGGET, 1 + random.nextInt(4));
            case 2 -> new ItemStack(Items.BONE_MEAL, 1 + random.nextInt(4));
            case 3 -> new ItemStack(Items.WHEAT_SEEDS, 1 + random.nextInt(5));
            case 4 -> new ItemStack(Items.BEETROOT_SEEDS, 1 + random.nextInt(4));
            case 5 -> new ItemStack(Items.PUMPKIN_SEEDS, 1 + random.nextInt(3));
            default -> new ItemStack(Items.MELON_SEEDS, 1 + random.nextInt(3));
        };
    }

    private static ItemStack createEnchantedBrokenIronArmor(ServerLevel level) {
        RandomSource random = level.getRandom();
        ItemStack armor = new ItemStack(IRON_ARMOR[random.nextInt(IRON_ARMOR.length)]);
        int maximumDamage = armor.getMaxDamage();
        // nextInt(k) gives 0..k-1, so 1..k points of durability remain. A maximum of 240 gives k =
        // 20, so 1..20 points are left, and the floor of 2 keeps k valid for tiny maximums.
        int remaining = 1 + random.nextInt(Math.max(2, maximumDamage / 12));
        armor.setDamageValue(maximumDamage - remaining);

        Registry<Enchantment> enchantments = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        armor.enchant(enchantments.getOrThrow(Enchantments.PROTECTION), 1 + random.nextInt(3));
        if (random.nextBoolean()) {
            armor.enchant(enchantments.getOrThrow(Enchantments.UNBREAKING), 1 + random.nextInt(2));
        }
        if (random.nextFloat() < 0.20F) {
            armor.enchant(enchantments.getOrThrow(Enchantments.THORNS), 1);
        }
        return armor;
    }

    private static ItemStack createNearlyBrokenDiamondSword(RandomSource random) {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // Leaves 1..8 points of durability, so the sword breaks after a few more uses.
        int remaining = 1 + random.nextInt(8);
        sword.setDamageValue(sword.getMaxDamage() - remaining);
        return sword;
    }

    private static void applyUsedDamage(ItemStack stack, RandomSource random) {
        // Non-damageable items are dropped unworn.
        if (!stack.isDamageableItem()) {
            return;
        }
        int maximumDamage = stack.getMaxDamage();
        // Remaining durability is drawn evenly between 20% and 60% of the maximum, inclusive. A
        // maximum of 250 gives 50..150 points left, which is damage 100..200. max(1, ...) keeps at
        // least one point, and the second max keeps the nextInt bound positive.
        int minimumRemaining = Math.max(1, maximumDamage / 5);
        int maximumRemaining = Math.max(minimumRemaining, maximumDamage * 3 / 5);
        int remaining = minimumRemaining + random.nextInt(maximumRemaining - minimumRemaining + 1);
        stack.setDamageValue(maximumDamage - remaining);
    }

    private static void dropStack(ServerLevel level, BlockPos pos, ItemStack stack) {
        // Stacks spawn at the block's center, three quarters of the way up.
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.75, pos.getZ() + 0.5, stack);
    }

    private static void releaseCrow(ServerLevel level, BlockPos pos, Player breaker) {
        CursedCrowEntity crow = Ghostworks.CURSED_CROW.get().create(level, EntitySpawnReason.EVENT);
        // If create returns null, the crow outcome ends with nothing spawned, no drop and no
        // effects.
        if (crow == null) {
            return;
        }
        // Adding 180 degrees to the breaker's yaw turns the crow back toward them. It spawns 1.15
        // above the block's base.
        crow.snapTo(pos.getX() + 0.5, pos.getY() + 1.15, pos.getZ() + 0.5, breaker.getYRot() + 180.0F, 0.0F);
        crow.awakenFor(breaker);
        // Keeps the crow from despawning by distance.
        crow.setPersistenceRequired();
        // A rejected entity is discarded, and the particles and sounds are skipped, so effects
        // only play for a crow that exists.
        if (!level.addFreshEntity(crow)) {
            crow.discard();
            return;
        }
        // Poof and smoke particles center on the crow at 45% and 55% of its height, so they cover
        // its body.
        level.sendParticles(ParticleTypes.POOF, crow.getX(), crow.getY(0.45), crow.getZ(), 28,
                0.42, 0.62, 0.42, 0.08);
        level.sendParticles(ParticleTypes.SMOKE, crow.getX(), crow.getY(0.55), crow.getZ(), 16,
                0.30, 0.50, 0.30, 0.025);
        level.playSound(null, pos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.2F, 0.62F);
        level.playSound(null, pos, SoundEvents.PARROT_AMBIENT, SoundSource.HOSTILE, 1.0F, 0.48F);
    }
}
