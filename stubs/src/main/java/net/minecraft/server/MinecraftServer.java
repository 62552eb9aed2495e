// Stand-in for the game's class net.minecraft.server.MinecraftServer: the server with its registries, levels, players and commands,
// ticked by whoever runs it (the start in Main, or a test). A plain replacement written from the mod's calls, not the real code:
// no networking, saving or world generation of its own.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource, Executor {
    private static final int FLAT_RADIUS = 32;

    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final WorldGenSettings worldGenSettings = new WorldGenSettings(new WorldOptions(0L));
    private PotionBrewing potionBrewing;
    private volatile boolean running;
    private boolean runningTasks;
    private int tickCount;

    /** A server on the built-in registries (filled by the loader) and empty data-driven ones; start it with initServer. */
    public MinecraftServer() {
        this.registryAccess = RegistryAccess.fromRegistries(List.<Registry<?>>of(
                biomes(), DamageType.createRegistry(),
                Enchantments.createRegistry(),
                noiseSettings(), PaintingVariant.createRegistry(),
                structures(), placedFeatures()));
        this.playerList = new PlayerList(this);
    }

    /**
     * The data packs' biomes (data/<namespace>/worldgen/biome), and the game's own biomes that the data packs' biome tags
     * and the mod name, with plain climates: the stand-in generates no terrain, so they only answer which biome a place is.
     */
    private static MappedRegistry<net.minecraft.world.level.biome.Biome> biomes() {
        MappedRegistry<net.minecraft.world.level.biome.Biome> registry = new MappedRegistry<>(Registries.BIOME);
        net.minecraft.server.packs.resources.DataPackFiles.read("worldgen/biome").forEach((id, json) -> {
            var biome = json.getAsJsonObject();
            registry.register(net.minecraft.resources.ResourceKey.create(Registries.BIOME, id), new net.minecraft.world.level.biome.Biome(
                    biome.get("temperature").getAsFloat(), biome.get("downfall").getAsFloat(), biome.get("has_precipitation").getAsBoolean()));
        });
        net.minecraft.server.packs.resources.DataPackFiles.read("tags/worldgen/biome").values().forEach(tag ->
                tag.getAsJsonObject().getAsJsonArray("values").forEach(value -> {
                    if (!value.isJsonPrimitive() || value.getAsString().startsWith("#")) return;
                    var key = net.minecraft.resources.ResourceKey.create(Registries.BIOME,
                            net.minecraft.resources.Identifier.parse(value.getAsString()));
                    if (key.identifier().getNamespace().equals("minecraft") && registry.getValue(key) == null)
                        registry.register(key, new net.minecraft.world.level.biome.Biome(0.8F, 0.4F, true));
                }));
        for (var key : List.of(net.minecraft.world.level.biome.Biomes.PLAINS, net.minecraft.world.level.biome.Biomes.THE_END,
                net.minecraft.world.level.biome.Biomes.END_HIGHLANDS, net.minecraft.world.level.biome.Biomes.END_MIDLANDS,
                net.minecraft.world.level.biome.Biomes.SMALL_END_ISLANDS, net.minecraft.world.level.biome.Biomes.END_BARRENS))
            if (registry.getValue(key) == null) registry.register(key, new net.minecraft.world.level.biome.Biome(0.8F, 0.4F, true));
        addSpawns(registry);
        return registry;
    }

    /** The data packs' neoforge:add_spawns biome modifiers give their spawners to the biomes they name (an id, a list, or a #tag). */
    private static void addSpawns(MappedRegistry<net.minecraft.world.level.biome.Biome> registry) {
        net.minecraft.server.packs.resources.DataPackFiles.read("neoforge/biome_modifier").values().forEach(json -> {
            var modifier = json.getAsJsonObject();
            if (!modifier.get("type").getAsString().equals("neoforge:add_spawns")) return;
            var biomes = modifier.get("biomes");
            List<net.minecraft.resources.Identifier> named = new java.util.ArrayList<>();
            if (biomes.isJsonArray()) biomes.getAsJsonArray().forEach(id -> named.add(net.minecraft.resources.Identifier.parse(id.getAsString())));
            else if (biomes.getAsString().startsWith("#")) named.addAll(net.minecraft.tags.TagLoader.entries(net.minecraft.tags.TagKey.create(
                    Registries.BIOME, net.minecraft.resources.Identifier.parse(biomes.getAsString().substring(1)))));
            else named.add(net.minecraft.resources.Identifier.parse(biomes.getAsString()));
            for (var spawner : modifier.getAsJsonArray("spawners")) {
                var data = spawner.getAsJsonObject().getAsJsonObject("data");
                var type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getValue(
                        net.minecraft.resources.Identifier.parse(data.get("type").getAsString()));
                var entry = new net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData(type,
                        data.get("minCount").getAsInt(), data.get("maxCount").getAsInt());
                named.stream().map(registry::getValue).filter(java.util.Objects::nonNull).forEach(biome -> biome.getMobSettings()
                        .addSpawn(type.getCategory(), spawner.getAsJsonObject().get("weight").getAsInt(), entry));
            }
        });
    }

    /**
     * The game's overworld noise settings, plain: the overworld's heights, stone and water, and ground that is solid up to
     * its sea level (63) everywhere (the stand-in shapes no hills or caves).
     */
    private static MappedRegistry<net.minecraft.world.level.levelgen.NoiseGeneratorSettings> noiseSettings() {
        MappedRegistry<net.minecraft.world.level.levelgen.NoiseGeneratorSettings> registry = new MappedRegistry<>(Registries.NOISE_SETTINGS);
        registry.register(net.minecraft.world.level.levelgen.NoiseGeneratorSettings.OVERWORLD, new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(
                new net.minecraft.world.level.levelgen.NoiseSettings(-64, 384), Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(),
                new net.minecraft.world.level.levelgen.NoiseRouter((x, y, z) -> 64 - y), 63));
        return registry;
    }

    /** The data packs' placed features (data/<namespace>/worldgen/placed_feature), by name. */
    private static MappedRegistry<net.minecraft.world.level.levelgen.placement.PlacedFeature> placedFeatures() {
        MappedRegistry<net.minecraft.world.level.levelgen.placement.PlacedFeature> registry = new MappedRegistry<>(Registries.PLACED_FEATURE);
        net.minecraft.server.packs.resources.DataPackFiles.read("worldgen/placed_feature").keySet().forEach(id -> registry.register(
                ResourceKey.create(Registries.PLACED_FEATURE, id), new net.minecraft.world.level.levelgen.placement.PlacedFeature()));
        return registry;
    }

    /** The data packs' structures (data/<namespace>/worldgen/structure), each decoded by its registered type's codec. */
    private static MappedRegistry<net.minecraft.world.level.levelgen.structure.Structure> structures() {
        MappedRegistry<net.minecraft.world.level.levelgen.structure.Structure> registry = new MappedRegistry<>(Registries.STRUCTURE);
        net.minecraft.server.packs.resources.DataPackFiles.read("worldgen/structure").forEach((id, json) -> {
            var type = net.minecraft.core.registries.BuiltInRegistries.STRUCTURE_TYPE.getValue(
                    net.minecraft.resources.Identifier.parse(json.getAsJsonObject().get("type").getAsString()));
            if (type == null) return;
            type.codec().codec().parse(com.mojang.serialization.JsonOps.INSTANCE, json).result().ifPresent(structure ->
                    registry.register(net.minecraft.resources.ResourceKey.create(Registries.STRUCTURE, id), structure));
        });
        // The game's own structures, which its data pack always holds.
        for (var key : net.minecraft.world.level.levelgen.structure.BuiltinStructures.ALL) {
            if (registry.getValue(key) == null) {
                registry.register(key, new net.minecraft.world.level.levelgen.structure.BuiltinStructures.Vanilla());
            }
        }
        return registry;
    }

    /** Starts the server: creates the overworld, lets mods register their commands, and posts the start events. */
    public boolean initServer() {
        createLevels();
        net.minecraft.gametest.framework.TestCommand.register(commands.getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        System.out.println("Server started: " + levels.keySet().stream().map(k -> k.identifier().toString()).toList());
        return true;
    }

    /**
     * The overworld, flat like the game's flat preset (bedrock, two dirt, grass) over the chunks around the spawn, the
     * Nether, as plain (bedrock under three netherrack), and the End.
     */
    private void createLevels() {
        levels.put(Level.OVERWORLD, flatLevel(Level.OVERWORLD, Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()));
        // The overworld's biome is the flat preset's plains.
        levels.get(Level.OVERWORLD).setDefaultBiome(registryAccess.lookupOrThrow(Registries.BIOME).getOrThrow(
                net.minecraft.world.level.biome.Biomes.PLAINS));
        BlockState netherrack = Blocks.NETHERRACK.defaultBlockState();
        levels.put(Level.NETHER, flatLevel(Level.NETHER, Blocks.BEDROCK.defaultBlockState(), netherrack, netherrack, netherrack));
        // The Nether's biome is its wastes.
        levels.get(Level.NETHER).setDefaultBiome(registryAccess.lookupOrThrow(Registries.BIOME).getOrThrow(
                net.minecraft.world.level.biome.Biomes.NETHER_WASTES));
        // The End beside them, as the game creates every dimension at start (its terrain is not generated), its biomes from
        // the End's biome source.
        var biome = registryAccess.lookupOrThrow(Registries.BIOME);
        levels.put(Level.END, new ServerLevel(this, Level.END, worldGenSettings.options().seed(),
                new net.minecraft.world.level.chunk.ChunkGenerator(new net.minecraft.world.level.biome.TheEndBiomeSource(
                        biome.getOrThrow(net.minecraft.world.level.biome.Biomes.THE_END),
                        biome.getOrThrow(net.minecraft.world.level.biome.Biomes.END_HIGHLANDS),
                        biome.getOrThrow(net.minecraft.world.level.biome.Biomes.END_MIDLANDS),
                        biome.getOrThrow(net.minecraft.world.level.biome.Biomes.SMALL_END_ISLANDS),
                        biome.getOrThrow(net.minecraft.world.level.biome.Biomes.END_BARRENS)))));
    }

    /** A level whose floor is the layers, from its lowest height up, over the chunks around the spawn. */
    private ServerLevel flatLevel(ResourceKey<Level> dimension, BlockState... layers) {
        ServerLevel level = new ServerLevel(this, dimension, worldGenSettings.options().seed());
        for (int x = -FLAT_RADIUS; x < FLAT_RADIUS; x++) {
            for (int z = -FLAT_RADIUS; z < FLAT_RADIUS; z++) {
                for (int i = 0; i < layers.length; i++) {
                    level.setBlock(new BlockPos(x, level.getMinY() + i, z), layers[i], Block.UPDATE_CLIENTS);
                }
            }
        }
        return level;
    }

    /** One game tick: queued tasks, then each level's tick between the loader's tick events. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        runAllTasks();
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Runs the task now on the server thread; from another thread it waits for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** Runs the queued tasks in turn; a tick that a task itself runs (as /test does) leaves the others queued. */
    private void runAllTasks() {
        if (runningTasks) return;
        runningTasks = true;
        try {
            Runnable task;
            while ((task = nextTask()) != null) {
                task.run();
            }
        } finally {
            runningTasks = false;
        }
    }

    private Runnable nextTask() {
        synchronized (tasks) {
            return tasks.poll();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Asks the server to stop after the current tick. */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    /** Stops the server: every player leaves. */
    public void stopServer() {
        running = false;
        playerList.removeAll();
        for (ServerLevel level : getAllLevels()) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Unload(level));
        }
        System.out.println("Server stopped");
    }

    public int getTickCount() {
        return tickCount;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The brewing mixes, made once per server. */
    public PotionBrewing potionBrewing() {
        if (potionBrewing == null) {
            potionBrewing = PotionBrewing.bootstrap(recipeManager);
        }
        return potionBrewing;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public WorldGenSettings getWorldGenSettings() {
        return worldGenSettings;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public Collection<ResourceKey<Level>> levelKeys() {
        return Collections.unmodifiableSet(levels.keySet());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The permission level of a profile: operators have the highest. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? Commands.LEVEL_OWNERS : Commands.LEVEL_ALL;
    }

    /** The console's command source: it speaks with every permission and its answers are printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, overworld(), Commands.LEVEL_OWNERS, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
