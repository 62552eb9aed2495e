/*
 * Advances every world system for one server level, one step per call, in a fixed order.
 * Data-backed systems are fetched from the level's saved data storage through get on each call and
 * then ticked, and spawners and GraveyardDiscovery are ticked through static methods.
 * GraveyardDiscovery runs before GraveyardPlacementData, so anything its inspection queues in a
 * tick is already pending when placement takes its step.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.enchantment.GhostworksEnchantments;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import com.telrenor.ghostworks.waypoint.SupernaturalWaypointManager;

import net.minecraft.server.level.ServerLevel;

public final class GhostworksWorldSystems {
    private GhostworksWorldSystems() {
    }

    public static void tick(ServerLevel serverLevel) {
        GhostworksEnchantments.tickCombatEffects(serverLevel);
        VoidIncubationData.get(serverLevel).tick(serverLevel);
        PixieGrowthData.get(serverLevel).tick(serverLevel);
        BellBoundProcessionData.get(serverLevel).tick(serverLevel);
        ProcessionPlacementQueue.get(serverLevel).tick(serverLevel);
        GraveyardDiscovery.tick(serverLevel);
        GraveyardPlacementData.get(serverLevel).tick(serverLevel);
        BossRevivalData.get(serverLevel).tick(serverLevel);
        RuinedCastleData.get(serverLevel).tick(serverLevel);
        TreeLibraryData.get(serverLevel).tick(serverLevel);
        MoonEaterKeepData.get(serverLevel).tick(serverLevel);
        CorgiHollowData.get(serverLevel).tick(serverLevel);
        ForsakenMinerData.get(serverLevel).tick(serverLevel);
        OldVillagerData.get(serverLevel).tick(serverLevel);
        VillageGeckoData.get(serverLevel).tick(serverLevel);
        GildedGirthlingSpawner.tick(serverLevel);
        VillageGuardData.get(serverLevel).tick(serverLevel);
        QuestWardenSpawner.tick(serverLevel);
        RuinedPortalBrokerData.get(serverLevel).tick(serverLevel);
        HauntedRuinsData.get(serverLevel).tick(serverLevel);
        MonsterBaitData.get(serverLevel).tick(serverLevel);
        HunterWaypointSavedData.get(serverLevel).tickLevel(serverLevel);
        SupernaturalWaypointManager.get(serverLevel).tickLevel(serverLevel);
        SoulLanternData.get(serverLevel).tickLevel(serverLevel);
        SkeletonMinerSpawner.tick(serverLevel);
        FalseVillagerSpawner.tick(serverLevel);
        GloamButcherSpawner.tick(serverLevel);
        CursedZombieSpawner.tick(serverLevel);
    }
}
