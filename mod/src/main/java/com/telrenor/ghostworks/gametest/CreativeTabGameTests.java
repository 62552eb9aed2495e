/*
 * Registers one game test checking that the mod's creative tab lists every item in the
 * "ghostworks" namespace. The static block registers verify as a test function under NAME, and
 * registerTests binds that same key to an empty environment and the vanilla "empty" structure.
 * verify rebuilds the tab contents and collects the items the tab shows. It fails with a sorted
 * list of each mod item that is neither shown nor one of the two occupied-nest items.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CreativeTabGameTests {
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");
    private static final String NAME = "ghostworks_creative_tab_complete";

    static {
        // The key here must match the one built in registerTests, or the test would refer to no
        // function.
        FUNCTIONS.register(NAME, () -> CreativeTabGameTests::verify);
    }

    private CreativeTabGameTests() {}

    public static void registerTests(RegisterGameTestsEvent event) {
        var environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("ghostworks", "creative_tab"),
                new TestEnvironmentDefinition.AllOf(List.of()));
        var key = ResourceKey.create(Registries.TEST_FUNCTION,
                Identifier.fromNamespaceAndPath("ghostworks", NAME));
        // The TestData arguments give a 40-tick time limit, no setup ticks, a required test and no
        // rotation.
        event.registerTest(key.identifier(), new FunctionGameTestInstance(key,
                new TestData<>(environment, Identifier.withDefaultNamespace("empty"),
                        40, 0, true, Rotation.NONE)));
    }

    private static void verify(GameTestHelper helper) {
        // The tab must be rebuilt before its display items can be read. The boolean is the
        // permission flag, passed as true so operator-only entries count as shown.
        CreativeModeTabs.tryRebuildTabContents(helper.getLevel().enabledFeatures(), true,
                helper.getLevel().registryAccess());
        CreativeModeTab tab = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.CREATIVE_MODE_TAB)
                .getOrThrow(Ghostworks.GHOSTWORKS_TAB.getKey()).value();
        // Compares items only, so stack counts, components and duplicate entries in the tab make
        // no difference.
        Set<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toSet());
        // These two occupied-nest items are exempt, so they may be missing from the tab without
        // failing the test.
        Set<Item> statefulNests = Set.of(Ghostworks.LUMA_NEST_OCCUPIED.get(),
                Ghostworks.VOIDLING_NEST_OCCUPIED.get());

        // Sorting the registry names keeps the failure message in the same order on every run.
        List<String> missing = BuiltInRegistries.ITEM.stream()
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("ghostworks"))
                .filter(item -> !statefulNests.contains(item) && !shown.contains(item))
                .map(item -> BuiltInRegistries.ITEM.getKey(item).toString())
                .sorted()
                .toList();
        if (!missing.isEmpty()) {
            throw helper.assertionException("Ghostworks tab is missing: " + String.join(", ", missing));
        }
        helper.succeed();
    }
}
