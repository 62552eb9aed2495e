/*
 * Builds a face pivot that holds a forked tongue, and animates both from a MoonEaterRenderState
 * every frame. setupAnim takes strike and jaw amounts from MoonEaterModel's static calculators and
 * mixes them with age-driven sine waves and state flags. It writes absolute rotations and offsets,
 * so nothing carries over from the previous frame. The y and z rest values match createBodyLayer's
 * offsets, so both parts sit at their baked position when snap, jaw and flick are zero and the mob
 * is not winged.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class MoonEaterTongueModel extends EntityModel<MoonEaterRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "moon_eater_tongue"), "main");

    private final ModelPart face;
    private final ModelPart tongue;

    public MoonEaterTongueModel(ModelPart root) {
        super(root);
        face = root.getChild("face");
        tongue = face.getChild("tongue");
    }

    public static LayerDefinition createBodyLayer() {
        var mesh = new MeshDefinition();
        // The face has no boxes of its own; it only pivots the tongue, which sits 4.55 below it
        // and 16 units forward.
        PartDefinition face = mesh.getRoot().addOrReplaceChild("face", CubeListBuilder.create(), PartPose.offset(0.0F, 17.0F, -34.0F));
        // A 3-wide, 8-long centre strip and two 1.5-wide prongs beyond it; the prongs span z -12
        // to -7 and overlap the strip by one unit. All three boxes share texture origin 0,0 on the
        // 16 by 16 sheet.
        face.addOrReplaceChild("tongue", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.5F, -0.5F, -8.0F, 3.0F, 1.0F, 8.0F)
                .texOffs(0, 0).addBox(-2.3F, -0.5F, -12.0F, 1.5F, 1.0F, 5.0F)
                .texOffs(0, 0).addBox(0.8F, -0.5F, -12.0F, 1.5F, 1.0F, 5.0F), PartPose.offset(0.0F, 4.55F, -16.0F));
        return LayerDefinition.create(mesh, 16, 16);
    }

    @Override
    public void setupAnim(MoonEaterRenderState state) {
        super.setupAnim(state);
        float idle = Mth.sin(state.ageInTicks * 0.11F);
        float snap = MoonEaterModel.calculateAttackStrike(state);
        float hurt = Mth.clamp(state.hurtTicks / 10.0F, 0.0F, 1.0F);
        float jaw = MoonEaterModel.calculateJawOpen(state);
        // Damps head turning, and coiling is tested first, so a mob that is both coiling and
        // constellating uses 0.35.
        float look = state.coiling ? 0.35F : (state.constellating ? 0.55F : 1.0F);
        // Example: yRot 40 clamps to 32 degrees, about 0.559 radians, and times 0.55 gives 0.307;
        // while coiling that drops to about 0.108.
        face.yRot = Mth.clamp(state.yRot, -32.0F, 32.0F) * Mth.DEG_TO_RAD * 0.55F * look;
        face.xRot = Mth.clamp(state.xRot, -28.0F, 24.0F) * Mth.DEG_TO_RAD * 0.48F + idle * 0.025F
                - snap * 0.20F - (state.constellating ? 0.09F : 0.0F);
        face.y = 17.0F - snap * 1.6F + (state.winged ? Mth.sin(state.ageInTicks * 0.2F) * 0.45F : 0.0F);
        face.z = -34.0F - snap * 5.5F;
        face.zRot = (state.vulnerable ? Mth.sin(state.ageInTicks * 0.52F) * 0.075F : 0.0F)
                + (state.constellating ? Mth.sin(state.ageInTicks * 0.24F) * 0.055F : 0.0F)
                + hurt * Mth.sin(state.ageInTicks * 1.45F) * 0.11F;
        // The negative half of the sine is cut to zero, so the flick only pushes the tongue
        // outward and never back past rest.
        float tongueFlick = Math.max(0.0F, Mth.sin(state.ageInTicks * 0.24F));
        tongue.y = 4.55F + jaw * 2.2F;
        tongue.z = -16.0F - tongueFlick * (state.winged ? 3.1F : 2.0F) - snap * 2.8F;
        tongue.yRot = Mth.sin(state.ageInTicks * (state.vulnerable ? 0.48F : 0.28F))
                * (0.11F + tongueFlick * 0.08F + snap * 0.10F);
        tongue.xRot = 0.08F + Mth.sin(state.ageInTicks * 0.21F) * 0.055F + jaw * 0.18F - snap * 0.12F;
    }
}
