/*
 * Builds the old villager's cuboid mesh and animates it each frame from an OldVillagerRenderState.
 * createBodyLayer creates a named part tree on a 128 by 128 texture, and the constructor fetches
 * the baked parts by the same names. setupAnim then rewrites their rotations from walk, look, age
 * and talking values. The jaw, the beard and its tufts hang under the head, and the cane hangs
 * under the right arm, so each inherits its parent's rotation. The rest angles in createBodyLayer
 * reappear as constants in setupAnim, so the two must change together.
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

public final class OldVillagerModel extends EntityModel<OldVillagerRenderState> {
    /**
     * Key the renderer passes to bakeLayer to get the root part built by createBodyLayer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "old_villager"),
            "main"
    );

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart beard;
    private final ModelPart body;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;

    /**
     * Each child name here must match one given in createBodyLayer. Jaw and beard are fetched from
     * head rather than root because they were added as its children.
     */
    public OldVillagerModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.beard = this.head.getChild("beard");
        this.body = root.getChild("body");
        this.leftArm = root.getChild("left_arm");
        this.rightArm = root.getChild("right_arm");
        this.leftLeg = root.getChild("left_leg");
        this.rightLeg = root.getChild("right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The pivot sits at y 7 and the 8-unit head box runs from -8 to 0 above it, so the head
        // turns around its base. The 0.08 tilt is the same base pitch that setupAnim adds.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .texOffs(36, 0).addBox(-1.15F, -4.0F, -5.6F, 2.3F, 3.8F, 2.1F)
                        .texOffs(48, 0).addBox(-3.15F, -5.55F, -4.35F, 2.45F, 0.55F, 0.45F)
                        .texOffs(54, 0).addBox(0.7F, -5.55F, -4.35F, 2.45F, 0.55F, 0.45F)
                        .texOffs(62, 0).addBox(-4.35F, -8.65F, -4.35F, 8.7F, 1.2F, 8.7F)
                        .texOffs(62, 12).addBox(-4.65F, -7.8F, -4.65F, 9.3F, 1.0F, 9.3F),
                PartPose.offsetAndRotation(0.0F, 7.0F, -0.55F, 0.08F, 0.0F, 0.0F));

        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(36, 8).addBox(-1.45F, -0.5F, -0.75F, 2.9F, 1.0F, 1.0F),
                PartPose.offset(0.0F, -0.75F, -4.05F));

        PartDefinition beard = head.addOrReplaceChild("beard", CubeListBuilder.create()
                        .texOffs(0, 18).addBox(-3.3F, -0.7F, -0.55F, 6.6F, 3.0F, 1.05F)
                        .texOffs(16, 18).addBox(-2.65F, 1.55F, -0.45F, 5.3F, 2.5F, 0.9F)
                        .texOffs(30, 18).addBox(-1.8F, 3.45F, -0.35F, 3.6F, 2.25F, 0.7F),
                PartPose.offset(0.0F, -0.4F, -4.05F));
        beard.addOrReplaceChild("side_left", CubeListBuilder.create()
                .texOffs(40, 18).addBox(-0.4F, -0.4F, -0.4F, 1.2F, 3.8F, 0.8F), PartPose.offset(2.65F, 0.0F, 0.0F));
        beard.addOrReplaceChild("side_right", CubeListBuilder.create()
                .texOffs(46, 18).addBox(-0.8F, -0.4F, -0.4F, 1.2F, 3.8F, 0.8F), PartPose.offset(-2.65F, 0.0F, 0.0F));

        // Body pivot at y 11 with a 0.11 forward lean, the same value setupAnim uses as its base
        // stoop.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-4.15F, -1.0F, -2.15F, 8.3F, 10.0F, 4.3F)
                        .texOffs(56, 32).addBox(-4.6F, -1.45F, -2.65F, 9.2F, 3.0F, 5.3F)
                        .texOffs(84, 32).addBox(2.75F, 2.0F, 1.8F, 2.5F, 5.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.5F, 0.11F, 0.0F, 0.0F));

        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(28, 32).addBox(-1.35F, -1.0F, -1.35F, 2.7F, 8.5F, 2.7F)
                        .texOffs(40, 32).addBox(-1.2F, 6.7F, -1.2F, 2.4F, 2.1F, 2.4F),
                PartPose.offsetAndRotation(5.0F, 11.5F, 0.4F, -0.2F, 0.0F, -0.12F));
        PartDefinition rightArm = root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(28, 32).addBox(-1.35F, -1.0F, -1.35F, 2.7F, 8.5F, 2.7F)
                        .texOffs(40, 32).addBox(-1.2F, 6.7F, -1.2F, 2.4F, 2.1F, 2.4F),
                PartPose.offsetAndRotation(-5.0F, 11.5F, 0.4F, -0.2F, 0.0F, 0.12F));
        // Child of right_arm, placed at y 8 beside the hand box that spans 6.7 to 8.8, so the cane
        // follows every arm swing.
        rightArm.addOrReplaceChild("cane", CubeListBuilder.create()
                        .texOffs(48, 48).addBox(-0.45F, -0.6F, -0.45F, 0.9F, 12.0F, 0.9F)
                        .texOffs(54, 48).addBox(-0.45F, -1.1F, -1.9F, 0.9F, 0.9F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 8.0F, -0.2F, -0.08F, 0.0F, 0.0F));

        // Leg pivots sit at y 19.5 and the foot box ends at 3.0 + 1.6 = 4.6, so the feet reach y
        // 24.1.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(0, 50).addBox(-1.7F, 0.0F, -1.65F, 3.4F, 4.0F, 3.3F)
                        .texOffs(0, 58).addBox(-1.9F, 3.0F, -2.45F, 3.8F, 1.6F, 4.1F),
                PartPose.offset(2.05F, 19.5F, 0.3F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(14, 50).addBox(-1.7F, 0.0F, -1.65F, 3.4F, 4.0F, 3.3F)
                        .texOffs(16, 58).addBox(-1.9F, 3.0F, -2.45F, 3.8F, 1.6F, 4.1F),
                PartPose.offset(-2.05F, 19.5F, 0.3F));

        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(OldVillagerRenderState state) {
        super.setupAnim(state);
        // Clamping caps every walk-driven swing at its coefficient, for example 0.42 rad for the
        // legs.
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        // Scaling the walk position by 0.82 stretches one gait cycle over more distance.
        float stride = state.walkAnimationPos * 0.82F;
        float age = state.ageInTicks;
        // Any positive talkingTicks becomes a 1/0 gate that multiplies away every speech motion
        // when the villager is silent.
        float talk = state.talkingTicks > 0 ? 1.0F : 0.0F;
        float breath = Mth.sin(age * 0.09F);

        this.head.yRot = state.yRot * ((float) Math.PI / 180F);
        // Base 0.08 matches the layer pose, and look pitch is damped to 65%. Looking 30 degrees
        // down gives 0.08 + 0.524 × 0.65 ≈ 0.42 rad, plus a ±0.055 nod while talking.
        this.head.xRot = 0.08F + state.xRot * ((float) Math.PI / 180F) * 0.65F + talk * Mth.sin(age * 0.22F) * 0.055F;
        this.body.xRot = 0.11F + speed * 0.035F;
        this.beard.xRot = breath * 0.018F + talk * Mth.sin(age * 0.25F) * 0.025F;
        // The absolute sine keeps the jaw from closing past rest. While talking it opens between
        // 0.12 and 0.29 rad; otherwise it stays at 0.
        this.jaw.xRot = talk * (0.12F + Math.abs(Mth.sin(age * 0.42F)) * 0.17F);

        // The legs swing half a cycle apart. The right arm shares the right leg's phase, and when
        // not talking the left arm shares the left leg's.
        this.leftLeg.xRot = Mth.cos(stride) * speed * 0.42F;
        this.rightLeg.xRot = Mth.cos(stride + (float) Math.PI) * speed * 0.42F;
        this.rightArm.xRot = -0.2F + Mth.cos(stride + (float) Math.PI) * speed * 0.12F;
        this.rightArm.zRot = 0.12F + breath * 0.018F;

        // Talking raises the left arm into a gesture with three separate wobbles. The else branch
        // also assigns all three axes, so no gesture angle lingers once talking stops.
        if (talk > 0.0F) {
            this.leftArm.xRot = -0.72F + Mth.sin(age * 0.18F) * 0.16F;
            this.leftArm.yRot = -0.2F + Mth.sin(age * 0.13F) * 0.1F;
            this.leftArm.zRot = -0.35F + Mth.cos(age * 0.16F) * 0.1F;
        } else {
            this.leftArm.xRot = -0.2F + Mth.cos(stride) * speed * 0.32F;
            this.leftArm.yRot = 0.0F;
            this.leftArm.zRot = -0.12F - breath * 0.025F;
        }
    }
}
