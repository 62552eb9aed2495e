/*
 * Registers four game-test functions under the ghostworks namespace, and registerTests turns each
 * one into a test with a shared empty environment, the release_empty structure and a 100-tick
 * limit. The quarry tests do not wait for world ticks. They call
 * CursedQuarryBlockEntity.serverTick directly, so a fixed loop count sets how many ticks the
 * quarry gets. The griefing and queue tests reach private methods through reflection. Tests that
 * change global state, such as NeoForge event-bus listeners or the MOB_GRIEFING game rule, undo
 * those changes in finally blocks so that later tests do not see them.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedQuarryBlockEntity;
import com.telrenor.ghostworks.entity.CursedSpiderEntity;
import com.telrenor.ghostworks.world.ProcessionPlacementQueue;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AuditRegressionTests {

    /**
     * Each registered name becomes a TEST_FUNCTION entry. registerTests builds its keys from the
     * same strings, so the two lists must stay identical or a test will point at a function key
     * that has no entry.
     */
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");

    static {
        FUNCTIONS.register("audit_quarry", () -> AuditRegressionTests::quarry);
        FUNCTIONS.register("audit_quarry_container", () -> AuditRegressionTests::quarryContainer);
        FUNCTIONS.register("audit_griefing", () -> AuditRegressionTests::griefing);
        FUNCTIONS.register("audit_procession_queue", () -> AuditRegressionTests::queue);
    }

    /**
     * The AllOf over an empty list gives an environment that sets nothing up. Each TestData uses
     * that environment, the release_empty structure, 100 max ticks, no setup ticks, marks the test
     * required and applies no rotation.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(
                id("audit_regressions"), new TestEnvironmentDefinition.AllOf(List.of()));
        for (String name : List.of("audit_quarry", "audit_quarry_container", "audit_griefing", "audit_procession_queue")) {
            ResourceKey<Consumer<GameTestHelper>> key = ResourceKey.create(Registries.TEST_FUNCTION, id(name));
            event.registerTest(key.identifier(), new FunctionGameTestInstance(key,
                    new TestData(env, id("release_empty"), 100, 0, true, Rotation.NONE)));
        }
    }

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("ghostworks", path); }

    /**
     * Throwing the helper's assertion exception makes the framework report the message as the test
     * failure.
     */
    private static void check(GameTestHelper h, boolean pass, String message) {
        if (!pass) throw h.assertionException(message);
    }

    /**
     * Runs in three phases on one quarry: a break canceled by a listener, an allowed break, and a
     * run with full storage. Slot 0 holds the pickaxe, slots 1 and 2 are the counts checked as
     * fuel, and slot 4 onward is where output is expected.
     */
    private static void quarry(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(3, 6, 3));
        level.setBlock(pos, Ghostworks.CURSED_QUARRY.get().defaultBlockState(), Block.UPDATE_ALL);
        CursedQuarryBlockEntity quarry = (CursedQuarryBlockEntity) level.getBlockEntity(pos);
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        // A fresh random UUID makes the owner comparisons below depend on this exact id being
        // stored and passed through.
        player.setUUID(UUID.randomUUID());
        player.snapTo(pos.getX(), pos.getY(), pos.getZ(), 0, 0);
        quarry.claimOwner(player);

        ItemStackHandler items = quarry.getItems();
        items.setStackInSlot(0, new ItemStack(Ghostworks.CURSED_PICKAXE.get()));
        items.setStackInSlot(1, new ItemStack(Items.ROTTEN_FLESH, 64));
        items.setStackInSlot(2, new ItemStack(Ghostworks.CURSED_CARBON.get(), 8));
        // With the quarry at relative (3, 6, 3), the target is relative (2, 5, 2), one block down
        // and diagonal.
        BlockPos target = pos.offset(-1, -1, -1);
        level.setBlock(target, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);

        // Saves the quarry and loads it into a new block entity that is not in the level. Only the
        // owner id is compared after the round trip.
        CompoundTag tag = quarry.saveCustomOnly(level.registryAccess());
        CursedQuarryBlockEntity restored = new CursedQuarryBlockEntity(pos, quarry.getBlockState());
        restored.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        check(h, player.getUUID().equals(restored.getOwnerId()), "Quarry owner must persist");

        // A one-element array lets the lambda increment the counter, since captured locals must be
        // effectively final.
        int[] calls = {0};
        // Reacts only to the target position. It asserts that the event's player is the quarry
        // owner, counts the call and cancels the break.
        var deny = (java.util.function.Consumer<BreakBlockEvent>) e -> {
            if (e.getPos().equals(target)) {
                check(h, e.getPlayer().getUUID().equals(player.getUUID()), "Protection hook must see the owner");
                calls[0]++;
                e.setCanceled(true);
            }
        };
        // The listener is on the global bus, and the finally block removes it even when a check
        // throws; otherwise it would keep canceling breaks at this position.
        NeoForge.EVENT_BUS.addListener(deny);
        try {
            for (int i = 0; i < 30; i++) CursedQuarryBlockEntity.serverTick(level, pos, quarry.getBlockState(), quarry);
            // Expects exactly one break attempt within 30 ticks, with the stone left in place.
            check(h, calls[0] == 1 && level.getBlockState(target).is(Blocks.STONE),
                    "Canceled quarry break must retain block");
            check(h, items.getStackInSlot(1).getCount() == 64 && items.getStackInSlot(2).getCount() == 8 && items.getStackInSlot(4).isEmpty(),
                    "Canceled break must not charge fuel or create output");
        } finally {
            NeoForge.EVENT_BUS.unregister(deny);
        }
        // With no listener, 110 more ticks must clear the target, lower the slot 1 count below 64
        // and put something in slot 4.
        for (int i = 0; i < 110; i++) CursedQuarryBlockEntity.serverTick(level, pos, quarry.getBlockState(), quarry);
        check(h, level.getBlockState(target).isAir() && items.getStackInSlot(1).getCount() < 64 && !items.getStackInSlot(4).isEmpty(),
                "Allowed quarry break must consume fuel and produce loot");
        // Fills slots 4 through 39 (36 slots) with 64 dirt each, leaving no room for output; the
        // slot 2 count must then stay unchanged over 100 ticks.
        for (int slot = 4; slot < 40; slot++) items.setStackInSlot(slot, new ItemStack(Items.DIRT, 64));
        int fuel = items.getStackInSlot(2).getCount();
        for (int i = 0; i < 100; i++) CursedQuarryBlockEntity.serverTick(level, pos, quarry.getBlockState(), quarry);
        check(h, fuel == items.getStackInSlot(2).getCount(), "Full storage must not consume fuel");
        // Emptying every slot first means the quarry holds no items when its block is replaced
        // with air.
        for (int slot = 0; slot < items.getSlots(); slot++) items.setStackInSlot(slot, ItemStack.EMPTY);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        h.succeed();
    }

    /**
     * Checks three cases: the game rule off, the rule on but the NeoForge griefing event denied,
     * and the rule on with no denial, where fire must appear. The previous rule value is saved so
     * the finally block can restore it.
     */
    private static void griefing(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        CursedSpiderEntity spider = h.spawn(Ghostworks.CINDERFANG_SKITTER.get(), new BlockPos(2, 3, 2));
        BlockPos center = spider.blockPosition();
        boolean previousRule = level.getGameRules().get(GameRules.MOB_GRIEFING);
        var deny = (java.util.function.Consumer<EntityMobGriefingEvent>) e -> {
            if (e.getEntity() == spider) e.setCanGrief(false);
        };
        try {
            // getDeclaredMethod together with setAccessible lets the test call these spider
            // abilities directly, whatever their visibility.
            var method = CursedSpiderEntity.class.getDeclaredMethod("scorchGround", ServerLevel.class, BlockPos.class);
            method.setAccessible(true);
            var web = CursedSpiderEntity.class.getDeclaredMethod("weaveWebTrap", ServerLevel.class, LivingEntity.class);
            web.setAccessible(true);
            // Builds a 3x3 stone floor with two air layers above it, so any fire or cobweb shows
            // up as a non-air block in the checks below.
            for (BlockPos p : BlockPos.betweenClosed(center.offset(-1, 0, -1), center.offset(1, 0, 1))) {
                level.setBlock(p.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(p.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }

            level.getGameRules().set(GameRules.MOB_GRIEFING, false, level.getServer());
            method.invoke(spider, level, center);
            web.invoke(spider, level, spider);
            // Covers the 3x3 area at the spider's level and one block above it.
            for (BlockPos p : BlockPos.betweenClosed(center.offset(-1, 0, -1), center.offset(1, 1, 1)))
                check(h, level.getBlockState(p).isAir(), "Disabled mob griefing must prevent fire and cobwebs");

            level.getGameRules().set(GameRules.MOB_GRIEFING, true, level.getServer());
            NeoForge.EVENT_BUS.addListener(deny);
            method.invoke(spider, level, center);
            web.invoke(spider, level, spider);
            for (BlockPos p : BlockPos.betweenClosed(center.offset(-1, 0, -1), center.offset(1, 1, 1)))
                check(h, level.getBlockState(p).isAir(), "Denied griefing event must prevent cobwebs");
            check(h, level.getBlockState(center).isAir(), "Denied mob-griefing event must prevent fire");

            // This unregister must happen before the last invoke so the fire is allowed. The
            // finally block unregisters again to cover an early throw.
            NeoForge.EVENT_BUS.unregister(deny);
            method.invoke(spider, level, center);
            check(h, level.getBlockState(center).is(Blocks.FIRE), "Enabled griefing must retain the fire ability");
        } catch (ReflectiveOperationException error) {
            throw new RuntimeException(error);
        } finally {
            NeoForge.EVENT_BUS.unregister(deny);
            level.getGameRules().set(GameRules.MOB_GRIEFING, previousRule, level.getServer());
            spider.discard();
        }
        h.succeed();
    }

    /**
     * A quarry with no owner must not mine at all. Once it has an owner, breaking a chest must put
     * the chest item in slot 4 and drop its contents into the world.
     */
    private static void quarryContainer(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(new BlockPos(3, 6, 3));
        BlockPos target = pos.offset(-1, -1, -1);
        level.setBlock(pos, Ghostworks.CURSED_QUARRY.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        CursedQuarryBlockEntity quarry = (CursedQuarryBlockEntity) level.getBlockEntity(pos);
        ItemStackHandler items = quarry.getItems();
        items.setStackInSlot(0, new ItemStack(Ghostworks.CURSED_PICKAXE.get()));
        items.setStackInSlot(1, new ItemStack(Items.ROTTEN_FLESH, 8));
        items.setStackInSlot(2, new ItemStack(Ghostworks.CURSED_CARBON.get()));
        level.setBlock(target, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        ((ChestBlockEntity) level.getBlockEntity(target))
                .setItem(0, new ItemStack(Items.DIAMOND, 3));

        // Without an owner the quarry must pause instead of mining.
        for (int i = 0; i < 21; i++) CursedQuarryBlockEntity.serverTick(level, pos, quarry.getBlockState(), quarry);
        check(h, level.getBlockState(target).is(Blocks.CHEST) && items.getStackInSlot(1).getCount() == 8,
                "An ownerless legacy quarry must pause without spending fuel");
        quarry.claimOwner(h.makeMockServerPlayerInLevel());
        for (int i = 0; i < 21; i++) CursedQuarryBlockEntity.serverTick(level, pos, quarry.getBlockState(), quarry);

        check(h, level.getBlockState(target).isAir() && items.getStackInSlot(4).is(Items.CHEST),
                "Quarry must harvest the chest block");
        // Searches within two blocks around the target and adds up the stack counts. Three
        // diamonds split across several entities still pass, while duplicated contents would sum
        // to more than 3.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(target).inflate(2.0));
        int diamonds = drops.stream().filter(e -> e.getItem().is(Items.DIAMOND))
                .mapToInt(e -> e.getItem().getCount()).sum();
        check(h, diamonds == 3, "Chest contents must survive exactly once");
        drops.forEach(Entity::discard);
        for (int slot = 0; slot < items.getSlots(); slot++) items.setStackInSlot(slot, ItemStack.EMPTY);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        h.succeed();
    }

    /**
     * Calls the private scan on quarries that are built but never placed in the level, first over
     * empty ground and then at an unloaded position.
     */
    private static void queue(GameTestHelper h) {
        try {
            var scan = CursedQuarryBlockEntity.class.getDeclaredMethod("findNextMineablePos", ServerLevel.class);
            scan.setAccessible(true);
            BlockPos pos = h.absolutePos(new BlockPos(32, 14, 32));
            CursedQuarryBlockEntity quarry = new CursedQuarryBlockEntity(pos,
                    Ghostworks.CURSED_QUARRY.get().defaultBlockState());
            // An empty scan must return null and leave the scan's current Y exactly four below the
            // quarry.
            check(h, scan.invoke(quarry, h.getLevel()) == null && quarry.getCurrentY() == pos.getY() - 4,
                    "An empty quarry scan must stop after 32 positions instead of scanning the whole column");
            // The far coordinates are checked as unloaded first, so the later check that the chunk
            // is still unloaded shows the scan did not load it.
            BlockPos unloaded = new BlockPos(20_000_000, 100, 20_000_000);
            check(h, !h.getLevel().hasChunkAt(unloaded), "Boundary fixture must start unloaded");
            CursedQuarryBlockEntity remote = new CursedQuarryBlockEntity(unloaded,
                    Ghostworks.CURSED_QUARRY.get().defaultBlockState());
            // A quarry at y 100 must report that it is waiting, stop at y 99 and return null.
            check(h, scan.invoke(remote, h.getLevel()) == null && remote.isWaitingForChunk()
                            && remote.getCurrentY() == 99 && !h.getLevel().hasChunkAt(unloaded),
                    "A quarry must pause without loading or advancing past an unloaded chunk");
        } catch (ReflectiveOperationException error) {
            throw new RuntimeException(error);
        }

        ProcessionPlacementQueue queue = new ProcessionPlacementQueue();
        // Enqueues 80 entries spaced 1300 blocks apart along x; only 64 may remain pending, so 16
        // are rejected or dropped.
        for (int i = 0; i < 80; i++)
            queue.enqueue(new BlockPos(i * 1300, 64, 0), Direction.EAST, 72, i);
        check(h, queue.pendingCount() == 64, "Placement queue must be bounded");

        // Round-trips the queue through JSON with its codec and compares only the pending count.
        JsonElement encoded = ProcessionPlacementQueue.CODEC.encodeStart(JsonOps.INSTANCE, queue).getOrThrow();
        ProcessionPlacementQueue loaded = ProcessionPlacementQueue.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow();
        check(h, loaded.pendingCount() == queue.pendingCount(), "Pending ruins must survive reload");

        // (15, 64, 15) is the last block of chunk (0, 0), and every horizontal direction must keep
        // a footprint of length 72 within 14 chunks.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            List<ChunkPos> chunks = ProcessionPlacementQueue.footprint(new BlockPos(15, 64, 15), direction, 72);
            check(h, chunks.size() <= 14, "A ruin pair must have a bounded chunk footprint");
        }
        h.succeed();
    }
}
