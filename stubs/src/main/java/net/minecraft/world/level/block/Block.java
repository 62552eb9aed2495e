// Stand-in for the game's type net.minecraft.world.level.block.Block: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block. Its states come from the properties that createBlockStateDefinition adds. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS_BY_STATE = new HashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    protected Block() {
        this(BlockBehaviour.Properties.of());
    }

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** Whether this is one of the air blocks. */
    public boolean isAirBlock() {
        return this instanceof AirBlock;
    }

    /** The item registered for this block (its BlockItem), or air. */
    public Item asItem() {
        if (item == null) {
            item = BuiltInRegistries.ITEM.stream()
                    .filter(candidate -> candidate instanceof BlockItem blockItem && blockItem.getBlock() == this)
                    .findFirst().orElse(null);
        }
        return item == null ? Items.AIR : item;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** A number for the state, stable for the run (used by level events). */
    public static int getId(BlockState state) {
        // Ids are handed out lazily, in the order states are first asked for, so one state can get
        // a different number in another run or after other calls. The game numbers every state
        // when blocks register, with air's default state at 0. If a lit candle state is asked for
        // first here, it gets 0, and stateById(0) then returns that candle rather than air.
        synchronized (STATE_IDS) {
            Integer id = IDS_BY_STATE.get(state);
            if (id == null) {
                id = STATE_IDS.size();
                STATE_IDS.add(state);
                IDS_BY_STATE.put(state, id);
            }
            return id;
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATE_IDS) {
            return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    /**
     * What breaking the state yields: what the block's loot table (blocks/&lt;id&gt; among the server's loot
     * tables) rolls for the state, tool and breaker; without a table, nothing. (Whether a
     * player's tool may harvest it is the breaking player's check.)
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity breaker, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Block block = state.getBlock();
        if (block.properties.hasNoDrops()) return drops;
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        LootTable table = id == null || level.getServer() == null ? LootTable.EMPTY
                : level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                        Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())));
        if (table != LootTable.EMPTY) {
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(LootContextParams.BLOCK_STATE, state)
                    .withParameter(LootContextParams.TOOL, tool == null ? ItemStack.EMPTY : tool)
                    .withOptionalParameter(LootContextParams.THIS_ENTITY, breaker)
                    .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity)
                    .create(LootContextParamSets.BLOCK);
            drops.addAll(table.getRandomItems(params, level.getRandom()));
        }
        return drops;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, null, null, ItemStack.EMPTY);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker,
            ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            for (ItemStack drop : getDrops(state, serverLevel, pos, blockEntity, breaker, tool)) popResource(level, pos, drop);
            state.spawnAfterBreak(serverLevel, pos, tool, true);
        }
    }

    /** Drops a stack as an item entity at the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, this does not check the game rule for block drops and does not lower y
        // by half an item's height. Each axis gets an offset within ±0.25: a roll of 0.9 gives
        // (0.9 - 0.5) * 0.5 = 0.2, so x lands at the block's x + 0.7.
        if (level.isClientSide() || stack.isEmpty()) return;
        RandomSource random = level.getRandom();
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    /** Called after the block was broken. */
    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    /** An entity lands on this block after falling. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
    }

    /** A player is about to break this block; returns the state being broken. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Returns the state with no side effects here; the game's version also spawns break
        // particles and emits a block-destroy game event.
        return state;
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
