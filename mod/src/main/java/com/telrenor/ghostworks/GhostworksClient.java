/*
 * Hooks the mod's client-only parts into NeoForge when the game runs on a physical client: menu
 * screens, entity and block-entity renderers, model layer geometry, extra player armor layers,
 * network payload receivers, one key binding, and per-tick and per-frame game listeners. The
 * constructor is the only entry point. It attaches the private register methods to the mod event
 * bus, which fires each of them once during loading, and attaches the recurring gameplay listeners
 * to the global NeoForge bus. Layer keys registered in registerLayerDefinitions are the ones
 * addRenderLayers bakes, so those two methods must stay in step. Incoming packets are forwarded
 * straight to static receivers on the HUD, camera and waypoint client classes.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.client.AbyssalGuardianModel;
import com.telrenor.ghostworks.client.AbyssalGuardianRenderer;
import com.telrenor.ghostworks.client.AreaCharmScreen;
import com.telrenor.ghostworks.client.ArticulatedSentinelModel;
import com.telrenor.ghostworks.client.BoneCarverModel;
import com.telrenor.ghostworks.client.BoneCarverProjectileRenderer;
import com.telrenor.ghostworks.client.BoneCarverRenderer;
import com.telrenor.ghostworks.client.BottlerFactoryScreen;
import com.telrenor.ghostworks.client.CarversLastSpikeRenderer;
import com.telrenor.ghostworks.client.CarversLastSpikeSpecialRenderer;
import com.telrenor.ghostworks.client.CrimsonDragonModel;
import com.telrenor.ghostworks.client.CrimsonDragonRenderer;
import com.telrenor.ghostworks.client.CursePressureHud;
import com.telrenor.ghostworks.client.CursedChickenRenderer;
import com.telrenor.ghostworks.client.CursedCowRenderer;
import com.telrenor.ghostworks.client.CursedCrowModel;
import com.telrenor.ghostworks.client.CursedCrowRenderer;
import com.telrenor.ghostworks.client.CursedDiamondPressRenderer;
import com.telrenor.ghostworks.client.CursedDiamondPressScreen;
import com.telrenor.ghostworks.client.CursedEvaporatorScreen;
import com.telrenor.ghostworks.client.CursedFairyModel;
import com.telrenor.ghostworks.client.CursedFairyRenderer;
import com.telrenor.ghostworks.client.CursedForgeScreen;
import com.telrenor.ghostworks.client.CursedFurnaceScreen;
import com.telrenor.ghostworks.client.CursedGrinderScreen;
import com.telrenor.ghostworks.client.CursedHeartStaffClient;
import com.telrenor.ghostworks.client.CursedHeartStaffScreen;
import com.telrenor.ghostworks.client.CursedIncineratorItemPortScreen;
import com.telrenor.ghostworks.client.CursedIncineratorLavaPortScreen;
import com.telrenor.ghostworks.client.CursedIncineratorOutputScreen;
import com.telrenor.ghostworks.client.CursedKingModel;
import com.telrenor.ghostworks.client.CursedKingRenderer;
import com.telrenor.ghostworks.client.CursedPandaRenderer;
import com.telrenor.ghostworks.client.CursedPedestalScreen;
import com.telrenor.ghostworks.client.CursedPigRenderer;
import com.telrenor.ghostworks.client.CursedProcessorRenderer;
import com.telrenor.ghostworks.client.CursedQuarryScreen;
import com.telrenor.ghostworks.client.CursedRibModel;
import com.telrenor.ghostworks.client.CursedSawmillScreen;
import com.telrenor.ghostworks.client.CursedSpiderModel;
import com.telrenor.ghostworks.client.CursedSpiderRenderer;
import com.telrenor.ghostworks.client.CursedTrapScreen;
import com.telrenor.ghostworks.client.CuteCritterModel;
import com.telrenor.ghostworks.client.CuteCritterRenderer;
import com.telrenor.ghostworks.client.DemonSlayerBossModel;
import com.telrenor.ghostworks.client.DemonSlayerBossRenderer;
import com.telrenor.ghostworks.client.DragonCameraShake;
import com.telrenor.ghostworks.client.DropCollectorScreen;
import com.telrenor.ghostworks.client.DuneJackalModel;
import com.telrenor.ghostworks.client.DuneJackalRenderer;
import com.telrenor.ghostworks.client.DuscapMushlingModel;
import com.telrenor.ghostworks.client.DuscapMushlingRenderer;
import com.telrenor.ghostworks.client.EchoFawnModel;
import com.telrenor.ghostworks.client.EchoFawnRenderer;
import com.telrenor.ghostworks.client.ElementExtractorScreen;
import com.telrenor.ghostworks.client.EverbloomMatriarchModel;
import com.telrenor.ghostworks.client.EverbloomMatriarchRenderer;
import com.telrenor.ghostworks.client.FaeCoreScreen;
import com.telrenor.ghostworks.client.FaeWildlifeModel;
import com.telrenor.ghostworks.client.FaeWildlifeRenderer;
import com.telrenor.ghostworks.client.FalseVillagerCursedModel;
import com.telrenor.ghostworks.client.FalseVillagerModel;
import com.telrenor.ghostworks.client.FalseVillagerRenderer;
import com.telrenor.ghostworks.client.FirstEvilEyesModel;
import com.telrenor.ghostworks.client.FirstEvilModel;
import com.telrenor.ghostworks.client.FirstEvilRenderer;
import com.telrenor.ghostworks.client.ForgeRecipeClient;
import com.telrenor.ghostworks.client.ForsakenMinerModel;
import com.telrenor.ghostworks.client.ForsakenMinerRenderer;
import com.telrenor.ghostworks.client.FourBlessingsClient;
import com.telrenor.ghostworks.client.GeckoModel;
import com.telrenor.ghostworks.client.GeckoRenderer;
import com.telrenor.ghostworks.client.GhostworksClientHooks;
import com.telrenor.ghostworks.client.GildedGirthlingRenderer;
import com.telrenor.ghostworks.client.GloamButcherRenderer;
import com.telrenor.ghostworks.client.GobblingModel;
import com.telrenor.ghostworks.client.GobblingRenderer;
import com.telrenor.ghostworks.client.GraveboundChestplateClient;
import com.telrenor.ghostworks.client.GraveboundModel;
import com.telrenor.ghostworks.client.GraveboundRenderer;
import com.telrenor.ghostworks.client.GravebowSkitterfiendEyesModel;
import com.telrenor.ghostworks.client.GravebowSkitterfiendModel;
import com.telrenor.ghostworks.client.GravebowSkitterfiendRenderer;
import com.telrenor.ghostworks.client.GuardClothingModel;
import com.telrenor.ghostworks.client.GuardVillagerModel;
import com.telrenor.ghostworks.client.GuardVillagerRenderer;
import com.telrenor.ghostworks.client.HollowbackCrabModel;
import com.telrenor.ghostworks.client.HollowbackCrabRenderer;
import com.telrenor.ghostworks.client.HollowbackCrownClient;
import com.telrenor.ghostworks.client.HollowbackMinionModel;
import com.telrenor.ghostworks.client.HollowbackMinionRenderer;
import com.telrenor.ghostworks.client.HunterWaypointClient;
import com.telrenor.ghostworks.client.HunterWaypointRenderer;
import com.telrenor.ghostworks.client.LibraryOwlModel;
import com.telrenor.ghostworks.client.LibraryOwlRenderer;
import com.telrenor.ghostworks.client.LostSoulModel;
import com.telrenor.ghostworks.client.LostSoulRenderer;
import com.telrenor.ghostworks.client.LumaModel;
import com.telrenor.ghostworks.client.LumaQuestScreen;
import com.telrenor.ghostworks.client.LumaRenderer;
import com.telrenor.ghostworks.client.MobKillingMachineRenderer;
import com.telrenor.ghostworks.client.MobKillingMachineScreen;
import com.telrenor.ghostworks.client.MoldGrowthModel;
import com.telrenor.ghostworks.client.MoldkeeperRenderer;
import com.telrenor.ghostworks.client.MoldswornSentinelRenderer;
import com.telrenor.ghostworks.client.MoonEaterEyesModel;
import com.telrenor.ghostworks.client.MoonEaterModel;
import com.telrenor.ghostworks.client.MoonEaterRenderer;
import com.telrenor.ghostworks.client.MoonEaterTongueModel;
import com.telrenor.ghostworks.client.MoondewFlaskScreen;
import com.telrenor.ghostworks.client.MossrotSkeletonRenderer;
import com.telrenor.ghostworks.client.NetherBrokerRenderer;
import com.telrenor.ghostworks.client.OldVillagerModel;
import com.telrenor.ghostworks.client.OldVillagerRenderer;
import com.telrenor.ghostworks.client.PixieBagScreen;
import com.telrenor.ghostworks.client.PixieBotanicaScreen;
import com.telrenor.ghostworks.client.PixieDustChestScreen;
import com.telrenor.ghostworks.client.QuestWardenRenderer;
import com.telrenor.ghostworks.client.RegionalRelicArmorClient;
import com.telrenor.ghostworks.client.RelicArmorLayer;
import com.telrenor.ghostworks.client.RelicArmorModel;
import com.telrenor.ghostworks.client.SentinelOverlordRenderer;
import com.telrenor.ghostworks.client.SkeletonMinerRenderer;
import com.telrenor.ghostworks.client.SoakBasinScreen;
import com.telrenor.ghostworks.client.SoulLanternScreen;
import com.telrenor.ghostworks.client.SoulWandFuelScreen;
import com.telrenor.ghostworks.client.SoullessCamera;
import com.telrenor.ghostworks.client.StaffCooldownHud;
import com.telrenor.ghostworks.client.SwarmblossomColossusModel;
import com.telrenor.ghostworks.client.SwarmblossomColossusRenderer;
import com.telrenor.ghostworks.client.TwinWardenModel;
import com.telrenor.ghostworks.client.TwinWardenRenderer;
import com.telrenor.ghostworks.client.ViridianHiveArmorLayer;
import com.telrenor.ghostworks.client.ViridianHiveArmorModel;
import com.telrenor.ghostworks.client.ViridianSwarmBeeModel;
import com.telrenor.ghostworks.client.ViridianSwarmBeeRenderer;
import com.telrenor.ghostworks.client.VoidlingHatchlingModel;
import com.telrenor.ghostworks.client.VoidlingHatchlingRenderer;
import com.telrenor.ghostworks.client.VoidstalkerModel;
import com.telrenor.ghostworks.client.VoidstalkerRenderer;
import com.telrenor.ghostworks.menu.AreaCharmMenu;
import com.telrenor.ghostworks.menu.BottlerFactoryMenu;
import com.telrenor.ghostworks.menu.CursedDiamondPressMenu;
import com.telrenor.ghostworks.menu.CursedEvaporatorMenu;
import com.telrenor.ghostworks.menu.CursedForgeMenu;
import com.telrenor.ghostworks.menu.CursedIncineratorItemPortMenu;
import com.telrenor.ghostworks.menu.CursedIncineratorLavaPortMenu;
import com.telrenor.ghostworks.menu.CursedIncineratorOutputMenu;
import com.telrenor.ghostworks.menu.CursedPedestalMenu;
import com.telrenor.ghostworks.menu.CursedProcessorMenu;
import com.telrenor.ghostworks.menu.CursedQuarryMenu;
import com.telrenor.ghostworks.menu.CursedTrapMenu;
import com.telrenor.ghostworks.menu.DropCollectorMenu;
import com.telrenor.ghostworks.menu.ElementExtractorMenu;
import com.telrenor.ghostworks.menu.FaeCoreMenu;
import com.telrenor.ghostworks.menu.LumaQuestMenu;
import com.telrenor.ghostworks.menu.MobKillingMachineMenu;
import com.telrenor.ghostworks.menu.MoondewFlaskMenu;
import com.telrenor.ghostworks.menu.PixieBagMenu;
import com.telrenor.ghostworks.menu.PixieBotanicaMenu;
import com.telrenor.ghostworks.menu.PixieDustChestMenu;
import com.telrenor.ghostworks.menu.SoakBasinMenu;
import com.telrenor.ghostworks.menu.SoulLanternMenu;
import com.telrenor.ghostworks.menu.SoulWandFuelMenu;
import com.telrenor.ghostworks.network.BoneFeverShakePayload;
import com.telrenor.ghostworks.network.CursePressurePayload;
import com.telrenor.ghostworks.network.DragonImpactPayload;
import com.telrenor.ghostworks.network.hunter.AddWaypointPacket;
import com.telrenor.ghostworks.network.hunter.CompleteSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RemoveWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RevealSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.SyncPlayerWaypointsPacket;
import com.telrenor.ghostworks.network.hunter.UpdateWaypointPacket;
import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.CursedHeartStaffMenu;
import com.telrenor.ghostworks.staff.StaffStatusPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.animal.squid.SquidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.blockentity.HangingSignRenderer;
import net.minecraft.client.renderer.blockentity.StandingSignRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.SquidRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.WitherSkeletonRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With dist set to CLIENT, NeoForge constructs this class only on a physical client, so the
 * renderer, screen and key-binding classes it references are never loaded on a dedicated server.
 * The id matches the namespace used in every identifier below.
 */
