/*
 * Runs NeoForge game tests for the Ghostworks machine upgrades: forge recipe parsing and network
 * sync, a forge craft that survives a save and reload, drop collector fuel and storage accounting,
 * two menus viewing one cursed furnace, and a 128-furnace stress pass. Each test is a static
 * method keyed by name in an ordered map. The static initializer adds each method to the deferred
 * test-function register, and registerTests then creates one game test per name that points at
 * that function key, all sharing one environment. Tests fail by throwing through check and pass by
 * calling succeed. The two nested classes count furnace sync and preview calls and capture the
 * progress value a menu sends to its client.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.AbstractCursedProcessorBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedForgeBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedFurnaceBlockEntity;
import com.telrenor.ghostworks.blockentity.DropCollectorBlockEntity;
import com.telrenor.ghostworks.menu.CursedProcessorMenu;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MachineUpgradeGameTests {
    /**
     * Holds one test-function entry per name in TESTS; registerTests builds its function keys with
     * the same namespace and names, so the two must stay in step.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS = DeferredRegister.create(
            Registries.TEST_FUNCTION,
            "ghostworks"
    );

    /**
     * A LinkedHashMap keeps insertion order, so functions and tests are registered in the order
     * listed below.
     */
    private static final Map<String, Consumer<GameTestHelper>> TESTS = new LinkedHashMap<>();

    static {
        TESTS.put("upgrades_recipe_codec", MachineUpgradeGameTests::recipeCodec);
        TESTS.put("upgrades_forge_crafting", MachineUpgradeGameTests::forgeCrafting);
        TESTS.put("upgrades_collector", MachineUpgradeGameTests::collector);
        TESTS.put("upgrades_machine_viewers", MachineUpgradeGameTests::viewers);
        TESTS.put("upgrades_dense_machines", MachineUpgradeGameTests::dense);
        // Runs when the class is first loaded, so every entry is in FUNCTIONS as soon as the
        // register is first used; each supplier just returns the already-built method reference.
        TESTS.forEach((name, test) -> FUNCTIONS.register(name, () -> test));
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        // One environment with an empty AllOf list, so it applies no extra setup, shared by every
        // test.
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(
                id("machine_upgrades"),
                new TestEnvironmentDefinition.AllOf(java.util.List.of())
        );
        // Each test uses the "release_empty" structure, a 200-tick limit, no setup ticks, is
        // required to pass and is not rotated.
        TESTS.keySet().forEach(name -> event.registerTest(id(name), new FunctionGameTestInstance(
                ResourceKey.create(Registries.TEST_FUNCTION, id(name)),
                new TestData(env, id("release_empty"), 200, 0, true, Rotation.NONE)
        )));
    }

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("ghostworks", name);
    }

    /**
     * Throws the helper's assertion exception so the framework fails the test with the message;
     * does nothing when ok is true.
     */
    private static void check(GameTestHelper h, boolean ok, String message) {
        if (!ok) {
            throw h.assertionException(message);
        }
    }

    private static void recipeCodec(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // Registry-aware ops are needed so the "#minecraft:planks" tag and item ids in the JSON
        // resolve against the level's registries.
        RegistryOps<JsonElement> ops = level.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        JsonElement json = JsonParser.parseString("""
                {"type":"ghostworks:cursed_forge","attunement":"holy","pattern":["SS"],
                 "key":{"S":"#minecraft:planks"},"result":{"id":"minecraft:diamond","count":3},"craft_ticks":40}
                """);
        // The cast relies on the "ghostworks:cursed_forge" type dispatching to ForgeRecipe; any
        // other result throws ClassCastException.
        CursedForgeRecipeData.ForgeRecipe recipe = (CursedForgeRecipeData.ForgeRecipe) Recipe.CODEC.parse(ops, json).getOrThrow();
        // Only slots 4 and 5 are filled, so the one-row "SS" pattern is not at the start of the
        // grid, and two different plank items both have to satisfy the tag.
        ItemStack[] grid = new ItemStack[9];
        Arrays.fill(grid, ItemStack.EMPTY);
        grid[4] = new ItemStack(Items.OAK_PLANKS);
        grid[5] = new ItemStack(Items.BIRCH_PLANKS);
        // match must be non-null and report the slots it actually used, here exactly {4, 5}, not
        // pattern-relative positions.
        check(h, recipe.match(grid) != null && Arrays.equals(recipe.match(grid).slots(), new int[]{4, 5}),
                "Tag ingredients must match an offset grid and consume its actual slots");

        // The buffer carries registry access because the stream codec writes registry-bound values
        // such as items.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        try {
            Recipe.STREAM_CODEC.encode(buffer, recipe);
            CursedForgeRecipeData.ForgeRecipe received = (CursedForgeRecipeData.ForgeRecipe) Recipe.STREAM_CODEC.decode(buffer);
            // Expects type() to be 2 for the "holy" attunement parsed above, plus the diamond
            // result with count 3 and 40 craft ticks.
            check(h, received.match(grid) != null
                    && received.result().is(net.minecraft.world.item.Items.DIAMOND)
                    && received.result().getCount() == 3
                    && received.craftTicks() == 40
                    && received.type() == 2,
                    "Network sync must preserve ingredients, output counts, timing and attunement");
        } finally {
            // Released in finally so the buffer is freed even when the check throws.
            buffer.release();
        }

        // Encodes back to JSON and parses again; only matching against the same grid is checked
        // after the round trip.
        JsonElement encoded = Recipe.CODEC.encodeStart(ops, recipe).getOrThrow();
        check(h, ((CursedForgeRecipeData.ForgeRecipe) Recipe.CODEC.parse(ops, encoded).getOrThrow()).match(grid) != null,
                "Recipes must round-trip through the data-pack codec");

        // deepCopy keeps the original json untouched, and addProperty replaces the existing value,
        // so each bad case differs from the valid recipe in one field only.
        JsonObject bad = json.deepCopy().getAsJsonObject();
        bad.addProperty("craft_ticks", 0);
        // A craft time of 0 must make the parse report an error instead of producing a recipe.
        check(h, Recipe.CODEC.parse(ops, bad).error().isPresent(), "Invalid timing must be rejected");
        bad = json.deepCopy().getAsJsonObject();
        bad.addProperty("attunement", "invalid");
        check(h, Recipe.CODEC.parse(ops, bad).error().isPresent(), "Invalid attunement must be rejected");

        // A null player makes this a sync for the whole player list, as on reload, rather than for
        // one joining player.
        OnDatapackSyncEvent sync = new OnDatapackSyncEvent(level.getServer().getPlayerList(), null);
        CursedForgeRecipeData.sync(sync);
        check(h, sync.getRecipeTypesToSend().contains(CursedForgeRecipeData.TYPE.get()),
                "Join and reload must request forge recipe sync");
        // Counts forge recipes loaded in this level; the expected total is 26.
        check(h, CursedForgeRecipeData.recipes(level).size() == 26,
                "All 25 original patterns and the Heart staff recipe must load from the shipped data pack");
        h.succeed();
    }

    private static void forgeCrafting(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(6, 5, 6));
        // Flag 2 sends the change to clients without neighbour updates.
        level.setBlock(pos, Ghostworks.CURSED_FORGE.get().defaultBlockState(), 2);
        CursedForgeBlockEntity forge = (CursedForgeBlockEntity) level.getBlockEntity(pos);
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        // Two cursed diamonds in slots 0 and 3 and a stick in slot 6 form the grid the preview
        // must resolve to the sword.
        forge.getItems().setStackInSlot(0, new ItemStack(Ghostworks.CURSED_DIAMOND.get()));
        forge.getItems().setStackInSlot(3, new ItemStack(Ghostworks.CURSED_DIAMOND.get()));
        forge.getItems().setStackInSlot(6, new ItemStack(Items.STICK));
        check(h, forge.getRecipePreview().is(Ghostworks.CURSED_SWORD.get()), "Shipped JSON recipe must preview the original sword");
        // Charges runes 0 to 2 until each reaches its target, the state in which startCraft is
        // expected to return true.
        for (int rune = 0; rune < 3; rune++) {
            while (forge.getRuneCharge(rune) < forge.getRuneTarget(rune)) {
                forge.chargeRune(player, rune);
            }
        }
        check(h, forge.startCraft(player), "Attuned recipe must start");
        // Runs 50 ticks by calling serverTick directly, so progress is exactly 50 when the forge
        // is saved.
        for (int tick = 0; tick < 50; tick++) {
            CursedForgeBlockEntity.serverTick(level, pos, forge.getBlockState(), forge);
        }
        // Saving and loading into a new block entity stands in for a chunk reload; the restored
        // forge must still be crafting at 50 of 200 ticks.
        CompoundTag saved = forge.saveCustomOnly(level.registryAccess());
        CursedForgeBlockEntity restored = new CursedForgeBlockEntity(pos, forge.getBlockState());
        restored.setLevel(level);
        restored.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
        check(h, restored.isCrafting() && restored.getProgress() == 50 && restored.getCraftTime() == 200,
                "Craft identity and timing must survive a reload");
        // The restored entity replaces the live one so the remaining ticks act on it in the level.
        level.setBlockEntity(restored);
        // Ticks 50 to 199 add 150 more, bringing progress to the 200-tick craft time.
        for (int tick = 50; tick < 200; tick++) {
            CursedForgeBlockEntity.serverTick(level, pos, restored.getBlockState(), restored);
        }
        // Slot 9 holds the output; a single sword there shows the craft completed once.
        check(h, restored.isOutputReady() && restored.getItems().getStackInSlot(9).is(Ghostworks.CURSED_SWORD.get()),
                "Restored craft must finish exactly once");
        check(h, restored.getItems().getStackInSlot(0).isEmpty()
                        && restored.getItems().getStackInSlot(3).isEmpty()
                        && restored.getItems().getStackInSlot(6).isEmpty(),
                "Craft must consume the actual grid ingredients");
        // Takes the sword for real (simulate is false), which must clear the cached recipe since
        // slots 0, 3 and 6 are now empty.
        restored.getItems().extractItem(9, 1, false);
        check(h, !restored.hasRecipeToAttune() && restored.getRecipePreview().isEmpty(),
                "Taking output must invalidate cached recipes for consumed inputs");
        h.succeed();
    }

    private static void collector(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(12, 5, 12));
        level.setBlock(pos, Ghostworks.DROP_COLLECTOR.get().defaultBlockState(), 2);
        level.setBlock(pos.east(), Ghostworks.MOB_KILLING_MACHINE.get().defaultBlockState(), 2);
        DropCollectorBlockEntity collector = (DropCollectorBlockEntity) level.getBlockEntity(pos);
        ItemStackHandler items = collector.getItems();
        check(h, DropCollectorBlockEntity.isShovel(new ItemStack(Ghostworks.CURSED_SHOVEL.get()))
                        && DropCollectorBlockEntity.isFuelForShovel(new ItemStack(Items.DIAMOND), new ItemStack(Ghostworks.CURSED_SHOVEL.get())),
                "A tagged Ghostworks shovel must work with its mapped fuel");
        check(h, !DropCollectorBlockEntity.isShovel(new ItemStack(Items.STICK))
                        && !DropCollectorBlockEntity.isFuelForShovel(new ItemStack(Items.DIAMOND), new ItemStack(Items.IRON_SHOVEL)),
                "Non-shovels and mismatched tier fuel must be rejected");
        // Slot 0 holds the shovel, slot 1 its fuel (two diamonds), and storage starts at slot 2.
        items.setStackInSlot(0, new ItemStack(Ghostworks.CURSED_SHOVEL.get()));
        items.setStackInSlot(1, new ItemStack(Items.DIAMOND, 2));
        ArrayList<ItemEntity> drops = new ArrayList<>();
        // Spawns 70 emerald drops at the collector's centre, more than one pass may take.
        for (int i = 0; i < 70; i++) {
            ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(Items.EMERALD));
            level.addFreshEntity(drop);
            drops.add(drop);
        }
        DropCollectorBlockEntity.serverTick(level, pos, collector.getBlockState(), collector);
        // After one tick: 64 emeralds fill slot 2, 70 - 64 = 6 drops stay alive, one diamond is
        // spent (2 to 1) and no collections remain from it.
        check(h, drops.stream().filter(Entity::isAlive).count() == 6L
                        && items.getStackInSlot(2).getCount() == 64
                        && items.getStackInSlot(1).getCount() == 1
                        && collector.getRemainingCollections() == 0,
                "A dense collection pass must stop at 64 drops with exact fuel and item accounting");

        // Fills slots 2 to 19 with full dirt stacks, overwriting the emeralds, so storage has no
        // room left.
        for (int i = 2; i < 20; i++) {
            items.setStackInSlot(i, new ItemStack(Items.DIRT, 64));
        }
        // Eleven more ticks must leave the 6 drops in the world and the remaining diamond unspent.
        for (int tick = 0; tick < 11; tick++) {
            DropCollectorBlockEntity.serverTick(level, pos, collector.getBlockState(), collector);
        }
        check(h, drops.stream().filter(Entity::isAlive).count() == 6L && items.getStackInSlot(1).getCount() == 1,
                "Full storage must retain drops and must not spend fuel");
        // Removes the leftover drops so they do not stay in the test area.
        drops.forEach(Entity::discard);
        h.succeed();
    }

    private static void viewers(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(20, 5, 20));
        level.setBlock(pos, Ghostworks.CURSED_FURNACE.get().defaultBlockState(), 2);
        // Swaps the block entity created by setBlock for a counting subclass so syncs and previews
        // can be measured.
        CountingFurnace machine = new CountingFurnace(pos, level.getBlockState(pos));
        machine.setLevel(level);
        level.setBlockEntity(machine);
        // Two carbon and two dust are loaded, but 100 ticks run only one cycle, leaving one ingot
        // as output.
        machine.getItems().setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get(), 2));
        machine.getItems().setStackInSlot(1, new ItemStack(Ghostworks.RAW_IRON_DUST.get(), 2));
        // Resets syncs after loading the slots so only calls made while ticking are counted.
        machine.syncs = 0;
        ServerPlayer playerA = h.makeMockServerPlayerInLevel();
        ServerPlayer playerB = h.makeMockServerPlayerInLevel();
        // A fresh random UUID keeps the second viewer a distinct player from the first.
        playerB.setUUID(UUID.randomUUID());
        CursedProcessorMenu menuA = new CursedProcessorMenu(1, playerA.getInventory(), machine);
        CursedProcessorMenu menuB = new CursedProcessorMenu(2, playerB.getInventory(), machine);
        Capture syncA = new Capture();
        Capture syncB = new Capture();
        menuA.setSynchronizer(syncA);
        menuB.setSynchronizer(syncB);
        // Each tick is followed by both menus broadcasting; progress must equal tick for ticks 1
        // to 99 and wrap to 100 % 100 = 0 on tick 100, when the cycle finishes.
        for (int tick = 1; tick <= 100; tick++) {
            AbstractCursedProcessorBlockEntity.serverTick(level, pos, machine.getBlockState(), machine);
            menuA.broadcastChanges();
            menuB.broadcastChanges();
            check(h, syncA.progress == tick % 100 && syncB.progress == syncA.progress,
                    "Two independent viewers must receive live progress including completion");
        }
        // The whole cycle must call setChangedAndSync and getPreviewResult exactly once each, not
        // once per tick.
        check(h, machine.syncs == 1 && machine.previews == 1,
                "One cycle must evaluate its preview once and avoid per-tick block broadcasts");
        check(h, machine.getItems().getStackInSlot(2).is(Items.IRON_INGOT)
                        && machine.getItems().getStackInSlot(2).getCount() == 1,
                "Two viewers must share one authoritative output");
        // Both players quick-move output slot 2; the first takes the single ingot and the second
        // must find the slot empty.
        menuA.quickMoveStack(playerA, 2);
        menuB.quickMoveStack(playerB, 2);
        check(h, playerA.getInventory().countItem(Items.IRON_INGOT) == 1
                        && playerB.getInventory().countItem(Items.IRON_INGOT) == 0,
                "Simultaneous output requests must not duplicate items");
        h.succeed();
    }

    private static void dense(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ArrayList<CountingFurnace> machines = new ArrayList<>();
        // Lays out 128 furnaces 16 across and 8 deep, 3 blocks apart; for example i = 17 gives
        // relative position (6, 6, 6).
        for (int i = 0; i < 128; i++) {
            BlockPos pos = h.absolutePos(new BlockPos(3 + (i % 16) * 3, 6, 3 + (i / 16) * 3));
            level.setBlock(pos, Ghostworks.CURSED_FURNACE.get().defaultBlockState(), 2);
            CountingFurnace machine = new CountingFurnace(pos, level.getBlockState(pos));
            machine.setLevel(level);
            level.setBlockEntity(machine);
            machine.getItems().setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get()));
            machine.getItems().setStackInSlot(1, new ItemStack(Ghostworks.RAW_IRON_DUST.get()));
            machine.syncs = 0;
            machines.add(machine);
        }
        // Times 100 ticks over all 128 machines, 12,800 serverTick calls in total.
        long started = System.nanoTime();
        for (int tick = 0; tick < 100; tick++) {
            for (CountingFurnace machine : machines) {
                AbstractCursedProcessorBlockEntity.serverTick(level, machine.getBlockPos(), machine.getBlockState(), machine);
            }
        }
        long elapsed = System.nanoTime() - started;
        // One preview and one sync per machine gives sums of exactly 128 each.
        check(h, machines.stream().mapToInt(m -> m.previews).sum() == 128
                        && machines.stream().mapToInt(m -> m.syncs).sum() == 128,
                "128 processors must use 128 preview evaluations and output sync requests per cycle, not 12,800");
        check(h, machines.stream().allMatch(m -> m.getItems().getStackInSlot(2).is(Items.IRON_INGOT)),
                "Every dense-base machine must complete its output");
        // Locale.ROOT fixes the decimal separator in the printed timing; the time is only logged,
        // never asserted.
        System.out.printf(Locale.ROOT,
                "Machine upgrade stress check: 128 processors / 12,800 ticks in %.2f ms; 128 previews and 128 inventory sync requests%n",
                elapsed / 1_000_000.0);
        h.succeed();
    }

    /**
     * Counts calls to setChangedAndSync and getPreviewResult, then delegates so the furnace still
     * behaves normally.
     */
    private static final class CountingFurnace extends CursedFurnaceBlockEntity {
        int syncs;
        int previews;

        CountingFurnace(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            super(pos, state);
        }

        @Override
        protected void setChangedAndSync() {
            syncs++;
            super.setChangedAndSync();
        }

        @Override
        protected net.minecraft.world.item.ItemStack getPreviewResult(ServerLevel level, net.minecraft.world.item.ItemStack input) {
            previews++;
            return super.getPreviewResult(level, input);
        }
    }

    /**
     * Records the value of data slot 0 as progress, from both the initial data array and later
     * per-value changes; slot and carried-item updates are ignored.
     */
    private static final class Capture implements ContainerSynchronizer {
        int progress;

        @Override
        public void sendInitialData(net.minecraft.world.inventory.AbstractContainerMenu menu, List<net.minecraft.world.item.ItemStack> slots, net.minecraft.world.item.ItemStack carried, int[] data) {
            progress = data[0];
        }

        @Override
        public void sendSlotChange(net.minecraft.world.inventory.AbstractContainerMenu menu, int slot, net.minecraft.world.item.ItemStack stack) {
        }

        @Override
        public void sendCarriedChange(net.minecraft.world.inventory.AbstractContainerMenu menu, net.minecraft.world.item.ItemStack stack) {
        }

        @Override
        public void sendDataChange(net.minecraft.world.inventory.AbstractContainerMenu menu, int id, int value) {
            if (id == 0) {
                progress = value;
            }
        }

        @Override
        public net.minecraft.world.inventory.RemoteSlot createSlot() {
            // Returns RemoteSlot.PLACEHOLDER for every slot, since slot contents are not recorded
            // by this capture.
            return net.minecraft.world.inventory.RemoteSlot.PLACEHOLDER;
        }
    }
}
