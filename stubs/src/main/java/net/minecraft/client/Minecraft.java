// Stand-in for the game's type net.minecraft.client.Minecraft: the client of the integrated game. It holds the options, font, HUD and screen,
// the player, level and camera entity, and runs the client's part of the start (the client registration events on the mods' buses, in the
// game's order), the join (the recipes, JEI), each client tick (ClientTickEvent.Pre/Post, key presses, screen ticks) and the extraction of
// a frame (camera angles, fog, custom geometry, HUD, screen). Nothing is drawn: a frame's drawing is recorded.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import mezz.jei.library.JeiRuntime;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.animal.chicken.AdultChickenModel;
import net.minecraft.client.model.animal.cow.CowModel;
import net.minecraft.client.model.animal.panda.PandaModel;
import net.minecraft.client.model.animal.pig.PigModel;
import net.minecraft.client.model.animal.squid.SquidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.PlaceholderMesh;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.environment.WaterFogEnvironment;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public MultiPlayerGameMode gameMode;
    public LocalPlayer player;
    public ClientLevel level;
    private final SoundManager soundManager = new SoundManager();
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> specialModelRenderers = new HashMap<>();
    private final Map<Item, IClientItemExtensions> itemExtensions = new HashMap<>();
    private final Map<MobEffect, IClientMobEffectExtensions> mobEffectExtensions = new HashMap<>();
    private ServerPlayer serverPlayer;
    private JeiRuntime jei;
    private Entity cameraEntity;
    private boolean windowActive = true;
    private int tickCount;
    private EntityModelSet entityModels;
    private EntityRenderDispatcher entityRenderDispatcher;
    private BlockEntityRenderDispatcher blockEntityRenderDispatcher;

    protected Minecraft() {}

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * The client's part of the start, after the mods are constructed: posts the client registration events to the mods' buses in the
     * game's order, bakes the layers and makes the renderers.
     */
    public void start() {
        ModLoader.postEvent(new RegisterKeyMappingsEvent());
        itemExtensions.clear();
        mobEffectExtensions.clear();
        ModLoader.postEvent(new RegisterClientExtensionsEvent(itemExtensions, mobEffectExtensions));
        MenuScreens.reset();
        ModLoader.postEvent(new RegisterMenuScreensEvent());
        ModLoader.postEvent(new RegisterClientPayloadHandlersEvent());

        Map<ModelLayerLocation, LayerDefinition> layers = vanillaLayers();
        specialModelRenderers.clear();
        ModLoader.postEvent(new EntityRenderersEvent.RegisterLayerDefinitions((location, definition) -> {
            if (layers.putIfAbsent(location, definition.get()) != null) {
                throw new IllegalStateException("Duplicate layer definition " + location);
            }
        }));
        entityModels = new EntityModelSet(layers);

        Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
        ModLoader.postEvent(new EntityRenderersEvent.RegisterRenderers(entityRenderers, blockEntityRenderers));
        ItemModelResolver itemModelResolver = new ItemModelResolver();
        entityRenderDispatcher = new EntityRenderDispatcher(entityRenderers,
                new EntityRendererProvider.Context(entityModels, itemModelResolver));
        blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(blockEntityRenderers,
                new BlockEntityRendererProvider.Context(entityModels, itemModelResolver));
        ModLoader.postEvent(new EntityRenderersEvent.AddLayers(entityModels, entityRenderDispatcher.playerRenderers()));
        ModLoader.postEvent(new RegisterSpecialModelRendererEvent(specialModelRenderers));
    }

    /** The layers the game itself registers for the vanilla models the mod bakes. */
    private static Map<ModelLayerLocation, LayerDefinition> vanillaLayers() {
        Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();
        layers.put(ModelLayers.CHICKEN, AdultChickenModel.createBodyLayer());
        layers.put(ModelLayers.COW, CowModel.createBodyLayer());
        layers.put(ModelLayers.PANDA, PandaModel.createBodyLayer());
        layers.put(ModelLayers.PIG, PigModel.createBodyLayer());
        layers.put(ModelLayers.SQUID, SquidModel.createBodyLayer());
        layers.put(ModelLayers.SQUID_BABY, SquidModel.createBodyLayer());
        layers.put(ModelLayers.WANDERING_TRADER, VillagerModel.createBodyLayer());
        for (ModelLayerLocation humanoid : new ModelLayerLocation[] {ModelLayers.PLAYER, ModelLayers.SKELETON,
                ModelLayers.WITHER_SKELETON, ModelLayers.ZOMBIE}) {
            layers.put(humanoid, PlaceholderMesh.humanoid());
        }
        return layers;
    }

    /**
     * The player joins the integrated server's world: the client gets its own level of the player's dimension and its own player,
     * mirroring the server player it stands for (see {@link #tick()}).
     */
    public void joinWorld(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        enterLevel();
        this.player = new LocalPlayer(level, serverPlayer.getGameProfile());
        syncPlayer();
        this.cameraEntity = null;
        this.gameMode = new MultiPlayerGameMode(() -> this.serverPlayer);
        NetworkRegistry.setClientPlayer(() -> this.player);
        NeoForge.EVENT_BUS.post(new RecipesReceivedEvent(serverPlayer.level().recipeAccess().recipeMap()));
        this.jei = JeiRuntime.start();
    }

    /** The client's level of the player's dimension, with the blocks the server sends of it and their block entities' update tags. */
    private void enterLevel() {
        level = new ClientLevel(serverPlayer.level().dimension(), serverPlayer.level());
        serverPlayer.level().getStoredBlocks().forEach((pos, state) -> {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            BlockEntity blockEntity = serverPlayer.level().getBlockEntity(pos);
            if (blockEntity != null) loadUpdateTag(blockEntity, blockEntity.getUpdateTag(level.registryAccess()));
        });
    }

    /** The client's block entity at the server block entity's place, if of its type, reads the tag as it reads its saved data. */
    private void loadUpdateTag(BlockEntity server, CompoundTag tag) {
        BlockEntity blockEntity = level.getBlockEntity(server.getBlockPos());
        if (!tag.isEmpty() && blockEntity != null && blockEntity.getType() == server.getType()) {
            blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        }
    }

    /** JEI as it loaded when the player joined (its plugins' registrations), or null before. */
    public JeiRuntime jei() {
        return jei;
    }

    /**
     * The server opened a menu for a player: if it is this client's player, the client builds its own copy through the menu
     * type's factory (from the extra data the server wrote, if any), the server's menu sends its contents and changes to that
     * copy, and the copy's screen opens (packets in the game).
     */
    public static void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData) {
        if (instance != null && instance.serverPlayer == player) {
            instance.syncPlayer();
            Inventory inventory = instance.player.getInventory();
            AbstractContainerMenu clientMenu = extraData != null ? menu.getType().create(menu.containerId, inventory, extraData)
                    : menu.getType().create(menu.containerId, inventory);
            instance.player.containerMenu = clientMenu;
            menu.setSynchronizer(ContainerSynchronizer.toClientMenu(clientMenu));
            MenuScreens.open(menu.getType(), clientMenu, inventory, title);
        }
    }

    /** A block of a server level changed: the client's level, if it is the player's, takes the new state (a packet in the game). */
    public static void blockChanged(Level level, BlockPos pos, BlockState state) {
        if (instance != null && instance.level != null && instance.serverPlayer != null && instance.serverPlayer.level() == level
                && level.dimension().equals(instance.level.dimension())) {
            instance.level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            blockEntityUpdated(level, pos);
        }
    }

    /** The server sends the update packet of a block entity (its block changed, or sendBlockUpdated): the client's one loads it. */
    public static void blockEntityUpdated(Level level, BlockPos pos) {
        if (instance != null && instance.level != null && instance.serverPlayer != null && instance.serverPlayer.level() == level
                && level.dimension().equals(instance.level.dimension()) && level.getBlockEntity(pos) instanceof BlockEntity blockEntity
                && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            instance.loadUpdateTag(blockEntity, packet.tag());
        }
    }

    /**
     * The server's player uses the item in the hand (on the block hit, if any): if it is this client's player, the client
     * first runs the same use on its own level and player, as the game's client does before it asks the server.
     */
    public static void itemUsed(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (instance != null && instance.serverPlayer == player && instance.gameMode != null) {
            instance.syncPlayer();
            if (hit == null) {
                instance.gameMode.useItem(instance.player, hand);
            } else {
                instance.gameMode.useItemOn(instance.player, hand, hit);
            }
        }
    }

    /** The server closed a player's menu: if it is this client's player, the screen of that menu closes. */
    public static void menuClosed(ServerPlayer player, AbstractContainerMenu menu) {
        if (instance != null && instance.serverPlayer == player
                && instance.gui.screen() instanceof AbstractContainerScreen<?> screen && screen.getMenu().containerId == menu.containerId) {
            instance.gui.setScreen(null);
        }
    }

    /** What the server tells the client of its player: age, position, rotation and sneaking, health, inventory and effects. */
    private void syncPlayer() {
        if (player == null || serverPlayer == null) {
            return;
        }
        if (!level.dimension().equals(serverPlayer.level().dimension())) {
            // The player changed dimension: the client gets a level of the new one (a respawn in the game).
            enterLevel();
            player.setLevel(level);
        }
        player.tickCount = serverPlayer.tickCount;
        player.snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        player.setShiftKeyDown(serverPlayer.isShiftKeyDown());
        player.setHealth(serverPlayer.getHealth());
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, serverPlayer.getInventory().getItem(slot).copy());
        }
        player.getInventory().setSelectedSlot(serverPlayer.getInventory().getSelectedSlot());
        player.removeAllEffects();
        for (MobEffectInstance effect : serverPlayer.getActiveEffects()) {
            player.forceAddEffect(effect, null);
        }
    }

    /** The player leaves the world: ClientPlayerNetworkEvent.LoggingOut, then the client forgets it. */
    public void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        gui.setScreen(null);
        serverPlayer = null;
        player = null;
        level = null;
        cameraEntity = null;
        gameMode = null;
        jei = null;
        NetworkRegistry.setClientPlayer(() -> null);
    }

    /** The integrated server's player this client stands for (the sender of the client's payloads). */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** One client tick: the player's state from the server, the client level's clock and the blocks animated around the player, Pre, the interaction keys (when no screen is open), the open screen, Post. */
    public void tick() {
        tickCount++;
        syncPlayer();
        if (player != null && player.isDeadOrDying()) {
            respawn();
        }
        if (level != null) {
            level.tick(() -> true);
            if (player != null) {
                level.animateTick(player.getBlockX(), player.getBlockY(), player.getBlockZ());
            }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        while (gui.screen() == null && options.keyAttack.consumeClick()) {
            NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack,
                    InteractionHand.MAIN_HAND));
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The death screen's Respawn, pressed once the player has died: the server respawns it, and the client takes the new player. */
    private void respawn() {
        serverPlayer = serverPlayer.getServer().getPlayerList().respawn(serverPlayer);
        gui.setScreen(null);
        cameraEntity = null;
        player = new LocalPlayer(level, serverPlayer.getGameProfile());
        syncPlayer();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** What one extracted frame holds: the world's submits and the GUI's drawing. */
    public record Frame(SubmitNodeStorage world, GuiGraphicsExtractor gui) {
    }

    /**
     * Extracts a frame at the partial tick: the camera angles (ViewportEvent.ComputeCameraAngles), the fog (ViewportEvent.RenderFog), the
     * entities within 128 blocks of the camera that have renderers, the custom geometry (SubmitCustomGeometryEvent), then the HUD
     * (RenderGuiEvent.Post) and the open screen.
     */
    public Frame extractFrame(float partialTick, int mouseX, int mouseY) {
        Camera camera = gameRenderer.mainCamera();
        Entity viewer = getCameraEntity();
        if (viewer != null) {
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                    camera, partialTick, viewer.getYRot(), viewer.getXRot(), 0.0F));
            camera.setup(viewer, angles.getYaw(), angles.getPitch(), 70.0F);
            boolean underWater = viewer.isUnderWater();
            FogData fog = new FogData();
            fog.environmentalEnd = underWater ? 96.0F : 192.0F;
            fog.renderDistanceEnd = 192.0F;
            fog.skyEnd = 192.0F;
            fog.cloudEnd = 192.0F;
            NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, partialTick,
                    underWater ? FogType.WATER : FogType.NONE, underWater ? new WaterFogEnvironment() : null, fog));
        }
        SubmitNodeStorage world = new SubmitNodeStorage();
        if (viewer != null && serverPlayer != null && entityRenderDispatcher != null) {
            CameraRenderState cameraState = new CameraRenderState();
            cameraState.pos = camera.position();
            cameraState.orientation.set(camera.rotation());
            AABB view = new AABB(cameraState.pos, cameraState.pos).inflate(128.0);
            for (Entity entity : serverPlayer.level().getEntitiesOfClass(Entity.class, view, entity -> true)) {
                boolean drawn = entityRenderDispatcher.getRenderer(entity) != null;
                if (drawn && (entity != serverPlayer || options.getCameraType() != CameraType.FIRST_PERSON)) {
                    entityRenderDispatcher.submit(entity, partialTick, new PoseStack(), world, cameraState);
                }
            }
        }
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(new PoseStack(), world, partialTick));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth(), guiHeight());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        return new Frame(world, graphics);
    }

    /** The scaled GUI size: a 1280 by 720 window at GUI scale 3. */
    public int guiWidth() {
        return 427;
    }

    public int guiHeight() {
        return 240;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> specialModelRenderers() {
        return specialModelRenderers;
    }

    /** The client hooks an item was given in RegisterClientExtensionsEvent (the defaults when none). */
    public IClientItemExtensions itemExtensions(Item item) {
        return itemExtensions.getOrDefault(item, IClientItemExtensions.DEFAULT);
    }

    public IClientMobEffectExtensions mobEffectExtensions(MobEffect effect) {
        return mobEffectExtensions.getOrDefault(effect, IClientMobEffectExtensions.DEFAULT);
    }

    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean isPaused() {
        Screen screen = gui.screen();
        return screen != null && screen.isPauseScreen();
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public void setWindowActive(boolean windowActive) {
        this.windowActive = windowActive;
    }
}
