package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedPedestalBlockEntity;
import com.telrenor.ghostworks.entity.DemonSlayerBossEntity;
import com.telrenor.ghostworks.item.SoulStickItem;
import com.telrenor.ghostworks.item.SoulWandItem;
import com.telrenor.ghostworks.menu.SoulLanternMenu;
import com.telrenor.ghostworks.world.CorgiHollowData;
import com.telrenor.ghostworks.world.FreshLandmarkPlacement;
import com.telrenor.ghostworks.world.MoonEaterKeepData;
import com.telrenor.ghostworks.world.RuinedCastleData;
import com.telrenor.ghostworks.world.SoulLanternData;
import com.telrenor.ghostworks.world.TreeLibraryData;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class ReleaseGameTests {

    private static void verifySandaiProgression(GameTestHelper helper) {
        BlockPos pedestalPos = new BlockPos(0, 2, 0);
        helper.setBlock(pedestalPos, Ghostworks.CURSED_PEDESTAL.get());
        CursedPedestalBlockEntity pedestal = helper.getBlockEntity(pedestalPos, CursedPedestalBlockEntity.class);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        ItemStack holySword = Ghostworks.HOLY_SWORD.get().getDefaultInstance();
        // Reaching 1000 kills awakens the sword while it stays on the pedestal, with the count
        // kept.
        Ghostworks.setHolySwordKills(holySword, 999);
        pedestal.getItems().setStackInSlot(0, holySword);
        pedestal.creditMobKill(player);
        ItemStack awakened = pedestal.getItems().getStackInSlot(0);
        if (!Ghostworks.isPedestalAwakenedSandai(awakened)
                || Ghostworks.getHolySwordKills(awakened) != 1000) {
            throw helper.assertionException("test.ghostworks.sandai.awakening");
        }

        // The kill that reaches 1500 uses up the sword and summons the boss.
        Ghostworks.setHolySwordKills(awakened, 1499);
        pedestal.creditMobKill(player);
        if (!pedestal.getItems().getStackInSlot(0).isEmpty()) {
            throw helper.assertionException("test.ghostworks.sandai.consumed");
        }
        List<DemonSlayerBossEntity> bosses = helper.getLevel().getEntitiesOfClass(
                DemonSlayerBossEntity.class, new AABB(pedestal.getBlockPos()).inflate(8),
                LivingEntity::isAlive);
        if (bosses.size() != 1 || !bosses.getFirst().isAlive()) {
            throw helper.assertionException("test.ghostworks.sandai.boss_spawn");
        }
        // A second spawn next to a living boss must be refused, so only one boss exists at a time.
        if (Ghostworks.spawnDemonSlayerBoss(helper.getLevel(), pedestal.getBlockPos())) {
            throw helper.assertionException("test.ghostworks.sandai.duplicate_boss");
        }
        helper.succeed();
    }

    private static void verifySandaiDataLimits(GameTestHelper helper) {
        ItemStack holySword = Ghostworks.HOLY_SWORD.get().getDefaultInstance();
        // Kill counts are clamped to the range 0 to 1500 when written.
        Ghostworks.setHolySwordKills(holySword, -50);
        if (Ghostworks.getHolySwordKills(holySword) != 0) {
            throw helper.assertionException("test.ghostworks.sandai.minimum");
        }
        Ghostworks.setHolySwordKills(holySword, 2_000);
        if (Ghostworks.getHolySwordKills(holySword) != 1_500) {
            throw helper.assertionException("test.ghostworks.sandai.maximum");
        }

        ItemStack sandai = Ghostworks.SANDAI_KITETSU.get().getDefaultInstance();
        if (Ghostworks.isPedestalAwakenedSandai(sandai)) {
            throw helper.assertionException("test.ghostworks.sandai.unmarked");
        }
        // Marking a plain Sandai Kitetsu must also make the pedestal accept it as a sword.
        Ghostworks.markPedestalAwakenedSandai(sandai);
        if (!Ghostworks.isPedestalAwakenedSandai(sandai)
                || !CursedPedestalBlockEntity.isPedestalSword(sandai)) {
            throw helper.assertionException("test.ghostworks.sandai.marked");
        }
        helper.succeed();
    }

    private static void verifySoulLanternNetwork(GameTestHelper helper) {
        BlockPos pedestalPos = new BlockPos(0, 2, 0);
        helper.setBlock(pedestalPos, Ghostworks.CURSED_PEDESTAL.get());
        CursedPedestalBlockEntity pedestal = helper.getBlockEntity(pedestalPos, CursedPedestalBlockEntity.class);
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        owner.setGameMode(GameType.SURVIVAL);
        ItemStack stick = Ghostworks.HOLLOW_CHORUS_STICK.get().getDefaultInstance();
        // One more credited kill takes the souls to 200, which attunes the stick in place.
        SoulStickItem.setSouls(stick, 199);
        pedestal.getItems().setStackInSlot(0, stick);
        pedestal.creditMobKill(owner);
        if (!pedestal.getItems().getStackInSlot(0).is(Ghostworks.SOUL_ATTUNED_STICK.get())) {
            throw helper.assertionException("test.ghostworks.soul_lantern.stick_attunement");
        }
        // The slot is emptied so the stick does not stay on the pedestal for the rest of the test.
        pedestal.getItems().setStackInSlot(0, ItemStack.EMPTY);

        // Hunger cost stays at 10 regardless of distance or dimension, while delay, strain and
        // fuel grow with distance and reach their top value at 10000 blocks or when the dimensions
        // differ.
        if (SoulLanternData.hungerCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(99, 0, 0)) != 10
                || SoulLanternData.hungerCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(5_050, 0, 0)) != 10
                || SoulLanternData.hungerCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(10_000, 0, 0)) != 10
                || SoulLanternData.hungerCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.END.identifier(), BlockPos.ZERO) != 10) {
            throw helper.assertionException("test.ghostworks.soul_lantern.hunger_scale");
        }
        // The delay rises from 20 ticks at 99 blocks to 60 at 5050 and 100 at 10000, and a trip to
        // another dimension costs the same as the longest one.
        if (SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(99, 0, 0)) != 20
                || SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(5_050, 0, 0)) != 60
                || SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(10_000, 0, 0)) != 100
                || SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.END.identifier(), BlockPos.ZERO) != 100) {
            throw helper.assertionException("test.ghostworks.soul_lantern.travel_delay");
        }
        // No strain applies at short range; 5050 blocks gives 1800 ticks, half of the 3600-tick
        // cap.
        if (SoulLanternData.soulStrainTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(99, 0, 0)) != 0
                || SoulLanternData.soulStrainTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(5_050, 0, 0)) != 1_800
                || SoulLanternData.soulStrainTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(10_000, 0, 0)) != 3_600
                || SoulLanternData.soulStrainTicks(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.END.identifier(), BlockPos.ZERO) != 3_600) {
            throw helper.assertionException("test.ghostworks.soul_lantern.strain_scale");
        }
        if (SoulLanternData.bypassFuelCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(99, 0, 0)) != 1
                || SoulLanternData.bypassFuelCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(5_050, 0, 0)) != 5
                || SoulLanternData.bypassFuelCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.OVERWORLD.identifier(), new BlockPos(10_000, 0, 0)) != 8
                || SoulLanternData.bypassFuelCost(Level.OVERWORLD.identifier(), BlockPos.ZERO,
                Level.END.identifier(), BlockPos.ZERO) != 8) {
            throw helper.assertionException("test.ghostworks.soul_lantern.fuel_scale");
        }
        ItemStack fuelWand = Ghostworks.SOUL_WAND.get().getDefaultInstance();
        SoulWandItem.setFuel(fuelWand, new ItemStack(Ghostworks.CURSED_CARBON.get(), 8));
        // Taking 3 from the 8 stored carbon must succeed, keep the same item type and leave 5.
        if (!SoulWandItem.consumeFuel(fuelWand, false, 3)
                || !SoulWandItem.getFuel(fuelWand).is(Ghostworks.CURSED_CARBON.get())
                || SoulWandItem.getFuel(fuelWand).getCount() != 5) {
            throw helper.assertionException("test.ghostworks.soul_lantern.wand_fuel_storage");
        }

        BlockPos firstRelative = new BlockPos(2, 2, 2);
        BlockPos secondRelative = new BlockPos(6, 2, 2);
        helper.setBlock(firstRelative, Ghostworks.FAE_LANTERN.get());
        helper.setBlock(secondRelative, Ghostworks.FAE_LANTERN.get());
        BlockPos first = helper.absolutePos(firstRelative);
        BlockPos second = helper.absolutePos(secondRelative);
        owner.setItemInHand(InteractionHand.MAIN_HAND,
                Ghostworks.SOUL_WAND.get().getDefaultInstance());
        owner.setItemSlot(EquipmentSlot.HEAD,
                Ghostworks.STARLIGHT_PIXIE_HELMET.get().getDefaultInstance());
        owner.setItemSlot(EquipmentSlot.CHEST,
                Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get().getDefaultInstance());
        owner.setItemSlot(EquipmentSlot.LEGS,
                Ghostworks.STARLIGHT_PIXIE_LEGGINGS.get().getDefaultInstance());
        owner.setItemSlot(EquipmentSlot.FEET,
                Ghostworks.STARLIGHT_PIXIE_BOOTS.get().getDefaultInstance());
        owner.addEffect(new MobEffectInstance(Ghostworks.TRAVEL_CURSE, 80, 0, false, true, true));
        // The owner is placed directly above each lantern before configuring it, so configuration
        // happens with the player standing at that lantern.
        owner.snapTo(first.getX() + 0.5, first.getY() + 1, first.getZ() + 0.5, 0, 0);
        SoulLanternData data = SoulLanternData.get(helper.getLevel());
        if (!data.configure(owner, first, "Private Hearth", false).successful()) {
            throw helper.assertionException("test.ghostworks.soul_lantern.private_activation");
        }

        owner.snapTo(second.getX() + 0.5, second.getY() + 1, second.getZ() + 0.5, 0, 0);
        // The public lantern must appear in the destination list opened from the private lantern,
        // which is owned by the same player.
        if (!data.configure(owner, second, "Public Crossing", true).successful()
                || data.createOpenData(owner, first).destinations().stream()
                .noneMatch(destination -> destination.name().equals("Public Crossing"))) {
            throw helper.assertionException("test.ghostworks.soul_lantern.public_listing");
        }

        SoulLanternMenu.Destination publicDestination = data.createOpenData(owner, first)
                .destinations().stream()
                .filter(destination -> destination.name().equals("Public Crossing"))
                .findFirst()
                .orElseThrow();
        owner.getFoodData().setFoodLevel(20);
        owner.getFoodData().setSaturation(5);
        owner.snapTo(first.getX() + 0.5, first.getY() + 1, first.getZ() + 0.5, 0, 0);
        int travelDelay = SoulLanternData.travelDelayTicks(Level.OVERWORLD.identifier(), first,
                Level.OVERWORLD.identifier(), second);
        // Channeling must not charge hunger or move the player before the delay ends
        if (data.beginTeleport(owner, InteractionHand.MAIN_HAND, first,
                publicDestination.id()) != SoulLanternData.TeleportResult.CHANNELING
                || owner.getFoodData().getFoodLevel() != 20
                || !owner.blockPosition().equals(first.above())) {
            throw helper.assertionException("test.ghostworks.soul_lantern.channel_start");
        }

        ServerPlayer visitor = helper.makeMockServerPlayerInLevel();
        // The visibility check only means something if the visitor is a separate player from the
        // owner.
        if (visitor.getUUID().equals(owner.getUUID())) {
            throw helper.assertionException("test.ghostworks.soul_lantern.distinct_players");
        }
        // A different player may neither use the private lantern as a source nor see it listed as
        // a destination from the public one.
        if (data.canUseSource(visitor, first)
                || data.createOpenData(visitor, second).destinations().stream()
                .anyMatch(destination -> destination.name().equals("Private Hearth"))) {
            throw helper.assertionException("test.ghostworks.soul_lantern.private_visibility");
        }

        // Two extra ticks beyond the computed delay give the scheduled teleport time to run before
        // the result is checked.
        helper.runAfterDelay(travelDelay + 2L, () -> {
            // The owner starts at food level 20, and a 10-point hunger cost leaves 10; landing one
            // block above the second lantern shows the teleport happened.
            if (owner.getFoodData().getFoodLevel() != 10
                    || !owner.blockPosition().equals(second.above())) {
                throw helper.assertionException("test.ghostworks.soul_lantern.teleport_or_cost food="
                        + owner.getFoodData().getFoodLevel() + " position=" + owner.blockPosition());
            }
            // The travel curse applied earlier must survive the trip even though the owner wears
            // the full starlight pixie set.
            if (!owner.hasEffect(Ghostworks.TRAVEL_CURSE)) {
                throw helper.assertionException("test.ghostworks.soul_lantern.travel_curse_bypasses_starlight");
            }
            helper.succeed();
        });
    }

    private static void verifyCastleBossDefeat(GameTestHelper helper) {
        int baseY = 80;
        JsonObject saved = new JsonObject();
        saved.addProperty("stage", 7);
        saved.addProperty("base_y", baseY);
        saved.addProperty("decorated", true);
        saved.addProperty("masonry_version", 1);
        saved.addProperty("exterior_version", 18);
        saved.addProperty("boss_placed", true);
        saved.addProperty("boss_defeated", false);
        saved.addProperty("dungeon_version", 2);
        saved.addProperty("landscape_version", 1);
        saved.addProperty("sentinel_population_version", 1);
        RuinedCastleData castle = RuinedCastleData.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow();

        BlockPos center = new BlockPos(2_000, baseY, 2_000);
        // The fog-clear box reaches exactly 64 blocks out horizontally and 56 up, but 65 out or 33
        // below the base fall outside it.
        if (!RuinedCastleData.isWithinFogClearBounds(center, center.getX() + 64.0,
                center.getY() + 56.0, center.getZ())
                || RuinedCastleData.isWithinFogClearBounds(center, center.getX() + 65.0,
                center.getY(), center.getZ())
                || RuinedCastleData.isWithinFogClearBounds(center, center.getX(),
                center.getY() - 33.0, center.getZ())) {
            throw helper.assertionException("test.ghostworks.castle.fog_bounds");
        }

        // Defeat must set the defeated flag while keeping the placed flag, and both must survive
        // encoding.
        castle.markSentinelDefeated(helper.getLevel(), center);
        JsonObject persisted = RuinedCastleData.CODEC.encodeStart(JsonOps.INSTANCE, castle)
                .getOrThrow().getAsJsonObject();
        if (!persisted.get("boss_defeated").getAsBoolean()
                || !persisted.get("boss_placed").getAsBoolean()) {
            throw helper.assertionException("test.ghostworks.castle.defeat_persisted");
        }
        helper.succeed();
    }

    private static void verifyLandmarkPlacementPaths(GameTestHelper helper) {
        // Each step moves the candidate 512 blocks further out on both axes, keeping the sign of
        // the start; for example (-2000, -2000) at step 2 gives -2000 - 2 * 512 = -3024 on each
        // axis.
        if (!FreshLandmarkPlacement.candidate(2_000, 2_000, 0).equals(new BlockPos(2_000, 0, 2_000))
                || !FreshLandmarkPlacement.candidate(2_000, 2_000, 1).equals(new BlockPos(2_512, 0, 2_512))
                || !FreshLandmarkPlacement.candidate(-2_000, -2_000, 2).equals(new BlockPos(-3_024, 0, -3_024))
                || !FreshLandmarkPlacement.candidate(2_000, -2_000, 3).equals(new BlockPos(3_536, 0, -3_536))
                || !FreshLandmarkPlacement.candidate(-2_000, 2_000, 1).equals(new BlockPos(-2_512, 0, 2_512))) {
            throw helper.assertionException("test.ghostworks.landmark.outward_path");
        }

        JsonObject castleSaved = new JsonObject();
        castleSaved.addProperty("stage", 7);
        castleSaved.addProperty("base_y", 80);
        castleSaved.addProperty("center_x", 3_024);
        castleSaved.addProperty("center_z", 3_024);
        RuinedCastleData castle = RuinedCastleData.CODEC.parse(JsonOps.INSTANCE, castleSaved)
                .getOrThrow();
        JsonObject librarySaved = new JsonObject();
        librarySaved.addProperty("stage", 7);
        librarySaved.addProperty("base_y", 75);
        librarySaved.addProperty("center_x", -3_024);
        librarySaved.addProperty("center_z", -3_024);
        TreeLibraryData library = TreeLibraryData.CODEC.parse(JsonOps.INSTANCE, librarySaved)
                .getOrThrow();
        JsonObject moonSaved = new JsonObject();
        moonSaved.addProperty("stage", 10);
        moonSaved.addProperty("base_y", 70);
        moonSaved.addProperty("center_x", 3_024);
        moonSaved.addProperty("center_z", -3_024);
        MoonEaterKeepData moon = MoonEaterKeepData.CODEC.parse(JsonOps.INSTANCE, moonSaved)
                .getOrThrow();
        JsonObject hollowSaved = new JsonObject();
        hollowSaved.addProperty("stage", 5);
        hollowSaved.addProperty("base_y", 72);
        hollowSaved.addProperty("center_x", -3_024);
        hollowSaved.addProperty("center_z", 3_024);
        CorgiHollowData hollow = CorgiHollowData.CODEC.parse(JsonOps.INSTANCE, hollowSaved)
                .getOrThrow();

        // Stored centers must come back from the codec exactly, including negative coordinates,
        // for every landmark type.
        if (castle.getCenterX() != 3_024 || castle.getCenterZ() != 3_024
                || library.getCenterX() != -3_024 || library.getCenterZ() != -3_024
                || moon.getCenterX() != 3_024 || moon.getCenterZ() != -3_024
                || hollow.getCenterX() != -3_024 || hollow.getCenterZ() != 3_024) {
            throw helper.assertionException("test.ghostworks.landmark.center_persistence");
        }

        // The search starts from the test structure's own position, so the chunks there are loaded
        // and candidate zero is expected to be skipped.
        BlockPos loadedCenter = helper.absolutePos(BlockPos.ZERO).atY(0);
        CompletableFuture<BlockPos> search = FreshLandmarkPlacement.findFreshCenter(helper.getLevel(),
                loadedCenter.getX(), loadedCenter.getZ(), 0);
        helper.runAfterDelay(30L, () -> {
            // The disk search runs asynchronously; 30 ticks is the window it must finish in, and
            // an exceptional completion counts as a failure just like an unfinished one.
            if (!search.isDone() || search.isCompletedExceptionally()) {
                throw helper.assertionException("test.ghostworks.landmark.disk_search");
            }
            BlockPos selected = search.join();
            int deltaX = selected.getX() - loadedCenter.getX();
            int deltaZ = selected.getZ() - loadedCenter.getZ();
            // The selected center must lie on a diagonal step away from the loaded area, a nonzero
            // multiple of 512 blocks on each axis, and keep moving outward in the same quadrant as
            // the starting point.
            if (deltaX == 0 || Math.abs(deltaX) != Math.abs(deltaZ)
                    || Math.abs(deltaX) % 512 != 0
                    || Integer.signum(deltaX) != Integer.signum(loadedCenter.getX())
                    || Integer.signum(deltaZ) != Integer.signum(loadedCenter.getZ())) {
                throw helper.assertionException("test.ghostworks.landmark.loaded_chunk_skip");
            }
            helper.succeed();
        });
    }

}
