/*
 * Drives client screens and caches in a ClientWorld the way a player would, then reads back the
 * text the rendered frames show. It covers the forge recipe cache syncing from the server and
 * clearing when the client leaves, the guide's search view, the Pixie Botanica's glyph backlash,
 * the quarry's status screen and Luma's quest board. Clicks are placed from each screen's centered
 * panel size, so a change to a panel's size or to a control's position has to be matched here.
 */
package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.item.GhostworksGuideItem;
import com.telrenor.ghostworks.menu.PixieBotanicaMenu;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The client's screens and caches, driven as the player drives them. */
class ClientScreensTest {
    @Test
    void theForgeRecipesReachTheClientSortedByIdAndLeaveWithTheWorld() {
        try (ClientWorld world = new ClientWorld()) {
            // The server's recipes, sorted by the string form of their ids, give the order the
            // client cache is expected to hold.
            List<CursedForgeRecipeData.ForgeRecipe> served = CursedForgeRecipeData.recipes(world.level).stream()
                    .sorted(Comparator.comparing(holder -> holder.id().identifier().toString()))
                    .map(RecipeHolder::value).toList();
            assertFalse(served.isEmpty());
            assertEquals(served, ForgeRecipeClient.recipes());
            // Leaving the world has to empty the client cache.
            world.client.leaveWorld();
            assertEquals(List.of(), ForgeRecipeClient.recipes(), "another server's recipes are not kept");
        }
    }

    @Test
    void theFieldGuideOpensOnItsHomeAndSearchesItsTopics() {
        try (ClientWorld world = new ClientWorld()) {
            ItemStack guide = new ItemStack(Ghostworks.GHOSTWORKS_GUIDE.get());
            // What the guide's use does on the client: it opens the screen through the client hooks.
            GhostworksClientHooks.openGuide(GhostworksGuideItem.getRestoredPages(guide), GhostworksGuideItem.isEndChapterUnlocked(guide),
                    GhostworksGuideItem.getDiscoveries(guide), GhostworksGuideItem.isCrimsonDragonDefeated(guide));
            var screen = assertInstanceOf(GhostworksGuideScreen.class, world.client.gui.screen());
            List<String> texts = world.frame().gui().texts();
            assertTrue(texts.contains("Ghostworks Guide"));
            // The chronicle counter shows progress out of 43; the regex accepts any current count.
            assertTrue(texts.stream().anyMatch(text -> text.matches("Chronicle \\d+/43")), texts.toString());

            // The guide's 310 by 220 panel is centered, so a click 40 pixels in from its right
            // edge and 18 down lands on the search control, as the next assertion shows.
            int left = (screen.width - 310) / 2;
            int top = (screen.height - 220) / 2;
            screen.mouseClicked(new MouseButtonEvent(left + 310 - 40, top + 18, 0), false);
            assertTrue(world.frame().gui().texts().contains("Type a machine, creature, item, or place"));
            "quarry".chars().forEach(c -> screen.charTyped(new CharacterEvent(c)));
            texts = world.frame().gui().texts();
            // Typing quarry has to give a nonzero count, matched as a number that doesn't start
            // with 0.
            assertTrue(texts.stream().anyMatch(text -> text.matches("[1-9]\\d* matching topics")), texts.toString());
            // Key code 256 is GLFW's escape key.
            screen.keyPressed(new KeyEvent(256));
            assertTrue(world.frame().gui().texts().contains("Ghostworks Guide"), "escape steps back to the home view");
        }
    }

    @Test
    void aWrongGlyphOnThePixieBotanicaStrikesBack() {
        try (ClientWorld world = new ClientWorld()) {
            world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.PIXIE_BOTANICA.get()));
            // Using the held Botanica in the air opens its screen on the client.
            world.player.gameMode.useItem(world.player, world.level, world.player.getMainHandItem(), InteractionHand.MAIN_HAND);
            var screen = assertInstanceOf(PixieBotanicaScreen.class, world.client.gui.screen());
            PixieBotanicaMenu menu = screen.getMenu();
            world.player.containerMenu.getSlot(PixieBotanicaMenu.DUST_SLOT).set(new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), 16));
            world.player.containerMenu.getSlot(PixieBotanicaMenu.FLOWER_SLOT).set(new ItemStack(Items.POPPY));
            // A tick passes before the health is read, so the baseline is taken with the dust and
            // flower in place.
            world.tick(1);
            float health = world.player.getHealth();

            // A trace of one node is never a recipe's glyph: press on the first node found and let go there.
            int left = (screen.width - 276) / 2;
            // The 276 by 207 panel is centered; the scan covers x from 185 to 270 and y from 20 to
            // 100 inside it, in steps of 2.
            int top = (screen.height - 207) / 2;
            boolean traced = false;
            for (int y = top + 20; y < top + 100 && !traced; y += 2) {
                for (int x = left + 185; x < left + 270 && !traced; x += 2) {
                    // A press the screen claims is taken as landing on a node, and releasing at
                    // the same point traces that one node.
                    if (screen.mouseClicked(new MouseButtonEvent(x, y, 0), false)) {
                        traced = screen.mouseReleased(new MouseButtonEvent(x, y, 0));
                    }
                }
            }
            assertTrue(traced, "a glyph node was found");
            // Health below the baseline shows the backlash hurt the player.
            assertTrue(world.player.getHealth() < health, "the backlash hurts the player");
        }
    }

    @Test
    void aMachineOpensItsStatusScreen() {
        try (ClientWorld world = new ClientWorld()) {
            BlockPos pos = new BlockPos(2, world.level.getMinY() + 4, 2);
            // Flag 3 is Block.UPDATE_ALL, which notifies neighbours and clients.
            world.level.setBlock(pos, Ghostworks.CURSED_QUARRY.get().defaultBlockState(), 3);
            world.player.gameMode.useItemOn(world.player, world.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            var screen = assertInstanceOf(CursedQuarryScreen.class, world.client.gui.screen());
            List<String> texts = world.frame().gui().texts();
            // The expected lines are built from the menu's own rate and depth, so the test checks
            // that the screen prints them, not what their values are.
            assertTrue(texts.containsAll(List.of("Rate: " + screen.getMenu().getBlocksPerSecond() + "/s",
                    "Depth: Y " + screen.getMenu().getCurrentY())), texts.toString());
        }
    }

    @Test
    void lumasQuestBoardAcceptsEveryOfferedQuest() {
        try (ClientWorld world = new ClientWorld()) {
            FirstFaeEntity luma = Ghostworks.FIRST_FAE.get().create(world.level, EntitySpawnReason.EVENT);
            luma.snapTo(world.player.position());
            world.level.addFreshEntity(luma);
            // Interacting with Luma opens the quest board on the client.
            world.player.interactOn(luma, InteractionHand.MAIN_HAND);
            var screen = assertInstanceOf(LumaQuestScreen.class, world.client.gui.screen());
            List<String> texts = world.frame().gui().texts();
            assertTrue(texts.containsAll(List.of("Balance", "Hearth", "Wanderer", "Accept", "Accept all")), texts.toString());
            // No quest is active before the click.
            assertEquals(0, screen.getMenu().activeCount());

            // The panel's top-left corner is 210 left of and 155 above the screen's center; this
            // click, 20 right and 210 down from it, lands on Accept all, as the count of five
            // afterwards shows.
            screen.mouseClicked(new MouseButtonEvent(screen.width / 2 - 210 + 20, screen.height / 2 - 155 + 210, 0), false);
            assertEquals(5, screen.getMenu().activeCount(), "the board's five quests are accepted");
            assertTrue(world.frame().gui().texts().contains("Accepted"));
        }
    }
}
