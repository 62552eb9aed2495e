// Stand-in for the game's type net.minecraft.world.level.block.state.BlockState: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One block with one value for each of its properties. States are shared: the block's
 * {@link StateDefinition} hands out a single instance for each combination of values.
 */
public class BlockState {
    /** Written as the block's id with its property values, e.g. "minecraft:oak_stairs[facing=north,half=lower]". */
    public static final Codec<BlockState> CODEC = Codec.STRING.comapFlatMap(BlockState::parse, BlockState::toString);

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
    }

    public boolean isAir() {
        return owner.isAirBlock();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return property.getValueClass() == null ? (T) value : property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? java.util.Optional.of(getValue(property)) : java.util.Optional.empty();
    }

    /**
     * This state with one value changed. A property that the block's definition lacks is added to
     * the state (the vanilla blocks here declare only the properties that the mod reads).
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.getStateDefinition().state(changed);
    }

    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : this;
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return owner.mirror(this, mirror);
    }

    /**
     * Only blocks extending BaseEntityBlock count here; the game counts any block implementing
     * EntityBlock.
     */
    public boolean hasBlockEntity() {
        return owner instanceof BaseEntityBlock;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /**
     * Judges the outline from getShape, not getCollisionShape as the game does, so a block that
     * overrides its collision shape separately is judged by its outline.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return owner.hasCollision() && owner.isFullCube(this, level, pos);
    }

    /**
     * The face is ignored: every face counts as sturdy exactly when the collision box is a full
     * cube, whereas the game tests the shape of the given face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return isCollisionShapeFullBlock(level, pos);
    }

    /**
     * A fixed rule here; the game's legacy solidity also weighs the block's shape and properties
     * that can force it on or off.
     */
    public boolean isSolid() {
        return !isAir() && owner.hasCollision() && !owner.isReplaceable() && getFluidState().isEmpty();
    }

    /**
     * Passes a null level and the origin position, so a getShape override that reads the level
     * gets null here.
     */
    public boolean isSolidRender() {
        return canOcclude() && owner.isFullCube(this, null, BlockPos.ZERO);
    }

    public boolean canOcclude() {
        return owner.canOcclude();
    }

    /**
     * Only 0 or 15 here; the game's version can also give values in between, such as 1.
     */
    public int getLightDampening() {
        return isSolidRender() ? 15 : 0;
    }

    public int getLightEmission() {
        return owner.getLightEmission(this);
    }

    public boolean canBeReplaced() {
        return owner.isReplaceable();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.getDestroyTime();
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return owner.updateShape(this, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean intersects) {
        owner.entityInside(this, level, pos, entity, effects, intersects);
    }

    /** A player uses an item on this block; the block's answer decides whether the item is used too. */
    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    /** A player uses this block with an empty hand (or after useItemOn passed). */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        owner.spawnAfterBreak(this, level, pos, tool, dropExperience);
    }

    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
        return !isAir() && owner.getDestroyTime() >= 0.0F && !is(Blocks.BEDROCK);
    }

    /**
     * A player breaks this block: the block's playerWillDestroy runs, then the block is removed
     * (replaced by the fluid it held). Returns whether it was removed.
     */
    public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, ItemStack tool, boolean willHarvest,
            FluidState fluid) {
        // The tool, willHarvest and fluid arguments are ignored here; NeoForge instead sets the
        // position to the given fluid's block.
        owner.playerWillDestroy(level, pos, this, player);
        return level.removeBlock(pos, false);
    }

    /**
     * This text also backs CODEC; the game's block state codec writes a map with a Name and a
     * Properties entry rather than one string.
     */
    @Override
    public String toString() {
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(owner));
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    /** Reads the form {@link #toString()} writes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DataResult<BlockState> parse(String text) {
        int bracket = text.indexOf('[');
        Identifier id = Identifier.tryParse(bracket < 0 ? text : text.substring(0, bracket));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) return DataResult.error(() -> "Unknown block: " + text);
        BlockState state = block.defaultBlockState();
        if (bracket >= 0 && text.endsWith("]") && text.length() > bracket + 2) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=", 2);
                Property property = parts.length == 2 ? state.findProperty(parts[0]) : null;
                Comparable value = property == null ? null : property.getValue(parts[1]);
                if (value == null) return DataResult.error(() -> "Bad property " + pair + " in " + text);
                state = state.setValue(property, value);
            }
        }
        return DataResult.success(state);
    }

    private Property<?> findProperty(String name) {
        for (Property<?> property : values.keySet()) {
            if (property.getName().equals(name)) return property;
        }
        return owner.getStateDefinition().getProperty(name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) {
        return property.getName(value);
    }
}
