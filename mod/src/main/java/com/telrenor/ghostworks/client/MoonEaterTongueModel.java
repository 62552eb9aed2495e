/*
 * Draws the tongue as its own model with a 16 by 16 texture. An empty face part repeats the head
 * pose from MoonEaterModel so the tongue stays in the mouth. The jaw opening and attack strike
 * come from MoonEaterModel's static helpers, so tongue drop and thrust follow the same timing as
 * the jaw.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class MoonEaterTongueModel extends EntityModel<MoonEaterRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "moon_eater_tongue"), "main");
    private final ModelPart face;
    private final ModelPart tongue;

    public MoonEaterTongueModel(ModelPart root) {
        super(root);
        face = root.getChild("face");
        tongue = face.getChild("tongue");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The face has no cubes and only carries the head pose. Its offset equals the head's base
        // offset in MoonEaterModel.
        PartDefinition face = mesh.getRoot().addOrReplaceChild("face", CubeListBuilder.create(),
                PartPose.offset(0.0f, 17.0f, -34.0f));
        // A central strip plus two forked tips. All three boxes share texture offset 0,0, so they
        // sample the same region.
        face.addOrReplaceChild("tongue",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.5f, -0.5f, -8.0f, 3.0f, 1.0f, 8.0f)
                        .texOffs(0, 0).addBox(-2.3f, -0.5f, -12.0f, 1.5f, 1.0f, 5.0f, new CubeDeformation(0.02f))
                        .texOffs(0, 0).addBox(0.8f, -0.5f, -12.0f, 1.5f, 1.0f, 5.0f, new CubeDeformation(0.02f)),
                PartPose.offset(0.0f, 4.55f, -16.0f));
        return LayerDefinition.create(mesh, 16, 16);
    }

    @Override
    public void setupAnim(MoonEaterRenderState state) {
        super.setupAnim(state);
        float breathing = Mth.sin(state.ageInTicks * 0.11f);
        float attackStrike = MoonEaterModel.calculateAttackStrike(state);
        float hurtAmount = Mth.clamp(state.hurtTicks / 10.0f, 0.0f, 1.0f);
        float jawOpen = MoonEaterModel.calculateJawOpen(state);
        float trackingWeight = state.coiling ? 0.35f : state.constellating ? 0.55f : 1.0f;
        // These lines copy the head formulas in MoonEaterModel.setupAnim; if one copy changes
        // alone, the tongue drifts out of the mouth.
        face.yRot = Mth.clamp(state.yRot, -32.0f, 32.0f) * Mth.DEG_TO_RAD * 0.55f * trackingWeight;
        face.xRot = Mth.clamp(state.xRot, -28.0f, 24.0f) * Mth.DEG_TO_RAD * 0.48f
                + breathing * 0.025f - attackStrike * 0.20f
                - (state.constellating ? 0.09f : 0.0f);
        face.y = 17.0f - attackStrike * 1.6f
                + (state.winged ? Mth.sin(state.ageInTicks * 0.2f) * 0.45f : 0.0f);
        face.z = -34.0f - attackStrike * 5.5f;
        face.zRot = (state.vulnerable ? Mth.sin(state.ageInTicks * 0.52f) * 0.075f : 0.0f)
                + (state.constellating ? Mth.sin(state.ageInTicks * 0.24f) * 0.055f : 0.0f)
                + hurtAmount * Mth.sin(state.ageInTicks * 1.45f) * 0.11f;
        // Only the positive half of the sine is kept, so the tongue rests for half of each cycle.
        float flick = Math.max(0.0f, Mth.sin(state.ageInTicks * 0.24f));
        // The tongue drops with the jaw: at the 0.88 maximum it lowers by about 1.94.
        tongue.y = 4.55f + jawOpen * 2.2f;
        // The flick reaches 3.1 forward when winged and 2.0 otherwise, and a peak strike adds
        // another 2.8.
        tongue.z = -16.0f - flick * (state.winged ? 3.1f : 2.0f) - attackStrike * 2.8f;
        // Sway is faster when vulnerable and widens with flick and strike.
        tongue.yRot = Mth.sin(state.ageInTicks * (state.vulnerable ? 0.48f : 0.28f))
                * (0.11f + flick * 0.08f + attackStrike * 0.10f);
        tongue.xRot = 0.08f + Mth.sin(state.ageInTicks * 0.21f) * 0.055f
                + jawOpen * 0.18f - attackStrike * 0.12f;
    }
}
