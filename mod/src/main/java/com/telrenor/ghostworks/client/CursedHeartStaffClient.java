/*
 * Turns a left-click while holding the cursed heart staff into one cast request per press.
 * interaction cancels the vanilla attack and sends StaffCastPayload only while pressed is false,
 * and tick clears pressed once the attack key is up.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.StaffCastPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class CursedHeartStaffClient {
	private static boolean pressed;

	public static void tick(ClientTickEvent.Pre event) {
		StaffCooldownHud.tick();
		Minecraft mc = Minecraft.getInstance();
		if (!mc.options.keyAttack.isDown()) {
			pressed = false;
		}
		// With no player, a screen open or the window unfocused, pressed follows the key. A click
		// held through a menu therefore does not cast once play resumes.
		if (mc.player == null || mc.gui.screen() != null || !mc.isWindowActive()) {
			pressed = mc.options.keyAttack.isDown();
		}
	}

	public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
		Minecraft mc = Minecraft.getInstance();
		if (!event.isAttack() || mc.player == null || !mc.player.getMainHandItem().is(CursedHeartContent.STAFF.get())) {
			return;
		}

		event.setCanceled(true);
		event.setSwingHand(false);

		if (!pressed && mc.gui.screen() == null && mc.isWindowActive()) {
			pressed = true;
			ClientPacketDistributor.sendToServer(new StaffCastPayload());
			mc.player.swing(InteractionHand.MAIN_HAND);
		}
	}
}