@Mod(value = "ghostworks", dist = Dist.CLIENT)
public class GhostworksClient {
    /**
     * Groups the chalk binding under its own heading in the controls screen. It is registered next
     * to the mapping in registerKeyMappings, so a new binding in this category needs only a
     * register call there.
     */
    private static final KeyMapping.Category HUNTERS_CHALK_CATEGORY = new KeyMapping.Category(Identifier.fromNamespaceAndPath("ghostworks", "hunters_chalk"));
    /**
     * Held in a static field so that the instance registered in registerKeyMappings is the same
     * one polled in onClientTick. A second instance would never receive key presses. The binding
     * defaults to the H key on the keyboard (KEYSYM type), players can rebind it, and the
     * translation key is the label shown for it in the controls screen.
     */
    private static final KeyMapping OPEN_HUNTERS_CHALK = new KeyMapping(
            "key.ghostworks.open_hunters_chalk",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_H,
            HUNTERS_CHALK_CATEGORY
    );

    /**
     * NeoForge passes in the mod's own event bus and its container. Listeners added to modEventBus
     * receive one-shot loading and registration events. Listeners added to NeoForge.EVENT_BUS
     * receive recurring game events such as ticks, rendering, camera setup and input for as long
     * as the client runs. Putting a listener on the wrong bus means it never fires, because each
     * bus posts only its own kind of event.
     */
    public GhostworksClient(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::registerScreens);
        modEventBus.addListener(this::registerRenderers);
        // Registers the special item model renderer type under ghostworks:carvers_last_spike with
        // its codec. Item model definitions that name this type are decoded into
        // CarversLastSpikeSpecialRenderer.Unbaked. The id string must match the one those
        // definitions use, or the model cannot be decoded.
        modEventBus.addListener((RegisterSpecialModelRendererEvent event) -> event.register(
                Identifier.fromNamespaceAndPath("ghostworks", "carvers_last_spike"),
                CarversLastSpikeSpecialRenderer.Unbaked.CODEC));
        modEventBus.addListener(this::registerLayerDefinitions);
        modEventBus.addListener(this::addRenderLayers);
        modEventBus.addListener(this::registerClientPayloadHandlers);
        modEventBus.addListener(this::registerKeyMappings);
        // These four handlers go on the mod bus, so the parameter type of each named method picks
        // which loading event it receives. Each must take an event that the mod bus actually
        // posts.
        modEventBus.addListener(HollowbackCrownClient::extensions);
        modEventBus.addListener(FourBlessingsClient::extensions);
        modEventBus.addListener(GraveboundChestplateClient::extensions);
        modEventBus.addListener(RegionalRelicArmorClient::extensions);
        // Fog, camera angles, ticks, GUI rendering and interactions are all recurring game events,
        // so this listener and every one that follows is attached to the global bus.
        NeoForge.EVENT_BUS.addListener(HollowbackCrownClient::fog);
        // The client config spec is registered with type CLIENT. NeoForge keeps that config file
        // on the client only and never syncs it from a server, so its values can differ between
        // players.
        modContainer.registerConfig(ModConfig.Type.CLIENT, GhostworksClientConfig.SPEC);
        // GhostworksClientHooks, DragonCameraShake and SoullessCamera all register a listener for
        // camera-angle computation. All three run on the same event, so a change to how one of
        // them sets the angles can interact with the others.
        NeoForge.EVENT_BUS.addListener(GhostworksClientHooks::onComputeCameraAngles);
        NeoForge.EVENT_BUS.addListener(DragonCameraShake::angles);
        // Bound to this instance. It drives the curse HUD tick and drains presses of the chalk
        // key, as described in onClientTick.
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(ForgeRecipeClient::receive);
        NeoForge.EVENT_BUS.addListener(ForgeRecipeClient::logout);
        NeoForge.EVENT_BUS.addListener(HunterWaypointRenderer::onSubmitGeometry);
        NeoForge.EVENT_BUS.addListener(HunterWaypointRenderer::onRenderGui);
        // CursePressureHud and StaffCooldownHud draw here. They are fed by the payload receivers
        // registered in registerClientPayloadHandlers and, for the curse HUD, by the tick call in
        // onClientTick.
        NeoForge.EVENT_BUS.addListener(CursePressureHud::render);
        NeoForge.EVENT_BUS.addListener(StaffCooldownHud::render);
        NeoForge.EVENT_BUS.addListener(CursedHeartStaffClient::tick);
        NeoForge.EVENT_BUS.addListener(CursedHeartStaffClient::interaction);
        // SoullessCamera registers four separate listeners: tick, angles, interaction and HUD. It
        // takes part in the same kinds of events as the staff client and the other camera
        // listeners above.
        NeoForge.EVENT_BUS.addListener(SoullessCamera::tick);
        NeoForge.EVENT_BUS.addListener(SoullessCamera::angles);
        NeoForge.EVENT_BUS.addListener(SoullessCamera::interaction);
        NeoForge.EVENT_BUS.addListener(SoullessCamera::hud);
    }

    /**
     * Runs once on the mod bus. Registering the category and then the mapping adds the binding to
     * the controls screen and saves it with the player's other key settings.
     */
    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.registerCategory(HUNTERS_CHALK_CATEGORY);
        event.register(OPEN_HUNTERS_CHALK);
    }

    /**
     * Post fires at the end of every client tick, about twenty times a second. The curse HUD is
     * advanced first, then queued key presses are handled.
     */
    private void onClientTick(ClientTickEvent.Post event) {
        CursePressureHud.tick();
        // consumeClick returns true once for each press queued since it was last drained and
        // lowers the count each time, so this loop uses up every pending press. Two presses within
        // one tick call openManagement twice. An if statement would leave the extra presses queued
        // for later ticks.
        while (OPEN_HUNTERS_CHALK.consumeClick()) {
            HunterWaypointClient.openManagement();
        }
    }

    /**
     * Binds each clientbound payload type to a static receiver. Every handler here ignores the
     * context argument, so none of them replies or looks at the connection. Adding a payload means
     * adding one register call that uses that payload's TYPE.
     */
    private void registerClientPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
        // Staff status, dragon impact and curse pressure payloads are each passed whole to one
        // receiver.
        event.register(StaffStatusPayload.TYPE, (payload, context) -> StaffCooldownHud.receive(payload));
        event.register(DragonImpactPayload.TYPE, (payload, context) -> DragonCameraShake.receive(payload));
        event.register(CursePressurePayload.TYPE, (payload, context) -> CursePressureHud.receive(payload));
        // Only the duration in ticks and the intensity are unpacked from the payload and passed to
        // the shake starter. The payload object itself is not kept.
        event.register(BoneFeverShakePayload.TYPE, (payload, context) ->
                GhostworksClientHooks.startBoneFeverShake(payload.durationTicks(), payload.intensity()));
        // The six waypoint packets all go to HunterWaypointClient: a full sync, add, update,
        // remove, and the two supernatural reveal and complete packets.
        event.register(SyncPlayerWaypointsPacket.TYPE, (payload, context) -> HunterWaypointClient.sync(payload));
        event.register(AddWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.add(payload));
        event.register(UpdateWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.update(payload));
        // Removal forwards only the waypoint id, whereas the other waypoint packets pass the whole
        // payload.
        event.register(RemoveWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.remove(payload.waypointId()));
        event.register(RevealSupernaturalWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.reveal(payload));
        event.register(CompleteSupernaturalWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.complete(payload));
    }

    /**
     * Maps each menu type to a factory for its screen. When a menu of that type is opened, the
     * client builds the matching screen from the synced menu, the player's inventory and the
     * title. The lambda parameters are typed explicitly so that each factory's menu class lines up
     * with the menu type it is registered for.
     */
    private void registerScreens(RegisterMenuScreensEvent event) {
        event.register(Ghostworks.MOB_KILLING_MACHINE_MENU.get(), (MobKillingMachineMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new MobKillingMachineScreen(menu, inventory, title));
        event.register(Ghostworks.BOTTLER_FACTORY_MENU.get(), (BottlerFactoryMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new BottlerFactoryScreen(menu, inventory, title));
        event.register(Ghostworks.DROP_COLLECTOR_MENU.get(), (DropCollectorMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new DropCollectorScreen(menu, inventory, title));
        event.register(Ghostworks.ELEMENT_EXTRACTOR_MENU.get(), (ElementExtractorMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new ElementExtractorScreen(menu, inventory, title));
        event.register(Ghostworks.PIXIE_DUST_CHEST_MENU.get(), (PixieDustChestMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new PixieDustChestScreen(menu, inventory, title));
        event.register(Ghostworks.SOAK_BASIN_MENU.get(), (SoakBasinMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new SoakBasinScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_TRAP_MENU.get(), (CursedTrapMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedTrapScreen(menu, inventory, title));
        event.register(Ghostworks.PIXIE_BAG_MENU.get(), (PixieBagMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new PixieBagScreen(menu, inventory, title));
        event.register(Ghostworks.PIXIE_BOTANICA_MENU.get(), (PixieBotanicaMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new PixieBotanicaScreen(menu, inventory, title));
        event.register(Ghostworks.LUMA_QUEST_MENU.get(), (LumaQuestMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new LumaQuestScreen(menu, inventory, title));
        event.register(Ghostworks.MOONDEW_FLASK_MENU.get(), (MoondewFlaskMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new MoondewFlaskScreen(menu, inventory, title));
        event.register(Ghostworks.SOUL_LANTERN_MENU.get(), (SoulLanternMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new SoulLanternScreen(menu, inventory, title));
        event.register(Ghostworks.SOUL_WAND_FUEL_MENU.get(), (SoulWandFuelMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new SoulWandFuelScreen(menu, inventory, title));
        // This menu type comes from CursedHeartContent rather than Ghostworks, but it is wired to
        // its screen the same way.
        event.register(CursedHeartContent.MENU.get(), (CursedHeartStaffMenu menu, Inventory inventory,
                Component title) -> new CursedHeartStaffScreen(menu, inventory, title));
        event.register(Ghostworks.AREA_CHARM_MENU.get(), (AreaCharmMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new AreaCharmScreen(menu, inventory, title));
        event.register(Ghostworks.FAE_CORE_MENU.get(), (FaeCoreMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new FaeCoreScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_DIAMOND_PRESS_MENU.get(), (CursedDiamondPressMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedDiamondPressScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_EVAPORATOR_MENU.get(), (CursedEvaporatorMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedEvaporatorScreen(menu, inventory, title));
        // The sawmill, grinder and furnace share the CursedProcessorMenu class but have separate
        // menu types. The menu type alone decides which of the three screens opens, so each of
        // these registrations must keep its own type.
        event.register(Ghostworks.CURSED_SAWMILL_MENU.get(), (CursedProcessorMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedSawmillScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_GRINDER_MENU.get(), (CursedProcessorMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedGrinderScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_FURNACE_MENU.get(), (CursedProcessorMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedFurnaceScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_QUARRY_MENU.get(), (CursedQuarryMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedQuarryScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_PEDESTAL_MENU.get(), (CursedPedestalMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedPedestalScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_FORGE_MENU.get(), (CursedForgeMenu menu, Inventory inventory,
                net.minecraft.network.chat.Component title) -> new CursedForgeScreen(menu, inventory, title));
        // The three incinerator ports each have their own menu type and screen class, and each is
        // registered separately.
        event.register(Ghostworks.CURSED_INCINERATOR_ITEM_PORT_MENU.get(),
                (CursedIncineratorItemPortMenu menu, Inventory inventory,
                 net.minecraft.network.chat.Component title) -> new CursedIncineratorItemPortScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_INCINERATOR_LAVA_PORT_MENU.get(),
                (CursedIncineratorLavaPortMenu menu, Inventory inventory,
                 net.minecraft.network.chat.Component title) -> new CursedIncineratorLavaPortScreen(menu, inventory, title));
        event.register(Ghostworks.CURSED_INCINERATOR_OUTPUT_MENU.get(),
                (CursedIncineratorOutputMenu menu, Inventory inventory,
                 net.minecraft.network.chat.Component title) -> new CursedIncineratorOutputScreen(menu, inventory, title));
    }

    /**
     * Maps each entity and block-entity type to a renderer factory. NeoForge calls these factories
     * with a context when renderers are built, not during this event, so the constructors run
     * later. Where several types share one renderer class, that class has to handle every type
     * mapped to it.
     */
    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BoneCarversTomb.BOSS.get(), BoneCarverRenderer::new);
        event.registerEntityRenderer(BoneCarversTomb.SPIKE.get(), BoneCarverProjectileRenderer::new);
        // The eruption's warning ring and strike are particles, so nothing is drawn for the entity itself.
        event.registerEntityRenderer(BoneCarversTomb.ERUPTION.get(), NoopRenderer::new);
        event.registerEntityRenderer(BoneCarversTomb.LAST_SPIKE_ENTITY.get(), CarversLastSpikeRenderer::new);
        // Hollowback, Gravebound and RegionalCaverns each hold their own entity types, separate
        // from the Ghostworks registry used further down.
        event.registerEntityRenderer(Hollowback.CRAB.get(), HollowbackCrabRenderer::new);
        event.registerEntityRenderer(Gravebound.ENTITY.get(), GraveboundRenderer::new);
        event.registerEntityRenderer(RegionalCaverns.DUNE_JACKAL.get(), DuneJackalRenderer::new);
        event.registerEntityRenderer(RegionalCaverns.ABYSSAL_GUARDIAN.get(), AbyssalGuardianRenderer::new);
        // The diamond dune skeleton has no custom renderer. It is drawn with the vanilla wither
        // skeleton renderer.
        event.registerEntityRenderer(RegionalCaverns.DIAMOND_DUNE_SKELETON.get(), WitherSkeletonRenderer::new);
        // Both hollow chorus sign block entities reuse the vanilla renderers: the standing
        // renderer for the standing sign and the hanging renderer for the hanging sign.
        event.registerBlockEntityRenderer(
                Ghostworks.HOLLOW_CHORUS_SIGN_BE.get(),
                StandingSignRenderer::new
        );
        event.registerBlockEntityRenderer(
                Ghostworks.HOLLOW_CHORUS_HANGING_SIGN_BE.get(),
                HangingSignRenderer::new
        );
        event.registerBlockEntityRenderer(
                Ghostworks.MOB_KILLING_MACHINE_BE.get(),
                MobKillingMachineRenderer::new
        );
        event.registerBlockEntityRenderer(
                Ghostworks.CURSED_DIAMOND_PRESS_BE.get(),
                CursedDiamondPressRenderer::new
        );
        // One CursedProcessorRenderer class serves the sawmill, grinder and furnace block
        // entities, the same three that share CursedProcessorMenu in registerScreens.
        event.registerBlockEntityRenderer(
                Ghostworks.CURSED_SAWMILL_BE.get(),
                CursedProcessorRenderer::new
        );
        event.registerBlockEntityRenderer(
                Ghostworks.CURSED_GRINDER_BE.get(),
                CursedProcessorRenderer::new
        );
        event.registerBlockEntityRenderer(
                Ghostworks.CURSED_FURNACE_BE.get(),
                CursedProcessorRenderer::new
        );
        // CursedSpiderRenderer is shared by this type and by five more spider types registered
        // below: ebon rotmaw, vesper blightfang, leafbound pouncer, nocthar webreaver and maw of
        // nethervine.
        event.registerEntityRenderer(Ghostworks.CINDERFANG_SKITTER.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_CHICKEN.get(), CursedChickenRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_CROW.get(), CursedCrowRenderer::new);
        // Lost souls and hollowback minions each come in four variants, indexed 0 to 3. The loop
        // reads indices 0 to 3 from both TYPES lists, so each list needs at least four entries.
        // The matching layer loops in registerLayerDefinitions use the same indices.
        for (int index = 0; index < 4; index++) {
            // Copies index into a local because Java lambdas capture only effectively final
            // locals, and these factories run after the loop has finished. For index 2, both
            // factories below receive variant 2.
            int variant = index;
            event.registerEntityRenderer(LostSouls.TYPES.get(index).get(),
                    context -> new LostSoulRenderer(context, variant));
            event.registerEntityRenderer(Hollowback.TYPES.get(index).get(),
                    context -> new HollowbackMinionRenderer(context, variant));
        }
        // NoopRenderer gives the fly swarm a registered renderer that draws nothing. Every entity
        // type needs some renderer to be registered for it.
        event.registerEntityRenderer(Ghostworks.FLY_SWARM.get(), NoopRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_COW.get(), CursedCowRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_PIG.get(), CursedPigRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_PANDA.get(), CursedPandaRenderer::new);
        event.registerEntityRenderer(Ghostworks.EBON_ROTMAW.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.VESPER_BLIGHTFANG.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.LEAFBOUND_POUNCER.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.NOCTHAR_WEBREAVER.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.MAW_OF_NETHERVINE.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.GRAVEBOW_SKITTERFIEND.get(), GravebowSkitterfiendRenderer::new);
        event.registerEntityRenderer(Ghostworks.VOIDSTALKER.get(), VoidstalkerRenderer::new);
        event.registerEntityRenderer(Ghostworks.DEMON_SLAYER_BOSS.get(), DemonSlayerBossRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_FAIRY.get(), CursedFairyRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOSSROT_SKELETON.get(), MossrotSkeletonRenderer::new);
        // The cursed heart guard reuses the mossrot skeleton renderer, and its attack entity gets
        // a NoopRenderer, so nothing is drawn for it.
        event.registerEntityRenderer(CursedHeartContent.GUARD.get(), MossrotSkeletonRenderer::new);
        event.registerEntityRenderer(CursedHeartContent.ATTACK.get(), NoopRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOLDKEEPER.get(), MoldkeeperRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOLDSWORN_SENTINEL.get(), MoldswornSentinelRenderer::new);
        event.registerEntityRenderer(Ghostworks.SENTINEL_OVERLORD.get(), SentinelOverlordRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_KING.get(), CursedKingRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOON_EATER.get(), MoonEaterRenderer::new);
        // Atlas and Rio are two entity types drawn by the same TwinWardenRenderer class.
        event.registerEntityRenderer(Ghostworks.ATLAS.get(), TwinWardenRenderer::new);
        event.registerEntityRenderer(Ghostworks.RIO.get(), TwinWardenRenderer::new);
        event.registerEntityRenderer(Ghostworks.LIBRARY_OWL.get(), LibraryOwlRenderer::new);
        event.registerEntityRenderer(Ghostworks.GLOAM_BUTCHER.get(), GloamButcherRenderer::new);
        event.registerEntityRenderer(Ghostworks.FORSAKEN_MINER.get(), ForsakenMinerRenderer::new);
        event.registerEntityRenderer(Ghostworks.SKELETON_MINER.get(), SkeletonMinerRenderer::new);
        // The first-curse type is drawn by FirstEvilRenderer. The crimson dragon and other bosses
        // below each have their own renderer.
        event.registerEntityRenderer(Ghostworks.FIRST_CURSE.get(), FirstEvilRenderer::new);
        event.registerEntityRenderer(Ghostworks.CRIMSON_FIRST_EVIL_DRAGON.get(), CrimsonDragonRenderer::new);
        event.registerEntityRenderer(Ghostworks.EVERBLOOM_MATRIARCH.get(), EverbloomMatriarchRenderer::new);
        event.registerEntityRenderer(Ghostworks.SWARMBLOSSOM_COLOSSUS.get(), SwarmblossomColossusRenderer::new);
        event.registerEntityRenderer(Ghostworks.VIRIDIAN_SWARM_BEE.get(), ViridianSwarmBeeRenderer::new);
        event.registerEntityRenderer(Ghostworks.VOIDLING_HATCHLING.get(), VoidlingHatchlingRenderer::new);
        // The first-fae type is drawn by LumaRenderer.
        event.registerEntityRenderer(Ghostworks.FIRST_FAE.get(), LumaRenderer::new);
        // Six critter types share CuteCritterRenderer: mossbun, emberkit, glimmerfin, moonpuff,
        // pebblepup and dewdrake.
        event.registerEntityRenderer(Ghostworks.MOSSBUN.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.EMBERKIT.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.GLIMMERFIN.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOONPUFF.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.PEBBLEPUP.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.DEWDRAKE.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.GOBBLING.get(), GobblingRenderer::new);
        // Built inline from the vanilla SquidRenderer, using an adult model and a baby model baked
        // from vanilla squid layers, so no layer definition from this mod is needed. Both layers
        // are baked each time the factory runs.
        event.registerEntityRenderer(Ghostworks.WRECKFIN_SQUID.get(), context -> new SquidRenderer<>(
                context,
                new SquidModel(context.bakeLayer(ModelLayers.SQUID)),
                new SquidModel(context.bakeLayer(ModelLayers.SQUID_BABY))));
        event.registerEntityRenderer(Ghostworks.ECHO_FAWN.get(), EchoFawnRenderer::new);
        event.registerEntityRenderer(Ghostworks.DUSCAP_MUSHLING.get(), DuscapMushlingRenderer::new);
        event.registerEntityRenderer(Ghostworks.OLD_VILLAGER.get(), OldVillagerRenderer::new);
        // The village guard, quest warden, nether broker and false villager each get their own
        // renderer class.
        event.registerEntityRenderer(Ghostworks.VILLAGE_GUARD.get(), GuardVillagerRenderer::new);
        event.registerEntityRenderer(Ghostworks.QUEST_WARDEN.get(), QuestWardenRenderer::new);
        event.registerEntityRenderer(Ghostworks.NETHER_BROKER.get(), NetherBrokerRenderer::new);
        event.registerEntityRenderer(Ghostworks.FALSE_VILLAGER.get(), FalseVillagerRenderer::new);
        event.registerEntityRenderer(Ghostworks.GECKO.get(), GeckoRenderer::new);
        event.registerEntityRenderer(Ghostworks.GILDED_GIRTHLING.get(), GildedGirthlingRenderer::new);
        // Six fae wildlife types share FaeWildlifeRenderer: lantern wisp, moonwing moth, river
        // nixie, fae fox, firefly and dragonfly.
        event.registerEntityRenderer(Ghostworks.LANTERN_WISP.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOONWING_MOTH.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.RIVER_NIXIE.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.FAE_FOX.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.FIREFLY.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.DRAGONFLY.get(), FaeWildlifeRenderer::new);
        // The verdant and end mushlings reuse the duscap mushling renderer.
        event.registerEntityRenderer(Ghostworks.VERDANT_MUSHLING.get(), DuscapMushlingRenderer::new);
        event.registerEntityRenderer(Ghostworks.END_MUSHLING.get(), DuscapMushlingRenderer::new);
        // These four projectile types use ThrownItemRenderer, which draws a projectile as the item
        // it reports rather than as a custom model.
        event.registerEntityRenderer(Ghostworks.VOID_ORB_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(Ghostworks.CRIMSON_DRAGON_ORB.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(Ghostworks.WATER_BULLET_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(Ghostworks.POISON_VOMIT_PROJECTILE.get(), ThrownItemRenderer::new);
    }

    /**
     * Registers the geometry supplier for each model layer key. The suppliers are stored and
     * called later, when layers are baked. A renderer or layer that bakes a key with no definition
     * registered here fails at that point, so every new model's layer key needs a line here.
     */
    private void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BoneCarverModel.LAYER, BoneCarverModel::layer);
        event.registerLayerDefinition(LumaModel.LAYER, LumaModel::createBodyLayer);
        event.registerLayerDefinition(HollowbackCrabModel.LAYER, HollowbackCrabModel::layer);
        event.registerLayerDefinition(GraveboundModel.LAYER, GraveboundModel::layer);
        event.registerLayerDefinition(DuneJackalModel.LAYER, DuneJackalModel::layer);
        event.registerLayerDefinition(AbyssalGuardianModel.LAYER, AbyssalGuardianModel::layer);
        // One layer per hollowback minion variant. LAYERS must hold at least four keys, one for
        // each of the four minion entity types registered by the loop in registerRenderers.
        for (int index = 0; index < 4; index++) {
            // A fixed copy of the index for the supplier. For index 3, LAYERS[3] is built by
            // HollowbackMinionModel.layer(3).
            int variant = index;
            event.registerLayerDefinition(HollowbackMinionModel.LAYERS[index],
                    () -> HollowbackMinionModel.layer(variant));
        }
        // MoldGrowthModel has four separate layer keys, for chicken, pig, cow and panda.
        // CursedRibModel below has two, for pig and cow.
        event.registerLayerDefinition(MoldGrowthModel.CHICKEN_LAYER, MoldGrowthModel::createChickenLayer);
        event.registerLayerDefinition(MoldGrowthModel.PIG_LAYER, MoldGrowthModel::createPigLayer);
        event.registerLayerDefinition(MoldGrowthModel.COW_LAYER, MoldGrowthModel::createCowLayer);
        event.registerLayerDefinition(MoldGrowthModel.PANDA_LAYER, MoldGrowthModel::createPandaLayer);
        event.registerLayerDefinition(CursedRibModel.PIG_LAYER, CursedRibModel::createPigLayer);
        event.registerLayerDefinition(CursedRibModel.COW_LAYER, CursedRibModel::createCowLayer);
        event.registerLayerDefinition(CursedSpiderModel.LAYER_LOCATION, CursedSpiderModel::createBodyLayer);
        event.registerLayerDefinition(GravebowSkitterfiendModel.LAYER_LOCATION,
                GravebowSkitterfiendModel::createBodyLayer);
        // The skitterfiend registers a second layer for its eyes, separate from the body layer.
        // The first evil and the moon eater do the same below, and the moon eater also has a
        // tongue layer.
        event.registerLayerDefinition(GravebowSkitterfiendEyesModel.LAYER_LOCATION,
                GravebowSkitterfiendEyesModel::createBodyLayer);
        event.registerLayerDefinition(VoidstalkerModel.LAYER_LOCATION, VoidstalkerModel::createBodyLayer);
        event.registerLayerDefinition(DemonSlayerBossModel.LAYER_LOCATION, DemonSlayerBossModel::createBodyLayer);
        event.registerLayerDefinition(ArticulatedSentinelModel.LAYER_LOCATION,
                ArticulatedSentinelModel::createBodyLayer);
        event.registerLayerDefinition(CursedFairyModel.LAYER_LOCATION, CursedFairyModel::createBodyLayer);
        event.registerLayerDefinition(CursedCrowModel.LAYER_LOCATION, CursedCrowModel::createBodyLayer);
        // The same four-variant pattern as the minions: LostSoulModel.LAYERS[i] is built by
        // createLayer(i) for i from 0 to 3.
        for (int index = 0; index < 4; index++) {
            int variant = index;
            event.registerLayerDefinition(LostSoulModel.LAYERS[index], () -> LostSoulModel.createLayer(variant));
        }
        event.registerLayerDefinition(FirstEvilModel.LAYER_LOCATION, FirstEvilModel::createBodyLayer);
        event.registerLayerDefinition(FirstEvilEyesModel.LAYER_LOCATION, FirstEvilEyesModel::createBodyLayer);
        event.registerLayerDefinition(EverbloomMatriarchModel.LAYER_LOCATION, EverbloomMatriarchModel::createBodyLayer);
        event.registerLayerDefinition(SwarmblossomColossusModel.LAYER_LOCATION,
                SwarmblossomColossusModel::createBodyLayer);
        event.registerLayerDefinition(ViridianSwarmBeeModel.LAYER_LOCATION, ViridianSwarmBeeModel::createBodyLayer);
        // This key is baked in addRenderLayers for every player renderer, so removing this
        // registration would leave that bake with no definition.
        event.registerLayerDefinition(ViridianHiveArmorModel.LAYER_LOCATION,
                ViridianHiveArmorModel::createBodyLayer);
        // The three relic armor layers are all baked in addRenderLayers, one RelicArmorModel per
        // key, and all three are passed to a single RelicArmorLayer.
        event.registerLayerDefinition(RelicArmorModel.HOLY_LAYER, RelicArmorModel::createHolyLayer);
        event.registerLayerDefinition(RelicArmorModel.LEAF_LAYER, RelicArmorModel::createLeafLayer);
        event.registerLayerDefinition(RelicArmorModel.STARLIGHT_LAYER, RelicArmorModel::createStarlightLayer);
        event.registerLayerDefinition(CursedKingModel.LAYER_LOCATION, CursedKingModel::createBodyLayer);
        event.registerLayerDefinition(CrimsonDragonModel.LAYER_LOCATION, CrimsonDragonModel::createBodyLayer);
        event.registerLayerDefinition(MoonEaterModel.LAYER_LOCATION, MoonEaterModel::createBodyLayer);
        event.registerLayerDefinition(MoonEaterEyesModel.LAYER_LOCATION, MoonEaterEyesModel::createBodyLayer);
        event.registerLayerDefinition(MoonEaterTongueModel.LAYER_LOCATION, MoonEaterTongueModel::createBodyLayer);
        event.registerLayerDefinition(TwinWardenModel.LAYER_LOCATION, TwinWardenModel::createBodyLayer);
        event.registerLayerDefinition(LibraryOwlModel.LAYER_LOCATION, LibraryOwlModel::createBodyLayer);
        event.registerLayerDefinition(VoidlingHatchlingModel.LAYER_LOCATION, VoidlingHatchlingModel::createBodyLayer);
        event.registerLayerDefinition(CuteCritterModel.LAYER_LOCATION, CuteCritterModel::createBodyLayer);
        event.registerLayerDefinition(GobblingModel.LAYER_LOCATION, GobblingModel::createBodyLayer);
        event.registerLayerDefinition(EchoFawnModel.LAYER_LOCATION, EchoFawnModel::createBodyLayer);
        event.registerLayerDefinition(DuscapMushlingModel.LAYER_LOCATION, DuscapMushlingModel::createBodyLayer);
        event.registerLayerDefinition(OldVillagerModel.LAYER_LOCATION, OldVillagerModel::createBodyLayer);
        event.registerLayerDefinition(GuardVillagerModel.LAYER_LOCATION, GuardVillagerModel::createBodyLayer);
        // GuardClothingModel has six layer keys, each built by its own create method.
        event.registerLayerDefinition(GuardClothingModel.CLOTHES_LAYER, GuardClothingModel::createClothesLayer);
        event.registerLayerDefinition(GuardClothingModel.ACCENTS_LAYER, GuardClothingModel::createAccentsLayer);
        event.registerLayerDefinition(GuardClothingModel.STITCHES_LAYER, GuardClothingModel::createStitchesLayer);
        event.registerLayerDefinition(GuardClothingModel.LEATHER_LAYER, GuardClothingModel::createLeatherLayer);
        event.registerLayerDefinition(GuardClothingModel.METAL_LAYER, GuardClothingModel::createMetalLayer);
        event.registerLayerDefinition(GuardClothingModel.SOUL_LAYER, GuardClothingModel::createSoulLayer);
        event.registerLayerDefinition(FalseVillagerModel.LAYER_LOCATION,
                FalseVillagerModel::createBodyLayer);
        // FalseVillagerCursedModel registers four layer keys in addition to the plain
        // FalseVillagerModel body layer above.
        event.registerLayerDefinition(FalseVillagerCursedModel.BONE_LAYER,
                FalseVillagerCursedModel::createBoneLayer);
        event.registerLayerDefinition(FalseVillagerCursedModel.FLESH_LAYER,
                FalseVillagerCursedModel::createFleshLayer);
        event.registerLayerDefinition(FalseVillagerCursedModel.DECAY_LAYER,
                FalseVillagerCursedModel::createDecayLayer);
        event.registerLayerDefinition(FalseVillagerCursedModel.EYES_LAYER,
                FalseVillagerCursedModel::createEyesLayer);
        event.registerLayerDefinition(GeckoModel.LAYER_LOCATION, GeckoModel::createBodyLayer);
        event.registerLayerDefinition(FaeWildlifeModel.LAYER_LOCATION,
                FaeWildlifeModel::createBodyLayer);
        event.registerLayerDefinition(ForsakenMinerModel.LAYER_LOCATION, ForsakenMinerModel::createBodyLayer);
    }

    /**
     * Runs once the player renderers exist. It adds the hive armor layer and the relic armor layer
     * to the renderer of every player skin model type, so players with any skin model get both.
     * Each skin gets its own freshly baked model instances, so no model is shared between
     * renderers.
     */
    private void addRenderLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerModelType modelType : event.getSkins()) {
            // getPlayerRenderer is generic, so assigning its result to
            // AvatarRenderer<AbstractClientPlayer> is an unchecked conversion. The annotation
            // silences the warning for this declaration only.
            @SuppressWarnings("unchecked")
            AvatarRenderer<AbstractClientPlayer> renderer =
                    event.getPlayerRenderer(modelType);
            // A skin type with no player renderer is skipped rather than given layers.
            if (renderer != null) {
                // Layers render in the order they were added, so the hive armor layer draws before
                // the relic armor layer on each player.
                renderer.addLayer(new ViridianHiveArmorLayer(
                        renderer,
                        new ViridianHiveArmorModel(event.getEntityModels().bakeLayer(
                                ViridianHiveArmorModel.LAYER_LOCATION))));
                // RelicArmorLayer receives three models in a fixed order, holy then leaf then
                // starlight, each baked from the definitions registered in
                // registerLayerDefinitions.
                renderer.addLayer(new RelicArmorLayer(
                        renderer,
                        new RelicArmorModel(event.getEntityModels().bakeLayer(RelicArmorModel.HOLY_LAYER)),
                        new RelicArmorModel(event.getEntityModels().bakeLayer(RelicArmorModel.LEAF_LAYER)),
                        new RelicArmorModel(event.getEntityModels().bakeLayer(
                                RelicArmorModel.STARLIGHT_LAYER))));
            }
        }
    }
}
