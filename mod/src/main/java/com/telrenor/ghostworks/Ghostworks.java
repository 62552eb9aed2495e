package com.telrenor.ghostworks;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.CursePressure;
import com.telrenor.ghostworks.FaeMoonEvents;
import com.telrenor.ghostworks.FourBlessings;
import com.telrenor.ghostworks.GhostworksClientConfig;
import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.GhostworksMobCategories;
import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.Herbalism;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.LostSouls;
import com.telrenor.ghostworks.LumaQuestCommands;
import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.SkeletonBurials;
import com.telrenor.ghostworks.SoulWeaving;
import com.telrenor.ghostworks.StillveilChallenge;
import com.telrenor.ghostworks.block.BoneGardenBlock;
import com.telrenor.ghostworks.block.BoneJailBlock;
import com.telrenor.ghostworks.block.CursedDirtBlock;
import com.telrenor.ghostworks.block.CursedEvaporatorBlock;
import com.telrenor.ghostworks.block.CursedFlowerBlock;
import com.telrenor.ghostworks.block.CursedForgeBlock;
import com.telrenor.ghostworks.block.CursedFurnaceBlock;
import com.telrenor.ghostworks.block.CursedGrassBlock;
import com.telrenor.ghostworks.block.CursedIncineratorCasingBlock;
import com.telrenor.ghostworks.block.CursedIncineratorDustExtractorBlock;
import com.telrenor.ghostworks.block.CursedIncineratorItemPortBlock;
import com.telrenor.ghostworks.block.CursedIncineratorLavaPortBlock;
import com.telrenor.ghostworks.block.CursedIncineratorOutputBlock;
import com.telrenor.ghostworks.block.CursedSawmillBlock;
import com.telrenor.ghostworks.block.CursedTrapBlock;
import com.telrenor.ghostworks.block.CursedTrapExtenderBlock;
import com.telrenor.ghostworks.block.EnchantedFarmlandBlock;
import com.telrenor.ghostworks.block.EndFlowerBlock;
import com.telrenor.ghostworks.block.FacingDecorationBlock;
import com.telrenor.ghostworks.block.FaeCoreBlock;
import com.telrenor.ghostworks.block.FaeInventoryRelayBlock;
import com.telrenor.ghostworks.block.FaeLanternBlock;
import com.telrenor.ghostworks.block.FaeOfferingBowlBlock;
import com.telrenor.ghostworks.block.HangingEndFlowerBlock;
import com.telrenor.ghostworks.block.LivingVineBlock;
import com.telrenor.ghostworks.block.MachineBlock;
import com.telrenor.ghostworks.block.MobKillingMachineBlock;
import com.telrenor.ghostworks.block.OakLogCropBlock;
import com.telrenor.ghostworks.block.PetrifiedScarecrowBlock;
import com.telrenor.ghostworks.block.PixieDustBlock;
import com.telrenor.ghostworks.block.SoakBasinBlock;
import com.telrenor.ghostworks.block.SwarmblossomBlock;
import com.telrenor.ghostworks.block.VoidsoilBlock;
import com.telrenor.ghostworks.block.WeepingFlowerBlock;
import com.telrenor.ghostworks.blockentity.AbstractCursedProcessorBlockEntity;
import com.telrenor.ghostworks.blockentity.AreaCharmBlockEntity;
import com.telrenor.ghostworks.blockentity.BottlerFactoryBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedDiamondPressBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedEvaporatorBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedForgeBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedFurnaceBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedGrinderBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedIncineratorDustExtractorBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedIncineratorItemPortBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedIncineratorLavaPortBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedIncineratorOutputBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedPedestalBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedQuarryBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedSawmillBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedTrapBlockEntity;
import com.telrenor.ghostworks.blockentity.DropCollectorBlockEntity;
import com.telrenor.ghostworks.blockentity.ElementExtractorBlockEntity;
import com.telrenor.ghostworks.blockentity.FaeCoreBlockEntity;
import com.telrenor.ghostworks.blockentity.FaeInventoryRelayBlockEntity;
import com.telrenor.ghostworks.blockentity.HollowChorusSignBlockEntity;
import com.telrenor.ghostworks.blockentity.MobKillingMachineBlockEntity;
import com.telrenor.ghostworks.blockentity.PixieDustChestBlockEntity;
import com.telrenor.ghostworks.blockentity.SoakBasinBlockEntity;
import com.telrenor.ghostworks.effect.BloodMagicEffect;
import com.telrenor.ghostworks.effect.CursedDecayEffect;
import com.telrenor.ghostworks.effect.SoulTravelEffect;
import com.telrenor.ghostworks.enchantment.GhostworksEnchantments;
import com.telrenor.ghostworks.entity.CrimsonDragonOrbEntity;
import com.telrenor.ghostworks.entity.CrimsonFirstEvilDragonEntity;
import com.telrenor.ghostworks.entity.CursedAnimalEntity;
import com.telrenor.ghostworks.entity.CursedCrowEntity;
import com.telrenor.ghostworks.entity.CursedFairyEntity;
import com.telrenor.ghostworks.entity.CursedKingEntity;
import com.telrenor.ghostworks.entity.CursedSpiderEntity;
import com.telrenor.ghostworks.entity.CuteCritterEntity;
import com.telrenor.ghostworks.entity.DemonSlayerBossEntity;
import com.telrenor.ghostworks.entity.DuscapMushlingEntity;
import com.telrenor.ghostworks.entity.EbonRotmawEntity;
import com.telrenor.ghostworks.entity.EchoFawnEntity;
import com.telrenor.ghostworks.entity.EverbloomMatriarchEntity;
import com.telrenor.ghostworks.entity.FaeWildlifeEntity;
import com.telrenor.ghostworks.entity.FalseVillagerEntity;
import com.telrenor.ghostworks.entity.FirstCurseEntity;
import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.entity.FlySwarmEntity;
import com.telrenor.ghostworks.entity.ForsakenMinerEntity;
import com.telrenor.ghostworks.entity.GeckoEntity;
import com.telrenor.ghostworks.entity.GildedGirthlingEntity;
import com.telrenor.ghostworks.entity.GloamButcherEntity;
import com.telrenor.ghostworks.entity.GobblingEntity;
import com.telrenor.ghostworks.entity.GravebowSkitterfiendEntity;
import com.telrenor.ghostworks.entity.GuardVillagerEntity;
import com.telrenor.ghostworks.entity.LeafboundPouncerEntity;
import com.telrenor.ghostworks.entity.LibraryOwlEntity;
import com.telrenor.ghostworks.entity.MoldkeeperEntity;
import com.telrenor.ghostworks.entity.MoldswornSentinelEntity;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.telrenor.ghostworks.entity.MossrotSkeletonEntity;
import com.telrenor.ghostworks.entity.NetherBrokerEntity;
import com.telrenor.ghostworks.entity.NoctharWebreaverEntity;
import com.telrenor.ghostworks.entity.OldVillagerEntity;
import com.telrenor.ghostworks.entity.PoisonVomitProjectile;
import com.telrenor.ghostworks.entity.QuestWardenEntity;
import com.telrenor.ghostworks.entity.SentinelOverlordEntity;
import com.telrenor.ghostworks.entity.SkeletonMinerEntity;
import com.telrenor.ghostworks.entity.SwarmblossomColossusEntity;
import com.telrenor.ghostworks.entity.TwinWardenEntity;
import com.telrenor.ghostworks.entity.ViridianSwarmBeeEntity;
import com.telrenor.ghostworks.entity.VoidOrbProjectile;
import com.telrenor.ghostworks.entity.VoidlingHatchlingEntity;
import com.telrenor.ghostworks.entity.VoidstalkerEntity;
import com.telrenor.ghostworks.entity.WaterBulletProjectile;
import com.telrenor.ghostworks.entity.WreckfinSquidEntity;
import com.telrenor.ghostworks.gametest.AuditRegressionTests;
import com.telrenor.ghostworks.gametest.BoneCarverGameTests;
import com.telrenor.ghostworks.gametest.BurialGameTests;
import com.telrenor.ghostworks.gametest.CreativeTabGameTests;
import com.telrenor.ghostworks.gametest.CrimsonDragonGameTests;
import com.telrenor.ghostworks.gametest.CursePressureGameTests;
import com.telrenor.ghostworks.gametest.CursedAnimalGameTests;
import com.telrenor.ghostworks.gametest.CursedHeartGameTests;
import com.telrenor.ghostworks.gametest.CursedKingGameTests;
import com.telrenor.ghostworks.gametest.GraveboundGameTests;
import com.telrenor.ghostworks.gametest.HollowbackGameTests;
import com.telrenor.ghostworks.gametest.LostSoulGameTests;
import com.telrenor.ghostworks.gametest.LumaCompanionGameTests;
import com.telrenor.ghostworks.gametest.LumaQuestGameTests;
import com.telrenor.ghostworks.gametest.MachineUpgradeGameTests;
import com.telrenor.ghostworks.gametest.RegionalCavernGameTests;
import com.telrenor.ghostworks.gametest.ReleaseGameTests;
import com.telrenor.ghostworks.inventory.SidedMachineItemHandler;
import com.telrenor.ghostworks.item.BloodOrbItem;
import com.telrenor.ghostworks.item.BossfinderCompassItem;
import com.telrenor.ghostworks.item.BoundFaeItem;
import com.telrenor.ghostworks.item.ColossalRootHammerItem;
import com.telrenor.ghostworks.item.CursedArrowItem;
import com.telrenor.ghostworks.item.CursedBowItem;
import com.telrenor.ghostworks.item.CursedCrowItem;
import com.telrenor.ghostworks.item.CursedIncubatorItem;
import com.telrenor.ghostworks.item.CursedJarItem;
import com.telrenor.ghostworks.item.DivinityShieldItem;
import com.telrenor.ghostworks.item.FaeBloomWandItem;
import com.telrenor.ghostworks.item.GhostworksGuideItem;
import com.telrenor.ghostworks.item.HeartOfTheCityItem;
import com.telrenor.ghostworks.item.HolyArmorItem;
import com.telrenor.ghostworks.item.HolyToolItem;
import com.telrenor.ghostworks.item.HunterChalkItem;
import com.telrenor.ghostworks.item.LumaNestItem;
import com.telrenor.ghostworks.item.LumaSpawnEggItem;
import com.telrenor.ghostworks.item.MoonEaterStaffItem;
import com.telrenor.ghostworks.item.MoondewFlaskItem;
import com.telrenor.ghostworks.item.PixieBagItem;
import com.telrenor.ghostworks.item.PixieBotanicaItem;
import com.telrenor.ghostworks.item.PixieGrowthMealItem;
import com.telrenor.ghostworks.item.ResonanceCardItem;
import com.telrenor.ghostworks.item.ReverseChorusFruitItem;
import com.telrenor.ghostworks.item.SandaiKitetsuItem;
import com.telrenor.ghostworks.item.SoulStickItem;
import com.telrenor.ghostworks.item.SoulWandItem;
import com.telrenor.ghostworks.item.StillveilAegisItem;
import com.telrenor.ghostworks.item.SunpetalToolItem;
import com.telrenor.ghostworks.item.TornFaePageItem;
import com.telrenor.ghostworks.item.TotemOfSatisfactionItem;
import com.telrenor.ghostworks.item.TwinCollarItem;
import com.telrenor.ghostworks.item.ViridianHiveStaffItem;
import com.telrenor.ghostworks.item.VoidlingNestItem;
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
import com.telrenor.ghostworks.network.FaeCoreSearchPayload;
import com.telrenor.ghostworks.network.HunterWaypointNetwork;
import com.telrenor.ghostworks.network.SoulLanternNetwork;
import com.telrenor.ghostworks.network.hunter.AbandonSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.AddWaypointPacket;
import com.telrenor.ghostworks.network.hunter.CompleteSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.CreateChalkWaypointPacket;
import com.telrenor.ghostworks.network.hunter.HideSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RemoveAllWaypointsPacket;
import com.telrenor.ghostworks.network.hunter.RemoveWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RenameWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RevealSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.SyncPlayerWaypointsPacket;
import com.telrenor.ghostworks.network.hunter.UpdateWaypointPacket;
import com.telrenor.ghostworks.network.soullantern.ConfigureSoulLanternPacket;
import com.telrenor.ghostworks.network.soullantern.TeleportSoulLanternPacket;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.StaffCastPayload;
import com.telrenor.ghostworks.staff.StaffCasting;
import com.telrenor.ghostworks.staff.StaffProgress;
import com.telrenor.ghostworks.staff.StaffStatusPayload;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.HunterChalkCommands;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import com.telrenor.ghostworks.waypoint.SupernaturalWaypointManager;
import com.telrenor.ghostworks.world.BoneCarverWorldData;
import com.telrenor.ghostworks.world.BossRevivalData;
import com.telrenor.ghostworks.world.CursedZombieSpawner;
import com.telrenor.ghostworks.world.GhostworksWorldSystems;
import com.telrenor.ghostworks.world.GraveyardDiscovery;
import com.telrenor.ghostworks.world.MonsterBaitData;
import com.telrenor.ghostworks.world.VillageReputation;
import com.telrenor.ghostworks.world.BellBoundProcessionData;
import com.telrenor.ghostworks.worldgen.BoneCarverCommands;
import com.telrenor.ghostworks.worldgen.DungeonEntranceCommands;
import com.telrenor.ghostworks.worldgen.EndFloraPatchFeature;
import com.telrenor.ghostworks.worldgen.FaeRuinFeature;
import com.telrenor.ghostworks.worldgen.FaeWaystationFeature;
import com.telrenor.ghostworks.worldgen.FourKeepers;
import com.telrenor.ghostworks.worldgen.GhostworksBiomes;
import com.telrenor.ghostworks.worldgen.GraveboundCommands;
import com.telrenor.ghostworks.worldgen.HollowbackCommands;
import com.telrenor.ghostworks.worldgen.HollowChorusWillowFeature;
import com.telrenor.ghostworks.worldgen.LegacyHollowbackBrood;
import com.telrenor.ghostworks.worldgen.LivingVineFeature;
import com.telrenor.ghostworks.worldgen.ProcessionRuinsFeature;
import com.telrenor.ghostworks.worldgen.RegionalCavernCommands;
import com.telrenor.ghostworks.worldgen.SimpleFeature;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.UnaryOperator;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: the loader constructs it with the mod event bus. It holds the blocks, items, entity types,
 * block entity types, menus, sounds and effects that the rest of the mod names through it, and joins every part
 * of the mod to the game: registers, configs, payloads, attributes, creative tabs, commands, game tests and the
 * game-bus listeners.
 */
