/*
 * Dresses a GuardVillagerModel with six overlay models, each tinting the same white texture a
 * different color. submit hands each overlay to coloredCutoutModelCopyLayerRender, which copies
 * the parent model's current pose onto it. As a result the clothing follows whatever animation the
 * guard model just applied. The overlays are submitted in a fixed order, from base cloth to
 * glowing soul trim.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;

public final class QuestWardenClothingLayer extends RenderLayer<GuardVillagerRenderState, GuardVillagerModel> {
    /**
     * A plain white texture lets the ARGB tint alone decide each overlay's color.
     */
    private static final Identifier FABRIC = Identifier.withDefaultNamespace("textures/block/white_concrete.png");
    private final GuardClothingModel clothes;
    private final GuardClothingModel accents;
    private final GuardClothingModel stitches;
    private final GuardClothingModel leather;
    private final GuardClothingModel metal;
    private final GuardClothingModel soul;

    private static final int WEATHERED_GREEN = 0xFF26352E;
    private static final int OXIDIZED_COPPER = 0xFF47766D;
    private static final int PARCHMENT_STITCH = 0xFFD6C89E;
    private static final int DARK_LEATHER = 0xFF3C2A1F;
    private static final int TARNISHED_GOLD = 0xFF9A7B35;
    private static final int CONTRACT_GLOW = 0xFFFFC64A;
    /**
     * Packed light value passed in place of the scene light for the soul overlay.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    public QuestWardenClothingLayer(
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
            SubmitNodeCollector collector,
            int lightCoords,
            GuardVillagerRenderState state,
            float yRot,
            float xRot
    ) {
        // Each overlay is a separately baked model, so one piece can be recolored by changing only
        // its constant here.
        coloredCutoutModelCopyLayerRender(this.clothes, FABRIC, poseStack, collector, lightCoords, state, WEATHERED_GREEN, 1);
        coloredCutoutModelCopyLayerRender(this.accents, FABRIC, poseStack, collector, lightCoords, state, OXIDIZED_COPPER, 2);
        coloredCutoutModelCopyLayerRender(this.stitches, FABRIC, poseStack, collector, lightCoords, state, PARCHMENT_STITCH, 3);
        coloredCutoutModelCopyLayerRender(this.leather, FABRIC, poseStack, collector, lightCoords, state, DARK_LEATHER, 4);
        coloredCutoutModelCopyLayerRender(this.metal, FABRIC, poseStack, collector, lightCoords, state, TARNISHED_GOLD, 5);
        // Only this call ignores lightCoords, so the contract glow keeps the same brightness in
        // darkness.
        coloredCutoutModelCopyLayerRender(this.soul, FABRIC, poseStack, collector, FULL_BRIGHT, state, CONTRACT_GLOW, 6);
    }
}
