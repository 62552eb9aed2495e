/*
 * Draws a quest board over a LumaQuestMenu and turns left clicks into stage selections or
 * container button clicks sent through the client game mode. Each frame, extractContents paints
 * the backdrop, one section per branch with its stage squares, items and action button, then the
 * slot frames. extractLabels then writes the text in image-relative coordinates. All board state
 * is read from the menu on every frame. mouseClicked hit-tests the same geometry through stageX
 * and the shared constants, and action decides both a button's colour and whether a click on it
 * sends anything.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.FirstFaeEntity;
import com.telrenor.ghostworks.menu.LumaQuestMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Luma's quest board: one column per quest branch (Balance, Hearth, Wanderer) above its
 * submission slot. A column shows the branch's stages, the selected quest's objective, progress
 * and reward, and a button that accepts or claims it; "Accept all" takes every offered quest.
 */
public final class LumaQuestScreen extends AbstractContainerScreen<LumaQuestMenu> {
    /**
     * Branch b starts at 8 + 137b, so branch 2 spans 282 to 413, inside the 420-pixel image width,
     * with a 6-pixel gap (137 - 131) between columns.
     */
    private static final int COLUMN_X = 8;
    private static final int COLUMN_STEP = 137;
    private static final int COLUMN_WIDTH = 131;
    /**
     * Stage squares are 10 pixels at y 32, one every 12 pixels; both drawing and mouseClicked read
     * these values, so the hit areas move with the squares.
     */
    private static final int STAGE_Y = 32;
    private static final int STAGE_STEP = 12;
    /**
     * The action button runs from y 150 to 164, inset 4 pixels from each column edge.
     */
    private static final int ACTION_Y = 150;
    private static final int BUTTON_HEIGHT = 14;
    private static final int ACCEPT_ALL_X = 8;
    private static final int ACCEPT_ALL_Y = 206;
    private static final int ACCEPT_ALL_WIDTH = 110;