@Mod(Ghostworks.MODID)
public class Ghostworks {
    /**
     * The namespace used by id(), by every register created in this class and by the creative
     * tab's namespace filter; saved worlds store content under ids in this namespace, so changing
     * it would leave saved blocks and items unresolved.
     */
    public static final String MODID = "ghostworks";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Blocks added through block() only queue a supplier on this register; nothing is constructed
     * until the constructor attaches the register and the block registry event fires, so a
     * holder's get() is only valid after that point.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    /**
     * Items queued through item(), blockItem() and spawnEgg(); like the block register, it builds
     * nothing until it is attached and its event fires.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Feature types for world generation; SimpleFeature.register queues each one on this register
     * and returns a supplier for the finished feature.
     */
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURES =
            DeferredRegister.create(Registries.FEATURE_TYPE, MODID);
    /** The world generation features that only data places (configured and placed features name them). */
    public static final java.util.function.Supplier<FaeWaystationFeature> FAE_WAYSTATION =
            SimpleFeature.register(FEATURES, "fae_waystation", FaeWaystationFeature::new);
    /**
     * The string given to each feature is its registry id in this namespace, the name the data
     * files use to place it; renaming one here breaks any configured feature that names the old
     * id.
     */
    public static final java.util.function.Supplier<LivingVineFeature> LIVING_VINE =
            SimpleFeature.register(FEATURES, "living_vine", LivingVineFeature::new);
    public static final java.util.function.Supplier<ProcessionRuinsFeature> PROCESSION_RUINS =
            SimpleFeature.register(FEATURES, "procession_ruins", ProcessionRuinsFeature::new);
    public static final java.util.function.Supplier<EndFloraPatchFeature> END_FLORA_PATCH =
            SimpleFeature.register(FEATURES, "end_flora_patch", EndFloraPatchFeature::new);
    public static final java.util.function.Supplier<FaeRuinFeature> FAE_RUIN =
            SimpleFeature.register(FEATURES, "fae_ruin", FaeRuinFeature::new);
    public static final java.util.function.Supplier<HollowChorusWillowFeature> HOLLOW_CHORUS_WILLOW =
            SimpleFeature.register(FEATURES, "hollow_chorus_willow", HollowChorusWillowFeature::new);
    /**
     * Private, as are the other registers below: outside code reaches entity types, block entity
     * types, menus, sounds and effects through the public holder fields rather than through the
     * registers themselves.
     */
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    /**
     * Block entity types registered through blockEntity(), plus the two sign types registered
     * straight on it further down.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    /**
     * Menu, sound, effect and creative tab registers; like the others they stay inert until the
     * constructor attaches each one to the mod bus.
     */
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MODID);
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    private static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MODID);
    private static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /** Items a Gobbling never eats. */
    public static final TagKey<Item> GOBBLING_IMMUNE_ITEMS = TagKey.create(Registries.ITEM, id("gobbling_immune_items"));
    /** Leather items a Soak Basin accepts. */
    public static final TagKey<Item> SOAKABLE_LEATHER_ITEMS = TagKey.create(Registries.ITEM, id("soakable_leather_items"));

    // ---- Blocks ----
    public static final DeferredBlock<Block> AREA_CHARM = block("area_charm", p -> new MachineBlock<AreaCharmBlockEntity>(p, () -> Ghostworks.AREA_CHARM_BE.get(), null), Ghostworks::machine);
    /**
     * Each block line gives the registry name, a factory from properties to block, and an operator
     * that tunes the properties; block() sets the registry key first and applies the tuning
     * second, so the factory always receives the finished properties. The EndFlowerBlock flowers
     * differ only by the Kind passed in.
     */
    public static final DeferredBlock<Block> BLINKBELL = block("blinkbell", p -> new EndFlowerBlock(p, EndFlowerBlock.Kind.BLINK), Ghostworks::plant);
    /**
     * Typed as its own class rather than Block, so callers get a BoneGardenBlock from get()
     * without a cast; the same holds for each other field here declared with a narrower type.
     */
    public static final DeferredBlock<BoneGardenBlock> BONE_GARDEN = block("bone_garden", BoneGardenBlock::new, Ghostworks::plant);
    /**
     * Uses neither the machine nor the plant preset: strength 1.5 with the bone block sound.
     */
    public static final DeferredBlock<Block> BONE_JAIL = block("bone_jail", BoneJailBlock::new, p -> p.strength(1.5F).sound(SoundType.BONE_BLOCK));
    /**
     * MachineBlock takes the block entity type as a supplier and, as third argument, the entity's
     * static serverTick or null. The type is written as Ghostworks.BOTTLER_FACTORY_BE because that
     * field is declared further down; a plain forward name inside this static initializer's lambda
     * would be an illegal forward reference, while the qualified name compiles and is read only
     * when the supplier runs.
     */
    public static final DeferredBlock<Block> BOTTLER_FACTORY = block("bottler_factory", p -> new MachineBlock<BottlerFactoryBlockEntity>(p, () -> Ghostworks.BOTTLER_FACTORY_BE.get(), BottlerFactoryBlockEntity::serverTick), Ghostworks::machine);
    /**
     * Log-like blocks use RotatedPillarBlock so they keep the axis they were placed along; all of
     * them share the wood preset.
     */
    public static final DeferredBlock<Block> CARVED_HOLLOW_CHORUS_BEAM = block("carved_hollow_chorus_beam", RotatedPillarBlock::new, Ghostworks::wood);
    public static final DeferredBlock<Block> CHORUS_BELL = block("chorus_bell", HangingEndFlowerBlock::new, Ghostworks::plant);
    /**
     * Built by endPlant, so it may only be placed on the End garden ground that endPlant checks;
     * the same factory serves the other End plants in this list.
     */
    public static final DeferredBlock<Block> CHORUS_LILY = block("chorus_lily", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> COMET_ROSE = block("comet_rose", p -> new EndFlowerBlock(p, EndFlowerBlock.Kind.COMET), Ghostworks::plant);
    /**
     * The block whose main-hand right-click starts the revival rite in beginRevivalRite; its
     * strength of 5.0 is above the machines' 3.5.
     */
    public static final DeferredBlock<Block> CURSED_BLOCK = block("cursed_block", Block::new, p -> p.strength(5.0F));
    public static final DeferredBlock<Block> CURSED_DIAMOND_PRESS = block("cursed_diamond_press", p -> new MachineBlock<CursedDiamondPressBlockEntity>(p, () -> Ghostworks.CURSED_DIAMOND_PRESS_BE.get(), CursedDiamondPressBlockEntity::serverTick), Ghostworks::machine);
    /**
     * Random ticks are switched on here and for cursed grass, the three cursed flowers and
     * enchanted farmland; without randomTicks() the game never gives a block its random tick.
     */
    public static final DeferredBlock<Block> CURSED_DIRT = block("cursed_dirt", CursedDirtBlock::new, p -> p.strength(0.5F).sound(SoundType.GRAVEL).randomTicks());
    /**
     * Machines with their own block class take only the machine preset on this line, with no type
     * supplier or ticker passed here.
     */
    public static final DeferredBlock<Block> CURSED_EVAPORATOR = block("cursed_evaporator", CursedEvaporatorBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_FORGE = block("cursed_forge", CursedForgeBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_FURNACE = block("cursed_furnace", CursedFurnaceBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_GRASS = block("cursed_grass", CursedGrassBlock::new, p -> p.strength(0.6F).sound(SoundType.GRASS).randomTicks());
    /**
     * The grinder's block is typed on the shared processor base and ticks through the base's
     * static serverTick; the capability code splits the same base's slots by OUTPUT_SLOT.
     */
    public static final DeferredBlock<Block> CURSED_GRINDER = block("cursed_grinder", p -> new MachineBlock<AbstractCursedProcessorBlockEntity>(p, () -> Ghostworks.CURSED_GRINDER_BE.get(), AbstractCursedProcessorBlockEntity::serverTick), Ghostworks::machine);
    /**
     * The incinerator is split across several blocks, casing, dust extractor, item port, lava port
     * and output, each registered as its own machine block; the ports and output get their item
     * rules in registerCapabilities.
     */
    public static final DeferredBlock<Block> CURSED_INCINERATOR_CASING = block("cursed_incinerator_casing", CursedIncineratorCasingBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_INCINERATOR_DUST_EXTRACTOR = block("cursed_incinerator_dust_extractor", CursedIncineratorDustExtractorBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_INCINERATOR_ITEM_PORT = block("cursed_incinerator_item_port", CursedIncineratorItemPortBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_INCINERATOR_LAVA_PORT = block("cursed_incinerator_lava_port", CursedIncineratorLavaPortBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_INCINERATOR_OUTPUT = block("cursed_incinerator_output", CursedIncineratorOutputBlock::new, Ghostworks::machine);
    /**
     * The pedestal, like the area charm and pixie dust chest, passes null as the ticker argument
     * to MachineBlock.
     */
    public static final DeferredBlock<Block> CURSED_PEDESTAL = block("cursed_pedestal", p -> new MachineBlock<CursedPedestalBlockEntity>(p, () -> Ghostworks.CURSED_PEDESTAL_BE.get(), null), Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_QUARRY = block("cursed_quarry", p -> new MachineBlock<CursedQuarryBlockEntity>(p, () -> Ghostworks.CURSED_QUARRY_BE.get(), CursedQuarryBlockEntity::serverTick), Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_SAWMILL = block("cursed_sawmill", CursedSawmillBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_TRAP = block("cursed_trap", CursedTrapBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> CURSED_TRAP_EXTENDER = block("cursed_trap_extender", CursedTrapExtenderBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> DRIFT_ORCHID = block("drift_orchid", p -> new EndFlowerBlock(p, EndFlowerBlock.Kind.DRIFT), Ghostworks::plant);
    public static final DeferredBlock<Block> DROP_COLLECTOR = block("drop_collector", p -> new MachineBlock<DropCollectorBlockEntity>(p, () -> Ghostworks.DROP_COLLECTOR_BE.get(), DropCollectorBlockEntity::serverTick), Ghostworks::machine);
    /**
     * One decoration class serves the stool, stepping stone, rune garden stone and voidglass
     * cluster, told apart by the Shape passed in.
     */
    public static final DeferredBlock<Block> DUSCAP_MUSHROOM_STOOL = block("duscap_mushroom_stool", p -> new FacingDecorationBlock(p, FacingDecorationBlock.Shape.STOOL), p -> p.strength(1.0F).noOcclusion());
    /**
     * A plain BushBlock keeps the game's own bush placement rule, unlike the End plants made by
     * endPlant, which replace it.
     */
    public static final DeferredBlock<Block> ECHO_LILY = block("echo_lily", BushBlock::new, Ghostworks::plant);
    public static final DeferredBlock<Block> ELEMENT_EXTRACTOR = block("element_extractor", p -> new MachineBlock<ElementExtractorBlockEntity>(p, () -> Ghostworks.ELEMENT_EXTRACTOR_BE.get(), ElementExtractorBlockEntity::serverTick), Ghostworks::machine);
    public static final DeferredBlock<Block> END_ASTER = block("end_aster", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> END_REEDS = block("end_reeds", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> EVERBLOOM_FLOWER = block("everbloom_flower", BushBlock::new, Ghostworks::plant);
    public static final DeferredBlock<Block> FAE_CORE = block("fae_core", FaeCoreBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> FAE_INVENTORY_RELAY = block("fae_inventory_relay", FaeInventoryRelayBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> FAE_LANTERN = block("fae_lantern", FaeLanternBlock::new, p -> p.strength(1.0F).noOcclusion());
    public static final DeferredBlock<Block> FAE_OFFERING_BOWL = block("fae_offering_bowl", FaeOfferingBowlBlock::new, p -> p.strength(1.0F).noOcclusion());
    /**
     * A carpet block on the plant preset, so it has no collision, breaks instantly and is
     * destroyed when a piston pushes it.
     */
    public static final DeferredBlock<Block> FALLEN_BLOSSOM_CARPET = block("fallen_blossom_carpet", CarpetBlock::new, Ghostworks::plant);
    public static final DeferredBlock<Block> FALLEN_HOLLOW_CHORUS_LOG = block("fallen_hollow_chorus_log", RotatedPillarBlock::new, Ghostworks::wood);
    public static final DeferredBlock<Block> FLOWERING_CHORUS_SHRUB = block("flowering_chorus_shrub", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> HANGING_CHORUS_LANTERN = block("hanging_chorus_lantern", LanternBlock::new, p -> p.strength(3.5F).noOcclusion());
    public static final DeferredBlock<Block> HOLLOW_CHORUS_DOOR = block("hollow_chorus_door", DoorBlock::new, p -> p.strength(3.0F).noOcclusion().sound(SoundType.WOOD));
    public static final DeferredBlock<Block> HOLLOW_CHORUS_DRIFTWOOD = block("hollow_chorus_driftwood", RotatedPillarBlock::new, Ghostworks::wood);
    /**
     * Leaves set noOcclusion so the faces of blocks behind them are still drawn through the gaps.
     */
    public static final DeferredBlock<Block> HOLLOW_CHORUS_LEAVES = block("hollow_chorus_leaves", LeavesBlock::new, p -> p.strength(0.2F).noOcclusion().sound(SoundType.GRASS));
    public static final DeferredBlock<Block> HOLLOW_CHORUS_LOG = block("hollow_chorus_log", RotatedPillarBlock::new, Ghostworks::wood);
    public static final DeferredBlock<Block> HOLLOW_CHORUS_PLANKS = block("hollow_chorus_planks", Block::new, Ghostworks::wood);
    public static final DeferredBlock<Block> HOLLOW_CHORUS_ROOTS = block("hollow_chorus_roots", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> HOLLOW_CHORUS_VINE = block("hollow_chorus_vine", VineBlock::new, Ghostworks::plant);
    /**
     * The living vine block; the LIVING_VINE supplier near the top is a separate world generation
     * feature with a similar name.
     */
    public static final DeferredBlock<Block> LIVING_VINES = block("living_vines", LivingVineBlock::new, Ghostworks::plant);
    public static final DeferredBlock<Block> LUMEN_ANEMONE = block("lumen_anemone", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> MINIATURE_HOLLOW_CHORUS = block("miniature_hollow_chorus", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> MOB_KILLING_MACHINE = block("mob_killing_machine", MobKillingMachineBlock::new, Ghostworks::machine);
    /**
     * The crop that the OAK_LOG_SEED block item places when used.
     */
    public static final DeferredBlock<Block> OAK_LOG_CROP = block("oak_log_crop", OakLogCropBlock::new, Ghostworks::plant);
    public static final DeferredBlock<Block> MOSSY_STEPPING_STONE = block("mossy_stepping_stone", p -> new FacingDecorationBlock(p, FacingDecorationBlock.Shape.STEP_STONE), p -> p.strength(1.5F).noOcclusion());
    public static final DeferredBlock<Block> PALE_SPIRAL = block("pale_spiral", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> PETRIFIED_SCARECROW = block("petrified_scarecrow", PetrifiedScarecrowBlock::new, p -> p.strength(2.0F).noOcclusion());
    public static final DeferredBlock<Block> RESONANT_END_STONE = block("resonant_end_stone", Block::new, p -> p.strength(3.0F));
    public static final DeferredBlock<Block> RIFT_CLOVER = block("rift_clover", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> RUNE_GARDEN_STONE = block("rune_garden_stone", p -> new FacingDecorationBlock(p, FacingDecorationBlock.Shape.ROCK), p -> p.strength(1.5F).noOcclusion());
    public static final DeferredBlock<Block> SOAK_BASIN = block("soak_basin", SoakBasinBlock::new, Ghostworks::machine);
    public static final DeferredBlock<Block> STILLMOSS = block("stillmoss", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> SWARMBLOSSOM = block("swarmblossom", SwarmblossomBlock::new, Ghostworks::plant);
    public static final DeferredBlock<Block> VOIDDEW_CHALICE = block("voiddew_chalice", p -> new EndFlowerBlock(p, EndFlowerBlock.Kind.DEW), Ghostworks::plant);
    public static final DeferredBlock<Block> VOIDGLASS_CLUSTER = block("voidglass_cluster", p -> new FacingDecorationBlock(p, FacingDecorationBlock.Shape.ROCK), p -> p.strength(1.5F).noOcclusion());
    public static final DeferredBlock<Block> VOIDSOIL = block("voidsoil", VoidsoilBlock::new, p -> p.strength(0.5F));
    public static final DeferredBlock<Block> VOID_TUFT = block("void_tuft", Ghostworks::endPlant, Ghostworks::plant);
    public static final DeferredBlock<Block> WATCHERS_BLOOM = block("watchers_bloom", p -> new EndFlowerBlock(p, EndFlowerBlock.Kind.WATCHER), Ghostworks::plant);
    /**
     * Private like the other flowers and ground blocks at the end of this list: outside code
     * reaches them through their block items. The EffectType picks the flower's effect (BITE here,
     * VENOM for venomshade), and randomTicks() is added on top of the plant preset.
     */
    private static final DeferredBlock<CursedFlowerBlock> CRIMSON_CLOVER = block("crimson_clover", p -> new CursedFlowerBlock(p, CursedFlowerBlock.EffectType.BITE), p -> plant(p).randomTicks());
    private static final DeferredBlock<Block> DARK_GRASS = block("dark_grass", BushBlock::new, Ghostworks::plant);
    private static final DeferredBlock<EnchantedFarmlandBlock> ENCHANTED_FARMLAND = block("enchanted_farmland", EnchantedFarmlandBlock::new, p -> p.strength(0.6F).sound(SoundType.GRAVEL).randomTicks());
    private static final DeferredBlock<Block> FLESH_BLOCK = block("flesh_block", Block::new, p -> p.strength(0.8F));
    /**
     * Pixie Dust as a block: its block item is what spendPixieDust takes for the Shield of
     * Divinity, and the placed block marks the four side cells of the End rite ring.
     */
    private static final DeferredBlock<PixieDustBlock> PIXIE_DUST = block("pixie_dust", PixieDustBlock::new, p -> p.strength(0.3F).noOcclusion());
    public static final DeferredBlock<Block> PIXIE_DUST_CHEST = block("pixie_dust_chest", p -> new MachineBlock<PixieDustChestBlockEntity>(p, () -> Ghostworks.PIXIE_DUST_CHEST_BE.get(), null), Ghostworks::machine);
    private static final DeferredBlock<CursedFlowerBlock> SNAPTHORN_FLOWER = block("snapthorn_flower", p -> new CursedFlowerBlock(p, CursedFlowerBlock.EffectType.BITE), p -> plant(p).randomTicks());
    private static final DeferredBlock<Block> TALL_DARK_GRASS = block("tall_dark_grass", DoublePlantBlock::new, Ghostworks::plant);
    private static final DeferredBlock<CursedFlowerBlock> VENOMSHADE_FLOWER = block("venomshade_flower", p -> new CursedFlowerBlock(p, CursedFlowerBlock.EffectType.VENOM), p -> plant(p).randomTicks());
    private static final DeferredBlock<Block> WHITE_ASTER = block("white_aster", WeepingFlowerBlock::new, Ghostworks::plant);

    // ---- Entity types ----
    public static final DeferredHolder<EntityType<?>, EntityType<TwinWardenEntity>> ATLAS =
            entity("atlas", TwinWardenEntity::new, GhostworksMobCategories.CREATURE, 0.9F, 1.0F);
    /**
     * The cursed spider class backs this type, Maw of Nethervine and Vesper Blightfang;
     * registerAttributes gives those three, plus the Nocthar Webreaver, Ebon Rotmaw and Gravebow
     * Skitterfiend types, the cursed spider attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CursedSpiderEntity>> CINDERFANG_SKITTER =
            entity("cinderfang_skitter", CursedSpiderEntity::new, GhostworksMobCategories.MONSTER, 1.4F, 0.9F);
    /**
     * The MISC-category types, this orb and the three projectiles, get no attributes and no spawn
     * placement in this class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrimsonDragonOrbEntity>> CRIMSON_DRAGON_ORB =
            entity("crimson_dragon_orb", CrimsonDragonOrbEntity::new, MobCategory.MISC, 0.6F, 0.6F);
    /**
     * At 5 by 3 blocks, the widest hitbox among the types declared here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrimsonFirstEvilDragonEntity>> CRIMSON_FIRST_EVIL_DRAGON =
            entity("crimson_first_evil_dragon", CrimsonFirstEvilDragonEntity::new, GhostworksMobCategories.MONSTER, 5.0F, 3.0F);
    /**
     * The four cursed animals share one class; checkCursedAnimalSpawnRules tells them apart by
     * comparing the type it is given, and registerAttributes gives each its own health through
     * cursedAnimalAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CursedAnimalEntity>> CURSED_CHICKEN =
            entity("cursed_chicken", CursedAnimalEntity::new, GhostworksMobCategories.MONSTER, 0.4F, 0.7F);
    public static final DeferredHolder<EntityType<?>, EntityType<CursedAnimalEntity>> CURSED_COW =
            entity("cursed_cow", CursedAnimalEntity::new, GhostworksMobCategories.MONSTER, 0.9F, 1.4F);
    public static final DeferredHolder<EntityType<?>, EntityType<CursedCrowEntity>> CURSED_CROW =
            entity("cursed_crow", CursedCrowEntity::new, GhostworksMobCategories.MONSTER, 0.5F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<CursedFairyEntity>> CURSED_FAIRY =
            entity("cursed_fairy", CursedFairyEntity::new, GhostworksMobCategories.MONSTER, 0.5F, 0.8F);
    public static final DeferredHolder<EntityType<?>, EntityType<CursedKingEntity>> CURSED_KING =
            entity("cursed_king", CursedKingEntity::new, GhostworksMobCategories.MONSTER, 1.2F, 3.2F);
    public static final DeferredHolder<EntityType<?>, EntityType<CursedAnimalEntity>> CURSED_PANDA =
            entity("cursed_panda", CursedAnimalEntity::new, GhostworksMobCategories.MONSTER, 1.3F, 1.25F);
    public static final DeferredHolder<EntityType<?>, EntityType<CursedAnimalEntity>> CURSED_PIG =
            entity("cursed_pig", CursedAnimalEntity::new, GhostworksMobCategories.MONSTER, 0.9F, 0.9F);
    /**
     * Summoned by spawnDemonSlayerBoss above a pedestal; no spawn placement is registered for it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DemonSlayerBossEntity>> DEMON_SLAYER_BOSS =
            entity("demon_slayer_boss", DemonSlayerBossEntity::new, GhostworksMobCategories.MONSTER, 0.7F, 2.1F);
    /**
     * One of six critter types backed by CuteCritterEntity (with Emberkit, Glimmerfin, Moonpuff,
     * Mossbun and Pebblepup); all six use the same attributes and the daytime
     * checkCuteCritterSpawnRules.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CuteCritterEntity>> DEWDRAKE =
            entity("dewdrake", CuteCritterEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 0.6F);
    /**
     * The six FaeWildlifeEntity types share one class and one spawn rule but register different
     * placements: in water for the river nixie, on the ground for the fae fox, anywhere for the
     * four fliers.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeWildlifeEntity>> DRAGONFLY =
            entity("dragonfly", FaeWildlifeEntity::new, GhostworksMobCategories.CREATURE, 0.4F, 0.3F);
    /**
     * Three mushling types share DuscapMushlingEntity; the End mushling alone registers the
     * class's End spawn check.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DuscapMushlingEntity>> DUSCAP_MUSHLING =
            entity("duscap_mushling", DuscapMushlingEntity::new, GhostworksMobCategories.CREATURE, 0.5F, 0.7F);
    public static final DeferredHolder<EntityType<?>, EntityType<EbonRotmawEntity>> EBON_ROTMAW =
            entity("ebon_rotmaw", EbonRotmawEntity::new, GhostworksMobCategories.MONSTER, 1.4F, 0.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoFawnEntity>> ECHO_FAWN =
            entity("echo_fawn", EchoFawnEntity::new, GhostworksMobCategories.CREATURE, 0.8F, 1.3F);
    public static final DeferredHolder<EntityType<?>, EntityType<CuteCritterEntity>> EMBERKIT =
            entity("emberkit", CuteCritterEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<DuscapMushlingEntity>> END_MUSHLING =
            entity("end_mushling", DuscapMushlingEntity::new, GhostworksMobCategories.CREATURE, 0.5F, 0.7F);
    /**
     * Spawned both by its own spawn rule and by breaking an Everbloom Flower, through
     * wakeEverbloomMatriarch.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EverbloomMatriarchEntity>> EVERBLOOM_MATRIARCH =
            entity("everbloom_matriarch", EverbloomMatriarchEntity::new, GhostworksMobCategories.MONSTER, 1.6F, 3.2F);
    public static final DeferredHolder<EntityType<?>, EntityType<FaeWildlifeEntity>> FAE_FOX =
            entity("fae_fox", FaeWildlifeEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 0.7F);
    public static final DeferredHolder<EntityType<?>, EntityType<FalseVillagerEntity>> FALSE_VILLAGER =
            entity("false_villager", FalseVillagerEntity::new, GhostworksMobCategories.MONSTER, 0.6F, 1.95F);
    public static final DeferredHolder<EntityType<?>, EntityType<FaeWildlifeEntity>> FIREFLY =
            entity("firefly", FaeWildlifeEntity::new, GhostworksMobCategories.CREATURE, 0.3F, 0.3F);
    /**
     * The First Evil: completeFirstFaeEndRitual creates this type where Luma stood and aims it at
     * the witness.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FirstCurseEntity>> FIRST_CURSE =
            entity("first_curse", FirstCurseEntity::new, GhostworksMobCategories.MONSTER, 1.0F, 2.4F);
    /**
     * Luma. A player is bound to at most one through the FIRST_FAE_BINDING key in the player's
     * persistent data; the binding methods further down keep that rule.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FirstFaeEntity>> FIRST_FAE =
            entity("first_fae", FirstFaeEntity::new, GhostworksMobCategories.CREATURE, 0.5F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<FlySwarmEntity>> FLY_SWARM =
            entity("fly_swarm", FlySwarmEntity::new, GhostworksMobCategories.MONSTER, 1.0F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<ForsakenMinerEntity>> FORSAKEN_MINER =
            entity("forsaken_miner", ForsakenMinerEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 1.95F);
    public static final DeferredHolder<EntityType<?>, EntityType<GeckoEntity>> GECKO =
            entity("gecko", GeckoEntity::new, GhostworksMobCategories.CREATURE, 0.5F, 0.3F);
    public static final DeferredHolder<EntityType<?>, EntityType<GildedGirthlingEntity>> GILDED_GIRTHLING =
            entity("gilded_girthling", GildedGirthlingEntity::new, GhostworksMobCategories.CREATURE, 0.9F, 1.2F);
    public static final DeferredHolder<EntityType<?>, EntityType<CuteCritterEntity>> GLIMMERFIN =
            entity("glimmerfin", CuteCritterEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 0.6F);
    /**
     * Its attributes in registerAttributes are the bare mob defaults, not a class method;
     * spawnGloamHounds gives it two leashed wolves.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GloamButcherEntity>> GLOAM_BUTCHER =
            entity("gloam_butcher", GloamButcherEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 1.95F);
    public static final DeferredHolder<EntityType<?>, EntityType<GobblingEntity>> GOBBLING =
            entity("gobbling", GobblingEntity::new, GhostworksMobCategories.CREATURE, 0.7F, 0.8F);
    public static final DeferredHolder<EntityType<?>, EntityType<GravebowSkitterfiendEntity>> GRAVEBOW_SKITTERFIEND =
            entity("gravebow_skitterfiend", GravebowSkitterfiendEntity::new, GhostworksMobCategories.MONSTER, 1.4F, 0.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<FaeWildlifeEntity>> LANTERN_WISP =
            entity("lantern_wisp", FaeWildlifeEntity::new, GhostworksMobCategories.CREATURE, 0.4F, 0.4F);
    public static final DeferredHolder<EntityType<?>, EntityType<LeafboundPouncerEntity>> LEAFBOUND_POUNCER =
            entity("leafbound_pouncer", LeafboundPouncerEntity::new, GhostworksMobCategories.MONSTER, 0.8F, 0.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<LibraryOwlEntity>> LIBRARY_OWL =
            entity("library_owl", LibraryOwlEntity::new, GhostworksMobCategories.MONSTER, 0.5F, 0.7F);
    public static final DeferredHolder<EntityType<?>, EntityType<CursedSpiderEntity>> MAW_OF_NETHERVINE =
            entity("maw_of_nethervine", CursedSpiderEntity::new, GhostworksMobCategories.MONSTER, 1.4F, 0.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<MoldkeeperEntity>> MOLDKEEPER =
            entity("moldkeeper", MoldkeeperEntity::new, GhostworksMobCategories.MONSTER, 0.7F, 2.4F);
    public static final DeferredHolder<EntityType<?>, EntityType<MoldswornSentinelEntity>> MOLDSWORN_SENTINEL =
            entity("moldsworn_sentinel", MoldswornSentinelEntity::new, GhostworksMobCategories.MONSTER, 0.6F, 1.95F);
    public static final DeferredHolder<EntityType<?>, EntityType<CuteCritterEntity>> MOONPUFF =
            entity("moonpuff", CuteCritterEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<FaeWildlifeEntity>> MOONWING_MOTH =
            entity("moonwing_moth", FaeWildlifeEntity::new, GhostworksMobCategories.CREATURE, 0.5F, 0.4F);
    public static final DeferredHolder<EntityType<?>, EntityType<MoonEaterEntity>> MOON_EATER =
            entity("moon_eater", MoonEaterEntity::new, GhostworksMobCategories.MONSTER, 2.6F, 2.2F);
    public static final DeferredHolder<EntityType<?>, EntityType<CuteCritterEntity>> MOSSBUN =
            entity("mossbun", CuteCritterEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<MossrotSkeletonEntity>> MOSSROT_SKELETON =
            entity("mossrot_skeleton", MossrotSkeletonEntity::new, GhostworksMobCategories.MONSTER, 0.6F, 1.99F);
    public static final DeferredHolder<EntityType<?>, EntityType<NetherBrokerEntity>> NETHER_BROKER =
            entity("nether_broker", NetherBrokerEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 1.95F);
    public static final DeferredHolder<EntityType<?>, EntityType<NoctharWebreaverEntity>> NOCTHAR_WEBREAVER =
            entity("nocthar_webreaver", NoctharWebreaverEntity::new, GhostworksMobCategories.MONSTER, 1.4F, 0.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<OldVillagerEntity>> OLD_VILLAGER =
            entity("old_villager", OldVillagerEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 1.95F);
    public static final DeferredHolder<EntityType<?>, EntityType<CuteCritterEntity>> PEBBLEPUP =
            entity("pebblepup", CuteCritterEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<PoisonVomitProjectile>> POISON_VOMIT_PROJECTILE =
            entity("poison_vomit_projectile", PoisonVomitProjectile::new, MobCategory.MISC, 0.35F, 0.35F);
    public static final DeferredHolder<EntityType<?>, EntityType<QuestWardenEntity>> QUEST_WARDEN =
            entity("quest_warden", QuestWardenEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 1.95F);
    /**
     * Rio: the second TwinWardenEntity type beside Atlas.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TwinWardenEntity>> RIO =
            entity("rio", TwinWardenEntity::new, GhostworksMobCategories.CREATURE, 0.9F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<FaeWildlifeEntity>> RIVER_NIXIE =
            entity("river_nixie", FaeWildlifeEntity::new, GhostworksMobCategories.CREATURE, 0.5F, 0.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<SentinelOverlordEntity>> SENTINEL_OVERLORD =
            entity("sentinel_overlord", SentinelOverlordEntity::new, GhostworksMobCategories.MONSTER, 1.2F, 3.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<SkeletonMinerEntity>> SKELETON_MINER =
            entity("skeleton_miner", SkeletonMinerEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 1.99F);
    public static final DeferredHolder<EntityType<?>, EntityType<SwarmblossomColossusEntity>> SWARMBLOSSOM_COLOSSUS =
            entity("swarmblossom_colossus", SwarmblossomColossusEntity::new, GhostworksMobCategories.MONSTER, 2.2F, 4.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<DuscapMushlingEntity>> VERDANT_MUSHLING =
            entity("verdant_mushling", DuscapMushlingEntity::new, GhostworksMobCategories.CREATURE, 0.5F, 0.7F);
    public static final DeferredHolder<EntityType<?>, EntityType<CursedSpiderEntity>> VESPER_BLIGHTFANG =
            entity("vesper_blightfang", CursedSpiderEntity::new, GhostworksMobCategories.MONSTER, 1.4F, 0.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<GuardVillagerEntity>> VILLAGE_GUARD =
            entity("village_guard", GuardVillagerEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 1.95F);
    public static final DeferredHolder<EntityType<?>, EntityType<ViridianSwarmBeeEntity>> VIRIDIAN_SWARM_BEE =
            entity("viridian_swarm_bee", ViridianSwarmBeeEntity::new, GhostworksMobCategories.MONSTER, 0.5F, 0.5F);
    public static final DeferredHolder<EntityType<?>, EntityType<VoidlingHatchlingEntity>> VOIDLING_HATCHLING =
            entity("voidling_hatchling", VoidlingHatchlingEntity::new, GhostworksMobCategories.CREATURE, 0.6F, 0.7F);
    public static final DeferredHolder<EntityType<?>, EntityType<VoidstalkerEntity>> VOIDSTALKER =
            entity("voidstalker", VoidstalkerEntity::new, GhostworksMobCategories.MONSTER, 0.7F, 2.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<VoidOrbProjectile>> VOID_ORB_PROJECTILE =
            entity("void_orb_projectile", VoidOrbProjectile::new, MobCategory.MISC, 0.4F, 0.4F);
    public static final DeferredHolder<EntityType<?>, EntityType<WaterBulletProjectile>> WATER_BULLET_PROJECTILE =
            entity("water_bullet_projectile", WaterBulletProjectile::new, MobCategory.MISC, 0.4F, 0.4F);
    /**
     * The only type here using the game's own WATER_CREATURE category; its spawn placement is
     * IN_WATER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WreckfinSquidEntity>> WRECKFIN_SQUID =
            entity("wreckfin_squid", WreckfinSquidEntity::new, MobCategory.WATER_CREATURE, 0.8F, 0.8F);

    // ---- Block entity types ----
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AreaCharmBlockEntity>> AREA_CHARM_BE =
            blockEntity("area_charm", AreaCharmBlockEntity::new, AREA_CHARM);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BottlerFactoryBlockEntity>> BOTTLER_FACTORY_BE =
            blockEntity("bottler_factory", BottlerFactoryBlockEntity::new, BOTTLER_FACTORY);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedDiamondPressBlockEntity>> CURSED_DIAMOND_PRESS_BE =
            blockEntity("cursed_diamond_press", CursedDiamondPressBlockEntity::new, CURSED_DIAMOND_PRESS);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedEvaporatorBlockEntity>> CURSED_EVAPORATOR_BE =
            blockEntity("cursed_evaporator", CursedEvaporatorBlockEntity::new, CURSED_EVAPORATOR);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedForgeBlockEntity>> CURSED_FORGE_BE =
            blockEntity("cursed_forge", CursedForgeBlockEntity::new, CURSED_FORGE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedFurnaceBlockEntity>> CURSED_FURNACE_BE =
            blockEntity("cursed_furnace", CursedFurnaceBlockEntity::new, CURSED_FURNACE);
    /**
     * The type holds CursedGrinderBlockEntity while the grinder block is typed on the processor
     * base; registerCapabilities treats it as one of the three processors.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedGrinderBlockEntity>> CURSED_GRINDER_BE =
            blockEntity("cursed_grinder", CursedGrinderBlockEntity::new, CURSED_GRINDER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedIncineratorDustExtractorBlockEntity>> CURSED_INCINERATOR_DUST_EXTRACTOR_BE =
            blockEntity("cursed_incinerator_dust_extractor", CursedIncineratorDustExtractorBlockEntity::new, CURSED_INCINERATOR_DUST_EXTRACTOR);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedIncineratorItemPortBlockEntity>> CURSED_INCINERATOR_ITEM_PORT_BE =
            blockEntity("cursed_incinerator_item_port", CursedIncineratorItemPortBlockEntity::new, CURSED_INCINERATOR_ITEM_PORT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedIncineratorLavaPortBlockEntity>> CURSED_INCINERATOR_LAVA_PORT_BE =
            blockEntity("cursed_incinerator_lava_port", CursedIncineratorLavaPortBlockEntity::new, CURSED_INCINERATOR_LAVA_PORT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedIncineratorOutputBlockEntity>> CURSED_INCINERATOR_OUTPUT_BE =
            blockEntity("cursed_incinerator_output", CursedIncineratorOutputBlockEntity::new, CURSED_INCINERATOR_OUTPUT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedPedestalBlockEntity>> CURSED_PEDESTAL_BE =
            blockEntity("cursed_pedestal", CursedPedestalBlockEntity::new, CURSED_PEDESTAL);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedQuarryBlockEntity>> CURSED_QUARRY_BE =
            blockEntity("cursed_quarry", CursedQuarryBlockEntity::new, CURSED_QUARRY);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedSawmillBlockEntity>> CURSED_SAWMILL_BE =
            blockEntity("cursed_sawmill", CursedSawmillBlockEntity::new, CURSED_SAWMILL);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedTrapBlockEntity>> CURSED_TRAP_BE =
            blockEntity("cursed_trap", CursedTrapBlockEntity::new, CURSED_TRAP);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DropCollectorBlockEntity>> DROP_COLLECTOR_BE =
            blockEntity("drop_collector", DropCollectorBlockEntity::new, DROP_COLLECTOR);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ElementExtractorBlockEntity>> ELEMENT_EXTRACTOR_BE =
            blockEntity("element_extractor", ElementExtractorBlockEntity::new, ELEMENT_EXTRACTOR);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FaeCoreBlockEntity>> FAE_CORE_BE =
            blockEntity("fae_core", FaeCoreBlockEntity::new, FAE_CORE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FaeInventoryRelayBlockEntity>> FAE_INVENTORY_RELAY_BE =
            blockEntity("fae_inventory_relay", FaeInventoryRelayBlockEntity::new, FAE_INVENTORY_RELAY);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MobKillingMachineBlockEntity>> MOB_KILLING_MACHINE_BE =
            blockEntity("mob_killing_machine", MobKillingMachineBlockEntity::new, MOB_KILLING_MACHINE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoakBasinBlockEntity>> SOAK_BASIN_BE =
            blockEntity("soak_basin", SoakBasinBlockEntity::new, SOAK_BASIN);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PixieDustChestBlockEntity>> PIXIE_DUST_CHEST_BE =
            blockEntity("pixie_dust_chest", PixieDustChestBlockEntity::new, PIXIE_DUST_CHEST);

    /**
     * Registered straight on the register rather than through blockEntity(), and this constructor
     * call names no valid block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HollowChorusSignBlockEntity>> HOLLOW_CHORUS_SIGN_BE =
            BLOCK_ENTITY_TYPES.register("hollow_chorus_sign", () -> new BlockEntityType<>(HollowChorusSignBlockEntity::new));
    /**
     * The factory names its own holder through the class prefix, because SignBlockEntity's
     * constructor needs the type and the field is still being initialized on this line; the
     * supplier runs only at registration, by which time the holder can resolve.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SignBlockEntity>> HOLLOW_CHORUS_HANGING_SIGN_BE =
            BLOCK_ENTITY_TYPES.register("hollow_chorus_hanging_sign",
                    () -> new BlockEntityType<>((pos, state) -> new SignBlockEntity(Ghostworks.HOLLOW_CHORUS_HANGING_SIGN_BE.get(), pos, state)));

    // ---- Menu types ----
    public static final DeferredHolder<MenuType<?>, MenuType<AreaCharmMenu>> AREA_CHARM_MENU = menu("area_charm", (id, inventory, buffer) -> new AreaCharmMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<BottlerFactoryMenu>> BOTTLER_FACTORY_MENU = menu("bottler_factory", (id, inventory, buffer) -> new BottlerFactoryMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedDiamondPressMenu>> CURSED_DIAMOND_PRESS_MENU = menu("cursed_diamond_press", (id, inventory, buffer) -> new CursedDiamondPressMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedEvaporatorMenu>> CURSED_EVAPORATOR_MENU = menu("cursed_evaporator", (id, inventory, buffer) -> new CursedEvaporatorMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedForgeMenu>> CURSED_FORGE_MENU = menu("cursed_forge", (id, inventory, buffer) -> new CursedForgeMenu(id, inventory, buffer));
    /**
     * The furnace, grinder and sawmill each get a distinct menu type, all built on the same
     * CursedProcessorMenu class.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CursedProcessorMenu>> CURSED_FURNACE_MENU = menu("cursed_furnace", (id, inventory, buffer) -> new CursedProcessorMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedProcessorMenu>> CURSED_GRINDER_MENU = menu("cursed_grinder", (id, inventory, buffer) -> new CursedProcessorMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedIncineratorItemPortMenu>> CURSED_INCINERATOR_ITEM_PORT_MENU = menu("cursed_incinerator_item_port", (id, inventory, buffer) -> new CursedIncineratorItemPortMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedIncineratorLavaPortMenu>> CURSED_INCINERATOR_LAVA_PORT_MENU = menu("cursed_incinerator_lava_port", (id, inventory, buffer) -> new CursedIncineratorLavaPortMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedIncineratorOutputMenu>> CURSED_INCINERATOR_OUTPUT_MENU = menu("cursed_incinerator_output", (id, inventory, buffer) -> new CursedIncineratorOutputMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedPedestalMenu>> CURSED_PEDESTAL_MENU = menu("cursed_pedestal", (id, inventory, buffer) -> new CursedPedestalMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedQuarryMenu>> CURSED_QUARRY_MENU = menu("cursed_quarry", (id, inventory, buffer) -> new CursedQuarryMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedProcessorMenu>> CURSED_SAWMILL_MENU = menu("cursed_sawmill", (id, inventory, buffer) -> new CursedProcessorMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<CursedTrapMenu>> CURSED_TRAP_MENU = menu("cursed_trap", (id, inventory, buffer) -> new CursedTrapMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<DropCollectorMenu>> DROP_COLLECTOR_MENU = menu("drop_collector", (id, inventory, buffer) -> new DropCollectorMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<ElementExtractorMenu>> ELEMENT_EXTRACTOR_MENU = menu("element_extractor", (id, inventory, buffer) -> new ElementExtractorMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<FaeCoreMenu>> FAE_CORE_MENU = menu("fae_core", (id, inventory, buffer) -> new FaeCoreMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<LumaQuestMenu>> LUMA_QUEST_MENU = menu("luma_quest", (id, inventory, buffer) -> new LumaQuestMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<MobKillingMachineMenu>> MOB_KILLING_MACHINE_MENU = menu("mob_killing_machine", (id, inventory, buffer) -> new MobKillingMachineMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<MoondewFlaskMenu>> MOONDEW_FLASK_MENU = menu("moondew_flask", (id, inventory, buffer) -> new MoondewFlaskMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<PixieBagMenu>> PIXIE_BAG_MENU = menu("pixie_bag", (id, inventory, buffer) -> new PixieBagMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<PixieBotanicaMenu>> PIXIE_BOTANICA_MENU = menu("pixie_botanica", (id, inventory, buffer) -> new PixieBotanicaMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<PixieDustChestMenu>> PIXIE_DUST_CHEST_MENU = menu("pixie_dust_chest", (id, inventory, buffer) -> new PixieDustChestMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<SoakBasinMenu>> SOAK_BASIN_MENU = menu("soak_basin", (id, inventory, buffer) -> new SoakBasinMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<SoulLanternMenu>> SOUL_LANTERN_MENU = menu("soul_lantern", (id, inventory, buffer) -> new SoulLanternMenu(id, inventory, buffer));
    public static final DeferredHolder<MenuType<?>, MenuType<SoulWandFuelMenu>> SOUL_WAND_FUEL_MENU = menu("soul_wand_fuel", (id, inventory, buffer) -> new SoulWandFuelMenu(id, inventory, buffer));

    // ---- Items ----
    public static final DeferredItem<Item> ACACIA_LOG_SEED = item("acacia_log_seed");
    public static final DeferredItem<Item> ARACHNID_SIGIL = item("arachnid_sigil");
    /**
     * Block items reuse their block's name, so one id names both; blockItem() reads the block
     * holder only inside the item supplier.
     */
    public static final DeferredItem<BlockItem> AREA_CHARM_ITEM = blockItem("area_charm", AREA_CHARM);
    public static final DeferredItem<Item> ATLAS_PLUSH = item("atlas_plush");
    public static final DeferredItem<Item> BELL_RELIQUARY_KEY = item("bell_reliquary_key");
    public static final DeferredItem<Item> BIRCH_LOG_SEED = item("birch_log_seed");
    /**
     * sword(material, damage, speed) with the usual sword numbers 3.0 and -2.4; where durability()
     * does not follow, the material's durability applies.
     */
    public static final DeferredItem<Item> BLADE_OF_GREED = item("blade_of_greed", p -> new Item(p.sword(ToolMaterial.DIAMOND, 3.0F, -2.4F)));
    public static final DeferredItem<BloodOrbItem> BLOOD_ORB = item("blood_orb", BloodOrbItem::new);
    public static final DeferredItem<BossfinderCompassItem> BOSSFINDER_COMPASS = item("bossfinder_compass", BossfinderCompassItem::new);
    public static final DeferredItem<BlockItem> BOTTLER_FACTORY_ITEM = blockItem("bottler_factory", BOTTLER_FACTORY);
    public static final DeferredItem<BoundFaeItem> BOUND_FAE = item("bound_fae", BoundFaeItem::new);
    public static final DeferredItem<Item> BROKEN_DEMON_SLAYER_SWORD = item("broken_demon_slayer_sword");
    public static final DeferredItem<Item> BROKEN_HOLY_ARMOR_PIECE = item("broken_holy_armor_piece");
    public static final DeferredItem<Item> CHERRY_LOG_SEED = item("cherry_log_seed");
    /**
     * Arrows carry their curse as an enum chosen here: CINDER for this one, ROT for the Ebon
     * Rotmaw arrow.
     */
    public static final DeferredItem<CursedArrowItem> CINDERFANG_ARROW = item("cinderfang_arrow", p -> new CursedArrowItem(p, CursedArrowItem.ArrowCurse.CINDER));
    public static final DeferredItem<Item> CINDERFANG_SKITTER_FANG = item("cinderfang_skitter_fang");
    public static final DeferredItem<Item> CINDERFANG_SKITTER_HEAD = item("cinderfang_skitter_head");
    /**
     * durability(1200) after sword() replaces the diamond material's durability with 1200.
     */
    public static final DeferredItem<Item> CINDERFANG_SWORD = item("cinderfang_sword", p -> new Item(p.sword(ToolMaterial.DIAMOND, 3.0F, -2.4F).durability(1200)));
    /**
     * Netherite pickaxe stats; its vein-seeking handler is added to the game bus in the
     * constructor.
     */
    public static final DeferredItem<ColossalRootHammerItem> COLOSSAL_ROOT_HAMMER = item("colossal_root_hammer", p -> new ColossalRootHammerItem(p.pickaxe(ToolMaterial.NETHERITE, 5.0F, -3.2F)));
    public static final DeferredItem<Item> CORGI_PLUSH = item("corgi_plush");
    public static final DeferredItem<BlockItem> CRIMSON_CLOVER_ITEM = blockItem("crimson_clover", CRIMSON_CLOVER);
    public static final DeferredItem<Item> CROW_FEATHER = item("crow_feather");
    public static final DeferredItem<Item> CURSED_AXE = item("cursed_axe", p -> new Item(p.durability(1200)));
    public static final DeferredItem<BlockItem> CURSED_BLOCK_ITEM = blockItem("cursed_block", CURSED_BLOCK);
    /**
     * The cursed armor uses the netherite material's values; the holy and starlight sets use
     * diamond and the leaf set leather.
     */
    public static final DeferredItem<Item> CURSED_BOOTS = item("cursed_boots", p -> new Item(p.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.BOOTS)));
    public static final DeferredItem<Item> CURSED_CARBON = item("cursed_carbon");
    public static final DeferredItem<Item> CURSED_CHESTPLATE = item("cursed_chestplate", p -> new Item(p.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.CHESTPLATE)));
    public static final DeferredItem<CursedCrowItem> CURSED_CROW_ITEM = item("cursed_crow", CursedCrowItem::new);
    public static final DeferredItem<Item> CURSED_DIAMOND = item("cursed_diamond");
    public static final DeferredItem<BlockItem> CURSED_DIAMOND_PRESS_ITEM = blockItem("cursed_diamond_press", CURSED_DIAMOND_PRESS);
    public static final DeferredItem<BlockItem> CURSED_DIRT_ITEM = blockItem("cursed_dirt", CURSED_DIRT);
    public static final DeferredItem<Item> CURSED_DUST = item("cursed_dust");
    public static final DeferredItem<BlockItem> CURSED_EVAPORATOR_ITEM = blockItem("cursed_evaporator", CURSED_EVAPORATOR);
    /**
     * spawnEgg() reads the entity type only inside its item supplier, so naming entity holders
     * declared earlier is enough.
     */
    public static final DeferredItem<SpawnEggItem> CURSED_FAIRY_SPAWN_EGG = spawnEgg("cursed_fairy_spawn_egg", CURSED_FAIRY);
    public static final DeferredItem<BlockItem> CURSED_FORGE_ITEM = blockItem("cursed_forge", CURSED_FORGE);
    public static final DeferredItem<BlockItem> CURSED_FURNACE_ITEM = blockItem("cursed_furnace", CURSED_FURNACE);
    public static final DeferredItem<BlockItem> CURSED_GRASS_ITEM = blockItem("cursed_grass", CURSED_GRASS);
    public static final DeferredItem<BlockItem> CURSED_GRINDER_ITEM = blockItem("cursed_grinder", CURSED_GRINDER);
    public static final DeferredItem<Item> CURSED_HELMET = item("cursed_helmet", p -> new Item(p.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.HELMET)));
    public static final DeferredItem<Item> CURSED_HOE = item("cursed_hoe", p -> new Item(p.durability(1200)));
    public static final DeferredItem<BlockItem> CURSED_INCINERATOR_CASING_ITEM = blockItem("cursed_incinerator_casing", CURSED_INCINERATOR_CASING);
    public static final DeferredItem<BlockItem> CURSED_INCINERATOR_DUST_EXTRACTOR_ITEM = blockItem("cursed_incinerator_dust_extractor", CURSED_INCINERATOR_DUST_EXTRACTOR);
    public static final DeferredItem<BlockItem> CURSED_INCINERATOR_ITEM_PORT_ITEM = blockItem("cursed_incinerator_item_port", CURSED_INCINERATOR_ITEM_PORT);
    public static final DeferredItem<BlockItem> CURSED_INCINERATOR_LAVA_PORT_ITEM = blockItem("cursed_incinerator_lava_port", CURSED_INCINERATOR_LAVA_PORT);
    public static final DeferredItem<BlockItem> CURSED_INCINERATOR_OUTPUT_ITEM = blockItem("cursed_incinerator_output", CURSED_INCINERATOR_OUTPUT);
    public static final DeferredItem<CursedIncubatorItem> CURSED_INCUBATOR = item("cursed_incubator", CursedIncubatorItem::new);
    public static final DeferredItem<CursedJarItem> CURSED_JAR = item("cursed_jar", CursedJarItem::new);
    public static final DeferredItem<SpawnEggItem> CURSED_KING_SPAWN_EGG = spawnEgg("cursed_king_spawn_egg", CURSED_KING);
    public static final DeferredItem<Item> CURSED_LEGGINGS = item("cursed_leggings", p -> new Item(p.humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.LEGGINGS)));
    public static final DeferredItem<BlockItem> CURSED_PEDESTAL_ITEM = blockItem("cursed_pedestal", CURSED_PEDESTAL);
    public static final DeferredItem<Item> CURSED_PICKAXE = item("cursed_pickaxe", p -> new Item(p.pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F).durability(1200)));
    public static final DeferredItem<BlockItem> CURSED_QUARRY_ITEM = blockItem("cursed_quarry", CURSED_QUARRY);
    public static final DeferredItem<BlockItem> CURSED_SAWMILL_ITEM = blockItem("cursed_sawmill", CURSED_SAWMILL);
    public static final DeferredItem<ShieldItem> CURSED_SHIELD = item("cursed_shield", p -> new ShieldItem(p.durability(672)));
    public static final DeferredItem<Item> CURSED_SHOVEL = item("cursed_shovel", p -> new Item(p.durability(1200)));
    public static final DeferredItem<Item> CURSED_SWORD = item("cursed_sword", p -> new Item(p.sword(ToolMaterial.DIAMOND, 3.0F, -2.4F).durability(1200)));
    public static final DeferredItem<BlockItem> CURSED_TRAP_EXTENDER_ITEM = blockItem("cursed_trap_extender", CURSED_TRAP_EXTENDER);
    public static final DeferredItem<BlockItem> CURSED_TRAP_ITEM = blockItem("cursed_trap", CURSED_TRAP);
    public static final DeferredItem<BlockItem> DARK_GRASS_ITEM = blockItem("dark_grass", DARK_GRASS);
    public static final DeferredItem<Item> DARK_OAK_LOG_SEED = item("dark_oak_log_seed");
    public static final DeferredItem<BlockItem> DROP_COLLECTOR_ITEM = blockItem("drop_collector", DROP_COLLECTOR);
    /**
     * enchantable(15) sets the enchantability this item offers at the enchanting table.
     */
    public static final DeferredItem<Item> DUNGBANE = item("dungbane", p -> new Item(p.durability(1200).enchantable(15)));
    /**
     * FoodProperties(6, 7.2, false): six hunger points, 7.2 saturation, and it cannot be eaten at
     * full hunger; the reverse chorus fruit passes true instead.
     */
    public static final DeferredItem<Item> DUNG_BREAD = item("dung_bread", p -> new Item(p.food(new FoodProperties(6, 7.2F, false))));
    public static final DeferredItem<CursedArrowItem> EBON_ROTMAW_ARROW = item("ebon_rotmaw_arrow", p -> new CursedArrowItem(p, CursedArrowItem.ArrowCurse.ROT));
    public static final DeferredItem<Item> EBON_ROTMAW_CHITIN = item("ebon_rotmaw_chitin");
    public static final DeferredItem<Item> EBON_ROTMAW_HEAD = item("ebon_rotmaw_head");
    public static final DeferredItem<BlockItem> ELEMENT_EXTRACTOR_ITEM = blockItem("element_extractor", ELEMENT_EXTRACTOR);
    public static final DeferredItem<SpawnEggItem> EMBERKIT_SPAWN_EGG = spawnEgg("emberkit_spawn_egg", EMBERKIT);
    public static final DeferredItem<BlockItem> ENCHANTED_FARMLAND_ITEM = blockItem("enchanted_farmland", ENCHANTED_FARMLAND);
    public static final DeferredItem<BlockItem> EVERBLOOM_FLOWER_ITEM = blockItem("everbloom_flower", EVERBLOOM_FLOWER);
    public static final DeferredItem<SpawnEggItem> EVERBLOOM_MATRIARCH_SPAWN_EGG = spawnEgg("everbloom_matriarch_spawn_egg", EVERBLOOM_MATRIARCH);
    public static final DeferredItem<FaeBloomWandItem> FAE_BLOOM_WAND = item("fae_bloom_wand", FaeBloomWandItem::new);
    public static final DeferredItem<BlockItem> FAE_CORE_ITEM = blockItem("fae_core", FAE_CORE);
    public static final DeferredItem<BlockItem> FAE_INVENTORY_RELAY_ITEM = blockItem("fae_inventory_relay", FAE_INVENTORY_RELAY);
    public static final DeferredItem<Item> FAE_LANTERN_AXE = item("fae_lantern_axe", p -> new Item(p.durability(900)));
    public static final DeferredItem<BlockItem> FAE_LANTERN_ITEM = blockItem("fae_lantern", FAE_LANTERN);
    /**
     * Built directly rather than through spawnEgg() because it uses the LumaSpawnEggItem subclass;
     * FIRST_FAE.get() sits inside the factory, so it runs only when the item is built.
     */
    public static final DeferredItem<LumaSpawnEggItem> FIRST_FAE_SPAWN_EGG = item("first_fae_spawn_egg", p -> new LumaSpawnEggItem(p.spawnEgg(FIRST_FAE.get())));
    public static final DeferredItem<BlockItem> FLESH_BLOCK_ITEM = blockItem("flesh_block", FLESH_BLOCK);
    public static final DeferredItem<GhostworksGuideItem> GHOSTWORKS_GUIDE = item("ghostworks_guide", GhostworksGuideItem::new);
    public static final DeferredItem<SpawnEggItem> GLIMMERFIN_SPAWN_EGG = spawnEgg("glimmerfin_spawn_egg", GLIMMERFIN);
    public static final DeferredItem<Item> GOLDEN_CLOTH = item("golden_cloth");
    public static final DeferredItem<Item> GRAVEBOW_BONE_SPLINTER = item("gravebow_bone_splinter");
    public static final DeferredItem<Item> GRAVEBOW_SKITTERFIEND_HEAD = item("gravebow_skitterfiend_head");
    public static final DeferredItem<HeartOfTheCityItem> HEART_OF_THE_CITY = item("heart_of_the_city", HeartOfTheCityItem::new);
    /** The soul stick: the hollow wood gathers the souls of kills on the Cursed Pedestal, then turns soul-attuned. */
    public static final DeferredItem<SoulStickItem> HOLLOW_CHORUS_STICK = item("hollow_chorus_stick", p -> new SoulStickItem(p, false));
    /**
     * Holy tools pass false as the first argument and the holy sword true; every holy tool carries
     * durability 2500.
     */
    public static final DeferredItem<HolyToolItem> HOLY_AXE = item("holy_axe", p -> new HolyToolItem(false, p.durability(2500)));
    public static final DeferredItem<HolyArmorItem> HOLY_BOOTS = item("holy_boots", p -> new HolyArmorItem(p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.BOOTS)));
    public static final DeferredItem<HolyArmorItem> HOLY_CHESTPLATE = item("holy_chestplate", p -> new HolyArmorItem(p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE)));
    public static final DeferredItem<HolyArmorItem> HOLY_HELMET = item("holy_helmet", p -> new HolyArmorItem(p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.HELMET)));
    public static final DeferredItem<HolyToolItem> HOLY_HOE = item("holy_hoe", p -> new HolyToolItem(false, p.durability(2500)));
    public static final DeferredItem<HolyArmorItem> HOLY_LEGGINGS = item("holy_leggings", p -> new HolyArmorItem(p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.LEGGINGS)));
    public static final DeferredItem<HolyToolItem> HOLY_PICKAXE = item("holy_pickaxe", p -> new HolyToolItem(false, p.pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F).durability(2500)));
    public static final DeferredItem<HolyToolItem> HOLY_SHOVEL = item("holy_shovel", p -> new HolyToolItem(false, p.durability(2500)));
    public static final DeferredItem<Item> HOLY_SMITHING_TEMPLATE = item("holy_smithing_template");
    public static final DeferredItem<HolyToolItem> HOLY_SWORD = item("holy_sword", p -> new HolyToolItem(true, p.sword(ToolMaterial.DIAMOND, 3.0F, -2.4F).durability(2500)));
    public static final DeferredItem<Item> INFUSED_BROKEN_METAL = item("infused_broken_metal");
    public static final DeferredItem<Item> JUNGLE_LOG_SEED = item("jungle_log_seed");
    public static final DeferredItem<Item> LEAF_AXE = item("leaf_axe", p -> new Item(p.durability(250)));
    public static final DeferredItem<Item> LEAF_BOOTS = item("leaf_boots", p -> new Item(p.humanoidArmor(ArmorMaterials.LEATHER, ArmorType.BOOTS)));
    public static final DeferredItem<Item> LEAF_CHESTPLATE = item("leaf_chestplate", p -> new Item(p.humanoidArmor(ArmorMaterials.LEATHER, ArmorType.CHESTPLATE)));
    public static final DeferredItem<Item> LEAF_HELMET = item("leaf_helmet", p -> new Item(p.humanoidArmor(ArmorMaterials.LEATHER, ArmorType.HELMET)));
    public static final DeferredItem<Item> LEAF_LEGGINGS = item("leaf_leggings", p -> new Item(p.humanoidArmor(ArmorMaterials.LEATHER, ArmorType.LEGGINGS)));
    public static final DeferredItem<Item> LEAF_PICKAXE = item("leaf_pickaxe", p -> new Item(p.pickaxe(ToolMaterial.IRON, 1.0F, -2.8F)));
    public static final DeferredItem<Item> LEAF_SWORD = item("leaf_sword", p -> new Item(p.sword(ToolMaterial.IRON, 3.0F, -2.4F)));
    public static final DeferredItem<Item> LEAF_WORM = item("leaf_worm");
    public static final DeferredItem<Item> LIVING_LEAF = item("living_leaf");
    /**
     * The empty and occupied nests are one class with a flag; GHOSTWORKS_TAB leaves the occupied
     * one out.
     */
    public static final DeferredItem<LumaNestItem> LUMA_NEST = item("luma_nest", p -> new LumaNestItem(p, false));
    public static final DeferredItem<LumaNestItem> LUMA_NEST_OCCUPIED = item("luma_nest_occupied", p -> new LumaNestItem(p, true));
    public static final DeferredItem<Item> MACHINE_GRINDING_WHEEL = item("machine_grinding_wheel");
    public static final DeferredItem<Item> MACHINE_SAW_BLADE = item("machine_saw_blade");
    public static final DeferredItem<Item> MANGROVE_LOG_SEED = item("mangrove_log_seed");
    public static final DeferredItem<Item> MAW_OF_NETHERVINE_HEAD = item("maw_of_nethervine_head");
    public static final DeferredItem<BlockItem> MOB_KILLING_MACHINE_ITEM = blockItem("mob_killing_machine", MOB_KILLING_MACHINE);
    public static final DeferredItem<SpawnEggItem> MOLDKEEPER_SPAWN_EGG = spawnEgg("moldkeeper_spawn_egg", MOLDKEEPER);
    /**
     * An anonymous Item subclass overrides useOn in place, so the bait needs no class of its own.
     */
    public static final DeferredItem<Item> MONSTER_BAIT = item("monster_bait", properties -> new Item(properties) {
        /** Smeared on a solid block, the bait lures monsters to the spot before the face it was put on. */
        @Override
        public InteractionResult useOn(UseOnContext context) {
            // The clicked block must have a full-block collision shape; slabs, plants, glass panes
            // and the like return PASS so other handlers may act.
            BlockPos anchor = context.getClickedPos();
            if (!context.getLevel().getBlockState(anchor).isCollisionShapeFullBlock(context.getLevel(), anchor)) {
                return InteractionResult.PASS;
            }
            // Only the server records the bait; the client falls through to SUCCESS as well, so
            // the hand swings at once.
            if (context.getLevel() instanceof ServerLevel level) {
                // The lure point is the block in front of the clicked face: a click on the top
                // face of a block at y 64 lures to y 65 in the same column.
                MonsterBaitData.get(level).place(level, anchor, anchor.relative(context.getClickedFace()));
                // Instabuild (creative) players keep the item; a use with no player attached
                // always consumes one.
                if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
                    context.getItemInHand().shrink(1);
                }
            }
            return InteractionResult.SUCCESS;
        }
    });
    /**
     * stacksTo(1) keeps each flask in its own slot, and the default drink consumable gives it the
     * game's drinking use.
     */
    public static final DeferredItem<MoondewFlaskItem> MOONDEW_FLASK = item("moondew_flask", p -> new MoondewFlaskItem(p.stacksTo(1).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK)));
    public static final DeferredItem<SpawnEggItem> MOONPUFF_SPAWN_EGG = spawnEgg("moonpuff_spawn_egg", MOONPUFF);
    public static final DeferredItem<Item> MOON_EATER_FANG = item("moon_eater_fang");
    public static final DeferredItem<SpawnEggItem> MOON_EATER_SPAWN_EGG = spawnEgg("moon_eater_spawn_egg", MOON_EATER);
    public static final DeferredItem<SpawnEggItem> MOSSBUN_SPAWN_EGG = spawnEgg("mossbun_spawn_egg", MOSSBUN);
    /**
     * The three cursed bows share durability 768 and the 2.0 value and differ only by BowCurse:
     * INFERNO here, VENOM and VOID below.
     */
    public static final DeferredItem<CursedBowItem> NETHERBLIGHT_BOW = item("netherblight_bow", p -> new CursedBowItem(p.durability(768), 2.0F, CursedBowItem.BowCurse.INFERNO));
    public static final DeferredItem<Item> NETHERVINE_MAW_GLAND = item("nethervine_maw_gland");
    public static final DeferredItem<SpawnEggItem> NETHER_BROKER_SPAWN_EGG = spawnEgg("nether_broker_spawn_egg", NETHER_BROKER);
    public static final DeferredItem<Item> NOCTHAR_WEBREAVER_HEAD = item("nocthar_webreaver_head");
    public static final DeferredItem<Item> NOCTHAR_WEB_SILK = item("nocthar_web_silk");
    /**
     * Unlike the other log seeds, this one is a block item, so using it places the oak log crop.
     */
    public static final DeferredItem<BlockItem> OAK_LOG_SEED = blockItem("oak_log_seed", OAK_LOG_CROP);
    public static final DeferredItem<BlockItem> PALE_SPIRAL_ITEM = blockItem("pale_spiral", PALE_SPIRAL);
    /**
     * Six chalk colours share HunterChalkItem, each stacking to 16.
     */
    public static final DeferredItem<HunterChalkItem> PASTEL_BLUE_CHALK = item("pastel_blue_chalk", p -> new HunterChalkItem(p.stacksTo(16), ChalkColor.BLUE));
    public static final DeferredItem<HunterChalkItem> PASTEL_GREEN_CHALK = item("pastel_green_chalk", p -> new HunterChalkItem(p.stacksTo(16), ChalkColor.GREEN));
    public static final DeferredItem<HunterChalkItem> PASTEL_PINK_CHALK = item("pastel_pink_chalk", p -> new HunterChalkItem(p.stacksTo(16), ChalkColor.PINK));
    public static final DeferredItem<HunterChalkItem> PASTEL_PURPLE_CHALK = item("pastel_purple_chalk", p -> new HunterChalkItem(p.stacksTo(16), ChalkColor.PURPLE));
    public static final DeferredItem<HunterChalkItem> PASTEL_RED_CHALK = item("pastel_red_chalk", p -> new HunterChalkItem(p.stacksTo(16), ChalkColor.RED));
    public static final DeferredItem<HunterChalkItem> PASTEL_YELLOW_CHALK = item("pastel_yellow_chalk", p -> new HunterChalkItem(p.stacksTo(16), ChalkColor.YELLOW));
    public static final DeferredItem<PixieBagItem> PIXIE_BAG = item("pixie_bag", PixieBagItem::new);
    public static final DeferredItem<PixieBotanicaItem> PIXIE_BOTANICA = item("pixie_botanica", PixieBotanicaItem::new);
    public static final DeferredItem<BlockItem> PIXIE_DUST_CHEST_ITEM = blockItem("pixie_dust_chest", PIXIE_DUST_CHEST);
    public static final DeferredItem<BlockItem> PIXIE_DUST_ITEM = blockItem("pixie_dust", PIXIE_DUST);
    public static final DeferredItem<PixieGrowthMealItem> PIXIE_GROWTH_MEAL = item("pixie_growth_meal", PixieGrowthMealItem::new);
    /**
     * Both this egg and VOIDLING_HATCHLING_SPAWN_EGG spawn the voidling hatchling type.
     */
    public static final DeferredItem<SpawnEggItem> RADIANT_VOIDLING_SPAWN_EGG = spawnEgg("radiant_voidling_spawn_egg", VOIDLING_HATCHLING);
    public static final DeferredItem<Item> RAW_COPPER_DUST = item("raw_copper_dust");
    public static final DeferredItem<Item> RAW_GOLD_DUST = item("raw_gold_dust");
    public static final DeferredItem<Item> RAW_IRON_DUST = item("raw_iron_dust");
    public static final DeferredItem<ResonanceCardItem> RESONANCE_CARD = item("resonance_card", ResonanceCardItem::new);
    /**
     * The final true lets it be eaten even at full hunger.
     */
    public static final DeferredItem<ReverseChorusFruitItem> REVERSE_CHORUS_FRUIT = item("reverse_chorus_fruit", p -> new ReverseChorusFruitItem(p.food(new FoodProperties(4, 2.4F, true))));
    public static final DeferredItem<Item> REVIVAL_ETHER = item("revival_ether");
    public static final DeferredItem<CursedBowItem> ROTFANG_BOW = item("rotfang_bow", p -> new CursedBowItem(p.durability(768), 2.0F, CursedBowItem.BowCurse.VENOM));
    /**
     * Netherite sword stats; the pedestal awakening is stored on the stack through
     * markPedestalAwakenedSandai.
     */
    public static final DeferredItem<SandaiKitetsuItem> SANDAI_KITETSU = item("sandai_kitetsu", p -> new SandaiKitetsuItem(p.sword(ToolMaterial.NETHERITE, 3.0F, -2.4F)));
    public static final DeferredItem<Item> SENTINEL_SWORD = item("sentinel_sword", p -> new Item(p.sword(ToolMaterial.DIAMOND, 3.0F, -2.4F)));
    /**
     * The Shield of Divinity; divinityDamage, divinityTick and divinityClone key their behaviour
     * on this item.
     */
    public static final DeferredItem<DivinityShieldItem> SHIELD_OF_DIVINITY = item("shield_of_divinity", p -> new DivinityShieldItem(p.durability(1008)));
    public static final DeferredItem<BlockItem> SNAPTHORN_FLOWER_ITEM = blockItem("snapthorn_flower", SNAPTHORN_FLOWER);
    public static final DeferredItem<BlockItem> SOAK_BASIN_ITEM = blockItem("soak_basin", SOAK_BASIN);
    public static final DeferredItem<Item> SOGGY_LEATHER = item("soggy_leather");
    /**
     * The same SoulStickItem class as the hollow chorus stick, with the attuned flag set.
     */
    public static final DeferredItem<SoulStickItem> SOUL_ATTUNED_STICK = item("soul_attuned_stick", p -> new SoulStickItem(p, true));
    public static final DeferredItem<SoulWandItem> SOUL_WAND = item("soul_wand", SoulWandItem::new);
    public static final DeferredItem<Item> SPEED_CARD = item("speed_card");
    public static final DeferredItem<Item> SPRUCE_LOG_SEED = item("spruce_log_seed");
    public static final DeferredItem<Item> STARLIGHT_PIXIE_BOOTS = item("starlight_pixie_boots", p -> new Item(p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.BOOTS)));
    public static final DeferredItem<Item> STARLIGHT_PIXIE_CHESTPLATE = item("starlight_pixie_chestplate", p -> new Item(p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE)));
    public static final DeferredItem<Item> STARLIGHT_PIXIE_HELMET = item("starlight_pixie_helmet", p -> new Item(p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.HELMET)));
    public static final DeferredItem<Item> STARLIGHT_PIXIE_LEGGINGS = item("starlight_pixie_leggings", p -> new Item(p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.LEGGINGS)));
    public static final DeferredItem<StillveilAegisItem> STILLVEIL_AEGIS = item("stillveil_aegis", p -> new StillveilAegisItem(p.durability(1008)));
    /**
     * Each sunpetal tool names its own tooltip translation key.
     */
    public static final DeferredItem<SunpetalToolItem> SUNPETAL_AXE = item("sunpetal_axe", p -> new SunpetalToolItem(p.durability(1400), "tooltip.ghostworks.sunpetal_axe"));
    public static final DeferredItem<Item> SUNPETAL_CORE = item("sunpetal_core");
    public static final DeferredItem<SunpetalToolItem> SUNPETAL_PICKAXE = item("sunpetal_pickaxe", p -> new SunpetalToolItem(p.pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F).durability(1400), "tooltip.ghostworks.sunpetal_pickaxe"));
    public static final DeferredItem<SunpetalToolItem> SUNPETAL_SWORD = item("sunpetal_sword", p -> new SunpetalToolItem(p.sword(ToolMaterial.DIAMOND, 3.0F, -2.4F).durability(1400), "tooltip.ghostworks.sunpetal_sword"));
    public static final DeferredItem<SpawnEggItem> SWARMBLOSSOM_COLOSSUS_SPAWN_EGG = spawnEgg("swarmblossom_colossus_spawn_egg", SWARMBLOSSOM_COLOSSUS);
    public static final DeferredItem<BlockItem> SWARMBLOSSOM_ITEM = blockItem("swarmblossom", SWARMBLOSSOM);
    public static final DeferredItem<BlockItem> TALL_DARK_GRASS_ITEM = blockItem("tall_dark_grass", TALL_DARK_GRASS);
    /**
     * Ten torn pages, indexed 0 to 9 in the order of their Roman numerals.
     */
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_I = item("torn_fae_page_i", p -> new TornFaePageItem(p, 0));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_II = item("torn_fae_page_ii", p -> new TornFaePageItem(p, 1));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_III = item("torn_fae_page_iii", p -> new TornFaePageItem(p, 2));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_IV = item("torn_fae_page_iv", p -> new TornFaePageItem(p, 3));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_V = item("torn_fae_page_v", p -> new TornFaePageItem(p, 4));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_VI = item("torn_fae_page_vi", p -> new TornFaePageItem(p, 5));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_VII = item("torn_fae_page_vii", p -> new TornFaePageItem(p, 6));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_VIII = item("torn_fae_page_viii", p -> new TornFaePageItem(p, 7));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_IX = item("torn_fae_page_ix", p -> new TornFaePageItem(p, 8));
    public static final DeferredItem<TornFaePageItem> TORN_FAE_PAGE_X = item("torn_fae_page_x", p -> new TornFaePageItem(p, 9));
    public static final DeferredItem<TotemOfSatisfactionItem> TOTEM_OF_SATISFACTION = item("totem_of_satisfaction", TotemOfSatisfactionItem::new);
    public static final DeferredItem<TwinCollarItem> TWIN_COLLAR = item("twin_collar", TwinCollarItem::new);
    public static final DeferredItem<Item> TWIN_WARDEN_MUSIC_DISC = item("twin_warden_music_disc");
    public static final DeferredItem<Item> TWIN_WARDEN_TROPHY = item("twin_warden_trophy");
    public static final DeferredItem<BlockItem> VENOMSHADE_FLOWER_ITEM = blockItem("venomshade_flower", VENOMSHADE_FLOWER);
    public static final DeferredItem<Item> VESPER_BLIGHTFANG_DAGGER = item("vesper_blightfang_dagger", p -> new Item(p.sword(ToolMaterial.IRON, 2.0F, -1.8F).durability(900)));
    public static final DeferredItem<Item> VESPER_BLIGHTFANG_HEAD = item("vesper_blightfang_head");
    public static final DeferredItem<Item> VESPER_BLIGHTFANG_VENOM = item("vesper_blightfang_venom");
    public static final DeferredItem<SpawnEggItem> VOIDLING_HATCHLING_SPAWN_EGG = spawnEgg("voidling_hatchling_spawn_egg", VOIDLING_HATCHLING);
    public static final DeferredItem<VoidlingNestItem> VOIDLING_NEST = item("voidling_nest", p -> new VoidlingNestItem(p, false));
    public static final DeferredItem<VoidlingNestItem> VOIDLING_NEST_OCCUPIED = item("voidling_nest_occupied", p -> new VoidlingNestItem(p, true));
    public static final DeferredItem<CursedBowItem> VOIDREAVER_BOW = item("voidreaver_bow", p -> new CursedBowItem(p.durability(768), 2.0F, CursedBowItem.BowCurse.VOID));
    public static final DeferredItem<BlockItem> VOIDSOIL_ITEM = blockItem("voidsoil", VOIDSOIL);
    public static final DeferredItem<Item> VOID_ORB = item("void_orb");
    public static final DeferredItem<BlockItem> WHITE_ASTER_ITEM = blockItem("white_aster", WHITE_ASTER);
    /**
     * The two staffs have their own durability: 384 for the Moon Eater staff, 256 for the hive
     * staff.
     */
    public static final DeferredItem<MoonEaterStaffItem> MOON_EATER_STAFF = item("moon_eater_staff", p -> new MoonEaterStaffItem(p.durability(384)));
    public static final DeferredItem<ViridianHiveStaffItem> VIRIDIAN_HIVE_STAFF = item("viridian_hive_staff", p -> new ViridianHiveStaffItem(p.durability(256)));

    // ---- Sound events ----
    public static final DeferredHolder<SoundEvent, SoundEvent> ABYSSAL_GUARDIAN_BUBBLE = sound("abyssal_guardian_bubble");
    public static final DeferredHolder<SoundEvent, SoundEvent> ATLAS_GUARD = sound("atlas_guard");
    public static final DeferredHolder<SoundEvent, SoundEvent> CASTLE_THEME = sound("castle_theme");
    public static final DeferredHolder<SoundEvent, SoundEvent> CORGI_HOLLOW_AMBIENCE = sound("corgi_hollow_ambience");
    public static final DeferredHolder<SoundEvent, SoundEvent> GOBBLING_AMBIENT = sound("gobbling_ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> GOBBLING_DEATH = sound("gobbling_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> GOBBLING_EAT = sound("gobbling_eat");
    public static final DeferredHolder<SoundEvent, SoundEvent> GOBBLING_HURT = sound("gobbling_hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRAVEBOUND_GREETING = sound("gravebound_greeting");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRAVEBOUND_IDLE = sound("gravebound_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLLOWBACK_CLAW_HIT = sound("hollowback_claw_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLLOWBACK_CLAW_TWIST = sound("hollowback_claw_twist");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUMA_IDLE = sound("luma_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUMA_RANDOM = sound("luma_random");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUMA_SLEEPING = sound("luma_sleeping");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOON_EATER_ATTACK = sound("moon_eater_attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOON_EATER_DEATH = sound("moon_eater_death");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOON_EATER_RATTLE = sound("moon_eater_rattle");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOON_EATER_TAIL_SLASH = sound("moon_eater_tail_slash");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAHRET_HIT = sound("sahret_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAHRET_LOWER_HOWL = sound("sahret_lower_howl");
    public static final DeferredHolder<SoundEvent, SoundEvent> SAHRET_WOLF_SCREAM = sound("sahret_wolf_scream");
    public static final DeferredHolder<SoundEvent, SoundEvent> SENTINEL_BREATHING = sound("sentinel_breathing");
    public static final DeferredHolder<SoundEvent, SoundEvent> TWIN_TOY_POP = sound("twin_toy_pop");
    public static final DeferredHolder<SoundEvent, SoundEvent> TWIN_WARDEN_HAPPY = sound("twin_warden_happy");
    public static final DeferredHolder<SoundEvent, SoundEvent> TWIN_WARDEN_POUNCE = sound("twin_warden_pounce");
    public static final DeferredHolder<SoundEvent, SoundEvent> TWIN_WARDEN_THEME = sound("twin_warden_theme");
    public static final DeferredHolder<SoundEvent, SoundEvent> VENGEFUL_FAE_SPAWN = sound("vengeful_fae_spawn");

    // ---- Mob effects ----
    public static final DeferredHolder<MobEffect, BloodMagicEffect> BLOOD_MAGIC = MOB_EFFECTS.register("blood_magic", BloodMagicEffect::new);
    /**
     * The five decay effects share CursedDecayEffect, each given its Kind and a colour as an RGB
     * hex value.
     */
    public static final DeferredHolder<MobEffect, CursedDecayEffect> BONE_FEVER =
            MOB_EFFECTS.register("bone_fever", () -> new CursedDecayEffect(CursedDecayEffect.Kind.BONE_FEVER, 0xD8D2B0));
    public static final DeferredHolder<MobEffect, CursedDecayEffect> DEATH_MARK =
            MOB_EFFECTS.register("death_mark", () -> new CursedDecayEffect(CursedDecayEffect.Kind.DEATH_MARK, 0x3B0A0A));
    public static final DeferredHolder<MobEffect, CursedDecayEffect> FLESH_ROT =
            MOB_EFFECTS.register("flesh_rot", () -> new CursedDecayEffect(CursedDecayEffect.Kind.FLESH_ROT, 0x6B8E23));
    /**
     * A plain beneficial effect with no behaviour of its own in this class.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FOUR_BLESSINGS = effect("four_blessings", MobEffectCategory.BENEFICIAL, 0xF2E6A7);
    public static final DeferredHolder<MobEffect, CursedDecayEffect> HEMORRHAGE =
            MOB_EFFECTS.register("hemorrhage", () -> new CursedDecayEffect(CursedDecayEffect.Kind.HEMORRHAGE, 0x8A0303));
    public static final DeferredHolder<MobEffect, CursedDecayEffect> PUTRID =
            MOB_EFFECTS.register("putrid", () -> new CursedDecayEffect(CursedDecayEffect.Kind.PUTRID, 0x556B2F));
    /**
     * Soul strain and travel curse share SoulTravelEffect, both harmful, with different colours.
     */
    public static final DeferredHolder<MobEffect, SoulTravelEffect> SOUL_STRAIN =
            MOB_EFFECTS.register("soul_strain", () -> new SoulTravelEffect(MobEffectCategory.HARMFUL, 0x5F9EA0));
    public static final DeferredHolder<MobEffect, SoulTravelEffect> TRAVEL_CURSE =
            MOB_EFFECTS.register("travel_curse", () -> new SoulTravelEffect(MobEffectCategory.HARMFUL, 0x4B0082));

    /** Every Ghostworks item but the occupied nests, which only exist with a companion inside. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> GHOSTWORKS_TAB = CREATIVE_MODE_TABS.register("ghostworks",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ghostworks"))
                    .icon(() -> new ItemStack(CURSED_DIAMOND.get()))
                    .displayItems((parameters, output) -> BuiltInRegistries.ITEM.stream()
                            .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(MODID))
                            .filter(item -> item != LUMA_NEST_OCCUPIED.get() && item != VOIDLING_NEST_OCCUPIED.get())
                            .forEach(output::accept))
                    .build());

    /**
     * Runs once when the loader builds the mod. Every register is attached here, before the mod
     * bus fires registry events; listeners added in this method still take effect because the
     * events they wait for fire after construction.
     */
    public Ghostworks(IEventBus modEventBus, ModContainer modContainer) {
        SkeletonBurials.bootstrap(); // adds its blocks, items and features to the registers below, before they are attached
        // Attaching hands each register to the mod bus; the entries queued by the static fields
        // are created when the matching registry event fires.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENUS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        MOB_EFFECTS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // Feature areas that keep their own registers attach them here, after the core ones.
        BoneCarversTomb.register(modEventBus);
        Gravebound.register(modEventBus);
        Herbalism.register(modEventBus);
        Hollowback.register(modEventBus);
        LostSouls.register(modEventBus);
        RegionalCaverns.register(modEventBus);
        SoulWeaving.register(modEventBus);
        CursedForgeRecipeData.register(modEventBus);
        CursedHeartContent.register(modEventBus);
        // The common config is loaded on both sides, the client config only where a client runs.
        modContainer.registerConfig(ModConfig.Type.COMMON, GhostworksConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, GhostworksClientConfig.SPEC);

        // Mod-bus listeners: attributes, spawn placements, payloads, capabilities and common setup
        // fire during loading, before any world exists.
        modEventBus.addListener(Ghostworks::registerAttributes);
        modEventBus.addListener(Ghostworks::registerSpawnPlacements);
        modEventBus.addListener(Ghostworks::registerPayloads);
        modEventBus.addListener(Ghostworks::registerCapabilities);
        modEventBus.addListener(Ghostworks::commonSetup);
        // Each test class adds both its function register and its registration listener to the mod
        // bus.
        registerGameTests(modEventBus);

        // Game-bus listeners follow; each method reference receives the event type named by its
        // parameter.
        NeoForge.EVENT_BUS.addListener(Ghostworks::registerCommands);
        NeoForge.EVENT_BUS.addListener(Ghostworks::levelTick);
        NeoForge.EVENT_BUS.addListener(Ghostworks::playerTick);
        NeoForge.EVENT_BUS.addListener(Ghostworks::effectRemoved);
        NeoForge.EVENT_BUS.addListener(Ghostworks::divinityDamage);
        NeoForge.EVENT_BUS.addListener(Ghostworks::divinityTick);
        NeoForge.EVENT_BUS.addListener(Ghostworks::divinityClone);
        NeoForge.EVENT_BUS.addListener(Ghostworks::playerClone);
        NeoForge.EVENT_BUS.addListener(Ghostworks::playerLoggedIn);
        NeoForge.EVENT_BUS.addListener(Ghostworks::playerChangedDimension);
        NeoForge.EVENT_BUS.addListener(Ghostworks::playerLoggedOut);
        NeoForge.EVENT_BUS.addListener(Ghostworks::playerDeath);
        // Handlers that live on other classes are added here directly, beside this class's own.
        NeoForge.EVENT_BUS.addListener(CursedZombieSpawner::markPlayerKill);
        NeoForge.EVENT_BUS.addListener(Ghostworks::playerWakeUp);
        NeoForge.EVENT_BUS.addListener(Ghostworks::playerKnockedBack);
        NeoForge.EVENT_BUS.addListener(FourBlessings::tick);
        NeoForge.EVENT_BUS.addListener(FourKeepers::tick);
        NeoForge.EVENT_BUS.addListener(FourKeepers::death);
        NeoForge.EVENT_BUS.addListener(Ghostworks::creditLumaKill);
        NeoForge.EVENT_BUS.addListener(Ghostworks::creditPedestalKills);
        NeoForge.EVENT_BUS.addListener(Ghostworks::beginRevivalRite);
        NeoForge.EVENT_BUS.addListener(Ghostworks::completeRevivalRite);
        NeoForge.EVENT_BUS.addListener(Ghostworks::markTrapKill);
        NeoForge.EVENT_BUS.addListener(Ghostworks::trapKillDrops);
        NeoForge.EVENT_BUS.addListener(Ghostworks::trapKillExperience);
        NeoForge.EVENT_BUS.addListener(Ghostworks::wakeEverbloomMatriarch);
        NeoForge.EVENT_BUS.addListener(Ghostworks::bossEncounterBegins);
        NeoForge.EVENT_BUS.addListener(Ghostworks::bossEncounterEnds);
        NeoForge.EVENT_BUS.addListener(Ghostworks::raidHeroEarnsHeart);
        NeoForge.EVENT_BUS.addListener(Ghostworks::openBellReliquary);
        NeoForge.EVENT_BUS.addListener(LegacyHollowbackBrood::tick);
        NeoForge.EVENT_BUS.addListener(GraveyardDiscovery::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(GraveyardDiscovery::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(GhostworksBiomes::onServerStarted);
        NeoForge.EVENT_BUS.addListener(ColossalRootHammerItem::handleVeinSeeking);
        NeoForge.EVENT_BUS.addListener(GhostworksEnchantments::handleAttackEntity);
        NeoForge.EVENT_BUS.addListener(GhostworksEnchantments::handleFaeExchange);
        NeoForge.EVENT_BUS.addListener(GhostworksEnchantments::handleIncomingCombatHit);
        NeoForge.EVENT_BUS.addListener(GhostworksEnchantments::handleWorldstitch);
        NeoForge.EVENT_BUS.addListener(CursedForgeRecipeData::sync);
        // register(Class) subscribes the class's static @SubscribeEvent methods, unlike
        // addListener, which takes a single method reference.
        NeoForge.EVENT_BUS.register(StaffCasting.class);
        NeoForge.EVENT_BUS.register(StaffProgress.class);
        NeoForge.EVENT_BUS.register(StaffStatusPayload.class);
        BoneCarverWorldData.registerEvents();
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the biome and surface-rule setup on the main thread after the parallel
        // setup phase, so it does not run alongside other mods' setup work.
        event.enqueueWork(() -> {
            GhostworksBiomes.registerEndBiomes();
            GhostworksBiomes.registerSurfaceRules();
        });
    }

    /**
     * For each test class the deferred register holding its functions is attached first and its
     * registerTests listener second; both halves are added for all seventeen classes.
     */
    private static void registerGameTests(IEventBus modEventBus) {
        AuditRegressionTests.FUNCTIONS.register(modEventBus);
        BoneCarverGameTests.FUNCTIONS.register(modEventBus);
        BurialGameTests.FUNCTIONS.register(modEventBus);
        CreativeTabGameTests.FUNCTIONS.register(modEventBus);
        CrimsonDragonGameTests.FUNCTIONS.register(modEventBus);
        // Three classes name their register TEST_FUNCTIONS rather than FUNCTIONS: the curse
        // pressure, cursed animal and release tests.
        CursePressureGameTests.TEST_FUNCTIONS.register(modEventBus);
        CursedAnimalGameTests.TEST_FUNCTIONS.register(modEventBus);
        CursedHeartGameTests.FUNCTIONS.register(modEventBus);
        CursedKingGameTests.FUNCTIONS.register(modEventBus);
        GraveboundGameTests.FUNCTIONS.register(modEventBus);
        HollowbackGameTests.FUNCTIONS.register(modEventBus);
        LostSoulGameTests.FUNCTIONS.register(modEventBus);
        LumaCompanionGameTests.FUNCTIONS.register(modEventBus);
        LumaQuestGameTests.FUNCTIONS.register(modEventBus);
        MachineUpgradeGameTests.FUNCTIONS.register(modEventBus);
        RegionalCavernGameTests.FUNCTIONS.register(modEventBus);
        ReleaseGameTests.TEST_FUNCTIONS.register(modEventBus);
        modEventBus.addListener(AuditRegressionTests::registerTests);
        modEventBus.addListener(BoneCarverGameTests::registerTests);
        modEventBus.addListener(BurialGameTests::registerTests);
        modEventBus.addListener(CreativeTabGameTests::registerTests);
        modEventBus.addListener(CrimsonDragonGameTests::registerTests);
        modEventBus.addListener(CursePressureGameTests::registerTests);
        modEventBus.addListener(CursedAnimalGameTests::registerTests);
        modEventBus.addListener(CursedHeartGameTests::registerTests);
        modEventBus.addListener(CursedKingGameTests::registerTests);
        modEventBus.addListener(GraveboundGameTests::registerTests);
        modEventBus.addListener(HollowbackGameTests::registerTests);
        modEventBus.addListener(LostSoulGameTests::registerTests);
        modEventBus.addListener(LumaCompanionGameTests::registerTests);
        modEventBus.addListener(LumaQuestGameTests::registerTests);
        modEventBus.addListener(MachineUpgradeGameTests::registerTests);
        modEventBus.addListener(RegionalCavernGameTests::registerTests);
        modEventBus.addListener(ReleaseGameTests::registerTests);
    }

    /**
     * Adds each subsystem's command tree to the dispatcher the event hands over, whenever the
     * server builds its command set.
     */
    private static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        CursePressure.registerCommands(dispatcher);
        HunterChalkCommands.register(dispatcher);
        LumaQuestCommands.register(dispatcher);
        HollowbackCommands.register(dispatcher);
        GraveboundCommands.register(dispatcher);
        RegionalCavernCommands.register(dispatcher);
        DungeonEntranceCommands.register(dispatcher);
        BoneCarverCommands.register(dispatcher);
    }

    /** The world systems run once per tick of each server level, after the level's own tick. */
    private static void levelTick(LevelTickEvent.Post event) {
        // Client levels fire this event too; only server levels run the world systems.
        if (event.getLevel() instanceof ServerLevel level) {
            GhostworksWorldSystems.tick(level);
        }
    }

    /** Hemorrhage's pulse count and refresh time (set by the cursed animals' bite) go with the effect. */
    private static void effectRemoved(MobEffectEvent.Remove event) {
        // Compared with the registered Hemorrhage effect, so removing any other effect leaves the
        // two tags in place.
        if (event.getEffect().value() == HEMORRHAGE.get()) {
            event.getEntity().getPersistentData().remove(CursedAnimalEntity.HEMORRHAGE_PULSES_TAG);
            event.getEntity().getPersistentData().remove(CursedAnimalEntity.HEMORRHAGE_REFRESH_AT_TAG);
        }
    }

    /** The per-player systems that have no listener of their own. */
    private static void playerTick(PlayerTickEvent.Post event) {
        // Runs on both logical sides; the ServerPlayer check keeps these systems on the server,
        // once per player per tick, in this fixed order.
        if (event.getEntity() instanceof ServerPlayer player) {
            CursePressure.tick(player);
            LostSouls.tick(player);
            StillveilChallenge.tick(player);
            FaeMoonEvents.tick(player);
            VillageReputation.tickHeartDiscount(player);
            // The End rite check throttles itself to once every 20 ticks.
            tickFirstFaeEndRite(player);
        }
    }

    /** What a respawned player keeps: curse pressure, village reputation and discovered trails. */
    private static void playerClone(PlayerEvent.Clone event) {
        // Copies on every clone, whether from death or from leaving the End, since isWasDeath is
        // not checked; both the old and the new player must be server players.
        if (event.getOriginal() instanceof ServerPlayer original && event.getEntity() instanceof ServerPlayer player) {
            CursePressure.copy(original, player);
            VillageReputation.copyPersistentData(original, player);
            SupernaturalWaypointManager.copyPlayerData(original, player);
        }
    }

    /** A joining player gets their chalk marks and the encounter trails revealed to them. */
    private static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the chalk waypoints first, then the revealed encounter trails, each read through
        // the level the player logged into.
        if (event.getEntity() instanceof ServerPlayer player) {
            HunterWaypointSavedData.get(player.level()).sync(player);
            SupernaturalWaypointManager.get(player.level()).syncRevealed(player);
        }
    }

    /**
     * Only the encounter trails are resent on a dimension change, looked up for the level the
     * player arrived in.
     */
    private static void playerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SupernaturalWaypointManager.get(player.level()).syncRevealed(player);
        }
    }

    /**
     * Passes any Player, with no server-side check here.
     */
    private static void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        StillveilChallenge.logout(event.getEntity());
    }

    /** A night slept through in a village counts toward the player's reputation there. */
    private static void playerWakeUp(PlayerWakeUpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            VillageReputation.handleCompletedSleep(player);
        }
    }

    /** Being knocked back is not the player's own movement, for the Stillveil challenge. */
    private static void playerKnockedBack(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StillveilChallenge.noteKnockback(player);
        }
    }

    /**
     * Matches Player rather than ServerPlayer, so the reset runs for any player entity that dies.
     */
    private static void playerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {
            StillveilChallenge.resetAfterDeath(player);
        }
    }

    /** Where the creatures that come by themselves may spawn: on the ground, in water or anywhere, each by its own rule. */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // The four cursed animals share one ground rule that reads each type's own configured
        // chance.
        for (var animal : List.of(CURSED_CHICKEN, CURSED_COW, CURSED_PIG, CURSED_PANDA)) {
            spawnPlacement(event, animal, SpawnPlacementTypes.ON_GROUND, Ghostworks::checkCursedAnimalSpawnRules);
        }
        spawnPlacement(event, SWARMBLOSSOM_COLOSSUS, SpawnPlacementTypes.ON_GROUND, SwarmblossomColossusEntity::checkSpawnRules);
        spawnPlacement(event, FIRST_CURSE, SpawnPlacementTypes.ON_GROUND, FirstCurseEntity::checkSpawnRules);
        // The cursed fairy may spawn with no placement restriction, leaving every test to its own
        // rule.
        spawnPlacement(event, CURSED_FAIRY, SpawnPlacementTypes.NO_RESTRICTIONS, CursedFairyEntity::checkCursedFairySpawnRules);
        spawnPlacement(event, EVERBLOOM_MATRIARCH, SpawnPlacementTypes.ON_GROUND, EverbloomMatriarchEntity::checkSpawnRules);
        spawnPlacement(event, VOIDSTALKER, SpawnPlacementTypes.ON_GROUND, VoidstalkerEntity::checkVoidstalkerSpawnRules);
        spawnPlacement(event, WRECKFIN_SQUID, SpawnPlacementTypes.IN_WATER, WreckfinSquidEntity::checkSpawnRules);
        spawnPlacement(event, RIVER_NIXIE, SpawnPlacementTypes.IN_WATER, FaeWildlifeEntity::checkSpawnRules);
        spawnPlacement(event, FAE_FOX, SpawnPlacementTypes.ON_GROUND, FaeWildlifeEntity::checkSpawnRules);
        // The four fliers use NO_RESTRICTIONS, needing no solid floor beneath them.
        for (var flier : List.of(LANTERN_WISP, MOONWING_MOTH, FIREFLY, DRAGONFLY)) {
            spawnPlacement(event, flier, SpawnPlacementTypes.NO_RESTRICTIONS, FaeWildlifeEntity::checkSpawnRules);
        }
        spawnPlacement(event, DUSCAP_MUSHLING, SpawnPlacementTypes.ON_GROUND, DuscapMushlingEntity::checkSpawnRules);
        spawnPlacement(event, VERDANT_MUSHLING, SpawnPlacementTypes.ON_GROUND, DuscapMushlingEntity::checkSpawnRules);
        spawnPlacement(event, END_MUSHLING, SpawnPlacementTypes.ON_GROUND, DuscapMushlingEntity::checkEndSpawnRules);
        // Echo fawns use the game's plain animal rule with no added check.
        spawnPlacement(event, ECHO_FAWN, SpawnPlacementTypes.ON_GROUND, Animal::checkAnimalSpawnRules);
        // Spider-like monsters use the game's monster rule: not peaceful, dark enough, and the
        // usual mob checks.
        for (var spider : List.of(VESPER_BLIGHTFANG, CINDERFANG_SKITTER, MAW_OF_NETHERVINE)) {
            spawnPlacement(event, spider, SpawnPlacementTypes.ON_GROUND, Monster::checkMonsterSpawnRules);
        }
        spawnPlacement(event, NOCTHAR_WEBREAVER, SpawnPlacementTypes.ON_GROUND, Monster::checkMonsterSpawnRules);
        spawnPlacement(event, EBON_ROTMAW, SpawnPlacementTypes.ON_GROUND, Monster::checkMonsterSpawnRules);
        spawnPlacement(event, GRAVEBOW_SKITTERFIEND, SpawnPlacementTypes.ON_GROUND, Monster::checkMonsterSpawnRules);
        for (var critter : List.of(MOSSBUN, EMBERKIT, GLIMMERFIN, MOONPUFF, PEBBLEPUP, DEWDRAKE)) {
            spawnPlacement(event, critter, SpawnPlacementTypes.ON_GROUND, Ghostworks::checkCuteCritterSpawnRules);
        }
    }

    /**
     * Generic over the entity class, so the predicate must be written for the holder's own type; a
     * rule meant for another entity fails to compile.
     */
    private static <T extends Entity> void spawnPlacement(RegisterSpawnPlacementsEvent event, DeferredHolder<EntityType<?>, EntityType<T>> type,
            SpawnPlacementType placement, SpawnPlacements.SpawnPredicate<T> rule) {
        // REPLACE overrides any placement registered earlier for the type, and the surface height
        // is read from MOTION_BLOCKING_NO_LEAVES, so treetops do not count as ground.
        event.register(type.get(), placement, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, rule, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * A cursed animal spawns as the dark's monsters do; a natural spawn then passes the configured chance gates, the
     * shared one and its own.
     */
    private static boolean checkCursedAnimalSpawnRules(EntityType<CursedAnimalEntity> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Picks the per-type chance; the panda is the fallthrough, so any type not named first
        // reads the panda's setting.
        double chance = type == CURSED_CHICKEN.get() ? GhostworksConfig.CURSED_CHICKEN_SPAWN_CHANCE.get()
                : type == CURSED_COW.get() ? GhostworksConfig.CURSED_COW_SPAWN_CHANCE.get()
                : type == CURSED_PIG.get() ? GhostworksConfig.CURSED_PIG_SPAWN_CHANCE.get()
                : GhostworksConfig.CURSED_PANDA_SPAWN_CHANCE.get();
        // Peaceful refuses outright; a spawner skips the darkness test; the shared mob checks
        // always run. Only natural spawns roll the product of both chances: a shared 0.5 and a pig
        // chance of 0.2 give 0.1, so about one natural attempt in ten passes, while spawner and
        // other reasons skip the roll.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && (reason == EntitySpawnReason.SPAWNER || Monster.isDarkEnoughToSpawn(level, pos, random))
                && Mob.checkMobSpawnRules(type, level, reason, pos, random)
                && (reason != EntitySpawnReason.NATURAL || random.nextDouble() < GhostworksConfig.CURSED_ANIMAL_SPAWN_CHANCE.get() * chance);
    }

    /**
     * A cute critter spawns by the game's animal rule, and only in the day, as the guide has it ("can appear during the
     * day in the Overworld"). The animal rule reads nothing of the type, which is no animal's, so it is handed on raw.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean checkCuteCritterSpawnRules(EntityType<CuteCritterEntity> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The daylight test reads the server level behind the accessor and concerns the time of
        // day; the animal rule has already checked the ground and light at the spot.
        return Animal.checkAnimalSpawnRules((EntityType) type, level, reason, pos, random) && level.getLevel().isBrightOutside();
    }

    /**
     * The game needs default attributes for every living entity type before it can create one; the
     * four MISC types are not listed here.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ATLAS.get(), TwinWardenEntity.createAttributes().build());
        event.put(CINDERFANG_SKITTER.get(), CursedSpiderEntity.createAttributes().build());
        event.put(CRIMSON_FIRST_EVIL_DRAGON.get(), CrimsonFirstEvilDragonEntity.createAttributes().build());
        // Health per cursed animal: chicken 8, cow 20, panda 30, pig 16; speed, damage and follow
        // range are the same for all four.
        event.put(CURSED_CHICKEN.get(), cursedAnimalAttributes(8.0D).build());
        event.put(CURSED_COW.get(), cursedAnimalAttributes(20.0D).build());
        event.put(CURSED_CROW.get(), CursedCrowEntity.createAttributes().build());
        event.put(CURSED_FAIRY.get(), CursedFairyEntity.createAttributes().build());
        event.put(CURSED_KING.get(), CursedKingEntity.createAttributes().build());
        event.put(CURSED_PANDA.get(), cursedAnimalAttributes(30.0D).build());
        event.put(CURSED_PIG.get(), cursedAnimalAttributes(16.0D).build());
        event.put(DEMON_SLAYER_BOSS.get(), DemonSlayerBossEntity.createAttributes().build());
        event.put(DEWDRAKE.get(), CuteCritterEntity.createAttributes().build());
        event.put(DRAGONFLY.get(), FaeWildlifeEntity.createAttributes().build());
        event.put(DUSCAP_MUSHLING.get(), DuscapMushlingEntity.createAttributes().build());
        event.put(EBON_ROTMAW.get(), CursedSpiderEntity.createAttributes().build());
        event.put(ECHO_FAWN.get(), EchoFawnEntity.createAttributes().build());
        event.put(EMBERKIT.get(), CuteCritterEntity.createAttributes().build());
        event.put(END_MUSHLING.get(), DuscapMushlingEntity.createAttributes().build());
        event.put(EVERBLOOM_MATRIARCH.get(), EverbloomMatriarchEntity.createAttributes().build());
        event.put(FAE_FOX.get(), FaeWildlifeEntity.createAttributes().build());
        event.put(FALSE_VILLAGER.get(), FalseVillagerEntity.createAttributes().build());
        event.put(FIREFLY.get(), FaeWildlifeEntity.createAttributes().build());
        event.put(FIRST_CURSE.get(), FirstCurseEntity.createAttributes().build());
        event.put(FIRST_FAE.get(), FirstFaeEntity.createAttributes().build());
        event.put(FLY_SWARM.get(), FlySwarmEntity.createAttributes().build());
        event.put(FORSAKEN_MINER.get(), ForsakenMinerEntity.createAttributes().build());
        event.put(GECKO.get(), GeckoEntity.createAttributes().build());
        event.put(GILDED_GIRTHLING.get(), GildedGirthlingEntity.createAttributes().build());
        event.put(GLIMMERFIN.get(), CuteCritterEntity.createAttributes().build());
        // The bare mob defaults, with no class method adding to them.
        event.put(GLOAM_BUTCHER.get(), Mob.createMobAttributes().build());
        event.put(GOBBLING.get(), GobblingEntity.createAttributes().build());
        event.put(GRAVEBOW_SKITTERFIEND.get(), CursedSpiderEntity.createAttributes().build());
        event.put(LANTERN_WISP.get(), FaeWildlifeEntity.createAttributes().build());
        event.put(LEAFBOUND_POUNCER.get(), LeafboundPouncerEntity.createAttributes().build());
        event.put(LIBRARY_OWL.get(), LibraryOwlEntity.createAttributes().build());
        event.put(MAW_OF_NETHERVINE.get(), CursedSpiderEntity.createAttributes().build());
        event.put(MOLDKEEPER.get(), MoldkeeperEntity.createAttributes().build());
        event.put(MOLDSWORN_SENTINEL.get(), MoldswornSentinelEntity.createAttributes().build());
        event.put(MOONPUFF.get(), CuteCritterEntity.createAttributes().build());
        event.put(MOONWING_MOTH.get(), FaeWildlifeEntity.createAttributes().build());
        event.put(MOON_EATER.get(), MoonEaterEntity.createAttributes().build());
        event.put(MOSSBUN.get(), CuteCritterEntity.createAttributes().build());
        event.put(MOSSROT_SKELETON.get(), MossrotSkeletonEntity.createAttributes().build());
        event.put(NETHER_BROKER.get(), NetherBrokerEntity.createAttributes().build());
        event.put(NOCTHAR_WEBREAVER.get(), CursedSpiderEntity.createAttributes().build());
        event.put(OLD_VILLAGER.get(), OldVillagerEntity.createAttributes().build());
        event.put(PEBBLEPUP.get(), CuteCritterEntity.createAttributes().build());
        event.put(QUEST_WARDEN.get(), QuestWardenEntity.createAttributes().build());
        event.put(RIO.get(), TwinWardenEntity.createAttributes().build());
        event.put(RIVER_NIXIE.get(), FaeWildlifeEntity.createAttributes().build());
        event.put(SENTINEL_OVERLORD.get(), SentinelOverlordEntity.createAttributes().build());
        event.put(SKELETON_MINER.get(), SkeletonMinerEntity.createAttributes().build());
        event.put(SWARMBLOSSOM_COLOSSUS.get(), SwarmblossomColossusEntity.createAttributes().build());
        event.put(VERDANT_MUSHLING.get(), DuscapMushlingEntity.createAttributes().build());
        event.put(VESPER_BLIGHTFANG.get(), CursedSpiderEntity.createAttributes().build());
        event.put(VILLAGE_GUARD.get(), GuardVillagerEntity.createAttributes().build());
        event.put(VIRIDIAN_SWARM_BEE.get(), ViridianSwarmBeeEntity.createAttributes().build());
        event.put(VOIDLING_HATCHLING.get(), VoidlingHatchlingEntity.createAttributes().build());
        event.put(VOIDSTALKER.get(), VoidstalkerEntity.createAttributes().build());
        event.put(WRECKFIN_SQUID.get(), WreckfinSquidEntity.createAttributes().build());
    }

    /**
     * Bare mob defaults plus the given max health, movement speed 0.25, attack damage 3 and a
     * 24-block follow range.
     */
    private static AttributeSupplier.Builder cursedAnimalAttributes(double health) {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D).add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string must match on client and server; raising it after a codec change
        // keeps clients with the older codec from joining.
        PayloadRegistrar registrar = event.registrar("1");
        // Server-to-client payloads, registered here with a codec and no handler argument.
        registrar.playToClient(CursePressurePayload.TYPE, CursePressurePayload.STREAM_CODEC);
        registrar.playToClient(DragonImpactPayload.TYPE, DragonImpactPayload.STREAM_CODEC);
        registrar.playToClient(BoneFeverShakePayload.TYPE, BoneFeverShakePayload.STREAM_CODEC);
        registrar.playToClient(StaffStatusPayload.TYPE, StaffStatusPayload.CODEC);
        registrar.playToClient(SyncPlayerWaypointsPacket.TYPE, SyncPlayerWaypointsPacket.STREAM_CODEC);
        registrar.playToClient(AddWaypointPacket.TYPE, AddWaypointPacket.STREAM_CODEC);
        registrar.playToClient(UpdateWaypointPacket.TYPE, UpdateWaypointPacket.STREAM_CODEC);
        registrar.playToClient(RevealSupernaturalWaypointPacket.TYPE, RevealSupernaturalWaypointPacket.STREAM_CODEC);
        registrar.playToClient(CompleteSupernaturalWaypointPacket.TYPE, CompleteSupernaturalWaypointPacket.STREAM_CODEC);
        // Removal goes both ways: the server tells the owner, and the owner asks the server.
        registrar.playBidirectional(RemoveWaypointPacket.TYPE, RemoveWaypointPacket.STREAM_CODEC, HunterWaypointNetwork::handleRemove);
        // Client-to-server payloads, each naming the handler the server runs when one arrives.
        registrar.playToServer(StaffCastPayload.TYPE, StaffCastPayload.CODEC, StaffCastPayload::handle);
        registrar.playToServer(FaeCoreSearchPayload.TYPE, FaeCoreSearchPayload.STREAM_CODEC, FaeCoreSearchPayload::handle);
        registrar.playToServer(CreateChalkWaypointPacket.TYPE, CreateChalkWaypointPacket.STREAM_CODEC, HunterWaypointNetwork::handleCreate);
        registrar.playToServer(RenameWaypointPacket.TYPE, RenameWaypointPacket.STREAM_CODEC, HunterWaypointNetwork::handleRename);
        registrar.playToServer(RemoveAllWaypointsPacket.TYPE, RemoveAllWaypointsPacket.STREAM_CODEC, HunterWaypointNetwork::handleRemoveAll);
        registrar.playToServer(HideSupernaturalWaypointPacket.TYPE, HideSupernaturalWaypointPacket.STREAM_CODEC, HunterWaypointNetwork::handleHide);
        registrar.playToServer(AbandonSupernaturalWaypointPacket.TYPE, AbandonSupernaturalWaypointPacket.STREAM_CODEC, HunterWaypointNetwork::handleAbandon);
        registrar.playToServer(ConfigureSoulLanternPacket.TYPE, ConfigureSoulLanternPacket.STREAM_CODEC, SoulLanternNetwork::handleConfigure);
        registrar.playToServer(TeleportSoulLanternPacket.TYPE, TeleportSoulLanternPacket.STREAM_CODEC, SoulLanternNetwork::handleTeleport);
    }

    /** The processing machines take carbon and input from above and the sides, and give their output below. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The three processors get a face-dependent handler: the bottom face only extracts, and
        // only from OUTPUT_SLOT; every other face, a null side included, only inserts, and never
        // into OUTPUT_SLOT.
        for (var type : List.of(CURSED_FURNACE_BE, CURSED_GRINDER_BE, CURSED_SAWMILL_BE)) {
            event.registerBlockEntity(Capabilities.Item.BLOCK, type.get(), (machine, side) -> side == Direction.DOWN
                    ? SidedMachineItemHandler.of(machine.getItems(), slot -> false,
                            (slot, stack) -> slot == AbstractCursedProcessorBlockEntity.OUTPUT_SLOT)
                    : SidedMachineItemHandler.of(machine.getItems(),
                            slot -> slot != AbstractCursedProcessorBlockEntity.OUTPUT_SLOT, (slot, stack) -> false));
        }
        // The other machines take their inputs and give up their outputs on every side; each
        // handler's own slot rules still decide which items go where.
        machineItems(event, CURSED_QUARRY_BE, CursedQuarryBlockEntity::getItems, slot -> slot < 4, (slot, stack) -> slot >= 4);
        // Slots 0 and 1 take input and slot 2 onward give output, the same split as the quarry's
        // at 4.
        machineItems(event, DROP_COLLECTOR_BE, DropCollectorBlockEntity::getItems, slot -> slot < 2, (slot, stack) -> slot >= 2);
        machineItems(event, ELEMENT_EXTRACTOR_BE, ElementExtractorBlockEntity::getItems, slot -> slot < 2, (slot, stack) -> slot >= 2);
        // The press accepts input in slots 0 to 2 and gives only slot 3.
        machineItems(event, CURSED_DIAMOND_PRESS_BE, CursedDiamondPressBlockEntity::getItems, slot -> slot < 3, (slot, stack) -> slot == 3);
        // The evaporator gives slot 2 and also an empty bucket sitting in input slot 0, so a pipe
        // can pull the emptied bucket back out.
        machineItems(event, CURSED_EVAPORATOR_BE, CursedEvaporatorBlockEntity::getItems, slot -> slot < 2,
                (slot, stack) -> slot == 2 || slot == 0 && stack.is(Items.BUCKET));
        // The trap splits at OUTPUT_SLOT_START: every slot below is input, every slot from it on
        // is output.
        machineItems(event, CURSED_TRAP_BE, CursedTrapBlockEntity::getItems, slot -> slot < CursedTrapBlockEntity.OUTPUT_SLOT_START,
                (slot, stack) -> slot >= CursedTrapBlockEntity.OUTPUT_SLOT_START);
        // The bottler takes input in slot 0 only and gives slot 1 only.
        machineItems(event, BOTTLER_FACTORY_BE, BottlerFactoryBlockEntity::getItems, slot -> slot == 0, (slot, stack) -> slot == 1);
        // Insert-only: any slot accepts, none gives back; the mob killing machine and area charm
        // below follow the same rule.
        machineItems(event, CURSED_INCINERATOR_ITEM_PORT_BE, CursedIncineratorItemPortBlockEntity::getItems, slot -> true, (slot, stack) -> false);
        // The lava port accepts anything but gives back only buckets.
        machineItems(event, CURSED_INCINERATOR_LAVA_PORT_BE, CursedIncineratorLavaPortBlockEntity::getItems, slot -> true,
                (slot, stack) -> stack.is(Items.BUCKET));
        // The incinerator output is extract-only.
        machineItems(event, CURSED_INCINERATOR_OUTPUT_BE, CursedIncineratorOutputBlockEntity::getItems, slot -> false, (slot, stack) -> true);
        machineItems(event, MOB_KILLING_MACHINE_BE, MobKillingMachineBlockEntity::getItems, slot -> true, (slot, stack) -> false);
        machineItems(event, AREA_CHARM_BE, AreaCharmBlockEntity::getItems, slot -> true, (slot, stack) -> false);
        // The pedestal and the pixie dust chest are open both ways on every slot.
        machineItems(event, CURSED_PEDESTAL_BE, CursedPedestalBlockEntity::getItems, slot -> true, (slot, stack) -> true);
        machineItems(event, PIXIE_DUST_CHEST_BE, PixieDustChestBlockEntity::getItems, slot -> true, (slot, stack) -> true);
    }

    /**
     * One handler for all sides: canInsert is asked with the slot, canExtract with the slot and
     * its stack, and items maps the block entity to its ItemStackHandler.
     */
    private static <T extends BlockEntity> void machineItems(RegisterCapabilitiesEvent event,
            DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> type, Function<T, ItemStackHandler> items,
            IntPredicate canInsert, BiPredicate<Integer, ItemStack> canExtract) {
        // The side argument is ignored, so every face, and a query with no side, gets the same
        // rules.
        event.registerBlockEntity(Capabilities.Item.BLOCK, type.get(),
                (machine, side) -> SidedMachineItemHandler.of(items.apply(machine), canInsert, canExtract));
    }

    // ---- Player-bound state kept in persistent data ----
    private static final String FIRST_FAE_BINDING = "ghostworks:first_fae_binding";
    /**
     * Flags in the player's persistent data: the End rite readiness, read by tickFirstFaeEndRite
     * and completeFirstFaeEndRitual, and the radiant voidling rebirth mark on the next line.
     */
    private static final String FIRST_FAE_END_RITUAL = "ghostworks:first_fae_end_ritual_ready";
    private static final String RADIANT_VOIDLING_REBIRTH = "ghostworks:radiant_voidling_rebirth_pending";
    /**
     * These three keys live in a stack's custom data rather than the player's: the holy sword kill
     * count, the Sandai Kitetsu's pedestal awakening and the cursed sword bonus.
     */
    private static final String HOLY_SWORD_KILLS = "ghostworks_holy_sword_kills";
    private static final String PEDESTAL_AWAKENED = "ghostworks_pedestal_awakened";
    private static final String CURSED_SWORD_BONUS = "ghostworks_cursed_sword_bonus";
    /**
     * Upper bound on the holy sword kill count that setHolySwordKills stores.
     */
    private static final int HOLY_SWORD_KILL_CAP = 1500;

    // ---- The Shield of Divinity: held in either hand it spends a Pixie Dust to take a quarter off each hit; out of
    // dust it once a minute shields its holder for three seconds, then sleeps until raised five seconds with dust ----
    private static final String DIVINITY_GRACE = "GhostworksDivinityShieldGraceUntil";
    /**
     * Grace holds the tick the current grace ends; cooldown holds the earliest tick a new grace
     * may start; both are overworld game time.
     */
    private static final String DIVINITY_COOLDOWN = "GhostworksDivinityShieldGraceCooldown";
    /**
     * Exhausted marks the player's shield as asleep, giving no protection until woken; asleep is
     * the matching tag written on the shield stack itself.
     */
    private static final String DIVINITY_EXHAUSTED = "GhostworksDivinityShieldExhausted";
    private static final String DIVINITY_ASLEEP = "GhostworksDivinityShieldAsleep";
    /**
     * Active records that this player's shield has spent dust at least once, which divinityDamage
     * requires before any grace opens.
     */
    private static final String DIVINITY_ACTIVE = "GhostworksDivinityShieldActive";
    /**
     * Wake holds the tick the player began raising a sleeping shield; shown holds the last
     * countdown second sent to the action bar.
     */
    private static final String DIVINITY_WAKE = "GhostworksDivinityShieldWakeStarted";
    private static final String DIVINITY_SHOWN = "GhostworksDivinityShieldShownSeconds";

    private static ItemStack heldDivinityShield(Player player) {
        // Checks hands in enum order, main hand first, and returns the live stack rather than a
        // copy, so a tag update changes the held shield itself.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(SHIELD_OF_DIVINITY.get())) {
                return player.getItemInHand(hand);
            }
        }
        return ItemStack.EMPTY;
    }

    /** Spends one Pixie Dust from the inventory, loose dust before a Pixie Bag's. */
    private static boolean spendPixieDust(Player player) {
        // First pass: the first loose Pixie Dust stack in slot order gives up one.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(PIXIE_DUST_ITEM.get())) {
                player.getInventory().getItem(slot).shrink(1);
                return true;
            }
        }
        // Reached only when no loose dust exists; the first Pixie Bag whose consumeDust succeeds
        // pays instead.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack bag = player.getInventory().getItem(slot);
            if (bag.getItem() instanceof PixieBagItem && PixieBagItem.consumeDust(bag)) {
                return true;
            }
        }
        return false;
    }

    /** The shield's status in the action bar; a countdown is sent once per second shown. */
    private static void divinityStatus(Player player, String status, int seconds) {
        CompoundTag data = player.getPersistentData();
        // A countdown second already shown is skipped, so the 20 ticks of each second send one
        // message; a zero-second status always sends and clears the memory.
        if (seconds > 0 && data.getIntOr(DIVINITY_SHOWN, 0) == seconds) {
            return;
        }
        if (seconds > 0) {
            data.putInt(DIVINITY_SHOWN, seconds);
        } else {
            data.remove(DIVINITY_SHOWN);
        }
        player.sendOverlayMessage(Component.literal("Shield of Divinity: " + status + (seconds > 0 ? " - " + seconds + "s" : "")));
    }

    private static void divinityDamage(LivingDamageEvent.Pre event) {
        // Skips non-players, the client side, zero damage, a player holding no Shield of Divinity
        // in either hand, and damage that bypasses invulnerability, such as falling out of the
        // world.
        if (!(event.getEntity() instanceof Player player) || !(player.level() instanceof ServerLevel level)
                || event.getNewDamage() <= 0.0F || heldDivinityShield(player).isEmpty()
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // Time comes from the overworld clock, so a player who changes dimension is measured
        // against the same ticks.
        long now = level.getServer().overworld().getGameTime();
        // The branches go in priority order: a grace in force takes all of the hit; an exhausted
        // shield does nothing; otherwise one dust buys a quarter off; with no dust, an active
        // shield whose cooldown has passed opens a grace.
        if (data.getLongOr(DIVINITY_GRACE, 0L) > now) {
            event.setNewDamage(0.0F);
        } else if (data.getBooleanOr(DIVINITY_EXHAUSTED, false)) {
            return;
        } else if (spendPixieDust(player)) {
            data.putBoolean(DIVINITY_ACTIVE, true);
            event.setNewDamage(event.getNewDamage() * 0.75F);
        } else if (data.getBooleanOr(DIVINITY_ACTIVE, false) && data.getLongOr(DIVINITY_COOLDOWN, 0L) <= now) {
            data.putLong(DIVINITY_GRACE, now + 60);
            data.putLong(DIVINITY_COOLDOWN, now + 1200);
            event.setNewDamage(0.0F);
            // The shown-second memory is cleared first so the opening 3 is sent even if 3 was the
            // last second shown.
            data.remove(DIVINITY_SHOWN);
            divinityStatus(player, "Protection", 3);
        }
    }

    /** Counts the grace down and puts the shield to sleep after it; a sleeping shield wakes after five seconds raised. */
    private static void divinityTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs on both sides; only the server acts.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long now = level.getServer().overworld().getGameTime();
        // While a grace record exists, nothing else in this method runs; the countdown rounds up,
        // so 41 ticks left show 3 seconds and 40 show 2.
        if (data.contains(DIVINITY_GRACE)) {
            long left = data.getLongOr(DIVINITY_GRACE, 0L) - now;
            if (left > 0) {
                divinityStatus(player, "Protection", (int) ((left + 19) / 20));
                return;
            }
            // Expiry turns the grace into sleep: the record is dropped, the player is marked
            // exhausted and, if a shield is held, that stack gets the asleep tag.
            data.remove(DIVINITY_GRACE);
            data.putBoolean(DIVINITY_EXHAUSTED, true);
            ItemStack shield = heldDivinityShield(player);
            if (!shield.isEmpty()) {
                CustomData.update(DataComponents.CUSTOM_DATA, shield, tag -> tag.putBoolean(DIVINITY_ASLEEP, true));
            }
            divinityStatus(player, "I'm sleepy now.", 0);
            return;
        }
        // A shield that is not asleep has nothing more to do here.
        if (!data.getBooleanOr(DIVINITY_EXHAUSTED, false)) {
            return;
        }
        // Waking needs the shield actively raised; lowering it or switching items drops the wake
        // start, so the five seconds begin again from zero.
        ItemStack raised = player.getUseItem();
        if (!player.isUsingItem() || !raised.is(SHIELD_OF_DIVINITY.get())) {
            data.remove(DIVINITY_WAKE);
            return;
        }
        // Starts the wake on the first raised tick and clears the shown-second memory so the first
        // countdown second is sent.
        if (!data.contains(DIVINITY_WAKE)) {
            data.putLong(DIVINITY_WAKE, now);
            data.remove(DIVINITY_SHOWN);
        }
        // The wake completes 100 ticks after its start; until then the countdown shows, so 100
        // ticks left show 5 seconds.
        long left = data.getLongOr(DIVINITY_WAKE, now) + 100 - now;
        if (left > 0) {
            divinityStatus(player, "Waking", (int) ((left + 19) / 20));
            return;
        }
        // The start is dropped before paying, so without dust the next raised tick opens a fresh
        // five-second wait.
        data.remove(DIVINITY_WAKE);
        if (!spendPixieDust(player)) {
            divinityStatus(player, "Pixie Dust... I need Pixie Dust to wake.", 0);
            return;
        }
        // Waking clears the player flag and the tag on the raised stack; the active flag stays
        // set, so a grace can open again once the cooldown has passed.
        data.remove(DIVINITY_EXHAUSTED);
        CustomData.update(DataComponents.CUSTOM_DATA, raised, tag -> tag.remove(DIVINITY_ASLEEP));
        divinityStatus(player, "I'm awake.", 0);
    }

    /** The grace cooldown, sleep and awakening outlast death. */
    private static void divinityClone(PlayerEvent.Clone event) {
        // The grace end, wake start and shown-second memory are not copied, so a respawned player
        // never carries an open grace or a half-finished wake.
        CompoundTag old = event.getOriginal().getPersistentData();
        CompoundTag data = event.getEntity().getPersistentData();
        if (old.contains(DIVINITY_COOLDOWN)) {
            data.putLong(DIVINITY_COOLDOWN, old.getLongOr(DIVINITY_COOLDOWN, 0L));
        }
        if (old.getBooleanOr(DIVINITY_EXHAUSTED, false)) {
            data.putBoolean(DIVINITY_EXHAUSTED, true);
        }
        if (old.getBooleanOr(DIVINITY_ACTIVE, false)) {
            data.putBoolean(DIVINITY_ACTIVE, true);
        }
    }

    /**
     * Binds the player to this Luma unless another Luma already holds the binding; answers whether this Luma holds
     * it now. One Luma follows each player.
     */
    public static boolean claimFirstFaeBinding(Player player, UUID luma) {
        // A missing key reads as empty and counts as no binding; when another Luma is bound, this
        // one gets false and the binding stays as it was.
        CompoundTag data = player.getPersistentData();
        String bound = data.getStringOr(FIRST_FAE_BINDING, "");
        if (bound.isEmpty()) {
            data.putString(FIRST_FAE_BINDING, luma.toString());
            return true;
        }
        // UUIDs are compared in the same string form that is stored above.
        return bound.equals(luma.toString());
    }

    /** Moves the player's binding to this Luma, whichever held it before. */
    public static void replaceFirstFaeBinding(Player player, UUID luma) {
        player.getPersistentData().putString(FIRST_FAE_BINDING, luma.toString());
    }

    public static boolean hasFirstFaeBinding(Player player) {
        return !player.getPersistentData().getStringOr(FIRST_FAE_BINDING, "").isEmpty();
    }

    /**
     * Drops the binding outright, whichever Luma held it.
     */
    public static void clearFirstFaeBinding(Player player) {
        player.getPersistentData().remove(FIRST_FAE_BINDING);
    }

    /** Releases the binding only if this Luma holds it. */
    public static void clearFirstFaeBinding(Player player, UUID luma) {
        // A binding held by any other Luma is left in place.
        if (player.getPersistentData().getStringOr(FIRST_FAE_BINDING, "").equals(luma.toString())) {
            clearFirstFaeBinding(player);
        }
    }

    /** Breaking an Everbloom Flower wakes the Everbloom Matriarch where it grew, turned on the breaker. */
    private static void wakeEverbloomMatriarch(BreakBlockEvent event) {
        // Only a broken Everbloom Flower in a server level wakes the Matriarch; any other break
        // passes through untouched.
        if (!event.getState().is(EVERBLOOM_FLOWER.get()) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // create may return null, in which case nothing spawns; the event is not cancelled, so the
        // flower breaks either way.
        EverbloomMatriarchEntity matriarch = EVERBLOOM_MATRIARCH.get().create(level, EntitySpawnReason.EVENT);
        if (matriarch != null) {
            BlockPos pos = event.getPos();
            // Placed at the centre of the flower's block with a random yaw, and aimed at the
            // breaker before it joins the level.
            matriarch.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
            matriarch.setTarget(event.getPlayer());
            level.addFreshEntity(matriarch);
        }
    }

    /** A boss the Bossfinder Compass tracks leaves an encounter trail from where it enters a level. */
    private static void bossEncounterBegins(EntityJoinLevelEvent event) {
        // This event fires for every entry into a level, including a boss loaded back from disk;
        // how a repeat registration is handled is left to the manager.
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof LivingEntity boss
                && BossfinderCompassItem.isTrackableBoss(boss)) {
            SupernaturalWaypointManager.get(level).registerEntityEncounter(level, boss, "Unnatural Presence");
        }
    }

    /** The trail ends when its boss dies or is otherwise removed for good (not when its chunk unloads). */
    private static void bossEncounterEnds(EntityLeaveLevelEvent event) {
        // shouldDestroy is true for kills and discards but false for chunk unloads and dimension
        // changes, so a boss that changes dimension does not end its trail here.
        if (event.getLevel() instanceof ServerLevel level && event.getEntity().getRemovalReason() != null
                && event.getEntity().getRemovalReason().shouldDestroy()) {
            SupernaturalWaypointManager.get(level).deactivateBySource(level, event.getEntity().getUUID());
        }
    }

    /** A won raid makes its heroes Heroes of the Village; a resident among them earns the Heart of the City (whose own renewal is ambient). */
    private static void raidHeroEarnsHeart(MobEffectEvent.Added event) {
        // Ambient instances are skipped, so the Heart's own ambient renewal cannot award it again.
        if (event.getEntity() instanceof ServerPlayer player && event.getEffectInstance().is(MobEffects.HERO_OF_THE_VILLAGE)
                && !event.getEffectInstance().isAmbient()) {
            VillageReputation.awardHeartAfterRaid(player);
        }
    }

    /**
     * A procession's locked reliquary stays shut without the Bell Reliquary Key; with it, it unlocks once, takes the key
     * and fills from the reliquary loot table.
     */
    private static void openBellReliquary(PlayerInteractEvent.RightClickBlock event) {
        // A block that is no procession chest, or one already unlocked, returns at once so the
        // normal interaction goes on.
        if (!(event.getLevel() instanceof ServerLevel level) || BellBoundProcessionData.get(level).findByLockedChest(event.getPos())
                .filter(pair -> pair.state() != BellBoundProcessionData.State.UNLOCKED).isEmpty()) {
            return;
        }
        Player player = event.getEntity();
        // Unlocking needs all three: the key in the clicking hand, a chest block entity at the
        // spot, and the procession data accepting the unlock.
        if (event.getItemStack().is(BELL_RELIQUARY_KEY.get()) && level.getBlockEntity(event.getPos()) instanceof ChestBlockEntity chest
                && BellBoundProcessionData.get(level).unlock(event.getPos())) {
            event.getItemStack().consume(1, player);
            // The loot table gets a fresh random seed and is unpacked at once for the opener; the
            // event is not cancelled, so the chest then opens as usual.
            chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, id("chests/bell_reliquary")), level.getRandom().nextLong());
            chest.unpackLootTable(player);
            return;
        }
        // Any other click on a locked reliquary shows the game's locked-container message in the
        // action bar and is cancelled with FAIL, keeping the chest shut.
        player.displayClientMessage(Component.translatable("container.isLocked",
                Component.translatable("container.ghostworks.locked_bell_reliquary")), true);
        event.setCancellationResult(InteractionResult.FAIL);
        event.setCanceled(true);
    }

    /** A creature that dies while the cursed trap sears it, by the trap's fire too, is the trap's kill. */
    private static void markTrapKill(LivingDeathEvent event) {
        // Runs on every living death; only a creature the trap is searing gets marked, which is
        // what the drop and experience listeners below test.
        if (CursedTrapBlockEntity.isBeingSearedByTrap(event.getEntity())) {
            CursedTrapBlockEntity.markKilledByTrap(event.getEntity());
        }
    }

    /** Creatures the cursed trap seared to death leave no loot: the trap's carbon is the reward. */
    private static void trapKillDrops(LivingDropsEvent event) {
        // Cancelling the drops event discards every drop of that death.
        if (CursedTrapBlockEntity.wasKilledByTrap(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Nor do they leave experience. */
    private static void trapKillExperience(LivingExperienceDropEvent event) {
        // Cancelling the experience event leaves no orbs.
        if (CursedTrapBlockEntity.wasKilledByTrap(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Right-clicking a Cursed Block begins the boss revival rite of the 9x9 frame it is a corner of. */
    private static void beginRevivalRite(PlayerInteractEvent.RightClickBlock event) {
        // Main hand only: the click event fires once per hand, and one click should start at most
        // one rite.
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getLevel() instanceof ServerLevel level
                && level.getBlockState(event.getPos()).is(CURSED_BLOCK.get())) {
            // The rite data decides whether the clicked block is a frame corner; the click is
            // consumed either way.
            BossRevivalData.get(level).tryStartFromCorner(level, event.getPos(), event.getEntity());
            // Cancelling with SUCCESS_SERVER stops the held item or the block's own use from
            // acting on the click.
            event.setCancellationResult(InteractionResult.SUCCESS_SERVER);
            event.setCanceled(true);
        }
    }

    /** A ritual boss's death completes its rite: the shared reward chest rises at the rite's centre. */
    private static void completeRevivalRite(LivingDeathEvent event) {
        // Every death in a server level is offered; BossRevivalData picks out its own ritual
        // bosses.
        if (event.getEntity().level() instanceof ServerLevel level) {
            BossRevivalData.get(level).completeRitualBoss(level, event.getEntity());
        }
    }

    /** A creature slain by a player's hand feeds every Cursed Pedestal within 8 blocks of it. */
    private static void creditPedestalKills(LivingDeathEvent event) {
        // The source's entity is the attacker, so arrows a player shot count too; only Mob victims
        // qualify, so a player's death feeds no pedestal.
        if (!(event.getSource().getEntity() instanceof Player player) || !(event.getEntity() instanceof Mob mob)
                || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos center = mob.blockPosition();
        // Scans a 17-block cube centred on the victim, 4,913 positions per kill, and credits each
        // pedestal found once.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -8, -8), center.offset(8, 8, 8))) {
            if (level.getBlockEntity(pos) instanceof CursedPedestalBlockEntity pedestal) {
                pedestal.creditMobKill(player);
            }
        }
    }

    /** A player's kill counts toward the quests of the Luma bound to them (bosses are banked). */
    private static void creditLumaKill(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }
        String bound = player.getPersistentData().getStringOr(FIRST_FAE_BINDING, "");
        // The bound Luma is looked up by UUID in the player's current level, so a Luma in another
        // dimension or in an unloaded chunk gets no credit.
        if (!bound.isEmpty() && player.level().getEntity(UUID.fromString(bound)) instanceof FirstFaeEntity luma) {
            luma.creditMobKill(player, event.getEntity().getType());
        }
    }

    /**
     * The End rite of Luma's last chapter (the guide's END RITE page): in the End, a player readied by Luma's final
     * request who stands in the empty centre of a ring on one level, Area Charms at the corners and Pixie Dust at the
     * edges, calls Luma forth once more, and her reveal begins.
     */
    private static void tickFirstFaeEndRite(ServerPlayer player) {
        // Checks once every 20 player ticks, only in the End, and only for a player readied by
        // markFirstFaeEndRitualReady.
        if (player.tickCount % 20 != 0 || !(player.level() instanceof ServerLevel level) || level.dimension() != Level.END
                || !player.getPersistentData().getBooleanOr(FIRST_FAE_END_RITUAL, false)) {
            return;
        }
        BlockPos center = player.blockPosition();
        // The player's own block must be air, so standing inside a plant or carpet fails the rite.
        if (!level.getBlockState(center).isAir()) {
            return;
        }
        // The 3x3 ring at the player's foot level: the four diagonal cells must be Area Charms and
        // the four side cells Pixie Dust, the centre being skipped; for example offset (1, 1)
        // needs a charm and (1, 0) dust.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Block expected = dx != 0 && dz != 0 ? AREA_CHARM.get() : PIXIE_DUST.get();
                if ((dx != 0 || dz != 0) && !level.getBlockState(center.offset(dx, 0, dz)).is(expected)) {
                    return;
                }
            }
        }
        // A revealing Luma within 32 blocks blocks a new one, so a player standing in the ring
        // does not call another every second.
        if (!level.getEntitiesOfClass(FirstFaeEntity.class, new AABB(center).inflate(32.0D), FirstFaeEntity::isFirstEvilReveal).isEmpty()) {
            return;
        }
        FirstFaeEntity luma = FIRST_FAE.get().create(level, EntitySpawnReason.EVENT);
        if (luma != null) {
            // Spawned two blocks above the centre, facing back toward the player (the player's yaw
            // plus 180).
            luma.snapTo(center.getX() + 0.5D, center.getY() + 2.0D, center.getZ() + 0.5D, player.getYRot() + 180.0F, 0.0F);
            luma.beginFirstEvilReveal(player);
            level.addFreshEntity(luma);
        }
    }

    /**
     * Sets the flag that both tickFirstFaeEndRite and completeFirstFaeEndRitual require.
     */
    public static void markFirstFaeEndRitualReady(Player player) {
        player.getPersistentData().putBoolean(FIRST_FAE_END_RITUAL, true);
    }

    /**
     * Ends Luma's reveal: the First Evil rises where Luma stood and turns on the witness. Answers false while the
     * witness has not been readied by Luma's last request, or when the First Evil cannot be made.
     */
    public static boolean completeFirstFaeEndRitual(ServerLevel level, FirstFaeEntity luma, ServerPlayer witness) {
        if (!witness.getPersistentData().getBooleanOr(FIRST_FAE_END_RITUAL, false)) {
            return false;
        }
        // The flag is cleared only after the First Evil is in the level, so a failed create or a
        // refused add leaves the player able to try again.
        FirstCurseEntity firstEvil = FIRST_CURSE.get().create(level, EntitySpawnReason.EVENT);
        if (firstEvil == null) {
            return false;
        }
        firstEvil.snapTo(luma.getX(), luma.getY(), luma.getZ(), luma.getYRot(), 0.0F);
        firstEvil.setTarget(witness);
        if (!level.addFreshEntity(firstEvil)) {
            return false;
        }
        witness.getPersistentData().remove(FIRST_FAE_END_RITUAL);
        return true;
    }

    /** Tells the owners of the Lumas near a boss that woke that it is coming. */
    public static void announceBossThroughNearbyLuma(ServerLevel level, VoidstalkerEntity boss) {
        // Searches 64 blocks around the boss; each Luma whose owner is online messages that owner,
        // so a player with two Lumas nearby is told twice.
        for (FirstFaeEntity luma : level.getEntitiesOfClass(FirstFaeEntity.class, boss.getBoundingBox().inflate(64.0D))) {
            UUID owner = luma.getOwnerUuid();
            ServerPlayer player = owner == null ? null : level.getServer().getPlayerList().getPlayer(owner);
            if (player != null) {
                player.sendSystemMessage(Component.translatable("message.ghostworks.luma_boss_warning", boss.getDisplayName()));
            }
        }
    }

    public static void markRadiantVoidlingRebirthPending(Player player) {
        player.getPersistentData().putBoolean(RADIANT_VOIDLING_REBIRTH, true);
    }

    /**
     * Reads from a copy of the custom data; a stack without any reads 0.
     */
    public static int getHolySwordKills(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(HOLY_SWORD_KILLS, 0);
    }

    /** Stores the kill count, kept between 0 and 1500. */
    public static void setHolySwordKills(ItemStack stack, int kills) {
        // Math.clamp keeps the stored count in range: 1600 stores 1500 and -3 stores 0.
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt(HOLY_SWORD_KILLS, Math.clamp(kills, 0, HOLY_SWORD_KILL_CAP)));
    }

    public static boolean isPedestalAwakenedSandai(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr(PEDESTAL_AWAKENED, false);
    }

    public static void markPedestalAwakenedSandai(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(PEDESTAL_AWAKENED, true));
    }

    public static int getCursedSwordBonus(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(CURSED_SWORD_BONUS, 0);
    }

    /**
     * A negative bonus stores as 0; there is no upper bound.
     */
    public static void setCursedSwordBonus(ItemStack stack, int bonus) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(CURSED_SWORD_BONUS, Math.max(0, bonus)));
    }

    /** Summons the Demon Slayer above the pedestal, unless one is already alive nearby. */
    public static boolean spawnDemonSlayerBoss(ServerLevel level, BlockPos pedestal) {
        // Only living Demon Slayers within 32 blocks of the pedestal count, so a dead one still in
        // the world does not block a new summon.
        if (!level.getEntitiesOfClass(DemonSlayerBossEntity.class, new AABB(pedestal).inflate(32.0D), LivingEntity::isAlive).isEmpty()) {
            return false;
        }
        DemonSlayerBossEntity boss = DEMON_SLAYER_BOSS.get().create(level, EntitySpawnReason.EVENT);
        if (boss == null) {
            return false;
        }
        // Placed one block above the pedestal, centred on it; the answer is whether the level
        // accepted the boss.
        boss.snapTo(pedestal.getX() + 0.5D, pedestal.getY() + 1.0D, pedestal.getZ() + 0.5D, 0.0F, 0.0F);
        return level.addFreshEntity(boss);
    }

    /** The Gloam Butcher's two hounds: wolves leashed to it and tagged with its id. Answers how many came. */
    public static int spawnGloamHounds(ServerLevel level, GloamButcherEntity butcher, RandomSource random) {
        // Tries twice; a null create or a refused add only lowers the count, so one refusal
        // answers 1.
        int spawned = 0;
        for (int i = 0; i < 2; i++) {
            Wolf hound = EntityTypes.WOLF.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (hound == null) {
                continue;
            }
            // A random point on a circle of radius 2 around the butcher, at its height.
            double angle = random.nextDouble() * Math.PI * 2.0D;
            hound.snapTo(butcher.getX() + Math.cos(angle) * 2.0D, butcher.getY(), butcher.getZ() + Math.sin(angle) * 2.0D,
                    random.nextFloat() * 360.0F, 0.0F);
            // The tag carries the butcher's UUID, tying each hound to its owner by a tag that
            // survives saving.
            hound.addTag("ghostworks:gloam_hound:" + butcher.getUUID());
            hound.setLeashedTo(butcher, true);
            if (level.addFreshEntity(hound)) {
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * Builds an Identifier in the mod's namespace; id("chests/bell_reliquary") gives
     * ghostworks:chests/bell_reliquary.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    private static <B extends Block> DeferredBlock<B> block(String name, Function<BlockBehaviour.Properties, B> factory,
            UnaryOperator<BlockBehaviour.Properties> settings) {
        // The properties carry the block's registry key before the settings and the factory see
        // them, since the game reads that key when the block is built.
        return BLOCKS.register(name, key -> factory.apply(settings.apply(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, key)))));
    }

    /**
     * Machine preset: strength 3.5, metal sound and no occlusion.
     */
    private static BlockBehaviour.Properties machine(BlockBehaviour.Properties properties) {
        return properties.strength(3.5F).sound(SoundType.METAL).noOcclusion();
    }

    /**
     * Plant preset: no collision, no occlusion, instant breaking, grass sound, and destroyed when
     * a piston pushes it.
     */
    private static BlockBehaviour.Properties plant(BlockBehaviour.Properties properties) {
        return properties.noCollision().noOcclusion().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY);
    }

    /** An End plant stands on the ground the End flora patches lay: end stone, voidsoil or resonant end stone. */
    private static Block endPlant(BlockBehaviour.Properties properties) {
        // An anonymous BushBlock per plant that overrides only the ground check.
        return new BushBlock(properties) {
            @Override
            protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
                return EndFloraPatchFeature.isGardenGround(state);
            }
        };
    }

    /**
     * Wood preset: strength 2 and the wood sound.
     */
    private static BlockBehaviour.Properties wood(BlockBehaviour.Properties properties) {
        return properties.strength(2.0F).sound(SoundType.WOOD);
    }

    /**
     * Item properties carrying the item's registry key, as block() does for blocks.
     */
    private static Item.Properties itemProperties(Identifier key) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key));
    }

    private static DeferredItem<Item> item(String name) {
        return item(name, Item::new);
    }

    /**
     * The factory receives properties that already carry the key.
     */
    private static <I extends Item> DeferredItem<I> item(String name, Function<Item.Properties, I> factory) {
        return ITEMS.register(name, key -> factory.apply(itemProperties(key)));
    }

    /**
     * The block is read inside the supplier, so the item can only be built once its block has been
     * registered.
     */
    private static DeferredItem<BlockItem> blockItem(String name, DeferredBlock<? extends Block> block) {
        return ITEMS.register(name, key -> new BlockItem(block.get(), itemProperties(key)));
    }

    /**
     * The egg's properties name the entity type, read only when the item is built.
     */
    private static DeferredItem<SpawnEggItem> spawnEgg(String name, DeferredHolder<EntityType<?>, ? extends EntityType<? extends Mob>> type) {
        return ITEMS.register(name, key -> new SpawnEggItem(itemProperties(key).spawnEgg(type.get())));
    }

    private static <E extends Entity> DeferredHolder<EntityType<?>, EntityType<E>> entity(String name, EntityType.EntityFactory<E> factory,
            MobCategory category, float width, float height) {
        // Every type is tracked by clients within 8 chunks and is built with its own registry key.
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.of(factory, category).sized(width, height)
                .clientTrackingRange(8).build(ResourceKey.create(Registries.ENTITY_TYPE, id(name))));
    }

    private static <T extends BlockEntity> DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> blockEntity(String name,
            BlockEntityType.BlockEntitySupplier<T> factory, DeferredBlock<? extends Block> block) {
        // The single block passed in is the only valid block for the type.
        return BLOCK_ENTITY_TYPES.register(name, () -> new BlockEntityType<>(factory, block.get()));
    }

    private static <M extends AbstractContainerMenu> DeferredHolder<MenuType<?>, MenuType<M>> menu(String name, IContainerFactory<M> factory) {
        return MENUS.register(name, () -> IMenuTypeExtension.create(factory));
    }

    /**
     * Variable range: how far the sound carries follows its volume rather than a fixed distance.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id(name)));
    }

    /**
     * MobEffect's constructor is protected, so an empty anonymous subclass is how a plain effect
     * is made here.
     */
    private static DeferredHolder<MobEffect, MobEffect> effect(String name, MobEffectCategory category, int color) {
        return MOB_EFFECTS.register(name, () -> new MobEffect(category, color) {
        });
    }
}
