/*
 * Adds the hive shell to the player renderer: submit checks the chest slot against HIVE_ARMOR and,
 * on a match, submits ViridianHiveArmorModel with the hive texture at the frame's light.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Draws the Viridian hive shell over a player who wears a chest piece of the item tag
 * ghostworks:viridian_hive_armor; with no such piece worn nothing is submitted.
 */
public final class ViridianHiveArmorLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    public static final TagKey<Item> HIVE_ARMOR = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("ghostworks", "viridian_hive_armor"));
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/viridian_hive_armor.png");

    private final ViridianHiveArmorModel model;

    public ViridianHiveArmorLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer, ViridianHiveArmorModel model) {
        super(renderer);
        this.model = model;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state,
            float yRot, float xRot) {
        // Only the chest slot is tested, yet the model has head, arm and leg parts, so one chest
        // piece shows the whole shell.
        if (!state.chestEquipment.is(HIVE_ARMOR)) {
            return;
        }
        // armorCutoutNoCull draws both faces with cut-out transparency, passing outlineColor lets
        // a glowing player outline the shell as well, and NO_OVERLAY leaves out the hurt tint.
        collector.order(2).submitModel(model, state, poseStack, RenderTypes.armorCutoutNoCull(TEXTURE), lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor, null);
    }
}
