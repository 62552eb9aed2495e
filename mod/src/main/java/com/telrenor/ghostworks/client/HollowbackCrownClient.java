/*
 * Adds the client-side behavior of the crown item. extensions() registers the crown's armor model
 * and texture, and fog() widens underwater view distance for a living, non-spectator player
 * wearing it, using eyeDistance for the new far plane.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.item.HollowbackCrownItem;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.fog.environment.WaterFogEnvironment;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class HollowbackCrownClient {
    private HollowbackCrownClient() {
    }

    public static void extensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            // Baked once per registered extension straight from the layer definition, then
            // returned for every stack and layer type in place of the original model.
            private final HollowbackCrownModel model =
                    new HollowbackCrownModel(HollowbackCrownModel.layer().bakeRoot());

            @Override
            public Model getHumanoidArmorModel(
                    ItemStack stack, EquipmentClientInfo.LayerType type, Model original) {
                return model;
            }

            @Override
            public Identifier getArmorTexture(
                    ItemStack stack,
                    EquipmentClientInfo.LayerType type,
                    EquipmentClientInfo.Layer layer,
                    Identifier original) {
                // The crown draws from the crab entity texture, which is why both models use a 256
                // by 128 texture size.
                return Hollowback.id("textures/entity/hollowback_crab.png");
            }
        }, new Item[]{Hollowback.CROWN.get()});
    }

    /**
     * Extends the water fog distance for a living, non-spectator player wearing the crown.
     */
    public static void fog(ViewportEvent.RenderFog event) {
        if (event.getType() != FogType.WATER
                || !(event.getEnvironment() instanceof WaterFogEnvironment)
                || !(event.getCamera().entity() instanceof Player player)
                || player.isSpectator()
                || !player.isAlive()
                || !HollowbackCrownItem.wornBy(player)) {
            return;
        }
        float before = event.getFarPlaneDistance();
        float after = eyeDistance(before);
        event.setFarPlaneDistance(after);
        // Sky and cloud fog ends move by the same amount as the far plane, so all three stay the
        // same distance apart.
        event.getFogData().skyEnd += after - before;
        event.getFogData().cloudEnd += after - before;
    }

    public static float eyeDistance(float vanilla) {
        // Distances of zero or less pass through unchanged; otherwise 20% is added, capped at 12.
        // For example, 40 becomes 48, and 100 becomes 112 because 20 is capped.
        return vanilla <= 0.0F ? vanilla : vanilla + Math.min(12.0F, vanilla * 0.2F);
    }
}
