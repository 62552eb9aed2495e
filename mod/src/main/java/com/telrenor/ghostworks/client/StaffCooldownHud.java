/*
 * Shows the selected staff spell's state above the hotbar, built from per-spell cooldowns that the
 * server sends. receive() stores the payload's unlock bitmask and remaining ticks and resets age.
 * tick() counts those ticks down locally while the game is unpaused and grows age. status() and
 * render() then treat data older than 40 ticks as stale. A change of local player discards the
 * data.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.CursedHeartStaffItem;
import com.telrenor.ghostworks.staff.StaffSpell;
import com.telrenor.ghostworks.staff.StaffStatusPayload;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class StaffCooldownHud {
    private static LocalPlayer owner;
    private static final int[] ticks = new int[12];
    private static int unlocked;
    /**
     * Starts at 100, above the 40-tick limit, so status reads as syncing until the first payload
     * arrives.
     */
    private static int age = 100;

    public static void receive(StaffStatusPayload payload) {
        owner = Minecraft.getInstance().player;
        age = 0;
        unlocked = payload.unlocked();
        // Copies exactly twelve entries indexed by spell ordinal, so the payload's list needs at
        // least that many.
        for (int i = 0; i < ticks.length; i++) ticks[i] = payload.remaining().get(i);
    }

    public static void tick() {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player != owner) {
            owner = null;
            age = 100;
            Arrays.fill(ticks, 0);
        }
        if (minecraft.isPaused()) return;
        age++;
        for (int i = 0; i < ticks.length; i++) if (ticks[i] > 0) ticks[i]--;
    }

    public static int remaining(StaffSpell spell) {
        return ticks[spell.ordinal()];
    }

    public static Component status(StaffSpell spell, int fuel) {
        // Checks run in the order syncing, locked, cooling down, short of carbon (skipped in
        // creative), ready, and the first that applies wins.
        if (owner == null || age > 40) {
            return Component.translatable("gui.ghostworks.staff_syncing");
        }
        if ((unlocked & spell.bit()) == 0) {
            return Component.translatable("gui.ghostworks.staff_power_locked");
        }
        if (remaining(spell) > 0) {
            return Component.translatable("gui.ghostworks.staff_remaining", seconds(remaining(spell)));
        }
        if (!owner.isCreative() && fuel < spell.carbon) {
            return Component.translatable("gui.ghostworks.staff_need_carbon", spell.carbon);
        }
        return Component.translatable("gui.ghostworks.staff_ready");
    }

    public static String seconds(int ticks) {
        // Ticks divided by 2 are tenths of a second, rounded up: 25 ticks give 12.5, then 13,
        // shown as "1.3"; Locale.ROOT keeps the dot as the decimal separator.
        return String.format(Locale.ROOT, "%.1f", Math.ceil(ticks / 2.0) / 10.0);
    }

    public static void render(RenderGuiEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.gui.hud.isHidden() || minecraft.gui.screen() != null) return;
        if (!minecraft.player.getMainHandItem().is(CursedHeartContent.STAFF.get())) return;
        var staff = minecraft.player.getMainHandItem();
        var spell = CursedHeartStaffItem.selected(staff);
        int fuel = CursedHeartStaffItem.fuelCount(staff);
        var text = spell.title().copy()
                .append("  |  ")
                .append(status(spell, fuel));
        var graphics = event.getGuiGraphics();
        int width = Math.max(180, minecraft.font.width(text) + 12);
        int x = (graphics.guiWidth() - width) / 2;
        // The panel is at least 180 pixels wide and centred, and its top sits 91 pixels above the
        // bottom of the screen.
        int y = graphics.guiHeight() - 91;
        graphics.fill(x, y, x + width, y + 28, 0xBA17121E);
        graphics.text(minecraft.font, text, x + 6, y + 4,
                remaining(spell) > 0 ? 0xFFFFB3BC : 0xFFD2F2DC, true);
        graphics.text(minecraft.font, Component.translatable(
                        "gui.ghostworks.staff_hud_fuel", fuel, spell.carbon),
                x + 6, y + 15, 0xFFBDB0C5, false);
        graphics.fill(x, y + 26, x + width, y + 28, 0xFF493143);
        if (owner != null && age <= 40) {
            // The fill grows as the cooldown runs out: width 180, cooldown 100 and 25 ticks left
            // give 0.75 times 180, or 135 pixels; without fresh data no fill is drawn.
            int progress = (int) (width * (1.0 - Math.clamp(
                    remaining(spell) / (double) spell.cooldown, 0.0, 1.0)));
            graphics.fill(x, y + 26, x + progress, y + 28, 0xFFE4768B);
        }
    }
}
