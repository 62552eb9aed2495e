/*
 * Defines a scarecrow block that faces its placer, has a tall rotated outline but a lower
 * collision shape, and needs a sturdy block beneath it. When a player outside creative mode breaks
 * it on the server, playerWillDestroy hands off to resolveOutcome. resolveOutcome rolls 0 to 99
 * once, maps the roll through selectOutcome to one of five outcomes and runs the matching helper.
 * The helpers share the level's RandomSource. They either build damaged or enchanted item stacks
 * and drop them through dropStack, or spawn a crow entity with particles and sounds.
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PetrifiedScarecrowBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Pool for the used-gear branch of dropSalvage. Each of the 13 entries is equally likely and
     * is then worn down by applyUsedDamage.
     */
    private static final Item[] USED_GEAR = new Item[]{
        Items.LEATHER_HELMET,
        Items.LEATHER_CHESTPLATE,
        Items.LEATHER_LEGGINGS,
        Items.LEATHER_BOOTS,
        Items.IRON_HELMET,
        Items.IRON_CHESTPLATE,
        Items.IRON_LEGGINGS,
        Items.IRON_BOOTS,
        Items.IRON_SWORD,
        Items.IRON_HOE,
        Items.IRON_SHOVEL,
        Items.IRON_PICKAXE,
        Items.IRON_AXE
    };

    /**
     * Pool for the enchanted armor outcome; one of the four pieces is chosen uniformly.
     */
    private static final Item[] IRON_ARMOR = new Item[]{
        Items.IRON_HELMET,
        Items.IRON_CHESTPLATE,
        Items.IRON_LEGGINGS,
        Items.IRON_BOOTS
    };

    /**
     * Outline boxes reach from x -3 to 19 and up to y 31 in sixteenths, so the selection box is
     * almost two blocks tall and sticks out past both sides.
     */
    private static final VoxelShape OUTLINE_SHAPE = Shapes.or(
        box(5.0D, 0.0D, 5.0D, 11.0D, 9.0D, 11.0D),
        box(3.0D, 6.5D, 3.5D, 13.0D, 17.5D, 12.5D),
        box(-3.0D, 9.0D, 5.0D, 19.0D, 17.5D, 11.0D),
        box(3.25D, 17.5D, 2.0D, 12.75D, 25.5D, 12.5D),
        box(1.0D, 24.75D, 1.5D, 15.0D, 31.0D, 14.5D)
    );
    /**
     * Collision stays within one block height, a centre post up to y 16 plus a crossbar, so the
     * outline above y 16 has no collision.
     */
    private static final VoxelShape COLLISION_SHAPE = Shapes.or(
        box(5.0D, 0.0D, 5.0D, 11.0D, 16.0D, 11.0D),
        box(0.0D, 9.0D, 6.0D, 16.0D, 13.0D, 10.0D)
    );
    /**
     * rotateHorizontal turns the base boxes into one shape per horizontal direction once, so
     * getShape and getCollisionShape only do a map lookup by FACING.
     */
    private static final Map<Direction, VoxelShape> OUTLINE_SHAPES = Shapes.rotateHorizontal(OUTLINE_SHAPE);
    private static final Map<Direction, VoxelShape> COLLISION_SHAPES = Shapes.rotateHorizontal(COLLISION_SHAPE);

    public PetrifiedScarecrowBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the placer's facing, so the front turns toward the player: placing while
        // looking north stores SOUTH.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the setValue calls in the constructor and
        // getStateForPlacement throw.
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINE_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos groundPos = pos.below();
        // Needs the block below to present a full sturdy top face; the top of a bottom slab, for
        // example, fails.
        return level.getBlockState(groundPos).isFaceSturdy(level, groundPos, Direction.UP);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The instanceof test keeps the roll and the drops on the server, and creative players
        // break it with no outcome. The super call still runs in every case.
        if (level instanceof ServerLevel serverLevel && !player.isCreative()) {
            resolveOutcome(serverLevel, pos, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void resolveOutcome(ServerLevel level, BlockPos pos, Player breaker) {
        // One roll per break; nextInt(100) gives 0 to 99, which selectOutcome splits into bands.
        ScarecrowOutcome outcome = selectOutcome(level.getRandom().nextInt(100));
        switch (outcome) {
            case CROW -> releaseCrow(level, pos, breaker);
            case SALVAGE -> dropSalvage(level, pos);
            case ENCHANTED_IRON_ARMOR -> dropStack(level, pos, createEnchantedBrokenIronArmor(level));
            case DIAMOND_SWORD -> dropStack(level, pos, createNearlyBrokenDiamondSword(level.getRandom()));
            case CROW_FEATHERS -> {
                ItemStack feathers = new ItemStack(Ghostworks.CROW_FEATHER.get(), 2);
                dropStack(level, pos, feathers);
                level.sendParticles(ParticleTypes.SOUL, pos.getX() + 0.5D, pos.getY() + 1.15D, pos.getZ() + 0.5D, 18, 0.28D, 0.42D, 0.28D, 0.025D);
                level.playSound(null, pos, SoundEvents.PHANTOM_FLAP, SoundSource.BLOCKS, 0.8F, 1.5F);
            }
        }
    }

    /**
     * Public and static, and accepts any int, because floorMod first folds it into 0 to 99: -1
     * becomes 99 (CROW_FEATHERS) and 137 becomes 37 (CROW). The bands are cumulative, since each
     * test only runs after the lower ones fail, so 92 passes 60 and 90 and lands on
     * ENCHANTED_IRON_ARMOR.
     */
    public static ScarecrowOutcome selectOutcome(int roll) {
        // 60% crow, 30% salvage, 5% armor, 3% sword, 2% feathers
        int boundedRoll = Math.floorMod(roll, 100);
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

    /**
     * Always drops one stack: basic salvage with chance 0.55, or one worn piece of used gear
     * otherwise. With chance 0.35 it then drops a second, independent basic salvage stack, so a
     * break yields one or two stacks.
     */
    private static void dropSalvage(ServerLevel level, BlockPos pos) {
        RandomSource random = level.getRandom();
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
        // Seven equally likely kinds, with roll 6 falling to default. Counts are 1 plus
        // nextInt(n), so iron nuggets give 1 to 5 and pumpkin seeds give 1 to 3.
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
        // Leaves between 1 and max(2, maxDamage / 12) uses: a max damage of 240 gives a bound of
        // 20, so 1 to 20 remain. The max(2, ...) keeps the nextInt bound positive for items with
        // little durability, where a zero bound would throw.
        int remaining = 1 + random.nextInt(Math.max(2, maximumDamage / 12));
        armor.setDamageValue(maximumDamage - remaining);

        // Enchantments are looked up through the level's registry; lookupOrThrow and getOrThrow
        // throw if the registry or an entry is absent.
        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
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
        // Only 1 to 8 uses are left, stored as damage equal to max damage minus that amount.
        int remaining = 1 + random.nextInt(8);
        sword.setDamageValue(sword.getMaxDamage() - remaining);
        return sword;
    }

    private static void applyUsedDamage(ItemStack stack, RandomSource random) {
        // Stacks without durability are dropped unchanged.
        if (!stack.isDamageableItem()) {
            return;
        }

        int maximumDamage = stack.getMaxDamage();
        // Remaining durability falls between a fifth and three fifths of the maximum: with max
        // damage 250, the bounds are 50 and 150, so damage ends between 100 and 200. The Math.max
        // guards keep the nextInt bound at least 1. With max damage 1 both bounds are 1, and
        // damage stays 0.
        int minimumRemaining = Math.max(1, maximumDamage / 5);
        int maximumRemaining = Math.max(minimumRemaining, maximumDamage * 3 / 5);
        int remaining = minimumRemaining + random.nextInt(maximumRemaining - minimumRemaining + 1);
        stack.setDamageValue(maximumDamage - remaining);
    }

    private static void dropStack(ServerLevel level, BlockPos pos, ItemStack stack) {
        // Every outcome drops at the horizontal centre of the block, three quarters of the way up.
        Containers.dropItemStack(level, pos.getX() + 0.5D, pos.getY() + 0.75D, pos.getZ() + 0.5D, stack);
    }

    private static void releaseCrow(ServerLevel level, BlockPos pos, Player breaker) {
        // create can return null; in that case nothing spawns and no effects play.
        CursedCrowEntity crow = Ghostworks.CURSED_CROW.get().create(level, EntitySpawnReason.EVENT);
        if (crow == null) {
            return;
        }

        // Placed at the block centre, 1.15 above its base, and turned 180 degrees from the
        // breaker's yaw so it faces the opposite way from the breaker's look.
        crow.snapTo(
            pos.getX() + 0.5D,
            pos.getY() + 1.15D,
            pos.getZ() + 0.5D,
            breaker.getYRot() + 180.0F,
            0.0F
        );
        crow.awakenFor(breaker);
        // Marks the crow persistent so natural despawning does not remove it.
        crow.setPersistenceRequired();

        // If the level refuses the entity, it is discarded and the return skips the particles and
        // sounds. Effects only appear for a crow that actually spawned.
        if (!level.addFreshEntity(crow)) {
            crow.discard();
            return;
        }

        // Particle heights use getY(fraction) of the crow's own box, so they centre on its body
        // rather than on the block.
        level.sendParticles(
            ParticleTypes.POOF,
            crow.getX(),
            crow.getY(0.45D),
            crow.getZ(),
            28,
            0.42D,
            0.62D,
            0.42D,
            0.08D
        );
        level.sendParticles(
            ParticleTypes.SMOKE,
            crow.getX(),
            crow.getY(0.55D),
            crow.getZ(),
            16,
            0.30D,
            0.50D,
            0.30D,
            0.025D
        );
        // Null as the player sends both sounds to everyone nearby, the breaker included.
        level.playSound(null, pos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.2F, 0.62F);
        level.playSound(null, pos, SoundEvents.PARROT_AMBIENT, SoundSource.HOSTILE, 1.0F, 0.48F);
    }

    /**
     * The five outcomes follow the order of selectOutcome's bands, and resolveOutcome's switch
     * handles each one.
     */
    public enum ScarecrowOutcome {
        CROW,
        SALVAGE,
        ENCHANTED_IRON_ARMOR,
        DIAMOND_SWORD,
        CROW_FEATHERS
    }
}
