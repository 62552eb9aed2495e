// Stand-in for the game's type net.minecraft.world.level.block.entity.BlockEntity: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Data kept for one block position (a machine's inventory, a spawner's settings, ...). */
public abstract class BlockEntity {
    private static final String PERSISTENT_DATA = "NeoForgeData";

    /** Carries a compound through an NBT-backed output or input unchanged. */
    private static final Codec<CompoundTag> COMPOUND_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return ops.empty() instanceof Tag ? DataResult.success((T) input.copy()) : DataResult.error(() -> "Not NBT: " + ops);
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag tag ? DataResult.success(tag.copy()) : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private CompoundTag persistentData;
    private DataComponentPatch components = DataComponentPatch.EMPTY;

    protected BlockEntity() {
        this(null, BlockPos.ZERO, null);
    }

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** What its removal by a change of block does (a container drops what it holds); by default nothing. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    /** Marks the data as changed (the level would save it). */
    public void setChanged() {
        if (level != null) level.blockEntityChanged(worldPosition);
    }

    /** The loader's compound that mods keep their own data in; saved and loaded with the block entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** The data components set on this block entity (e.g. a custom name), as a patch over none. */
    public DataComponentPatch components() {
        return components;
    }

    /** Sets the components: those of the base, then the patch's changes on top. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch base, DataComponentPatch patch) {
        Map<DataComponentType<?>, Optional<?>> merged = new LinkedHashMap<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : base.entrySet()) merged.put(entry.getKey(), entry.getValue());
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) merged.put(entry.getKey(), entry.getValue());
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        merged.forEach((type, value) -> {
            if (value.isPresent()) builder.set((DataComponentType) type, value.get());
        });
        this.components = builder.build();
        setChanged();
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    public final void loadWithComponents(ValueInput input) {
        loadCustomOnly(input);
    }

    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
        input.read(PERSISTENT_DATA, COMPOUND_CODEC).ifPresent(tag -> persistentData = tag);
    }

    private void saveTo(ValueOutput output) {
        saveAdditional(output);
        if (persistentData != null && !persistentData.isEmpty()) output.store(PERSISTENT_DATA, COMPOUND_CODEC, persistentData);
    }

    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveTo(output);
        return output.buildResult();
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    /** The data together with the position, as a chunk would store it. */
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveTo(output);
        output.putInt("x", worldPosition.getX());
        output.putInt("y", worldPosition.getY());
        output.putInt("z", worldPosition.getZ());
        return output.buildResult();
    }

    /** A block entity made by the state's block for the position and loaded from the saved data, or null. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        if (!(state.getBlock() instanceof BaseEntityBlock block)) return null;
        BlockEntity entity = block.newBlockEntity(pos, state);
        if (entity != null) entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
        return entity;
    }

    /** The packet that syncs this block entity to clients; the integrated stand-in needs none. */
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }
}
