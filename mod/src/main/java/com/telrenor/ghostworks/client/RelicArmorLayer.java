/*
 * Draws three custom armor sets over a player model. Each frame, submit runs the three sets in a
 * fixed order: holy, leaf, then starlight. Each set tests the four worn equipment slots against
 * its own items and calls submitSet. A set with at least one matching piece is queued once, scaled
 * slightly outward, through a wrapper over that set's shared model that shows only the worn
 * pieces. The sets are checked on their own, so a player wearing holy helmet and leaf boots gets
 * two submissions.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class RelicArmorLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * 1.02 enlarges the shell by 2% on every axis about the current pose origin, so the armor sits
     * just outside the body it covers.
     */
    private static final float SHELL_SCALE = 1.02F;

    /**
     * Each texture is resolved once, when the class loads. For example, "holy_armor_details"
     * becomes ghostworks:textures/entity/holy_armor_details.png.
     */
    private static final RenderType HOLY_RENDER = detailRender("holy_armor_details");
    private static final RenderType LEAF_RENDER = detailRender("leaf_armor_details");
    private static final RenderType STARLIGHT_RENDER = detailRender("starlight_pixie_armor_details");

    /**
     * These models are shared by every player drawn with this layer. Each submission wraps the
     * same root parts, so piece visibility has to be set again on every draw.
     */
    private final RelicArmorModel holyModel;
    private final RelicArmorModel leafModel;
    private final RelicArmorModel starlightModel;

    public RelicArmorLayer(
            RenderLayerParent<AvatarRenderState, PlayerModel> renderer,
            RelicArmorModel holyModel,
            RelicArmorModel leafModel,
            RelicArmorModel starlightModel
    ) {
        super(renderer);
        this.holyModel = holyModel;
        this.leafModel = leafModel;
        this.starlightModel = starlightModel;
    }

    /**
     * The cutout armor type discards transparent texels, and no-cull keeps back faces visible.
     */
    private static RenderType detailRender(String name) {
        return RenderTypes.armorCutoutNoCull(Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/" + name + ".png"));
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int lightCoords,
            AvatarRenderState renderState,
            float yRot,
            float xRot
    ) {
        // No set excludes another, so mixed pieces from several sets are all drawn in this order.
        submitHoly(poseStack, collector, lightCoords, renderState);
        submitLeaf(poseStack, collector, lightCoords, renderState);
        submitStarlight(poseStack, collector, lightCoords, renderState);
    }

    private void submitHoly(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState renderState) {
        submitSet(
                holyModel,
                HOLY_RENDER,
                renderState.headEquipment.is((Item) Ghostworks.HOLY_HELMET.get()),
                renderState.chestEquipment.is((Item) Ghostworks.HOLY_CHESTPLATE.get()),
                renderState.legsEquipment.is((Item) Ghostworks.HOLY_LEGGINGS.get()),
                renderState.feetEquipment.is((Item) Ghostworks.HOLY_BOOTS.get()),
                poseStack,
                collector,
                lightCoords,
                renderState
        );
    }

    private void submitLeaf(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState renderState) {
        submitSet(
                leafModel,
                LEAF_RENDER,
                renderState.headEquipment.is(Ghostworks.LEAF_HELMET.get()),
                renderState.chestEquipment.is(Ghostworks.LEAF_CHESTPLATE.get()),
                renderState.legsEquipment.is(Ghostworks.LEAF_LEGGINGS.get()),
                renderState.feetEquipment.is(Ghostworks.LEAF_BOOTS.get()),
                poseStack,
                collector,
                lightCoords,
                renderState
        );
    }

    private void submitStarlight(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState renderState) {
        submitSet(
                starlightModel,
                STARLIGHT_RENDER,
                renderState.headEquipment.is(Ghostworks.STARLIGHT_PIXIE_HELMET.get()),
                renderState.chestEquipment.is(Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get()),
                renderState.legsEquipment.is(Ghostworks.STARLIGHT_PIXIE_LEGGINGS.get()),
                renderState.feetEquipment.is(Ghostworks.STARLIGHT_PIXIE_BOOTS.get()),
                poseStack,
                collector,
                lightCoords,
                renderState
        );
    }

    /**
     * The four flags say which pieces of this set are worn. For example, only leaf boots worn
     * gives one submission in which just the boots part is visible.
     */
    private static void submitSet(
            RelicArmorModel model,
            RenderType renderType,
            boolean helmet,
            boolean chestplate,
            boolean leggings,
            boolean boots,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int lightCoords,
            AvatarRenderState renderState
    ) {
        if (!helmet && !chestplate && !leggings && !boots) {
            return;
        }

        // The game draws the submission at the end of the frame, when other players have set the
        // shared model's parts since; so a model over the same parts sets all four flags each time
        // it is posed for drawing, and no player's pieces carry over to another.
        // Push and pop keep the shell scale from leaking into later layers or the other sets drawn
        // after this one.
        poseStack.pushPose();
        poseStack.scale(SHELL_SCALE, SHELL_SCALE, SHELL_SCALE);
        // A new wrapper over the shared root is made on each call so it captures this call's four
        // flags. setupAnim poses the parts from the render state first, then applies the flags, so
        // visibility from the flags overrides whatever the base posing left.
        collector.order(3).submitModel(
                new RelicArmorModel(model.root()) {
                    @Override
                    public void setupAnim(AvatarRenderState state) {
                        super.setupAnim(state);
                        setArmorVisibility(helmet, chestplate, leggings, boots);
                    }
                },
                renderState,
                poseStack,
                renderType,
                lightCoords,
                OverlayTexture.NO_OVERLAY,
                renderState.outlineColor,
                null
        );
        poseStack.popPose();
    }
}
