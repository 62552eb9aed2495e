/*
 * Client screen for a flower transmutation menu. The player picks an output flower with arrow
 * buttons, then traces its glyph across nine nodes. A press on a node starts a trace, drags append
 * every node the pointer passes, and release hands the sequence to finishGlyph, which checks it
 * against the recipe pattern and the menu's ingredient check. A correct trace starts a 30-tick
 * countdown in containerTick, after which finishTransformation re-checks and sends a container
 * button click; a wrong trace with ingredients present sends a different click and shows a
 * backlash outline. Each flower keeps its own randomised node layout, and all visuals, including a
 * capped list of sparks, are redrawn from the shared state fields every frame.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.BotanicaTransmutation;
import com.telrenor.ghostworks.menu.PixieBotanicaMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class PixieBotanicaScreen extends AbstractContainerScreen<PixieBotanicaMenu> {
	/**
	 * Nine base node positions forming a 3 by 3 grid with 27 px spacing in the right panel; index
	 * i pairs BASE_NODE_X[i] with BASE_NODE_Y[i], and layouts shuffle these cells among nodes
	 * before jittering them.
	 */
	private static final int[] BASE_NODE_X = {199, 226, 253, 199, 226, 253, 199, 226, 253};
	private static final int[] BASE_NODE_Y = {34, 34, 34, 60, 60, 60, 86, 86, 86};
	/**
	 * Per-flower tint, chosen by selectedFlower modulo the array length, so recipes beyond the
	 * twelfth wrap back to the first colour.
	 */
	private static final int[] FLOWER_MAGIC_COLORS = {
		0xffe65b64, 0xff62bce8, 0xffb47be5, 0xffe8e7c0,
		0xfff0d86b, 0xff657ad8, 0xffeae9d1, 0xffaa4659,
		0xff7189da, 0xff9d6dd4, 0xffe8e2ca, 0xffe3c84a
	};
	private static final int SELECTED_SLOT_X = 127;
	private static final int SELECTED_SLOT_Y = 28;
	private static final int PREVIOUS_FLOWER_X = 103;
	private static final int NEXT_FLOWER_X = 157;
	private static final int FLOWER_BUTTON_Y = 30;
	private static final int FLOWER_BUTTON_SIZE = 16;
	private static final int PLAYER_INVENTORY_X = 57;
	private static final int PLAYER_INVENTORY_Y = 123;
	private static final int HOTBAR_Y = 181;
	/**
	 * Length in ticks of both the transmutation countdown and the backlash outline; the progress
	 * bar divides by it.
	 */
	private static final int TRANSFORMATION_DELAY_TICKS = 30;

	/**
	 * Node indices in the order they were traced; addCrossedNodes never adds an index already
	 * present, so each node appears at most once.
	 */
	private final List<Integer> tracedNodes = new ArrayList<>();
	private final List<MagicSpark> magicSparks = new ArrayList<>();
	/**
	 * flowerNodeX and flowerNodeY are sized from this list, so it must stay declared above them
	 * for field initialisation order.
	 */
	private final List<BotanicaTransmutation> recipes = BotanicaTransmutation.recipes();
	/**
	 * Per-flower node positions, one row of nine panel-relative coordinates per recipe, filled by
	 * generateFlowerLayout.
	 */
	private final int[][] flowerNodeX = new int[recipes.size()][9];
	private final int[][] flowerNodeY = new int[recipes.size()][9];
	private final Random random = new Random();
	private int selectedFlower;
	/**
	 * True between a left press on a node and the matching release; it gates drag handling and the
	 * rubber-band line to the pointer.
	 */
	private boolean drawing;
	/**
	 * Last pointer position seen during the trace, used as the start of the next segment tested
	 * for crossed nodes.
	 */
	private double lastDragX;
	private double lastDragY;
	/**
	 * Ticks left on the result colour flash; when it runs out, containerTick clears the trace.
	 */
	private int resultFlashTicks;
	/**
	 * Together with blockedFlash, selects the trace colour; blocked means the glyph was right but
	 * the menu refused the transmutation.
	 */
	private boolean successfulFlash;
	private boolean blockedFlash;
	/**
	 * Countdown while a correct glyph is being transmuted; while positive, clicks are ignored and
	 * the result flash does not count down.
	 */
	private int transformationTicks;
	/**
	 * selectionId of the recipe captured when the countdown started, or -1 when none is pending;
	 * finishTransformation compares it with the current recipe.
	 */
	private int pendingFlowerId = -1;
	/**
	 * Set after a transformation click is sent; the current flower's layout is rebuilt once the
	 * flash ends, and clicks are ignored until then.
	 */
	private boolean refreshLayoutAfterFlash;
	/**
	 * Free-running tick counter; every seventh tick spawns one ambient spark.
	 */
	private int ambientMagicTicks;
	/**
	 * Countdown for the backlash outline; while positive, clicks are swallowed.
	 */
	private int backlashTicks;

	/**
	 * Layouts are generated here, so every flower has node positions before the first frame;
	 * leftPos and topPos are only added at draw time, which keeps the positions relative.
	 */
	public PixieBotanicaScreen(PixieBotanicaMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, 276, 207);
		this.inventoryLabelX = PLAYER_INVENTORY_X;
		this.inventoryLabelY = 110;
		generateFlowerLayouts();
	}

	/**
	 * Layers are emitted from back to front: panels, selector, progress bar, backlash outline,
	 * glyph, sparks, and the base screen's contents last.
	 */
	@Override
	public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		drawBotanicaBackground(graphics);
		drawFlowerSelector(graphics, mouseX, mouseY);
		drawTransformationProgress(graphics);
		drawBacklashPulse(graphics);
		drawGlyph(graphics, mouseX, mouseY);
		drawMagicSparks(graphics);
		super.extractContents(graphics, mouseX, mouseY, partialTick);
	}

	private void drawBotanicaBackground(GuiGraphicsExtractor graphics) {
		int l = this.leftPos;
		int t = this.topPos;
		graphics.fill(l, t, l + this.imageWidth, t + this.imageHeight, 0xff2f2945);
		graphics.fill(l + 2, t + 2, l + this.imageWidth - 2, t + this.imageHeight - 2, 0xffd8cbe5);
		graphics.fill(l + 5, t + 5, l + 92, t + 7, 0xff6ed8c0);
		graphics.fill(l + 92, t + 5, l + 184, t + 7, 0xffc58ae0);
		graphics.fill(l + 184, t + 5, l + this.imageWidth - 5, t + 7, 0xffffd879);
		graphics.fill(l + 7, t + 17, l + 269, t + 103, 0xff5c4b72);
		graphics.fill(l + 9, t + 19, l + 91, t + 101, 0xffe4f2dd);
		graphics.fill(l + 93, t + 19, l + 181, t + 101, 0xfff1e2f3);
		graphics.fill(l + 183, t + 19, l + 267, t + 101, 0xffe3ecf8);
		graphics.fill(l + 9, t + 19, l + 91, t + 20, 0xfff4ffee);
		graphics.fill(l + 93, t + 19, l + 181, t + 20, 0xfffff1ff);
		graphics.fill(l + 183, t + 19, l + 267, t + 20, 0xfff3f8ff);
		graphics.fill(l + 9, t + 100, l + 91, t + 101, 0xffbbd9c7);
		graphics.fill(l + 93, t + 100, l + 181, t + 101, 0xffd3b9db);
		graphics.fill(l + 183, t + 100, l + 267, t + 101, 0xffbbcde6);
		graphics.fill(l + 91, t + 19, l + 93, t + 101, 0xff856e9c);
		graphics.fill(l + 181, t + 19, l + 183, t + 101, 0xff856e9c);
		graphics.fill(l + 48, t + 106, l + 228, t + 202, 0xff5c4b72);
		graphics.fill(l + 50, t + 108, l + 226, t + 200, 0xffcfc3d9);
		graphics.fill(l + 50, t + 108, l + 226, t + 109, 0xffefe4f5);
		graphics.fill(l + 56, t + 178, l + 220, t + 179, 0xff927da1);

		// Slot backdrops at panel offsets 40,34 and 40,70; their centre x of 50 matches the dust
		// and flower labels drawn at y 22 and 58.
		drawBotanicaSlot(graphics, l, t, 40, 34, 0xff6fe3cc);
		drawBotanicaSlot(graphics, l, t, 40, 70, 0xffffcc72);
		drawPanelMagicAccents(graphics, l, t);

		// Three rows of nine slots at an 18 px pitch end at y 177, and the hotbar starts at
		// HOTBAR_Y 181; the divider fill at y 178 sits in that gap.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				drawInventorySlot(graphics, l + PLAYER_INVENTORY_X + column * 18, t + PLAYER_INVENTORY_Y + row * 18);
			}
		}

		for (int column = 0; column < 9; column++) {
			drawInventorySlot(graphics, l + PLAYER_INVENTORY_X + column * 18, t + HOTBAR_Y);
		}
	}

	/**
	 * Draws a 20 px framed slot whose top two inner rows carry the banner colour; the item area is
	 * inset 2 px, which matches the +2 offset used by fakeItem.
	 */
	private static void drawBotanicaSlot(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int banner) {
		graphics.fill(left + x, top + y, left + x + 20, top + y + 20, 0xff40364f);
		graphics.fill(left + x + 1, top + y + 1, left + x + 19, top + y + 19, 0xffaa96b6);
		graphics.fill(left + x + 2, top + y + 2, left + x + 18, top + y + 4, banner);
		graphics.fill(left + x + 2, top + y + 4, left + x + 18, top + y + 18, 0xffede6f4);
		graphics.fill(left + x + 2, top + y + 4, left + x + 3, top + y + 18, 0xfffff6ff);
		graphics.fill(left + x + 17, top + y + 4, left + x + 18, top + y + 18, 0xff725d83);
		graphics.fill(left + x + 3, top + y + 17, left + x + 18, top + y + 18, 0xff725d83);
	}

	/**
	 * itemX and itemY are the corner of the 16 px item area; the border reaches one pixel beyond
	 * it on every side, so each frame spans 18 px and meets its neighbour at the 18 px pitch.
	 */
	private static void drawInventorySlot(GuiGraphicsExtractor graphics, int itemX, int itemY) {
		graphics.fill(itemX - 1, itemY - 1, itemX + 17, itemY + 17, 0xff75627f);
		graphics.fill(itemX, itemY, itemX + 16, itemY + 16, 0xffbaaac5);
		graphics.fill(itemX, itemY, itemX + 16, itemY + 1, 0xffe7daee);
		graphics.fill(itemX, itemY, itemX + 1, itemY + 16, 0xffe7daee);
	}

	private static void drawPanelMagicAccents(GuiGraphicsExtractor graphics, int left, int top) {
		drawPixieSparkle(graphics, left + 17, top + 27, 0xff72dcc7, 2);
		drawPixieSparkle(graphics, left + 79, top + 88, 0xffffd778, 1);
		drawPixieSparkle(graphics, left + 101, top + 88, 0xffd69bec, 1);
		drawPixieSparkle(graphics, left + 169, top + 27, 0xffffc9e9, 2);
		drawPixieSparkle(graphics, left + 191, top + 91, 0xff7adbcb, 1);
		drawPixieSparkle(graphics, left + 259, top + 25, 0xffffd86d, 2);
	}

	/**
	 * Draws a plus shape with arms of the given radius and a white centre pixel; radius 2 gives
	 * arms 5 px across.
	 */
	private static void drawPixieSparkle(GuiGraphicsExtractor graphics, int x, int y, int color, int radius) {
		graphics.fill(x, y - radius, x + 1, y + radius + 1, color);
		graphics.fill(x - radius, y, x + radius + 1, y + 1, color);
		graphics.fill(x, y, x + 1, y + 1, 0xffffffff);
	}

	/**
	 * Shows the current recipe's output between the two arrow buttons, lightening a button under
	 * the pointer and setting the output's tooltip while the pointer is over the 20 px slot.
	 */
	private void drawFlowerSelector(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		int past = this.leftPos + SELECTED_SLOT_X;
		int slotY = this.topPos + SELECTED_SLOT_Y;
		ItemStack output = currentRecipe().output().getDefaultInstance();

		drawFlowerButton(graphics, PREVIOUS_FLOWER_X, FLOWER_BUTTON_Y, false, inside(mouseX, mouseY, this.leftPos + PREVIOUS_FLOWER_X, this.topPos + FLOWER_BUTTON_Y, FLOWER_BUTTON_SIZE, FLOWER_BUTTON_SIZE));
		drawFlowerButton(graphics, NEXT_FLOWER_X, FLOWER_BUTTON_Y, true, inside(mouseX, mouseY, this.leftPos + NEXT_FLOWER_X, this.topPos + FLOWER_BUTTON_Y, FLOWER_BUTTON_SIZE, FLOWER_BUTTON_SIZE));
		drawBotanicaSlot(graphics, this.leftPos, this.topPos, SELECTED_SLOT_X, SELECTED_SLOT_Y, 0xffe69af2);
		graphics.fakeItem(output, past + 2, slotY + 2);

		if (inside(mouseX, mouseY, past, slotY, 20, 20)) {
			graphics.setTooltipForNextFrame(this.font, output, mouseX, mouseY);
		}
	}

	/**
	 * The bar's inner width is 65 px, and fillWidth scales elapsed ticks over the 30-tick delay
	 * with a minimum of 1. With 15 ticks left, elapsed is 15 and the fill is 15 * 65 / 30 = 32 px;
	 * at elapsed 0 the minimum keeps a sliver visible.
	 */
	private void drawTransformationProgress(GuiGraphicsExtractor graphics) {
		if (transformationTicks <= 0) {
			return;
		}

		int elapsed = TRANSFORMATION_DELAY_TICKS - transformationTicks;
		int trackX = this.leftPos + 104;
		int trackY = this.topPos + 84;
		int trackWidth = 67;
		int fillWidth = Math.max(1, elapsed * (trackWidth - 2) / TRANSFORMATION_DELAY_TICKS);
		graphics.fill(trackX, trackY, trackX + trackWidth, trackY + 6, 0xff493958);
		graphics.fill(trackX + 1, trackY + 1, trackX + trackWidth - 1, trackY + 5, 0xff9b88aa);
		graphics.fill(trackX + 1, trackY + 1, trackX + 1 + fillWidth, trackY + 5, 0xff8a68cf);
		graphics.fill(trackX + 1, trackY + 1, trackX + 1 + fillWidth, trackY + 2, 0xff82e5d1);

		// The parity of elapsed / 3 swaps the outline colour every three ticks; the four fills
		// then frame the 20 px output slot one pixel outside it.
		int pulseColor = ((elapsed / 3) & 1) == 0 ? 0xff7fe6d1 : 0xfff1a8f2;
		int outputX = this.leftPos + SELECTED_SLOT_X;
		int outputY = this.topPos + SELECTED_SLOT_Y;
		graphics.fill(outputX - 1, outputY - 1, outputX + 21, outputY, pulseColor);
		graphics.fill(outputX - 1, outputY + 20, outputX + 21, outputY + 21, pulseColor);
		graphics.fill(outputX - 1, outputY, outputX, outputY + 20, pulseColor);
		graphics.fill(outputX + 20, outputY, outputX + 21, outputY + 20, pulseColor);
	}

	/**
	 * Outlines the right-hand glyph panel, which holds all nodes, while backlashTicks is positive,
	 * switching between two colours every three ticks as the counter falls.
	 */
	private void drawBacklashPulse(GuiGraphicsExtractor graphics) {
		if (backlashTicks <= 0) {
			return;
		}

		int color = ((backlashTicks / 3) & 1) == 0 ? 0xffff668f : 0xff9c5aca;
		int left = this.leftPos + 183;
		int top = this.topPos + 19;
		int right = this.leftPos + 267;
		int bottom = this.topPos + 101;
		graphics.fill(left, top, right, top + 1, color);
		graphics.fill(left, bottom - 1, right, bottom, color);
		graphics.fill(left, top, left + 1, bottom, color);
		graphics.fill(right - 1, top, right, bottom, color);
	}

	/**
	 * right chooses the arrow direction. Each row from -4 to 4 places a 2 px segment offset by
	 * width = 4 - |row| / 2, which gives 4, 4, 3, 3, 2 from the centre row outward. For a right
	 * arrow the centre row sits at centerX + 2 and the end rows at centerX, so the tip points
	 * right; the left arrow mirrors this.
	 */
	private void drawFlowerButton(GuiGraphicsExtractor graphics, int x, int y, boolean right, boolean hovered) {
		int left = this.leftPos + x;
		int top = this.topPos + y;
		graphics.fill(left, top, left + FLOWER_BUTTON_SIZE, top + FLOWER_BUTTON_SIZE, 0xff40334f);
		graphics.fill(left + 1, top + 1, left + FLOWER_BUTTON_SIZE - 1, top + FLOWER_BUTTON_SIZE - 1, hovered ? 0xffd9b6ea : 0xff9a7fb2);
		int centerX = left + 8;
		int centerY = top + 8;
		for (int row = -4; row <= 4; row++) {
			int width = 4 - Math.abs(row) / 2;
			int arrowX = right ? centerX - 2 + width : centerX + 2 - width;
			graphics.fill(arrowX, centerY + row, arrowX + 2, centerY + row + 1, 0xff2f2340);
		}
	}

	/**
	 * Draws the recipe pattern as a faint guide, then the traced segments, then a live line to the
	 * pointer while dragging, and finally the nine node markers, with traced nodes highlighted.
	 */
	private void drawGlyph(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		BotanicaTransmutation recipe = currentRecipe();
		int[] nodeXs = currentNodeX();
		int[] nodeYs = currentNodeY();
		int flowerColor = FLOWER_MAGIC_COLORS[selectedFlower % FLOWER_MAGIC_COLORS.length];
		int guideColor = 0x55000000 | (flowerColor & 0x00ffffff);
		// Trace colour precedence: success flash first, then blocked flash, then any remaining
		// flash as a failure, otherwise the flower tint.
		int tracedColor = successfulFlash ? 0xff75e8c8
			: blockedFlash ? 0xffffd46f
				: resultFlashTicks > 0 ? 0xffff799e : flowerColor;

		// Each colour keeps the flower's RGB and replaces only the alpha byte, so the wide 5 px
		// pass makes a soft halo under the 2 px guide.
		drawPatternLines(graphics, recipe.pattern(), 0x24000000 | (flowerColor & 0x00ffffff), 5);
		drawPatternLines(graphics, recipe.pattern(), guideColor, 2);
		// Segments join consecutive traced nodes, so a trace of a single node draws no segment.
		for (int i = 1; i < tracedNodes.size(); i++) {
			drawLine(graphics, this.leftPos + nodeXs[tracedNodes.get(i - 1)], this.topPos + nodeYs[tracedNodes.get(i - 1)],
				this.leftPos + nodeXs[tracedNodes.get(i)], this.topPos + nodeYs[tracedNodes.get(i)], 0x3a000000 | (tracedColor & 0x00ffffff), 7);
			drawLine(graphics, this.leftPos + nodeXs[tracedNodes.get(i - 1)], this.topPos + nodeYs[tracedNodes.get(i - 1)],
				this.leftPos + nodeXs[tracedNodes.get(i)], this.topPos + nodeYs[tracedNodes.get(i)], tracedColor, 3);
		}
		// Rubber-band line from the last traced node to the current pointer, drawn only during a
		// drag.
		if (drawing && !tracedNodes.isEmpty()) {
			int last = tracedNodes.getLast();
			drawLine(graphics, this.leftPos + nodeXs[last], this.topPos + nodeYs[last], mouseX, mouseY, 0x30000000 | (flowerColor & 0x00ffffff), 6);
			drawLine(graphics, this.leftPos + nodeXs[last], this.topPos + nodeYs[last], mouseX, mouseY, 0xaa000000 | (flowerColor & 0x00ffffff), 2);
		}
		for (int i = 0; i < 9; i++) {
			int x = this.leftPos + nodeXs[i];
			int y = this.topPos + nodeYs[i];
			// contains scans the list, which holds at most nine entries.
			boolean active = tracedNodes.contains(i);
			int outer = active ? tracedColor : 0xff594a70;
			int inner = active ? 0xfff8f1ff : 0xffd3c5e5;
			if (active) {
				graphics.fill(x - 5, y - 5, x + 6, y + 6, 0x30000000 | (tracedColor & 0x00ffffff));
			}
			graphics.fill(x - 4, y - 4, x + 5, y + 5, outer);
			graphics.fill(x - 2, y - 2, x + 3, y + 3, inner);
			graphics.fill(x - 1, y - 1, x + 2, y + 2, 0xffffffff);
		}
	}

	/**
	 * pattern holds node indices, and each consecutive pair becomes a segment through the current
	 * flower's layout, so the same pattern takes a different shape in each layout.
	 */
	private void drawPatternLines(GuiGraphicsExtractor graphics, int[] pattern, int color, int thickness) {
		int[] nodeXs = currentNodeX();
		int[] nodeYs = currentNodeY();
		for (int i = 1; i < pattern.length; i++) {
			drawLine(graphics, this.leftPos + nodeXs[pattern[i - 1]], this.topPos + nodeYs[pattern[i - 1]],
				this.leftPos + nodeXs[pattern[i]], this.topPos + nodeYs[pattern[i]], color, thickness);
		}
	}

	/**
	 * Alpha fades linearly with remaining life: a spark with lifetime 10 at age 5 gets alpha 127.
	 * Sparks are 2 px for their first three ticks and carry a cross outline for their first four.
	 */
	private void drawMagicSparks(GuiGraphicsExtractor graphics) {
		for (MagicSpark spark : magicSparks) {
			int remaining = spark.lifetime - spark.age;
			int alpha = Math.clamp(remaining * 255 / spark.lifetime, 0, 255);
			int color = (alpha << 24) | (spark.color & 0x00ffffff);
			int x = (int) Math.round(spark.x);
			int y = (int) Math.round(spark.y);
			int size = spark.age < 3 ? 2 : 1;

			graphics.fill(x, y, x + size, y + size, color);
			if (spark.age < 4) {
				graphics.fill(x - 1, y, x + size + 1, y + 1, color);
				graphics.fill(x, y - 1, x + 1, y + size + 1, color);
			}
		}
	}

	/**
	 * Steps along the longer axis one pixel at a time with integer interpolation and stamps a
	 * square of side thickness centred on each point; a line from (0,0) to (10,4) stamps 11
	 * squares. A zero-length line draws nothing.
	 */
	private static void drawLine(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int color, int thickness) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int steps = Math.max(Math.abs(dx), Math.abs(dy));
		if (steps == 0) {
			return;
		}

		for (int i = 0; i <= steps; i++) {
			int x = x1 + dx * i / steps;
			int y = y1 + dy * i / steps;
			int half = thickness / 2;
			graphics.fill(x - half, y - half, x - half + thickness, y - half + thickness, color);
		}
	}

	/**
	 * Label coordinates here are panel-relative, unlike extractContents, where leftPos and topPos
	 * are added explicitly.
	 */
	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, 10, 8, 76, 0xff392a4a);
		GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, Component.translatable("gui.ghostworks.botanica.dust"),
			50, 22, 80, 0xff34766c);
		GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, Component.translatable("gui.ghostworks.botanica.flower"),
			50, 58, 80, 0xff8a5a35);

		BotanicaTransmutation recipe = currentRecipe();
		// The output name and dust cost are centred under the selected slot, at its centre x of
		// SELECTED_SLOT_X + 10.
		GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, recipe.output().getDefaultInstance().getHoverName(),
			SELECTED_SLOT_X + 10, SELECTED_SLOT_Y + 25, 84, 0xff68437b);
		Component dustRequired = Component.translatable("gui.ghostworks.botanica.cost", recipe.dustPerFlower());
		GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, dustRequired, SELECTED_SLOT_X + 10, SELECTED_SLOT_Y + 38, 84, 0xff8a6335);
		graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xff51435a, false);
	}

	/**
	 * Clicks are swallowed while a transmutation, backlash or pending layout refresh is running,
	 * so the trace and selection cannot change mid-effect. A left click on an arrow cycles
	 * flowers, and one on a node restarts the trace from that node and clears any result flash;
	 * anything else falls through to the base screen.
	 */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
		if (transformationTicks > 0 || backlashTicks > 0 || refreshLayoutAfterFlash) {
			return true;
		}

		if (event.button() == 0) {
			if (inside(event.x(), event.y(), this.leftPos + PREVIOUS_FLOWER_X, this.topPos + FLOWER_BUTTON_Y, FLOWER_BUTTON_SIZE, FLOWER_BUTTON_SIZE)) {
				changeFlower(-1);
				return true;
			}
			if (inside(event.x(), event.y(), this.leftPos + NEXT_FLOWER_X, this.topPos + FLOWER_BUTTON_Y, FLOWER_BUTTON_SIZE, FLOWER_BUTTON_SIZE)) {
				changeFlower(1);
				return true;
			}

			int node = nodeAt(event.x(), event.y());
			if (node >= 0) {
				tracedNodes.clear();
				tracedNodes.add(node);
				this.drawing = true;
				this.lastDragX = event.x();
				this.lastDragY = event.y();
				clearResultFlash();
				spawnMagicBurst(event.x(), event.y(), 8);
				return true;
			}
		}
		return super.mouseClicked(event, isDoubleClick);
	}

	/**
	 * Each drag event tests the segment from the previous pointer position to the new one, so a
	 * fast movement that skips over nodes between events still records them.
	 */
	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (event.button() == 0 && this.drawing) {
			addCrossedNodes(this.lastDragX, this.lastDragY, event.x(), event.y());
			spawnMagicTrail(this.lastDragX, this.lastDragY, event.x(), event.y());
			this.lastDragX = event.x();
			this.lastDragY = event.y();
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	/**
	 * The final segment up to the release point is tested before the trace ends and is judged;
	 * releasing over empty space also ends it.
	 */
	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0 && this.drawing) {
			addCrossedNodes(this.lastDragX, this.lastDragY, event.x(), event.y());
			spawnMagicTrail(this.lastDragX, this.lastDragY, event.x(), event.y());
			this.drawing = false;
			finishGlyph();
			return true;
		}
		return super.mouseReleased(event);
	}

	/**
	 * Converts the trace to an array and checks both the pattern and the ingredients. The 30-tick
	 * countdown starts only when both hold; otherwise a 16-tick flash shows blocked when the shape
	 * was right and failure when it was not.
	 */
	private void finishGlyph() {
		BotanicaTransmutation recipe = currentRecipe();
		int[] traced = tracedNodes.stream().mapToInt(Integer::intValue).toArray();
		boolean correctTrace = matchesPattern(traced, recipe.pattern());
		boolean canTransmute = this.menu.canTransmute(recipe);

		if (correctTrace && canTransmute) {
			this.successfulFlash = true;
			this.blockedFlash = false;
			this.resultFlashTicks = 0;
			this.transformationTicks = TRANSFORMATION_DELAY_TICKS;
			this.pendingFlowerId = recipe.selectionId();
		} else {
			this.successfulFlash = false;
			this.blockedFlash = correctTrace;
			this.resultFlashTicks = 16;
			if (!correctTrace && this.menu.hasRitualIngredients() && this.minecraft != null && this.minecraft.gameMode != null) {
				// A wrong glyph traced with ingredients present triggers the backlash on the server
				this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 99999999);
				this.backlashTicks = TRANSFORMATION_DELAY_TICKS;
			}
		}
	}

	/**
	 * If a layout refresh is still pending, the old flower's layout is rebuilt before switching so
	 * the refresh is not skipped; then the trace and flash are reset for the new flower.
	 */
	private void selectFlower(int flowerIndex) {
		if (refreshLayoutAfterFlash) {
			generateFlowerLayout(selectedFlower);
			refreshLayoutAfterFlash = false;
		}
		this.selectedFlower = flowerIndex;
		this.tracedNodes.clear();
		this.drawing = false;
		clearResultFlash();
	}

	private void changeFlower(int direction) {
		// floorMod wraps in both directions: with 5 recipes, -1 from index 0 gives 4, and +1 from
		// index 4 gives 0.
		selectFlower(Math.floorMod(selectedFlower + direction, recipes.size()));
	}

	private BotanicaTransmutation currentRecipe() {
		return recipes.get(selectedFlower);
	}

	/**
	 * A trace matches if it equals the pattern either forwards or reversed, so pattern {0, 4, 8}
	 * accepts {8, 4, 0}. Lengths are compared first, which rejects partial and over-long traces.
	 */
	private static boolean matchesPattern(int[] traced, int[] pattern) {
		if (traced.length != pattern.length) {
			return false;
		}

		boolean forward = true;
		boolean reverse = true;
		for (int i = 0; i < pattern.length; i++) {
			forward &= traced[i] == pattern[i];
			reverse &= traced[i] == pattern[pattern.length - 1 - i];
		}
		return forward || reverse;
	}

	/**
	 * Returns the lowest-indexed node within 8 px (squared distance 64) of the point, or -1 if
	 * there is none.
	 */
	private int nodeAt(double mouseX, double mouseY) {
		int[] nodeXs = currentNodeX();
		int[] nodeYs = currentNodeY();
		for (int i = 0; i < 9; i++) {
			double dx = mouseX - (this.leftPos + nodeXs[i]);
			double dy = mouseY - (this.topPos + nodeYs[i]);
			if (dx * dx + dy * dy <= 64.0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Collects untraced nodes within 8 px of the drag segment and sorts them by where their
	 * projection falls along it, so nodes passed in one movement are appended in passing order;
	 * each also gets a small spark burst.
	 */
	private void addCrossedNodes(double fromX, double fromY, double toX, double toY) {
		int[] nodeXs = currentNodeX();
		int[] nodeYs = currentNodeY();
		List<Integer> crossed = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			if (!tracedNodes.contains(i) && distanceToSegmentSquared(this.leftPos + nodeXs[i], this.topPos + nodeYs[i], fromX, fromY, toX, toY) <= 64.0) {
				crossed.add(i);
			}
		}

		crossed.sort((first, second) -> Double.compare(
			segmentProgress(this.leftPos + nodeXs[first], this.topPos + nodeYs[first], fromX, fromY, toX, toY),
			segmentProgress(this.leftPos + nodeXs[second], this.topPos + nodeYs[second], fromX, fromY, toX, toY)
		));
		for (int node : crossed) {
			spawnMagicBurst(this.leftPos + nodeXs[node], this.topPos + nodeYs[node], 4);
		}
		tracedNodes.addAll(crossed);
	}

	/**
	 * Coordinates are panel-relative; callers add leftPos and topPos.
	 */
	private int[] currentNodeX() {
		return flowerNodeX[selectedFlower];
	}

	private int[] currentNodeY() {
		return flowerNodeY[selectedFlower];
	}

	private void generateFlowerLayouts() {
		for (int flower = 0; flower < recipes.size(); flower++) {
			generateFlowerLayout(flower);
		}
	}

	/**
	 * Tries up to 256 random layouts: the nine grid cells are shuffled among node indices, and
	 * each point is jittered by -4 to 4 px on both axes. The first layout that passes the
	 * clearance test is copied in; if none does, the plain base grid is used.
	 */
	private void generateFlowerLayout(int flower) {
		int[] candidateX = new int[9];
		int[] candidateY = new int[9];
		List<Integer> cells = new ArrayList<>(9);
		for (int i = 0; i < 9; i++) {
			cells.add(i);
		}

		for (int attempt = 0; attempt < 256; attempt++) {
			Collections.shuffle(cells, random);
			for (int node = 0; node < 9; node++) {
				int cell = cells.get(node);
				candidateX[node] = BASE_NODE_X[cell] + random.nextInt(9) - 4;
				candidateY[node] = BASE_NODE_Y[cell] + random.nextInt(9) - 4;
			}

			if (isSafeLayout(candidateX, candidateY, recipes.get(flower).pattern())) {
				System.arraycopy(candidateX, 0, flowerNodeX[flower], 0, 9);
				System.arraycopy(candidateY, 0, flowerNodeY[flower], 0, 9);
				return;
			}
		}

		System.arraycopy(BASE_NODE_X, 0, flowerNodeX[flower], 0, 9);
		System.arraycopy(BASE_NODE_Y, 0, flowerNodeY[flower], 0, 9);
	}

	/**
	 * Rejects a layout if any node other than a segment's two endpoints lies closer than 10 px
	 * (squared distance 100) to a pattern segment. That margin exceeds the 8 px crossing radius
	 * used while tracing, so a drag along the straight segments between pattern node centres
	 * crosses no other node.
	 */
	private static boolean isSafeLayout(int[] nodeXs, int[] nodeYs, int[] pattern) {
		for (int i = 1; i < pattern.length; i++) {
			int from = pattern[i - 1];
			int to = pattern[i];
			for (int node = 0; node < 9; node++) {
				if (node == from || node == to) {
					continue;
				}
				if (distanceToSegmentSquared(nodeXs[node], nodeYs[node], nodeXs[from], nodeYs[from], nodeXs[to], nodeYs[to]) < 100.0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Adds one spark per 5 px of movement, clamped to 1..10: a 23 px drag gives ceil(4.6) = 5
	 * sparks, and 80 px gives 10. Each spark sits at an even step along the segment with Gaussian
	 * scatter and a slight upward velocity.
	 */
	private void spawnMagicTrail(double fromX, double fromY, double toX, double toY) {
		double dx = toX - fromX;
		double dy = toY - fromY;
		double distance = Math.sqrt(dx * dx + dy * dy);
		int steps = Math.min(10, Math.max(1, (int) Math.ceil(distance / 5.0)));
		for (int i = 1; i <= steps; i++) {
			double progress = (double) i / steps;
			double x = fromX + dx * progress + random.nextGaussian() * 1.2;
			double y = fromY + dy * progress + random.nextGaussian() * 1.2;
			addMagicSpark(x, y, random.nextDouble() * 0.24 - 0.12, -0.05 - random.nextDouble() * 0.18,
				9 + random.nextInt(8), randomSparkColor());
		}
	}

	/**
	 * Sparks start near the point and fly in random directions at 0.08 to 0.36 px per tick, with a
	 * small upward bias added to the vertical speed.
	 */
	private void spawnMagicBurst(double x, double y, int count) {
		for (int i = 0; i < count; i++) {
			double angle = random.nextDouble() * Math.PI * 2.0;
			double speed = 0.08 + random.nextDouble() * 0.28;
			addMagicSpark(x + random.nextGaussian(), y + random.nextGaussian(), Math.cos(angle) * speed,
				Math.sin(angle) * speed - 0.06, 10 + random.nextInt(9), randomSparkColor());
		}
	}

	/**
	 * Three in four sparks use the flower tint; the rest pick one of three accent colours with
	 * equal chance.
	 */
	private int randomSparkColor() {
		if (random.nextInt(4) != 0) {
			return FLOWER_MAGIC_COLORS[selectedFlower % FLOWER_MAGIC_COLORS.length];
		}

		return switch (random.nextInt(3)) {
			case 0 -> 0xff72e6c2;
			case 1 -> 0xffd39aff;
			default -> 0xffffe983;
		};
	}

	/**
	 * Keeps at most 96 sparks by dropping the oldest, since new sparks are appended at the end.
	 */
	private void addMagicSpark(double x, double y, double velocityX, double velocityY, int lifetime, int color) {
		if (magicSparks.size() >= 96) {
			magicSparks.removeFirst();
		}
		magicSparks.add(new MagicSpark(x, y, velocityX, velocityY, lifetime, color));
	}

	/**
	 * velocityY falls by 0.004 each tick, and screen y grows downward, so sparks speed up upward
	 * over their lives; sparks that reach their lifetime are removed after moving.
	 */
	private void tickMagicSparks() {
		for (MagicSpark spark : magicSparks) {
			spark.x += spark.velocityX;
			spark.y += spark.velocityY;
			spark.velocityY -= 0.004;
			spark.age++;
		}
		magicSparks.removeIf(spark -> spark.age >= spark.lifetime);
	}

	/**
	 * Returns the point's projection parameter on the segment, clamped to 0..1, so points beyond
	 * an end map to that end. A segment shorter than about 0.01 px is treated as its start point.
	 */
	private static double segmentProgress(double pointX, double pointY, double fromX, double fromY, double toX, double toY) {
		double dx = toX - fromX;
		double dy = toY - fromY;
		double lengthSquared = dx * dx + dy * dy;
		if (lengthSquared <= 0.0001) {
			return 0.0;
		}

		return Math.clamp(((pointX - fromX) * dx + (pointY - fromY) * dy) / lengthSquared, 0.0, 1.0);
	}

	/**
	 * Squared distance from the point to its closest point on the segment; callers compare it with
	 * squared radii, so no square root is needed.
	 */
	private static double distanceToSegmentSquared(double pointX, double pointY, double fromX, double fromY, double toX, double toY) {
		double progress = segmentProgress(pointX, pointY, fromX, fromY, toX, toY);
		double closestX = fromX + (toX - fromX) * progress;
		double closestY = fromY + (toY - fromY) * progress;
		double dx = pointX - closestX;
		double dy = pointY - closestY;
		return dx * dx + dy * dy;
	}

	/**
	 * Sparks, ambient magic and the backlash counter advance every tick. During a transmutation
	 * countdown the method adds a small burst every third tick and returns early, so the result
	 * flash waits; when the flash ends, the trace is cleared and any pending layout refresh is
	 * applied.
	 */
	@Override
	protected void containerTick() {
		super.containerTick();
		tickMagicSparks();
		tickAmbientMagic();
		if (backlashTicks > 0) {
			backlashTicks--;
		}
		if (transformationTicks > 0) {
			if (transformationTicks % 3 == 0) {
				spawnMagicBurst(this.leftPos + SELECTED_SLOT_X + 10, this.topPos + SELECTED_SLOT_Y + 10, 2);
			}
			// The counter is decremented before the check, so finishTransformation runs on the
			// tick it reaches zero, 30 ticks after finishGlyph.
			if (--transformationTicks == 0) {
				finishTransformation();
			}
			return;
		}
		if (resultFlashTicks > 0 && --resultFlashTicks == 0) {
			tracedNodes.clear();
			if (refreshLayoutAfterFlash) {
				generateFlowerLayout(selectedFlower);
				refreshLayoutAfterFlash = false;
			}
			clearResultFlash();
		}
	}

	/**
	 * Every seventh tick adds one slow, long-lived spark. One time in three it lands over the
	 * middle selector panel (x 105 to 169), otherwise over the glyph panel (x 189 to 259), at y 25
	 * to 93.
	 */
	private void tickAmbientMagic() {
		ambientMagicTicks++;
		if (ambientMagicTicks % 7 != 0) {
			return;
		}

		boolean nearFlower = random.nextInt(3) == 0;
		double x = this.leftPos + (nearFlower ? 105 + random.nextInt(65) : 189 + random.nextInt(71));
		double y = this.topPos + 25 + random.nextInt(69);
		int color = switch (random.nextInt(4)) {
			case 0 -> 0xff70e2cd;
			case 1 -> 0xffe39af2;
			case 2 -> 0xffffd776;
			default -> 0xffa8c8ff;
		};
		addMagicSpark(x, y, random.nextDouble() * 0.08 - 0.04, -0.025 - random.nextDouble() * 0.045,
			18 + random.nextInt(12), color);
	}

	/**
	 * After the delay, re-checks that the same flower is still selected and that the menu can
	 * still transmute; if not, or if no game mode is available, it shows the blocked flash and
	 * sends nothing. On success it sends the click, shows the success flash and marks the layout
	 * for regeneration.
	 */
	private void finishTransformation() {
		BotanicaTransmutation recipe = currentRecipe();
		if (this.pendingFlowerId != recipe.selectionId() || !this.menu.canTransmute(recipe)
			|| this.minecraft == null || this.minecraft.gameMode == null) {
			this.successfulFlash = false;
			this.blockedFlash = true;
			this.refreshLayoutAfterFlash = false;
			this.pendingFlowerId = -1;
			this.resultFlashTicks = 16;
			return;
		}

		// Button ids above 100000000 carry the selected flower id
		this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 100000000 + pendingFlowerId);
		this.pendingFlowerId = -1;
		this.successfulFlash = true;
		this.blockedFlash = false;
		this.refreshLayoutAfterFlash = true;
		this.resultFlashTicks = 16;
	}

	/**
	 * Also runs before a new trace and on a flower change, so old flash colours never tint a fresh
	 * trace.
	 */
	private void clearResultFlash() {
		this.resultFlashTicks = 0;
		this.successfulFlash = false;
		this.blockedFlash = false;
	}

	/**
	 * Half-open rectangle test: the right and bottom edges are excluded, so a 16 px button
	 * starting at x covers x through x + 15.
	 */
	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	/**
	 * Particle state: position and vertical velocity change each tick, while horizontal velocity,
	 * lifetime and colour stay fixed; age starts at 0.
	 */
	private static final class MagicSpark {
		private double x;
		private double y;
		private final double velocityX;
		private double velocityY;
		private final int lifetime;
		private final int color;
		private int age;

		private MagicSpark(double x, double y, double velocityX, double velocityY, int lifetime, int color) {
			this.x = x;
			this.y = y;
			this.velocityX = velocityX;
			this.velocityY = velocityY;
			this.lifetime = lifetime;
			this.color = color;
		}
	}
}