    public LumaQuestScreen(LumaQuestMenu menu, Inventory inventory, Component title) {
        // The image is 420 by 310, and the inventory label moves to 129,216, right of the 8-to-118
        // accept-all button.
        super(menu, inventory, title, 420, 310);
        inventoryLabelX = 129;
        inventoryLabelY = 216;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor g, int mx, int my, float partial) {
        GhostworksScreenStyle.drawScreen(g, leftPos, topPos, imageWidth, imageHeight);
        for (int branch = 0; branch < FirstFaeEntity.QUEST_BRANCH_COUNT; branch++) {
            int x = COLUMN_X + branch * COLUMN_STEP;
            GhostworksScreenStyle.drawSection(g, leftPos, topPos, x, 18, COLUMN_WIDTH, 186);
            for (int stage = 0; stage < FirstFaeEntity.getQuestCount(branch); stage++) {
                // Completed is tested first, so a stage that is both completed and offered shows
                // green, and a stage that is neither shows grey.
                int color = menu.isCompleted(branch, stage) ? 0xFF5FAF5F
                        : menu.isOffered(branch, stage) ? 0xFFE0B040 : 0xFF555555;
                int sx = leftPos + stageX(x, stage);
                // The white 12-pixel square is filled before the stage square, which leaves a
                // 1-pixel white border around the selected stage.
                if (stage == menu.getSelectedQuestStage(branch)) {
                    g.fill(sx - 1, topPos + STAGE_Y - 1, sx + 11, topPos + STAGE_Y + 11, 0xFFFFFFFF);
                }
                g.fill(sx, topPos + STAGE_Y, sx + 10, topPos + STAGE_Y + 10, color);
            }
            int stage = menu.getSelectedQuestStage(branch);
            g.item(FirstFaeEntity.getQuestDisplayItem(branch, stage), leftPos + x + 4, topPos + 50);
            g.item(FirstFaeEntity.getQuestRewardItem(branch, stage), leftPos + x + 4, topPos + 110);
            // The button is green only when action returns a quest id, which is the same test
            // mouseClicked makes before sending a click.
            int action = action(branch);
            g.fill(leftPos + x + 4, topPos + ACTION_Y, leftPos + x + COLUMN_WIDTH - 4, topPos + ACTION_Y + BUTTON_HEIGHT,
                    action >= 0 ? 0xFF6A8F5A : 0xFF555555);
        }
        // Accept all is green while the menu reports at least one available quest, matching the
        // check in mouseClicked.
        g.fill(leftPos + ACCEPT_ALL_X, topPos + ACCEPT_ALL_Y, leftPos + ACCEPT_ALL_X + ACCEPT_ALL_WIDTH,
                topPos + ACCEPT_ALL_Y + BUTTON_HEIGHT, menu.availableCount() > 0 ? 0xFF6A8F5A : 0xFF555555);
        // Slot frames are drawn before super.extractContents, so the stacks render on top.
        for (Slot slot : menu.slots) {
            GhostworksScreenStyle.drawSlot(g, leftPos, topPos, slot.x - 1, slot.y - 1, 0xFF897886);
        }
        super.extractContents(g, mx, my, partial);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
        // The title is fitted to 404 pixels, the image width less 8 on each side.
        GhostworksScreenStyle.drawFittedText(g, font, title, 8, 6, 404, GhostworksScreenStyle.TEXT_PRIMARY);
        for (int branch = 0; branch < FirstFaeEntity.QUEST_BRANCH_COUNT; branch++) {
            int x = COLUMN_X + branch * COLUMN_STEP + 4;
            int stage = menu.getSelectedQuestStage(branch);
            g.text(font, FirstFaeEntity.getBranchName(branch), x, 22, GhostworksScreenStyle.TEXT_PRIMARY, false);
            // A locked branch still shows its selected quest, with only the unlock hint added at y
            // 70.
            if (!menu.isBranchUnlocked(branch)) {
                g.text(font, FirstFaeEntity.getBranchUnlockLabel(branch), x, 70, GhostworksScreenStyle.TEXT_MUTED, false);
            }
            // A selected stage at or past the quest count writes only Complete, skipping the
            // objective, progress, reward count and button label.
            if (stage >= FirstFaeEntity.getQuestCount(branch)) {
                g.text(font, "Complete", x + 20, 54, GhostworksScreenStyle.TEXT_PRIMARY, false);
                continue;
            }
            // The text is fitted to 103 pixels (131 - 28), from 24 to 127 pixels into the column.
            GhostworksScreenStyle.drawFittedText(g, font, Component.literal(FirstFaeEntity.getQuestObjectiveLabel(branch, stage)),
                    x + 20, 54, COLUMN_WIDTH - 28, GhostworksScreenStyle.TEXT_PRIMARY);
            g.text(font, menu.getQuestProgress(branch) + " / " + FirstFaeEntity.getQuestRequiredCount(branch, stage),
                    x + 20, 84, GhostworksScreenStyle.TEXT_MUTED, false);
            g.text(font, "x" + FirstFaeEntity.getQuestRewardCount(branch, stage), x + 20, 114, GhostworksScreenStyle.TEXT_MUTED, false);
            // Claim and Accept, checked first, are the two cases where action gives an enabled
            // button; an offered quest that is neither accepted nor acceptable reads Board full.
            String label = menu.isQuestReadyToClaim(branch) ? "Claim" : menu.canAcceptQuest(branch) ? "Accept"
                    : menu.isQuestAccepted(branch) ? "Accepted" : menu.isOffered(branch, stage) ? "Board full" : "Not offered";
            g.text(font, label, x + 4, ACTION_Y + 3, 0xFFFFFFFF, false);
        }
        g.text(font, "Accept all", ACCEPT_ALL_X + 4, ACCEPT_ALL_Y + 3, 0xFFFFFFFF, false);
        g.text(font, "Active " + menu.activeCount() + "/" + LumaQuestMenu.ROWS + "  Completed " + menu.completedCount(),
                ACCEPT_ALL_X, ACCEPT_ALL_Y + 18, GhostworksScreenStyle.TEXT_MUTED, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, GhostworksScreenStyle.TEXT_PRIMARY, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button (0) is handled, and only while a game mode exists to send clicks
        // through; everything else goes to the superclass.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            double x = event.x() - leftPos;
            double y = event.y() - topPos;
            for (int branch = 0; branch < FirstFaeEntity.QUEST_BRANCH_COUNT; branch++) {
                int column = COLUMN_X + branch * COLUMN_STEP;
                for (int stage = 0; stage < FirstFaeEntity.getQuestCount(branch); stage++) {
                    int sx = stageX(column, stage);
                    // The bounds are half-open and match the drawn square: for branch 0, stage 1,
                    // x runs from 24 (8 + 4 + 12) up to 34 and y from 32 up to 42.
                    if (x >= sx && x < sx + 10 && y >= STAGE_Y && y < STAGE_Y + 10) {
                        // Choosing a stage is local to this screen; selectQuest ignores stages
                        // that are not on the board.
                        menu.selectQuest(branch, stage);
                        return true;
                    }
                }
                // The hit area matches the filled button, 4 pixels in from each column edge, from
                // y 150 up to 164.
                if (x >= column + 4 && x < column + COLUMN_WIDTH - 4 && y >= ACTION_Y && y < ACTION_Y + BUTTON_HEIGHT) {
                    int action = action(branch);
                    // A disabled button still returns true, so the click is consumed instead of
                    // passing to the superclass.
                    if (action >= 0) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, action);
                    return true;
                }
            }
            if (x >= ACCEPT_ALL_X && x < ACCEPT_ALL_X + ACCEPT_ALL_WIDTH && y >= ACCEPT_ALL_Y && y < ACCEPT_ALL_Y + BUTTON_HEIGHT) {
                if (menu.availableCount() > 0) {
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, LumaQuestMenu.ACCEPT_ALL_BUTTON);
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private static int stageX(int column, int stage) {
        // Left edge of a stage square relative to the image: 4 pixels into the column plus 12 per
        // stage.
        return column + 4 + stage * STAGE_STEP;
    }

    /**
     * The menu button of the branch's selected quest: its quest id, which the menu accepts when
     * the quest is not yet accepted and claims when it is; -1 when neither can be done now.
     */
    private int action(int branch) {
        int stage = menu.getSelectedQuestStage(branch);
        // Both cases send the id of the selected stage, so selecting another stage changes which
        // quest the button acts on.
        return menu.isQuestReadyToClaim(branch) || menu.canAcceptQuest(branch) ? FirstFaeEntity.questId(branch, stage) : -1;
    }
}
