// Stand-in for the game's type net.minecraft.world.level.Level: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * A level: block states by position (air where nothing is stored), block entities by position,
 * the entities in it, scheduled block ticks and the game and day time. {@link #tickLevel} runs one
 * tick of all of it.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Set<BlockPos> randomTicking = new HashSet<>();
    /** The bells placed: the village meeting points that ServerLevel.isVillage looks for. */
    protected final Set<BlockPos> meetingPoints = new HashSet<>();
    /** The chunks (packed x and z) that hold a stored block. */
    protected final Set<Long> chunksWithBlocks = new HashSet<>();
    private final Set<BlockPos> lightEmitters = new HashSet<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final GameRules gameRules = new GameRules();
    private final StructureManager structureManager = new StructureManager(pos -> getChunk(pos.x(), pos.z()));
    private final ClockManager clockManager = new ClockManager(() -> getDayTime(), this::setDayTime);
    private final DimensionType dimensionType;
    private RecipeManager recipes;
    private DamageSources damageSources;
    private Holder<Biome> defaultBiome = Holder.direct(new Biome(0.8F, 0.4F, true));
    private long gameTime;
    private long dayTime;

    protected Level() {
        this(OVERWORLD, false);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.dimensionType = new DimensionType(Holder.direct(new WorldClock(dimension.identifier().getPath())));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess() : RegistryAccess.fromRegistries(List.of());
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    /** The recipes this level crafts and smelts with: the server's, or the level's own without one. */
    public RecipeManager recipeAccess() {
        MinecraftServer server = getServer();
        if (server != null) return server.getRecipeManager();
        if (recipes == null) recipes = new RecipeManager();
        return recipes;
    }

    // The brewing mixes and features a level answers (the server's).
    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() {
        MinecraftServer server = getServer();
        return server != null ? server.potionBrewing() : net.minecraft.world.item.alchemy.PotionBrewing.bootstrap();
    }

    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
        return net.minecraft.world.flag.FeatureFlagSet.VANILLA;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    @Override
    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    // ---- time ----

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** How much the sky is darkened by the time of day: 0 at noon, 11 at midnight. */
    public int getSkyDarken() {
        double angle = Math.cos(Math.floorMod(dayTime, 24000L) / 24000.0 * 2.0 * Math.PI);
        double light = Math.max(0.0, Math.min(1.0, 0.5 + 1.5 * angle));
        return (int) Math.round((1.0 - light) * 11.0);
    }

    public boolean isDarkOutside() {
        return getSkyDarken() >= 4;
    }

    public boolean isBrightOutside() {
        return !isDarkOutside();
    }

    // ---- blocks ----

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state == Blocks.AIR.defaultBlockState()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!state.isAir()) columnTops.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        if (state.isRandomlyTicking()) randomTicking.add(pos); else randomTicking.remove(pos);
        if (state.is(Blocks.BELL)) meetingPoints.add(pos); else meetingPoints.remove(pos);
        if (!state.isAir()) chunksWithBlocks.add(column(pos.getX() >> 4, pos.getZ() >> 4));
        if (state.getLightEmission() > 0) lightEmitters.add(pos); else lightEmitters.remove(pos);

        boolean blockChanged = old.getBlock() != state.getBlock();
        // The old block entity drops what it holds before it goes; the old block affects its
        // neighbours only after that, when its block entity is gone.
        BlockEntity oldEntity = blockEntities.get(pos);
        if (blockChanged && !isClientSide && oldEntity != null) oldEntity.preRemoveSideEffects(pos, old);
        if (oldEntity != null && (blockChanged || !state.hasBlockEntity())) {
            blockEntities.remove(pos);
            oldEntity.setRemoved();
        } else if (oldEntity != null) {
            oldEntity.setBlockState(state);
        }
        if (blockChanged && !isClientSide && this instanceof ServerLevel server
                && (flags & Block.UPDATE_MOVE_BY_PISTON) == 0) {
            old.affectNeighborsAfterRemoval(server, pos, false);
        }
        if (state.hasBlockEntity() && !blockEntities.containsKey(pos)
                && state.getBlock() instanceof BaseEntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if (!isClientSide) state.onPlace(this, pos, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (!isClientSide && (flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            // Each neighbour may change its own state to fit the new one beside it.
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), pos, state, getRandom());
                if (updated != neighbor) setBlock(neighborPos, updated, flags & ~Block.UPDATE_NEIGHBORS);
            }
        }
        // The integrated client's level follows the server's blocks.
        if (!isClientSide) net.minecraft.client.Minecraft.blockChanged(this, pos, state);
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks the block as mining would: drops its items (rolled with the breaker's held tool) if asked, then leaves air. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        ItemStack tool = breaker instanceof LivingEntity living ? living.getMainHandItem() : ItemStack.EMPTY;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, tool);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        return destroyBlock(pos, dropBlock, breaker);
    }

    /** Every stored (non-air) block, for the chunk and structure views of this level. */
    public Map<BlockPos, BlockState> getStoredBlocks() {
        return java.util.Collections.unmodifiableMap(blocks);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        Integer top = columnTops.get(column(x, z));
        if (top == null) return getMinY();
        for (int y = top; y >= getMinY(); y--) {
            if (LevelReader.countsForHeight(type, getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        Integer top = columnTops.get(column(pos.getX(), pos.getZ()));
        if (top == null || top <= pos.getY()) return true;
        for (int y = pos.getY() + 1; y <= top; y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        }
        return true;
    }

    @Override
    public int getBlockLight(BlockPos pos) {
        int best = 0;
        for (BlockPos emitter : lightEmitters) {
            int distance = Math.abs(emitter.getX() - pos.getX()) + Math.abs(emitter.getY() - pos.getY())
                    + Math.abs(emitter.getZ() - pos.getZ());
            best = Math.max(best, getBlockState(emitter).getLightEmission() - distance);
        }
        return best;
    }

    @Override
    public int getSkyLight(BlockPos pos) {
        // The Nether and the End have no sky light.
        return dimension != NETHER && dimension != END && canSeeSky(pos) ? 15 : 0;
    }

    /** The light at the position as the time of day darkens the sky. */
    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, getSkyDarken());
    }

    public int getEffectiveSkyBrightness(BlockPos pos) {
        return Math.max(0, getSkyLight(pos) - getSkyDarken());
    }

    /** Whether a neighbouring block sends redstone power into the position. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (getBlockState(neighbor).getSignal(this, neighbor, direction) > 0) return true;
        }
        return false;
    }

    /** Whether the chunk was made already (some code asked for it). */
    protected boolean isChunkMade(int chunkX, int chunkZ) {
        return chunks.containsKey(column(chunkX, chunkZ));
    }

    /** The chunk at the chunk position; a chunk first asked for is made and announced (ChunkEvent.Load). */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = column(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!getBlockState(pos).getFluidState().isEmpty()) return true;
        }
        return false;
    }

    /** Whether no block's collision shape meets the box. */
    public boolean noCollision(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState state = getBlockState(pos);
            if (state.isAir()) continue;
            VoxelShape shape = state.getCollisionShape(this, pos);
            if (!shape.isEmpty() && shape.bounds().move(pos.getX(), pos.getY(), pos.getZ()).intersects(box)) return false;
        }
        return true;
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity.getBoundingBox());
    }

    public boolean noCollision(Entity entity, AABB box) {
        return noCollision(box);
    }

    /** Whether no other living entity stands in the entity's box. */
    public boolean isUnobstructed(Entity entity) {
        for (Entity other : entities.values()) {
            if (other != entity && !other.isRemoved() && other instanceof LivingEntity
                    && other.getBoundingBox().intersects(entity.getBoundingBox())) {
                return false;
            }
        }
        return true;
    }

    /** Follows the line from the context's start to its end and answers the first block it meets. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length * 20.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            boolean hit = !state.isAir() && !state.getShape(this, pos).isEmpty()
                    && state.getShape(this, pos).bounds().move(pos.getX(), pos.getY(), pos.getZ()).inflate(1.0E-7).contains(point);
            if (!hit && context.getFluid() != ClipContext.Fluid.NONE) hit = !state.getFluidState().isEmpty();
            if (hit) {
                return entry(from, delta, state.getShape(this, pos).bounds().move(pos.getX(), pos.getY(), pos.getZ()), point, pos);
            }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest((float) delta.x, (float) delta.y, (float) delta.z), BlockPos.containing(to));
    }

    /** Where and through which face the ray from `from` along `delta` enters the box (the last of the three slabs it enters). */
    private static BlockHitResult entry(Vec3 from, Vec3 delta, AABB box, Vec3 sampled, BlockPos pos) {
        double enter = Double.NEGATIVE_INFINITY;
        Direction face = Direction.getApproximateNearest((float) -delta.x, (float) -delta.y, (float) -delta.z);
        double[] starts = {from.x, from.y, from.z};
        double[] steps = {delta.x, delta.y, delta.z};
        double[] mins = {box.minX, box.minY, box.minZ};
        double[] maxs = {box.maxX, box.maxY, box.maxZ};
        Direction[] fromBelow = {Direction.WEST, Direction.DOWN, Direction.NORTH};
        Direction[] fromAbove = {Direction.EAST, Direction.UP, Direction.SOUTH};
        for (int axis = 0; axis < 3; axis++) {
            if (steps[axis] == 0.0) continue;
            double t = ((steps[axis] > 0 ? mins[axis] : maxs[axis]) - starts[axis]) / steps[axis];
            if (t > enter) {
                enter = t;
                face = steps[axis] > 0 ? fromBelow[axis] : fromAbove[axis];
            }
        }
        Vec3 point = enter >= 0.0 && enter <= 1.0 ? from.add(delta.scale(enter)) : sampled;
        return new BlockHitResult(point, face, pos, false);
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    /** What the block entity at the position offers for the capability on that side, or null. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, context);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    public void blockEntityChanged(BlockPos pos) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The block entity's update packet goes to the integrated client.
        if (!isClientSide) net.minecraft.client.Minecraft.blockEntityUpdated(this, pos);
    }

    // ---- scheduled and random ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, block, gameTime + delay);
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    /** Fluids do not flow in the stand-in, so a fluid tick is only kept until it falls due. */
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        fluidTicks.schedule(pos, fluid, gameTime + delay);
    }

    public LevelTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** Whether mobs may change blocks (the mob griefing game rule). */
    public boolean mobGriefing() {
        return gameRules.get(GameRules.MOB_GRIEFING);
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public ClockManager clockManager() {
        return clockManager;
    }

    /** The biome at a position: the one the chunk's generation filled in, else the level's default. */
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> biome = getChunkAt(pos).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
        return biome != null ? biome : defaultBiome;
    }

    public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        Holder<Biome> biome = getChunk(quartX >> 2, quartZ >> 2).getNoiseBiome(quartX, quartY, quartZ);
        return biome != null ? biome : defaultBiome;
    }

    /** The biome of every place that generation gave none. */
    public Holder<Biome> getDefaultBiome() {
        return defaultBiome;
    }

    public void setDefaultBiome(Holder<Biome> biome) {
        this.defaultBiome = biome;
    }

    /** How hard the place is: the level's difficulty, more so as the day count grows. */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        Difficulty difficulty = getDifficulty();
        if (difficulty == Difficulty.PEACEFUL) return new DifficultyInstance(difficulty, 0.0F);
        float days = Math.min(1.0F, getDayTime() / (24000.0F * 63.0F));
        float effective = (difficulty.ordinal() + days) * (difficulty == Difficulty.HARD ? 1.0F : 0.75F);
        return new DifficultyInstance(difficulty, effective);
    }

    public Raid getRaidAt(BlockPos pos) {
        return null;
    }

    // ---- entities ----

    /** Adds an entity; listeners of EntityJoinLevelEvent may keep it out. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        // A removed entity has left the level at once, so one with its UUID may join in its place.
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        if (entity.level() != this) entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        entity.onAddedToLevel();
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities.values()) {
            if (entity.getId() == id && !entity.isRemoved()) return entity;
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Iterable<Entity> getAllEntities() {
        return entities.values().stream().filter(entity -> !entity.isRemoved()).toList();
    }

    @Override
    public List<? extends Player> players() {
        return entities.values().stream()
                .filter(entity -> entity instanceof Player && !entity.isRemoved())
                .map(entity -> (Player) entity).toList();
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getEntitiesOfClass(Entity.class, box, filter)) {
            if (entity != except) found.add(entity);
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        getEntities(test, box, filter, found, Integer.MAX_VALUE);
        return found;
    }

    /** Adds the matching entities to the list, at most limit of them. */
    public <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter,
            List<? super T> output, int limit) {
        for (Entity entity : List.copyOf(entities.values())) {
            if (output.size() >= limit) return;
            if (entity.isRemoved() || !entity.getBoundingBox().intersects(box)) continue;
            T cast = test.tryCast(entity);
            if (cast != null && filter.test(cast)) output.add(cast);
        }
    }

    /** The nearest player within the distance (any distance if it is negative) that the filter accepts. */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        return players().stream()
                .filter(player -> filter == null || filter.test(player))
                .filter(player -> distance < 0.0 || player.distanceToSqr(x, y, z) < distance * distance)
                .min(Comparator.comparingDouble(player -> player.distanceToSqr(x, y, z)))
                .orElse(null);
    }

    /** The nearest player in reach of the entity that is no spectator. */
    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, other -> !other.isSpectator());
    }

    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        return getNearestPlayer(x, y, z, range, entity -> !entity.isSpectator() && entity.isAlive()) != null;
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- sounds, particles, events: nothing to hear or see here ----

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /** A sound at the entity's place (silent: the stand-in plays no sound). */
    public void playSound(net.minecraft.world.entity.player.Player except, Entity at, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {
    }

    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
    }

    public void levelEvent(Entity except, int type, BlockPos pos, int data) {
    }

    // ---- the tick ----

    /**
     * One tick: time advances, due block ticks and random ticks run, block entities tick through
     * their block's ticker, entities that may despawn and are far from every player leave (on the server), the others tick
     * and meet the blocks they stand in, removed ones leave.
     */
    protected void tickLevel(BooleanSupplier hasTime) {
        gameTime++;
        dayTime++;
        if (this instanceof ServerLevel server) {
            fluidTicks.tick(gameTime, (pos, fluid) -> {
            });
            blockTicks.tick(gameTime, (pos, block) -> {
                BlockState state = getBlockState(pos);
                if (state.is(block)) state.tick(server, pos, random);
            });
            for (BlockPos pos : List.copyOf(randomTicking)) {
                // The randomTickSpeed rule is the chance per tick, out of 4096, that a randomly ticking block ticks.
                if (random.nextInt(4096) < gameRules.get(GameRules.RANDOM_TICK_SPEED)) {
                    BlockState state = getBlockState(pos);
                    if (state.isRandomlyTicking()) state.randomTick(server, pos, random);
                }
            }
        }
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            tickBlockEntity(blockEntity);
        }
        for (Entity entity : List.copyOf(entities.values())) {
            if (this instanceof ServerLevel && !entity.isRemoved()) entity.checkDespawn();
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        if (blockEntity.isRemoved()) return;
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        if (state.getBlock() instanceof BaseEntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) entityBlock.getTicker(this, state, blockEntity.getType());
            if (ticker != null) ticker.tick(this, pos, state, blockEntity);
        }
    }

    /** The blocks the entity stands in act on it (called from the entity's own tick). */
    public void applyInsideBlocks(Entity entity) {
        AABB box = entity.getBoundingBox().deflate(1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState state = getBlockState(pos);
            if (!state.isAir()) state.entityInside(this, pos.immutable(), entity, effect -> effect.accept(entity), true);
            if (entity.isRemoved()) return;
        }
    }
}
