/*
 * Dresses the guard villager in six layered pieces. Each piece is drawn from its own
 * GuardClothingModel with the same white concrete block texture tinted a different color. submit
 * draws the pieces in a fixed sequence and gives each a distinct order value from 1 to 6. The soul
 * piece alone replaces the scene light with a full-bright value, so its brightness does not depend
 * on surroundings.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;

public final class GuardClothingLayer extends RenderLayer<GuardVillagerRenderState, GuardVillagerModel> {
    private static final Identifier FABRIC = Identifier.withDefaultNamespace("textures/block/white_concrete.png");
    /**
     * Tint colors packed as ints in the form the tinted model call expects. Because every piece
     * shares one plain fabric texture, these tints decide each piece's visible color.
     */
    private static final int CHARCOAL = -15264483;
    private static final int FADED_VIOLET = -13293503;
    private static final int BONE_STITCH = -3818072;
    private static final int WORN_LEATHER = -13359329;
    private static final int SLATE_STONE = -11183520;
    private static final int SOUL_BLUE = -12329503;
    private static final int FULL_BRIGHT = 0x00F000F0;

    private final GuardClothingModel clothes;
    private final GuardClothingModel accents;
    private final GuardClothingModel stitches;
    private final GuardClothingModel leather;
    private final GuardClothingModel metal;
    private final GuardClothingModel soul;

    public GuardClothingLayer(
            RenderLayerParent<GuardVillagerRenderState, GuardVillagerModel> parent,
            GuardClothingModel clothes,
            GuardClothingModel accents,
            GuardClothingModel stitches,
            GuardClothingModel leather,
            GuardClothingModel metal,
            GuardClothingModel soul
    ) {
        super(parent);
        this.clothes = clothes;
        this.accents = accents;
        this.stitches = stitches;
        this.leather = leather;
        this.metal = metal;
        this.soul = soul;
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            GuardVillagerRenderState renderState,
            float yRot,
            float xRot
    ) {
        // Each call poses its clothing model from the same render state as the body and draws it
        // with the shared fabric texture. The last argument sets that piece's order group, so
        // changing it changes how the pieces are grouped.
        coloredCutoutModelCopyLayerRender(this.clothes, FABRIC, poseStack, submitNodeCollector, lightCoords, renderState, CHARCOAL, 1);
        coloredCutoutModelCopyLayerRender(this.accents, FABRIC, poseStack, submitNodeCollector, lightCoords, renderState, FADED_VIOLET, 2);
        coloredCutoutModelCopyLayerRender(this.stitches, FABRIC, poseStack, submitNodeCollector, lightCoords, renderState, BONE_STITCH, 3);
        coloredCutoutModelCopyLayerRender(this.leather, FABRIC, poseStack, submitNodeCollector, lightCoords, renderState, WORN_LEATHER, 4);
        coloredCutoutModelCopyLayerRender(this.metal, FABRIC, poseStack, submitNodeCollector, lightCoords, renderState, SLATE_STONE, 5);
        // This piece alone gets FULL_BRIGHT in place of lightCoords, so the soul-blue accents stay
        // lit in darkness.
        coloredCutoutModelCopyLayerRender(this.soul, FABRIC, poseStack, submitNodeCollector, FULL_BRIGHT, renderState, SOUL_BLUE, 6);
    }
}
