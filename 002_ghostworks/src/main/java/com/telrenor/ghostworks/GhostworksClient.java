/*
 * Client-only setup for the mod: the constructor attaches handlers to two event buses, and each
 * handler fills one client registry when its startup event fires. Menu types get their screens,
 * entity and block entity types get renderers, and model layer names get the builders that define
 * their geometry. Player renderers then gain two armor layers baked from some of those
 * definitions. Packets from the server are routed either to the bone fever camera shake or to the
 * waypoint client state. A tick handler turns presses of one key mapping, registered under its own
 * category, into calls that open waypoint management.
 */
package com.telrenor.ghostworks;

import com.telrenor.ghostworks.client.AreaCharmScreen;
import com.telrenor.ghostworks.client.ArticulatedSentinelModel;
import com.telrenor.ghostworks.client.BottlerFactoryScreen;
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
import com.telrenor.ghostworks.client.DropCollectorScreen;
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
import com.telrenor.ghostworks.client.ForsakenMinerModel;
import com.telrenor.ghostworks.client.ForsakenMinerRenderer;
import com.telrenor.ghostworks.client.GeckoModel;
import com.telrenor.ghostworks.client.GeckoRenderer;
import com.telrenor.ghostworks.client.GhostworksClientHooks;
import com.telrenor.ghostworks.client.GildedGirthlingRenderer;
import com.telrenor.ghostworks.client.GloamButcherRenderer;
import com.telrenor.ghostworks.client.GobblingModel;
import com.telrenor.ghostworks.client.GobblingRenderer;
import com.telrenor.ghostworks.client.GravebowSkitterfiendEyesModel;
import com.telrenor.ghostworks.client.GravebowSkitterfiendModel;
import com.telrenor.ghostworks.client.GravebowSkitterfiendRenderer;
import com.telrenor.ghostworks.client.GuardClothingModel;
import com.telrenor.ghostworks.client.GuardVillagerModel;
import com.telrenor.ghostworks.client.GuardVillagerRenderer;
import com.telrenor.ghostworks.client.HunterWaypointClient;
import com.telrenor.ghostworks.client.HunterWaypointRenderer;
import com.telrenor.ghostworks.client.LibraryOwlModel;
import com.telrenor.ghostworks.client.LibraryOwlRenderer;
import com.telrenor.ghostworks.client.LumaQuestScreen;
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
import com.telrenor.ghostworks.client.RelicArmorLayer;
import com.telrenor.ghostworks.client.RelicArmorModel;
import com.telrenor.ghostworks.client.SentinelOverlordRenderer;
import com.telrenor.ghostworks.client.SkeletonMinerRenderer;
import com.telrenor.ghostworks.client.SoakBasinScreen;
import com.telrenor.ghostworks.client.SoulLanternScreen;
import com.telrenor.ghostworks.client.SoulWandFuelScreen;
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
import com.telrenor.ghostworks.network.BoneFeverShakePayload;
import com.telrenor.ghostworks.network.hunter.AddWaypointPacket;
import com.telrenor.ghostworks.network.hunter.CompleteSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RemoveWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RevealSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.SyncPlayerWaypointsPacket;
import com.telrenor.ghostworks.network.hunter.UpdateWaypointPacket;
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
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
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
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * Because of the dist setting, NeoForge loads this entry class only on the physical client, so the
 * client classes imported above are never loaded on a dedicated server. NeoForge builds one
 * instance and passes the mod's event bus and container into the constructor.
 */
