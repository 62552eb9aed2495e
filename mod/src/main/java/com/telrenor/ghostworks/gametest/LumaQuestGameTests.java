/*
 * Runs a game test of Luma's quest journal, where all quest state lives on the cat and
 * LumaQuestMenu reads and changes it. The test activates five quests through the menu, completes
 * some out of order and checks which replacements appear. It persists the journal through nest
 * data and a full entity save into a second, never-spawned entity. Later steps load hand-built
 * tags to check legacy migration, shift-click submission, finale prerequisites and owner
 * enforcement.
 */
package com.telrenor.ghostworks.gametest;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.menu.LumaQuestMenu;

import java.util.List;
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
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LumaQuestGameTests {
    public static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
        DeferredRegister.create(Registries.TEST_FUNCTION, "ghostworks");

    static {
        FUNCTIONS.register("luma_quests", () -> LumaQuestGameTests::quests);
    }

    /**
     * One identifier serves as the environment id, the function key and the test id. It matches
     * the name registered in the static block above.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        Identifier id = Identifier.fromNamespaceAndPath("ghostworks", "luma_quests");
        Holder<TestEnvironmentDefinition<?>> env = event.registerEnvironment(id, new TestEnvironmentDefinition.AllOf(List.of()));
        ResourceKey<Consumer<GameTestHelper>> key = ResourceKey.create(Registries.TEST_FUNCTION, id);
        event.registerTest(id, new FunctionGameTestInstance(key,
            new TestData(env, Identifier.withDefaultNamespace("empty"), 200, 0, true, Rotation.NONE)));
    }

    private static void check(GameTestHelper h, boolean ok, String message) {
        if (!ok) throw h.assertionException(message);
    }

    /**
     * The restored entity is never added to the level and only receives loaded data. The finally
     * still discards it and removes the player.
     */
    private static void quests(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ServerPlayer owner = HollowbackGameTests.player(h, h.absolutePos(new BlockPos(2, 3, 2)));
        FirstFaeEntity cat = Ghostworks.FIRST_FAE.get().create(level, EntitySpawnReason.EVENT);
        cat.snapTo(owner.position());
        cat.bindTo(owner);
        level.addFreshEntity(cat);
        FirstFaeEntity restored = Ghostworks.FIRST_FAE.get().create(level, EntitySpawnReason.EVENT);
        try {
            LumaQuestMenu menu = new LumaQuestMenu(1, owner.getInventory(), cat);
            check(h, menu.availableCount() == 5 && menu.activeCount() == 0, "New journal offers five requests");
            // Branch 0, stages 0 to 4, are each selected and then activated by clicking the button
            // whose id is questId(0, stage).
            for (int stage = 0; stage < 5; stage++) {
                check(h, menu.isOffered(0, stage), "Five map nodes are available on the original quest line");
                menu.selectQuest(0, stage);
                check(h, menu.getSelectedQuestStage(0) == stage && menu.canAcceptQuest(0),
                    "Each map node can be selected independently");
                check(h, menu.clickMenuButton(owner, FirstFaeEntity.questId(0, stage)), "Each map node can be activated");
            }
            check(h, menu.activeCount() == 5, "Clicking five map nodes activates five quests");
            // The menu is expected to hold 39 slots, with branch slots 0 and 3 at fixed screen
            // positions. Slot 0 must accept items for more than one active quest.
            check(h, menu.slots.size() == 39 && menu.slots.get(0).x == 16 && menu.slots.get(0).y == 185
                && menu.slots.get(3).x == 129 && menu.slots.get(3).y == 228,
                "Original branch slots and inventory layout remain intact");
            check(h, menu.slots.get(0).mayPlace(new ItemStack(Items.FEATHER))
                && menu.slots.get(0).mayPlace(new ItemStack(Items.IRON_INGOT)),
                "One branch slot accepts items for multiple active quests");
            check(h, !cat.acceptJournalQuest(5, owner), "A sixth quest cannot be activated");

            // Three feathers only advance quest 0 to progress 3, while the cobblestone and iron
            // complete quests 2 and 4. That leaves three active quests and two newly available
            // ones.
            cat.submitJournalItems(0, new ItemStack(Items.FEATHER, 3), owner);
            cat.submitJournalItems(2, new ItemStack(Items.COBBLESTONE, 32), owner);
            cat.submitJournalItems(4, new ItemStack(Items.IRON_INGOT, 16), owner);
            check(h, menu.activeCount() == 3 && menu.availableCount() == 2,
                "Two out-of-order completions reveal exactly two replacements");
            check(h, cat.getQuestBoardId(0) == 0 && cat.getJournalProgress(0) == 3
                && cat.getQuestBoardId(1) == 1, "Other rows and their progress stay stable");
            // Button 2 is the id of the quest just completed, so clicking it must not activate
            // whatever now occupies its place.
            check(h, !menu.clickMenuButton(owner, 2), "A stale completed quest action cannot activate its replacement");
            check(h, cat.getCompletedQuestCount() == 2 && cat.getQuestStage(0) == 0,
                "Completed count includes out-of-order quests");

            menu.clickMenuButton(owner, 127);
            check(h, menu.activeCount() == 5, "Exactly two replacements can be activated");
            // Nest data round-trips through a CompoundTag into the second entity. Board order,
            // progress and out-of-order completion must all survive.
            CompoundTag saved = new CompoundTag();
            cat.saveNestData(saved);
            restored.loadNestData(saved);
            for (int row = 0; row < 5; row++) {
                check(h, cat.getQuestBoardId(row) == restored.getQuestBoardId(row), "Nest preserves board order");
            }
            check(h, restored.getActiveQuestCount() == 5 && restored.getJournalProgress(0) == 3
                && restored.isJournalQuestCompleted(4), "Nest preserves all active progress and out-of-order completions");
            // The full entity save goes through the value output and input APIs with the level's
            // registry access, and problems are discarded.
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
            cat.saveWithoutId(output);
            restored.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
            check(h, restored.getActiveQuestCount() == 5 && restored.getJournalProgress(0) == 3
                && restored.isJournalQuestCompleted(2), "World save preserves journal");

            // Board ids are copied first because each completion replaces its row. Reading rows
            // live would submit to the replacements instead. Each stack is a copy of the quest
            // item, sized to the required count.
            int[] batch = new int[5];
            for (int r = 0; r < 5; r++) batch[r] = cat.getQuestBoardId(r);
            for (int id : batch) {
                int b = FirstFaeEntity.questBranch(id);
                int s = FirstFaeEntity.questIndex(id);
                ItemStack items = FirstFaeEntity.getQuestItem(b, s).copy();
                items.setCount(FirstFaeEntity.getQuestRequiredCount(b, s));
                cat.submitJournalItems(id, items, owner);
            }
            check(h, menu.activeCount() == 0 && menu.availableCount() == 5, "Five completions reveal five replacements");

            // The legacy version 3 tag puts branch 0 at stage 2 with progress 7 and marks three
            // branches accepted. Migration must yield three active quests, progress 7 on quest 2
            // and two completed quests.
            CompoundTag old = new CompoundTag();
            old.putInt("QuestBranchVersion", 3);
            old.putString("OwnerUuid", owner.getUUID().toString());
            old.putInt("QuestStage0", 2);
            old.putInt("QuestProgress0", 7);
            old.putBoolean("QuestAccepted0", true);
            old.putBoolean("QuestAccepted1", true);
            old.putBoolean("QuestAccepted2", true);
            restored.loadNestData(old);
            check(h, restored.getActiveQuestCount() == 3 && restored.getJournalProgress(2) == 7
                && restored.getCompletedQuestCount() == 2, "Legacy migration retains all three paths");
            check(h, restored.isJournalQuestAccepted(FirstFaeEntity.questId(1, 0))
                && restored.isJournalQuestAccepted(FirstFaeEntity.questId(2, 0)),
                "Legacy side requests stay active");

            // The cat loads the legacy state, where quest 2 already has progress 7. Shift-clicking
            // 64 cobblestone from menu slot 3 should consume 25 to reach 32 and leave 39. Closing
            // the menu returns anything held in its slots.
            cat.loadNestData(old);
            menu = new LumaQuestMenu(2, owner.getInventory(), cat);
            owner.getInventory().clearContent();
            owner.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 64));
            menu.quickMoveStack(owner, 3);
            menu.removed(owner);
            check(h, cat.isJournalQuestCompleted(2), "Shift-click completes the matching active quest");
            check(h, owner.getInventory().countItem(Items.COBBLESTONE) == 39, "Shift-click and close return all excess items");
            check(h, !cat.claimJournalQuest(2, owner), "A completed quest cannot reward twice");

            // The version 4 tag marks every quest done except quest 2 and branch 0's last quest.
            // That finale must stay off the board until quest 2 is finished.
            CompoundTag late = new CompoundTag();
            late.putInt("QuestBranchVersion", 4);
            late.putString("OwnerUuid", owner.getUUID().toString());
            int finale = FirstFaeEntity.getQuestCount(0) - 1;
            for (int id = 0; id < finale; id++) if (id != 2) late.putBoolean("JournalDone" + id, true);
            for (int id = finale + 1; id < FirstFaeEntity.totalQuestCount(); id++) late.putBoolean("JournalDone" + id, true);
            cat.loadNestData(late);
            for (int row = 0; row < 5; row++) {
                check(h, cat.getQuestBoardId(row) != finale, "Finale cannot skip an unfinished earlier quest");
            }
            cat.acceptJournalQuest(2, owner);
            cat.submitJournalItems(2, new ItemStack(Items.COBBLESTONE, 32), owner);
            boolean offered = false;
            for (int row = 0; row < 5; row++) offered |= cat.getQuestBoardId(row) == finale;
            check(h, offered, "Finale becomes available after the missing prerequisite finishes");

            // A random owner UUID makes the test player a non-owner. Acceptance must fail, and the
            // submission must report 0 items taken.
            late.putString("OwnerUuid", UUID.randomUUID().toString());
            cat.loadNestData(late);
            check(h, !cat.acceptJournalQuest(cat.getQuestBoardId(0), owner), "Ownership is enforced for acceptance");
            check(h, cat.submitJournalItems(2, new ItemStack(Items.COBBLESTONE, 32), owner) == 0,
                "Ownership is enforced for submissions");
            h.succeed();
        } finally {
            cat.discard();
            restored.discard();
            level.getServer().getPlayerList().remove(owner);
        }
    }
}
