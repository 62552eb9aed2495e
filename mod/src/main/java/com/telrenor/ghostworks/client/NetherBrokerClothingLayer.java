/*
 * Adds six tinted clothing passes over the guard villager model. Each pass textures its mesh with
 * the plain white concrete block, so its tint colour alone decides the garment's colour. Each pass
 * goes through the coloured cutout copy helper with the same render state. The soul pass swaps the
 * entity's light for full brightness, so that mesh keeps its ember colour regardless of the
 * surrounding light.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;

public final class NetherBrokerClothingLayer
        extends RenderLayer<GuardVillagerRenderState, GuardVillagerModel> {
    /**
     * A white texture multiplied by each pass's ARGB tint leaves the tint colour showing
     * unchanged.
     */
    private static final Identifier FABRIC =
            Identifier.withDefaultNamespace("textures/block/white_concrete.png");
    private static final int ASH_BLACK = 0xFF191616;
    private static final int DRIED_CRIMSON = 0xFF572326;
    private static final int ASH_STITCH = 0xFFB5A58F;
    private static final int CHARRED_LEATHER = 0xFF2B1B15;
    private static final int OLD_GOLD = 0xFF8C6627;
    private static final int EMBER = 0xFFFF5A1F;
    /**
     * Packed light with both the block and sky parts at their maximum.
     */
    private static final int FULL_BRIGHT = 15_728_880;

    /**
     * There are separate meshes because each pass carries one tint, and each colour needs its own
     * pass.
     */
    private final GuardClothingModel clothes;
    private final GuardClothingModel accents;
    private final GuardClothingModel stitches;
    private final GuardClothingModel leather;
    private final GuardClothingModel metal;
    private final GuardClothingModel soul;

    public NetherBrokerClothingLayer(RenderLayerParent<GuardVillagerRenderState, GuardVillagerModel> parent,
            GuardClothingModel clothes, GuardClothingModel accents, GuardClothingModel stitches,
            GuardClothingModel leather, GuardClothingModel metal, GuardClothingModel soul) {
        super(parent);
        this.clothes = clothes;
        this.accents = accents;
        this.stitches = stitches;
        this.leather = leather;
        this.metal = metal;
        this.soul = soul;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int packedLight,
            GuardVillagerRenderState state, float yRot, float xRot) {
        // The passes run in the constructor's model order, and the last argument counts up from 1
        // to 6, giving each pass its own order value.
        coloredCutoutModelCopyLayerRender(clothes, FABRIC, pose, collector, packedLight, state, ASH_BLACK, 1);
        coloredCutoutModelCopyLayerRender(accents, FABRIC, pose, collector, packedLight, state, DRIED_CRIMSON, 2);
        coloredCutoutModelCopyLayerRender(stitches, FABRIC, pose, collector, packedLight, state, ASH_STITCH, 3);
        coloredCutoutModelCopyLayerRender(leather, FABRIC, pose, collector, packedLight, state, CHARRED_LEATHER, 4);
        coloredCutoutModelCopyLayerRender(metal, FABRIC, pose, collector, packedLight, state, OLD_GOLD, 5);
        coloredCutoutModelCopyLayerRender(soul, FABRIC, pose, collector, FULL_BRIGHT, state, EMBER, 6);
    }
}
