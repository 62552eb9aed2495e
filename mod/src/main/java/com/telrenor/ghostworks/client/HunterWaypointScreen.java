/*
 * A client screen that lists the waypoints in the player's current dimension, eight rows at a
 * time, sorted by name, distance or creation time. It also has sliders for waypoint opacity and
 * scale, and buttons to rename, remove, remove all and toggle visibility. Rendering, clicking and
 * scrolling each rebuild the sorted list from HunterWaypointClient, so the row geometry in
 * extractRenderState and mouseClicked must stay identical. The selection is kept as a UUID and
 * looked up again on each use. Changes go to the server as packets. A per-screen tick counter
 * times the two-click confirmations for remove all and abandon.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.GhostworksClientConfig;
import com.telrenor.ghostworks.network.hunter.AbandonSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.HideSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RemoveAllWaypointsPacket;
import com.telrenor.ghostworks.network.hunter.RemoveWaypointPacket;
import com.telrenor.ghostworks.waypoint.HunterWaypoint;
import com.telrenor.ghostworks.waypoint.WaypointType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class HunterWaypointScreen extends Screen {
	private static final int PANEL_WIDTH = 360;
	private static final int PANEL_HEIGHT = 262;
	private static final int ROW_HEIGHT = 18;
	/**
	 * Stored as an id rather than a waypoint so that selected() always reads the current entry;
	 * null means no selection.
	 */
	private UUID selectedId;
	private SortMode sortMode = SortMode.DISTANCE;
	/**
	 * Index of the first visible row; render clamps it to 0 through size minus 8.
	 */
	private int scroll;
	/**
	 * Counts ticks since this screen instance was created and starts at 0; the confirmation
	 * deadlines are compared against it.
	 */
	private int ticks;
	/**
	 * Tick counts up to which a confirmation stays armed; a click at or before this tick counts as
	 * the second click. They start below the first tick, 0, so nothing is armed when the screen opens.
	 */
	private int removeAllConfirmUntil = -1;
	private int abandonConfirmUntil = -1;
	/**
	 * The clue the abandon confirmation is armed for; shift-clicking a different clue re-arms the
	 * confirmation for that clue instead of confirming.
	 */
	private UUID abandonConfirmId;

	public HunterWaypointScreen() {
		super(Component.translatable("screen.ghostworks.hunters_chalk.title"));
	}

	@Override
	protected void init() {
		// The panel is centred in the window; render and click handling compute the same left and
		// top values.
		int x = (width - PANEL_WIDTH) / 2;
		int y = (height - PANEL_HEIGHT) / 2;
		// Each slider starts at the current config value, mapped into the slider's 0 to 1 range by
		// normalize.
		addRenderableWidget(new WaypointSettingSlider(x + 12, y + 198, 164, SliderSetting.OPACITY,
				GhostworksClientConfig.HUNTERS_CHALK_WAYPOINT_OPACITY.get()));
		addRenderableWidget(new WaypointSettingSlider(x + 184, y + 198, 164, SliderSetting.SCALE,
				GhostworksClientConfig.HUNTERS_CHALK_WAYPOINT_SCALE.get()));
		// Clicking cycles NAME, DISTANCE, CREATION and back; the next render reorders the list.
		// The label is built from the sortMode field, so it matches the field whenever init
		// rebuilds the buttons.
		addRenderableWidget(Button.builder(Component.literal("Sort: " + sortMode.label), button -> {
			sortMode = sortMode.next();
			button.setMessage(Component.literal("Sort: " + sortMode.label));
		}).bounds(x + 12, y + 226, 76, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("screen.ghostworks.hunters_chalk.rename"), button -> renameSelected())
				.bounds(x + 92, y + 226, 58, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("screen.ghostworks.hunters_chalk.remove"), button -> removeSelected())
				.bounds(x + 154, y + 226, 58, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("screen.ghostworks.hunters_chalk.remove_all"), button -> removeAll())
				.bounds(x + 216, y + 226, 62, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("screen.ghostworks.hunters_chalk.toggle"),
				button -> HunterWaypointClient.toggleVisibility()).bounds(x + 282, y + 226, 66, 20).build());
	}

	@Override
	public void tick() {
		ticks++;
	}

	private void renameSelected() {
		HunterWaypoint waypoint = selected();
		// Only PLAYER_CHALK waypoints can be renamed; for other types, or with no selection,
		// nothing happens. The rename screen replaces this one.
		if (waypoint != null && waypoint.type() == WaypointType.PLAYER_CHALK) minecraft.gui.setScreen(new HunterWaypointRenameScreen(waypoint));
	}

	private void removeSelected() {
		var waypoint = selected();
		if (waypoint == null) return;
		// Chalk waypoints are deleted on the server, while any other type is only hidden. In both
		// cases the selection is cleared at once, without waiting for the server to reply.
		if (waypoint.type() == WaypointType.PLAYER_CHALK) {
			ClientPacketDistributor.sendToServer(new RemoveWaypointPacket(waypoint.id()));
			selectedId = null;
		} else {
			ClientPacketDistributor.sendToServer(new HideSupernaturalWaypointPacket(waypoint.id()));
			selectedId = null;
		}
	}

	// The first click only arms the confirmation for 100 ticks; a second click within that time removes everything.
	private void removeAll() {
		// Example: a first click at tick 40 arms the confirmation until tick 140; a click at tick
		// 140 still removes everything, but one at tick 141 just re-arms it.
		if (ticks > removeAllConfirmUntil) {
			removeAllConfirmUntil = ticks + 100;
			return;
		}
		ClientPacketDistributor.sendToServer(new RemoveAllWaypointsPacket());
		removeAllConfirmUntil = 0;
		selectedId = null;
	}

	private HunterWaypoint selected() {
		// Returns null if the stored id is no longer held by HunterWaypointClient, so the screen
		// then behaves as if nothing were selected.
		return selectedId == null ? null : HunterWaypointClient.get(selectedId);
	}

	private List<HunterWaypoint> currentWaypoints() {
		// Without a level or player there are no rows, so render draws none and clicks fall
		// through to super.
		if (minecraft.level == null || minecraft.player == null) return List.of();
		// Keeps only waypoints whose dimension equals the current level's dimension identifier.
		// The result is copied into an ArrayList because Stream.toList is unmodifiable and sort
		// needs a mutable list.
		var waypoints = new ArrayList<HunterWaypoint>(HunterWaypointClient.waypoints().stream()
				.filter(waypoint -> waypoint.dimension().equals(minecraft.level.dimension().identifier())).toList());
		Comparator<HunterWaypoint> comparator = switch (sortMode) {
			// NAME ignores case; DISTANCE puts the nearest first, using squared distance, which
			// gives the same order without a square root; CREATION puts the newest first.
			case NAME -> Comparator.comparing(HunterWaypoint::name, String.CASE_INSENSITIVE_ORDER);
			case DISTANCE -> Comparator.comparingDouble(waypoint -> minecraft.player.distanceToSqr(Vec3.atCenterOf(waypoint.position())));
			case CREATION -> Comparator.comparingLong(HunterWaypoint::createdAt).reversed();
		};
		waypoints.sort(comparator);
		return waypoints;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		int left = (width - PANEL_WIDTH) / 2;
		int top = (height - PANEL_HEIGHT) / 2;
		graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xee131217);
		graphics.outline(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xff9a8cac);
		graphics.text(font, title, left + 12, top + 10, 0xffd2c5df, false);
		graphics.text(font, Component.literal(HunterWaypointClient.visible() ? "Visible" : "Hidden"), left + 302, top + 10,
				HunterWaypointClient.visible() ? 0xff98c995 : 0xffe98b8b, false);
		graphics.text(font, Component.literal("Symbol  Name                     Dist     Coordinates"), left + 12, top + 28, 0xff8f8994, false);
		var waypoints = currentWaypoints();
		// Clamping here also covers a list that shrank since the last frame. With 11 waypoints,
		// scroll is at most 3 and shows entries 3 to 10; with 8 or fewer it stays 0.
		scroll = Math.clamp(scroll, 0, Math.max(0, waypoints.size() - 8));
		for (int index = 0; index < 8 && index + scroll < waypoints.size(); index++) {
			var waypoint = waypoints.get(index + scroll);
			int rowTop = top + 42 + index * ROW_HEIGHT;
			boolean selected = waypoint.id().equals(selectedId);
			// The highlight follows selectedId; unselected rows alternate by visible index, so the
			// striping follows screen position rather than list position.
			graphics.fill(left + 10, rowTop, left + PANEL_WIDTH - 10, rowTop + ROW_HEIGHT - 2,
					selected ? 0xaa514a5a : index % 2 == 0 ? 0x55312e36 : 0x55252229);
			// The thin bar at the row's left edge uses a fixed tint for supernatural clues and the
			// waypoint's own colour otherwise.
			graphics.fill(left + 11, rowTop + 1, left + 14, rowTop + ROW_HEIGHT - 3,
					waypoint.type() == WaypointType.SUPERNATURAL_CLUE ? 0xff9e91b8 : waypoint.color().argb(255));
			graphics.text(font, waypoint.symbol().glyph(), left + 20, rowTop + 4,
					waypoint.type() == WaypointType.SUPERNATURAL_CLUE ? 0xffc2b7d4 : waypoint.color().argb(255), false);
			// Trimming to 142 pixels keeps a name that starts at left+42 clear of the distance
			// column at left+190.
			String name = font.plainSubstrByWidth(waypoint.name(), 142);
			graphics.text(font, name, left + 42, rowTop + 4, 0xffe4dfe8, false);
			// The distance from the player to the centre of the waypoint block, rounded to whole
			// blocks; it is 0 if there is no player.
			int distance = minecraft.player == null ? 0 : (int) Math.round(Math.sqrt(minecraft.player.distanceToSqr(Vec3.atCenterOf(waypoint.position()))));
			graphics.text(font, distance + "m", left + 190, rowTop + 4, 0xffb7b0bc, false);
			graphics.text(font, waypoint.position().toShortString(), left + 232, rowTop + 4, 0xff9c96a0, false);
			// The cross marks the remove zone; mouseClicked treats any click in the row's
			// rightmost 31 pixels as remove.
			graphics.text(font, "×", left + PANEL_WIDTH - 23, rowTop + 4, 0xffe98b8b, false);
		}
		var selected = selected();
		// Prompt priority: a selected clue shows its abandon hint, or the confirmation text if
		// abandon is armed for that clue; otherwise an armed remove-all shows its warning;
		// otherwise the waypoint count is shown.
		if (selected != null && selected.type() == WaypointType.SUPERNATURAL_CLUE) {
			Component prompt = ticks <= abandonConfirmUntil && selected.id().equals(abandonConfirmId)
					? Component.literal("Abandon this trail? You will no longer receive guidance. Click row with Shift again.")
					: Component.literal("Remove hides this trail temporarily. Shift-click its row to abandon permanently.");
			// The prompt is clipped to 336 pixels, the panel width less 12 pixels on each side.
			graphics.text(font, font.plainSubstrByWidth(prompt.getString(), PANEL_WIDTH - 24), left + 12, top + 184, 0xffc2b7d4, false);
		} else if (ticks <= removeAllConfirmUntil) graphics.text(font, Component.translatable("screen.ghostworks.hunters_chalk.confirm_remove_all"), left + 12, top + 184, 0xffe4d58a, false);
		else graphics.text(font, Component.literal(waypoints.size() + " waypoint" + (waypoints.size() == 1 ? "" : "s") + " in this dimension"), left + 12, top + 184, 0xff8f8994, false);
		// Calling super after the panel fill lets the widgets added in init be drawn over it.
		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only the left button selects rows; other buttons get the default handling.
		if (event.button() != 0) return super.mouseClicked(event, doubleClick);
		int left = (width - PANEL_WIDTH) / 2;
		int top = (height - PANEL_HEIGHT) / 2;
		var waypoints = currentWaypoints();
		// Uses the same eight rows, scroll offset and bounds as render. The 2-pixel gap below each
		// row is not a hit.
		for (int index = 0; index < 8 && index + scroll < waypoints.size(); index++) {
			int rowTop = top + 42 + index * ROW_HEIGHT;
			if (event.x() >= left + 10 && event.x() < left + PANEL_WIDTH - 10 && event.y() >= rowTop && event.y() < rowTop + ROW_HEIGHT - 2) {
				var waypoint = waypoints.get(index + scroll);
				// The row is selected before any action, so removeSelected and the abandon packet
				// act on the clicked row.
				selectedId = waypoint.id();
				// For a clue, the remove zone only hides it; permanent abandon needs a shift-click
				// elsewhere in the row.
				if (event.x() >= left + PANEL_WIDTH - 31) removeSelected();
				else if (waypoint.type() == WaypointType.SUPERNATURAL_CLUE && event.hasShiftDown()) {
					// The first shift-click arms abandoning for 100 ticks; a second one on the
					// same clue inside that window sends the permanent abandon.
					if (ticks <= abandonConfirmUntil && waypoint.id().equals(abandonConfirmId)) {
						ClientPacketDistributor.sendToServer(new AbandonSupernaturalWaypointPacket(waypoint.id()));
						selectedId = null;
						abandonConfirmUntil = 0;
					} else {
						abandonConfirmUntil = ticks + 100;
						abandonConfirmId = waypoint.id();
					}
				}
				// A click on a row is consumed here and is not passed to super.
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Each wheel event moves exactly one row whatever its magnitude, since signum of 2.5 is 1.
		// Positive scrollY moves toward the top. The clamp matches the one in render.
		scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, currentWaypoints().size() - 8));
		return true;
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running behind the screen instead of pausing it.
		return false;
	}

	private enum SortMode {
		NAME("Name"), DISTANCE("Distance"), CREATION("Created");
		private final String label;

		SortMode(String label) {
			this.label = label;
		}

		SortMode next() {
			var values = values();
			// Wraps past the last constant: CREATION goes to NAME.
			return values[(ordinal() + 1) % values.length];
		}
	}

	private enum SliderSetting {
		/**
		 * Opacity runs from 0.05 to 1 and scale from 0.25 to 1.
		 */
		OPACITY("screen.ghostworks.hunters_chalk.opacity", .05D, 1D),
		SCALE("screen.ghostworks.hunters_chalk.scale", .25D, 1D);

		private final String translationKey;
		private final double minimum;
		private final double maximum;

		SliderSetting(String translationKey, double minimum, double maximum) {
			this.translationKey = translationKey;
			this.minimum = minimum;
			this.maximum = maximum;
		}

		double normalize(double actual) {
			// Maps a config value to a slider position, clamped so that out-of-range values pin
			// the slider to an end. For scale, 0.625 maps to 0.375 / 0.75, which is 0.5.
			return Math.clamp((actual - minimum) / (maximum - minimum), 0, 1);
		}

		double actual(double normalized) {
			// The inverse of normalize, rounded to two decimals: opacity at position 0.5 gives
			// 0.05 + 0.475 = 0.525, which becomes 52.5, rounds to 53, and so gives 0.53.
			return Math.round((minimum + normalized * (maximum - minimum)) * 100D) / 100D;
		}
	}

	private static final class WaypointSettingSlider extends AbstractSliderButton {
		private final SliderSetting setting;

		WaypointSettingSlider(int x, int y, int width, SliderSetting setting, double currentValue) {
			// The message starts empty and is filled in by updateMessage once setting has been
			// assigned.
			super(x, y, width, 20, Component.empty(), setting.normalize(currentValue));
			this.setting = setting;
			updateMessage();
		}

		@Override
		protected void updateMessage() {
			// setting is still null during the super constructor, so the guard covers any call
			// made then; the explicit updateMessage call in the constructor then sets the real
			// label.
			if (setting != null)
				setMessage(Component.translatable(setting.translationKey, (int) Math.round(setting.actual(value) * 100D)));
		}

		@Override
		protected void applyValue() {
			if (setting == null) return;
			double actual = setting.actual(value);
			// The config is written on each value change; any setting other than OPACITY is
			// written to scale.
			if (setting == SliderSetting.OPACITY) GhostworksClientConfig.HUNTERS_CHALK_WAYPOINT_OPACITY.set(actual);
			else GhostworksClientConfig.HUNTERS_CHALK_WAYPOINT_SCALE.set(actual);
		}
	}
}