@Mod(value = "ghostworks", dist = Dist.CLIENT)
public class GhostworksClient {
    /**
     * Category that groups the key in the controls screen. registerKeyMappings registers this same
     * instance ahead of the mapping that refers to it.
     */
    private static final KeyMapping.Category HUNTERS_CHALK_CATEGORY =
        new KeyMapping.Category(Identifier.fromNamespaceAndPath("ghostworks", "hunters_chalk"));
    /**
     * One shared mapping with H as its default keyboard key. registerKeyMappings hands it to the
     * game and onClientTick drains its presses, so both must use this same static object. Players
     * can rebind it; the GLFW constant only sets the default.
     */
    private static final KeyMapping OPEN_HUNTERS_CHALK =
        new KeyMapping("key.ghostworks.open_hunters_chalk", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, HUNTERS_CHALK_CATEGORY);

    /**
     * Listeners on the mod event bus fire during startup to fill registries, while listeners on
     * NeoForge.EVENT_BUS fire again and again during play. Each method reference picks its event
     * by its parameter type, so changing a handler's parameter type changes which event it
     * receives.
     */
    public GhostworksClient(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::registerScreens);
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerLayerDefinitions);
        modEventBus.addListener(this::addRenderLayers);
        modEventBus.addListener(this::registerClientPayloadHandlers);
        modEventBus.addListener(this::registerKeyMappings);
        // Registers the client-side config spec, so its values are read from the client config
        // file on this machine rather than coming from a server.
        modContainer.registerConfig(ModConfig.Type.CLIENT, GhostworksClientConfig.SPEC);

        // Camera angle hook in GhostworksClientHooks; startBoneFeverShake on the same class is
        // called by the bone fever packet handler in registerClientPayloadHandlers.
        NeoForge.EVENT_BUS.addListener(GhostworksClientHooks::onComputeCameraAngles);
        // Game-bus tick listener that polls the key mapping; see onClientTick.
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        // HunterWaypointRenderer listens to two render events on the game bus: geometry submission
        // for the world and GUI rendering for the screen.
        NeoForge.EVENT_BUS.addListener(HunterWaypointRenderer::onSubmitGeometry);
        NeoForge.EVENT_BUS.addListener(HunterWaypointRenderer::onRenderGui);
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // The category goes in first so that it is already known when the mapping that names it is
        // registered on the next line.
        event.registerCategory(HUNTERS_CHALK_CATEGORY);
        event.register(OPEN_HUNTERS_CHALK);
    }

    /**
     * Runs after every client tick and opens waypoint management once for each press of the key
     * since the last tick.
     */
    private void onClientTick(ClientTickEvent.Post event) {
        // consumeClick returns true once for each queued press and counts it down, so this loop
        // handles every press made within one tick. For example, two presses between ticks give
        // two calls to openManagement in the same tick. An if in place of the while would leave
        // the extra presses to later ticks, one per tick.
        while (OPEN_HUNTERS_CHALK.consumeClick()) {
            HunterWaypointClient.openManagement();
        }
    }

    /**
     * Binds each payload type sent from the server to a handler. Every handler here ignores the
     * context argument and only forwards payload data into client-side state.
     */
    private void registerClientPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
        // The shake takes the payload's duration in ticks and its intensity exactly as received;
        // nothing here checks their range.
        event.register(BoneFeverShakePayload.TYPE, (payload, context) ->
            GhostworksClientHooks.startBoneFeverShake(payload.durationTicks(), payload.intensity())
        );
        // Sync, add, update, reveal and complete each pass the whole packet to
        // HunterWaypointClient.
        event.register(SyncPlayerWaypointsPacket.TYPE, (payload, context) -> HunterWaypointClient.sync(payload));
        event.register(AddWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.add(payload));
        event.register(UpdateWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.update(payload));
        // Remove is the one waypoint handler that forwards a single field, the waypoint id,
        // instead of the packet.
        event.register(RemoveWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.remove(payload.waypointId()));
        event.register(RevealSupernaturalWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.reveal(payload));
        event.register(CompleteSupernaturalWaypointPacket.TYPE, (payload, context) -> HunterWaypointClient.complete(payload));
    }

    /**
     * Pairs each menu type from Ghostworks with the constructor of its screen. When the server
     * opens one of these menus for the player, the client builds the screen it finds here for that
     * type, so a menu type left out of this list has no screen on the client.
     */
    private void registerScreens(RegisterMenuScreensEvent event) {
        // Each get() reads a menu type that the Ghostworks class has registered.
        event.register(Ghostworks.MOB_KILLING_MACHINE_MENU.get(), MobKillingMachineScreen::new);
        event.register(Ghostworks.BOTTLER_FACTORY_MENU.get(), BottlerFactoryScreen::new);
        event.register(Ghostworks.DROP_COLLECTOR_MENU.get(), DropCollectorScreen::new);
        event.register(Ghostworks.ELEMENT_EXTRACTOR_MENU.get(), ElementExtractorScreen::new);
        event.register(Ghostworks.PIXIE_DUST_CHEST_MENU.get(), PixieDustChestScreen::new);
        event.register(Ghostworks.SOAK_BASIN_MENU.get(), SoakBasinScreen::new);
        event.register(Ghostworks.CURSED_TRAP_MENU.get(), CursedTrapScreen::new);
        event.register(Ghostworks.PIXIE_BAG_MENU.get(), PixieBagScreen::new);
        event.register(Ghostworks.PIXIE_BOTANICA_MENU.get(), PixieBotanicaScreen::new);
        event.register(Ghostworks.LUMA_QUEST_MENU.get(), LumaQuestScreen::new);
        event.register(Ghostworks.MOONDEW_FLASK_MENU.get(), MoondewFlaskScreen::new);
        event.register(Ghostworks.SOUL_LANTERN_MENU.get(), SoulLanternScreen::new);
        event.register(Ghostworks.SOUL_WAND_FUEL_MENU.get(), SoulWandFuelScreen::new);
        event.register(Ghostworks.AREA_CHARM_MENU.get(), AreaCharmScreen::new);
        event.register(Ghostworks.FAE_CORE_MENU.get(), FaeCoreScreen::new);
        event.register(Ghostworks.CURSED_DIAMOND_PRESS_MENU.get(), CursedDiamondPressScreen::new);
        event.register(Ghostworks.CURSED_EVAPORATOR_MENU.get(), CursedEvaporatorScreen::new);
        event.register(Ghostworks.CURSED_SAWMILL_MENU.get(), CursedSawmillScreen::new);
        event.register(Ghostworks.CURSED_GRINDER_MENU.get(), CursedGrinderScreen::new);
        event.register(Ghostworks.CURSED_FURNACE_MENU.get(), CursedFurnaceScreen::new);
        event.register(Ghostworks.CURSED_QUARRY_MENU.get(), CursedQuarryScreen::new);
        event.register(Ghostworks.CURSED_PEDESTAL_MENU.get(), CursedPedestalScreen::new);
        event.register(Ghostworks.CURSED_FORGE_MENU.get(), CursedForgeScreen::new);
        // The incinerator has three menus, for the item port, the lava port and the output, and
        // each one has its own screen class.
        event.register(Ghostworks.CURSED_INCINERATOR_ITEM_PORT_MENU.get(), CursedIncineratorItemPortScreen::new);
        event.register(Ghostworks.CURSED_INCINERATOR_LAVA_PORT_MENU.get(), CursedIncineratorLavaPortScreen::new);
        event.register(Ghostworks.CURSED_INCINERATOR_OUTPUT_MENU.get(), CursedIncineratorOutputScreen::new);
    }

    /**
     * Maps block entity types and entity types to renderer factories. The game calls each factory
     * later with a context that bakes models, once for each registered type. When several types
     * share one factory, each of those types still gets its own renderer instance.
     */
    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The hollow chorus signs reuse the vanilla standing and hanging sign renderers, so they
        // need no custom renderer.
        event.registerBlockEntityRenderer(Ghostworks.HOLLOW_CHORUS_SIGN_BE.get(), StandingSignRenderer::new);
        event.registerBlockEntityRenderer(Ghostworks.HOLLOW_CHORUS_HANGING_SIGN_BE.get(), HangingSignRenderer::new);
        event.registerBlockEntityRenderer(Ghostworks.MOB_KILLING_MACHINE_BE.get(), MobKillingMachineRenderer::new);
        event.registerBlockEntityRenderer(Ghostworks.CURSED_DIAMOND_PRESS_BE.get(), CursedDiamondPressRenderer::new);
        // The sawmill, grinder and furnace block entities all use CursedProcessorRenderer.
        event.registerBlockEntityRenderer(Ghostworks.CURSED_SAWMILL_BE.get(), CursedProcessorRenderer::new);
        event.registerBlockEntityRenderer(Ghostworks.CURSED_GRINDER_BE.get(), CursedProcessorRenderer::new);
        event.registerBlockEntityRenderer(Ghostworks.CURSED_FURNACE_BE.get(), CursedProcessorRenderer::new);
        // Cinderfang uses CursedSpiderRenderer, which five more spider types share further down.
        event.registerEntityRenderer(Ghostworks.CINDERFANG_SKITTER.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_CHICKEN.get(), CursedChickenRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_CROW.get(), CursedCrowRenderer::new);
        event.registerEntityRenderer(Ghostworks.FLY_SWARM.get(), NoopRenderer::new); // no model is drawn
        event.registerEntityRenderer(Ghostworks.CURSED_COW.get(), CursedCowRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_PIG.get(), CursedPigRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_PANDA.get(), CursedPandaRenderer::new);
        // These spiders share the Cinderfang renderer.
        event.registerEntityRenderer(Ghostworks.EBON_ROTMAW.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.VESPER_BLIGHTFANG.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.LEAFBOUND_POUNCER.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.NOCTHAR_WEBREAVER.get(), CursedSpiderRenderer::new);
        event.registerEntityRenderer(Ghostworks.MAW_OF_NETHERVINE.get(), CursedSpiderRenderer::new);
        // Unlike the other spiders, the skitterfiend has its own renderer, backed by the body and
        // eyes layers registered in registerLayerDefinitions.
        event.registerEntityRenderer(Ghostworks.GRAVEBOW_SKITTERFIEND.get(), GravebowSkitterfiendRenderer::new);
        event.registerEntityRenderer(Ghostworks.VOIDSTALKER.get(), VoidstalkerRenderer::new);
        event.registerEntityRenderer(Ghostworks.DEMON_SLAYER_BOSS.get(), DemonSlayerBossRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_FAIRY.get(), CursedFairyRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOSSROT_SKELETON.get(), MossrotSkeletonRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOLDKEEPER.get(), MoldkeeperRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOLDSWORN_SENTINEL.get(), MoldswornSentinelRenderer::new);
        event.registerEntityRenderer(Ghostworks.SENTINEL_OVERLORD.get(), SentinelOverlordRenderer::new);
        event.registerEntityRenderer(Ghostworks.CURSED_KING.get(), CursedKingRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOON_EATER.get(), MoonEaterRenderer::new);
        // Atlas and Rio share TwinWardenRenderer, which in turn uses the single TwinWardenModel
        // layer.
        event.registerEntityRenderer(Ghostworks.ATLAS.get(), TwinWardenRenderer::new);
        event.registerEntityRenderer(Ghostworks.RIO.get(), TwinWardenRenderer::new);
        event.registerEntityRenderer(Ghostworks.LIBRARY_OWL.get(), LibraryOwlRenderer::new);
        event.registerEntityRenderer(Ghostworks.GLOAM_BUTCHER.get(), GloamButcherRenderer::new);
        event.registerEntityRenderer(Ghostworks.FORSAKEN_MINER.get(), ForsakenMinerRenderer::new);
        event.registerEntityRenderer(Ghostworks.SKELETON_MINER.get(), SkeletonMinerRenderer::new);
        // The FIRST_CURSE entity type is drawn by FirstEvilRenderer, whose body and eyes layers
        // are FirstEvilModel and FirstEvilEyesModel.
        event.registerEntityRenderer(Ghostworks.FIRST_CURSE.get(), FirstEvilRenderer::new);
        event.registerEntityRenderer(Ghostworks.EVERBLOOM_MATRIARCH.get(), EverbloomMatriarchRenderer::new);
        event.registerEntityRenderer(Ghostworks.SWARMBLOSSOM_COLOSSUS.get(), SwarmblossomColossusRenderer::new);
        event.registerEntityRenderer(Ghostworks.VIRIDIAN_SWARM_BEE.get(), ViridianSwarmBeeRenderer::new);
        event.registerEntityRenderer(Ghostworks.VOIDLING_HATCHLING.get(), VoidlingHatchlingRenderer::new);
        // Seven critter types, from FIRST_FAE to DEWDRAKE, share CuteCritterRenderer and its
        // single layer.
        event.registerEntityRenderer(Ghostworks.FIRST_FAE.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOSSBUN.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.EMBERKIT.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.GLIMMERFIN.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOONPUFF.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.PEBBLEPUP.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.DEWDRAKE.get(), CuteCritterRenderer::new);
        event.registerEntityRenderer(Ghostworks.GOBBLING.get(), GobblingRenderer::new);
        // The wreckfin squid builds a vanilla SquidRenderer by hand, with adult and baby squid
        // models baked from the vanilla squid layers. For that reason it has no layer definition
        // of its own in registerLayerDefinitions.
        event.registerEntityRenderer(Ghostworks.WRECKFIN_SQUID.get(), context -> new SquidRenderer(context, new SquidModel(context.bakeLayer(ModelLayers.SQUID)), new SquidModel(context.bakeLayer(ModelLayers.SQUID_BABY))));
        event.registerEntityRenderer(Ghostworks.ECHO_FAWN.get(), EchoFawnRenderer::new);
        event.registerEntityRenderer(Ghostworks.DUSCAP_MUSHLING.get(), DuscapMushlingRenderer::new);
        event.registerEntityRenderer(Ghostworks.OLD_VILLAGER.get(), OldVillagerRenderer::new);
        event.registerEntityRenderer(Ghostworks.VILLAGE_GUARD.get(), GuardVillagerRenderer::new);
        event.registerEntityRenderer(Ghostworks.QUEST_WARDEN.get(), QuestWardenRenderer::new);
        event.registerEntityRenderer(Ghostworks.NETHER_BROKER.get(), NetherBrokerRenderer::new);
        event.registerEntityRenderer(Ghostworks.FALSE_VILLAGER.get(), FalseVillagerRenderer::new);
        event.registerEntityRenderer(Ghostworks.GECKO.get(), GeckoRenderer::new);
        event.registerEntityRenderer(Ghostworks.GILDED_GIRTHLING.get(), GildedGirthlingRenderer::new);
        // Six fae wildlife types, from LANTERN_WISP to DRAGONFLY, share FaeWildlifeRenderer.
        event.registerEntityRenderer(Ghostworks.LANTERN_WISP.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.MOONWING_MOTH.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.RIVER_NIXIE.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.FAE_FOX.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.FIREFLY.get(), FaeWildlifeRenderer::new);
        event.registerEntityRenderer(Ghostworks.DRAGONFLY.get(), FaeWildlifeRenderer::new);
        // Mushling variants share the duscap mushling renderer.
        event.registerEntityRenderer(Ghostworks.VERDANT_MUSHLING.get(), DuscapMushlingRenderer::new);
        event.registerEntityRenderer(Ghostworks.END_MUSHLING.get(), DuscapMushlingRenderer::new);
        // The three projectiles use the vanilla ThrownItemRenderer, which draws each one as the
        // item it supplies, so they need no model layer.
        event.registerEntityRenderer(Ghostworks.VOID_ORB_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(Ghostworks.WATER_BULLET_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(Ghostworks.POISON_VOMIT_PROJECTILE.get(), ThrownItemRenderer::new);
    }

    /**
     * Binds each model layer name to the method that builds its geometry. Renderers and layers
     * bake these by name. A layer that is baked without a definition registered here has nothing
     * to build from, so any new model's layer must be added here as well. Layers that come from
     * vanilla, such as the squid layers, are defined by the game itself.
     */
    private void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Mold growth has one layer for each host animal: chicken, pig, cow and panda.
        event.registerLayerDefinition(MoldGrowthModel.CHICKEN_LAYER, MoldGrowthModel::createChickenLayer);
        event.registerLayerDefinition(MoldGrowthModel.PIG_LAYER, MoldGrowthModel::createPigLayer);
        event.registerLayerDefinition(MoldGrowthModel.COW_LAYER, MoldGrowthModel::createCowLayer);
        event.registerLayerDefinition(MoldGrowthModel.PANDA_LAYER, MoldGrowthModel::createPandaLayer);
        // Cursed rib layers are defined only for the pig and the cow.
        event.registerLayerDefinition(CursedRibModel.PIG_LAYER, CursedRibModel::createPigLayer);
        event.registerLayerDefinition(CursedRibModel.COW_LAYER, CursedRibModel::createCowLayer);
        event.registerLayerDefinition(CursedSpiderModel.LAYER_LOCATION, CursedSpiderModel::createBodyLayer);
        event.registerLayerDefinition(GravebowSkitterfiendModel.LAYER_LOCATION, GravebowSkitterfiendModel::createBodyLayer);
        event.registerLayerDefinition(GravebowSkitterfiendEyesModel.LAYER_LOCATION, GravebowSkitterfiendEyesModel::createBodyLayer);
        event.registerLayerDefinition(VoidstalkerModel.LAYER_LOCATION, VoidstalkerModel::createBodyLayer);
        event.registerLayerDefinition(DemonSlayerBossModel.LAYER_LOCATION, DemonSlayerBossModel::createBodyLayer);
        // ArticulatedSentinelModel has a layer here but no renderer of the same name in
        // registerRenderers, so it is baked by some other renderer.
        event.registerLayerDefinition(ArticulatedSentinelModel.LAYER_LOCATION, ArticulatedSentinelModel::createBodyLayer);
        event.registerLayerDefinition(CursedFairyModel.LAYER_LOCATION, CursedFairyModel::createBodyLayer);
        event.registerLayerDefinition(CursedCrowModel.LAYER_LOCATION, CursedCrowModel::createBodyLayer);
        event.registerLayerDefinition(FirstEvilModel.LAYER_LOCATION, FirstEvilModel::createBodyLayer);
        event.registerLayerDefinition(FirstEvilEyesModel.LAYER_LOCATION, FirstEvilEyesModel::createBodyLayer);
        event.registerLayerDefinition(EverbloomMatriarchModel.LAYER_LOCATION, EverbloomMatriarchModel::createBodyLayer);
        event.registerLayerDefinition(SwarmblossomColossusModel.LAYER_LOCATION, SwarmblossomColossusModel::createBodyLayer);
        event.registerLayerDefinition(ViridianSwarmBeeModel.LAYER_LOCATION, ViridianSwarmBeeModel::createBodyLayer);
        // Baked in addRenderLayers for the hive armor layer on each player renderer.
        event.registerLayerDefinition(ViridianHiveArmorModel.LAYER_LOCATION, ViridianHiveArmorModel::createBodyLayer);
        // The three relic armor layers, holy, leaf and starlight, are baked together in
        // addRenderLayers for each player renderer.
        event.registerLayerDefinition(RelicArmorModel.HOLY_LAYER, RelicArmorModel::createHolyLayer);
        event.registerLayerDefinition(RelicArmorModel.LEAF_LAYER, RelicArmorModel::createLeafLayer);
        event.registerLayerDefinition(RelicArmorModel.STARLIGHT_LAYER, RelicArmorModel::createStarlightLayer);
        event.registerLayerDefinition(CursedKingModel.LAYER_LOCATION, CursedKingModel::createBodyLayer);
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
        // The guard clothing is split into six layers: clothes, accents, stitches, leather, metal
        // and soul.
        event.registerLayerDefinition(GuardClothingModel.CLOTHES_LAYER, GuardClothingModel::createClothesLayer);
        event.registerLayerDefinition(GuardClothingModel.ACCENTS_LAYER, GuardClothingModel::createAccentsLayer);
        event.registerLayerDefinition(GuardClothingModel.STITCHES_LAYER, GuardClothingModel::createStitchesLayer);
        event.registerLayerDefinition(GuardClothingModel.LEATHER_LAYER, GuardClothingModel::createLeatherLayer);
        event.registerLayerDefinition(GuardClothingModel.METAL_LAYER, GuardClothingModel::createMetalLayer);
        event.registerLayerDefinition(GuardClothingModel.SOUL_LAYER, GuardClothingModel::createSoulLayer);
        event.registerLayerDefinition(FalseVillagerModel.LAYER_LOCATION, FalseVillagerModel::createBodyLayer);
        // The cursed false villager has four separate layers: bone, flesh, decay and eyes.
        event.registerLayerDefinition(FalseVillagerCursedModel.BONE_LAYER, FalseVillagerCursedModel::createBoneLayer);
        event.registerLayerDefinition(FalseVillagerCursedModel.FLESH_LAYER, FalseVillagerCursedModel::createFleshLayer);
        event.registerLayerDefinition(FalseVillagerCursedModel.DECAY_LAYER, FalseVillagerCursedModel::createDecayLayer);
        event.registerLayerDefinition(FalseVillagerCursedModel.EYES_LAYER, FalseVillagerCursedModel::createEyesLayer);
        event.registerLayerDefinition(GeckoModel.LAYER_LOCATION, GeckoModel::createBodyLayer);
        event.registerLayerDefinition(FaeWildlifeModel.LAYER_LOCATION, FaeWildlifeModel::createBodyLayer);
        event.registerLayerDefinition(ForsakenMinerModel.LAYER_LOCATION, ForsakenMinerModel::createBodyLayer);
    }

    /**
     * Adds two armor layers to the renderer of every player model type. It bakes its models
     * through event.getEntityModels(), so the layer definitions registered above must already be
     * in place when this event runs.
     */
    private void addRenderLayers(EntityRenderersEvent.AddLayers event) {
        // One pass for each player model type that the event lists, such as the wide and slim
        // skins. Each type has its own renderer.
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
            // A skin type with no player renderer is skipped, which keeps addLayer from ever being
            // called on null.
            if (renderer != null) {
                // Each call to bakeLayer builds new model parts, so each player renderer gets its
                // own models. Layers draw in the order they were added, so the hive armor draws
                // before the relic armor.
                renderer.addLayer(new ViridianHiveArmorLayer(renderer, new ViridianHiveArmorModel(event.getEntityModels().bakeLayer(ViridianHiveArmorModel.LAYER_LOCATION))));
                // The three relic models are passed in holy, leaf, starlight order, matching the
                // three layers registered in registerLayerDefinitions.
                renderer.addLayer(new RelicArmorLayer(
                    renderer,
                    new RelicArmorModel(event.getEntityModels().bakeLayer(RelicArmorModel.HOLY_LAYER)),
                    new RelicArmorModel(event.getEntityModels().bakeLayer(RelicArmorModel.LEAF_LAYER)),
                    new RelicArmorModel(event.getEntityModels().bakeLayer(RelicArmorModel.STARLIGHT_LAYER))
                ));
            }
        }
    }
}
