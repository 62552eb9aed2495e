/*
 * Builds the cube mesh of a small two-armed, two-legged figure with a stepped cap, and poses it
 * from a DuscapMushlingRenderState. createBodyLayer names each part, and the constructor fetches
 * the parts by those same names, so a rename must change both places. setupAnim derives a stride
 * phase, an idle sway and a vertical bob, then rewrites the heights and rotations of body, cap,
 * arms and legs. Its base heights repeat the offsets in createBodyLayer and must stay in step with
 * them. A sitting flag swaps the walk cycle for a seated pose, and two other flags decide whether
 * the extra cap details are drawn.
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

public final class DuscapMushlingModel extends EntityModel<DuscapMushlingRenderState> {
    /**
     * Identifies this model's layer by the ghostworks:duscap_mushling identifier together with the
     * layer name main.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "duscap_mushling"), "main");

    private final ModelPart body;
    private final ModelPart cap;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    /**
     * Attached under cap rather than root, so it inherits the cap's bob, sway and turn; setupAnim
     * only switches its visibility.
     */
    private final ModelPart verdantDetails;

    /**
     * root must be the part baked from createBodyLayer. Each name below matches a part added
     * there, and verdant_details is looked up under cap because that is where it was attached.
     */
    public DuscapMushlingModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.cap = root.getChild("cap");
        this.leftArm = root.getChild("left_arm");
        this.rightArm = root.getChild("right_arm");
        this.leftLeg = root.getChild("left_leg");
        this.rightLeg = root.getChild("right_leg");
        this.verdantDetails = this.cap.getChild("verdant_details");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Small Duscap humanoid body. Kept short, broad and clearly bipedal:
        // two arms, two legs, and a large mushroom cap as the identity read.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 40).addBox(-2.30F, -3.10F, -1.80F, 4.6F, 6.20F, 3.6F)
                .texOffs(20, 40).addBox(-1.75F, -2.50F, -2.12F, 3.5F, 4.80F, 0.55F)
                .texOffs(60, 40).addBox(-1.55F, -1.20F, -2.22F, 0.95F, 1.05F, 0.32F)
                .texOffs(66, 40).addBox(0.60F, -1.20F, -2.22F, 0.95F, 1.05F, 0.32F)
                .texOffs(72, 40).addBox(-1.28F, -0.98F, -2.30F, 0.32F, 0.38F, 0.22F)
                .texOffs(76, 40).addBox(0.96F, -0.98F, -2.30F, 0.32F, 0.38F, 0.22F)
                .texOffs(80, 40).addBox(-2.00F, 0.25F, -2.18F, 0.70F, 0.38F, 0.20F)
                .texOffs(86, 40).addBox(1.30F, 0.25F, -2.18F, 0.70F, 0.38F, 0.20F)
                .texOffs(92, 40).addBox(-0.55F, 0.68F, -2.20F, 1.10F, 0.28F, 0.22F),
                PartPose.offset(0.0F, 17.40F, 0.0F));

        // The cap pivots at y 12.45, above the body's 17.40, since model y grows downward. Its
        // boxes with negative y stack upward into the dome, and the 0.16-high plate at y 1.02 sits
        // at its underside.
        PartDefinition cap = root.addOrReplaceChild("cap", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.00F, -0.60F, -4.15F, 10.0F, 1.60F, 8.3F)
                .texOffs(0, 12).addBox(-3.90F, -2.30F, -3.35F, 7.8F, 1.70F, 6.7F)
                .texOffs(0, 22).addBox(-2.50F, -3.55F, -2.30F, 5.0F, 1.25F, 4.6F)
                .texOffs(70, 0).addBox(-4.35F, 1.02F, -3.55F, 8.7F, 0.16F, 7.1F)
                .texOffs(50, 0).addBox(-2.80F, -2.90F, -3.40F, 1.35F, 0.48F, 1.35F)
                .texOffs(58, 0).addBox(2.65F, -2.82F, -2.70F, 1.15F, 0.38F, 1.15F)
                .texOffs(50, 8).addBox(-0.50F, -3.98F, -0.80F, 1.25F, 0.38F, 1.25F)
                .texOffs(58, 8).addBox(2.65F, -2.82F, 0.55F, 0.95F, 0.38F, 0.95F)
                .texOffs(64, 8).addBox(-3.60F, -2.88F, 0.80F, 0.95F, 0.38F, 1.00F),
                PartPose.offset(0.0F, 12.45F, 0.0F));

        // Five bars spaced 1.30 apart in z, from -2.65 to 2.55. With the 1.28 offset they span y
        // 1.18 to 1.38 in cap space, directly beneath the 1.02 to 1.18 underside plate.
        cap.addOrReplaceChild("gills", CubeListBuilder.create()
                .texOffs(70, 20).addBox(-3.80F, -0.10F, -2.65F, 7.6F, 0.20F, 0.42F)
                .texOffs(70, 22).addBox(-4.10F, -0.10F, -1.35F, 8.2F, 0.20F, 0.42F)
                .texOffs(70, 24).addBox(-4.10F, -0.10F, -0.05F, 8.2F, 0.20F, 0.42F)
                .texOffs(70, 26).addBox(-4.10F, -0.10F, 1.25F, 8.2F, 0.20F, 0.42F)
                .texOffs(70, 28).addBox(-3.80F, -0.10F, 2.55F, 7.6F, 0.20F, 0.42F),
                PartPose.offset(0.0F, 1.28F, 0.0F));

        // PartPose.ZERO keeps these boxes in plain cap coordinates. setupAnim shows them only when
        // the verdant or end flag is set.
        cap.addOrReplaceChild("verdant_details", CubeListBuilder.create()
                .texOffs(96, 52).addBox(-0.25F, -5.80F, -0.25F, 0.50F, 2.50F, 0.50F)
                .texOffs(100, 52).addBox(0.05F, -5.75F, -0.20F, 2.10F, 0.35F, 1.25F)
                .texOffs(108, 52).addBox(-1.95F, -5.05F, -0.15F, 1.85F, 0.32F, 1.10F)
                .texOffs(96, 58).addBox(-4.70F, -1.02F, -4.02F, 2.50F, 0.36F, 0.52F)
                .texOffs(106, 58).addBox(2.70F, -2.72F, 1.70F, 1.10F, 0.34F, 1.35F)
                .texOffs(96, 63).addBox(-3.20F, -1.00F, 3.55F, 1.45F, 0.32F, 0.50F)
                .texOffs(96, 68).addBox(-5.15F, -0.40F, 1.80F, 0.38F, 4.80F, 0.38F)
                .texOffs(100, 68).addBox(4.77F, -0.45F, -1.60F, 0.38F, 3.70F, 0.38F)
                .texOffs(104, 68).addBox(-2.15F, 3.70F, -2.05F, 4.3F, 0.38F, 0.38F),
                PartPose.ZERO);

        // The shoulder pivot sits at x 2.30, the edge of the 4.6-wide body box. The x rotation of
        // -0.10 and z rotation of -0.32 are the same values the walking branch of setupAnim swings
        // around, so a change here needs a matching change there.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(34, 40).addBox(-0.45F, -0.35F, -0.45F, 0.90F, 3.00F, 0.90F)
                .texOffs(40, 40).addBox(-0.62F, 2.25F, -0.65F, 1.24F, 0.75F, 1.30F),
                PartPose.offsetAndRotation(2.30F, 16.00F, -0.10F, -0.10F, 0.0F, -0.32F));
        // Mirrors the left arm, with the same boxes and texture offsets but with the x offset and
        // z rotation negated.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(34, 40).addBox(-0.45F, -0.35F, -0.45F, 0.90F, 3.00F, 0.90F)
                .texOffs(40, 40).addBox(-0.62F, 2.25F, -0.65F, 1.24F, 0.75F, 1.30F),
                PartPose.offsetAndRotation(-2.30F, 16.00F, -0.10F, -0.10F, 0.0F, 0.32F));

        PartDefinition leftLeg = root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(30, 70).addBox(-0.72F, -0.25F, -0.68F, 1.44F, 2.75F, 1.36F),
                PartPose.offset(1.22F, 20.25F, 0.0F));
        // The foot is a child of the leg, so it swings with the leg's xRot. Its box reaches 1.85
        // toward negative z but only 0.95 the other way.
        leftLeg.addOrReplaceChild("foot", CubeListBuilder.create()
                .texOffs(0, 70).addBox(-1.20F, -0.45F, -1.85F, 2.4F, 1.15F, 2.80F),
                PartPose.offset(0.0F, 2.35F, -0.10F));

        // Same shape as the left leg, but it uses texture offset 36 instead of 30, so the two legs
        // sample different texture areas.
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(36, 70).addBox(-0.72F, -0.25F, -0.68F, 1.44F, 2.75F, 1.36F),
                PartPose.offset(-1.22F, 20.25F, 0.0F));
        rightLeg.addOrReplaceChild("foot", CubeListBuilder.create()
                .texOffs(12, 70).addBox(-1.20F, -0.45F, -1.85F, 2.4F, 1.15F, 2.80F),
                PartPose.offset(0.0F, 2.35F, -0.10F));

        // Sets a 128x128 texture; every texOffs above must fall within it.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(DuscapMushlingRenderState state) {
        super.setupAnim(state);

        // Speed is capped at 1, so a fast walk cannot push leg swing past ±0.72 rad or bob past
        // 0.55.
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        float stride = state.walkAnimationPos * 1.40F;
        // idle repeats every 2π/0.12 ≈ 52 ticks and tinyWiggle every 2π/0.28 ≈ 22 ticks. Both
        // ignore walking, so they keep running while the figure stands still.
        float idle = Mth.sin(state.ageInTicks * 0.12F);
        float tinyWiggle = Mth.sin(state.ageInTicks * 0.28F);
        // The absolute sine peaks twice per stride cycle, once per step. With speed 1 and stride
        // π/2, bob is 0.55, which lifts the body from 17.40 to 16.85.
        float bob = Math.abs(Mth.sin(stride)) * speed * 0.55F;
        // A positive offset lowers parts. Arms get 0.80 of it (0.92) and legs 0.62 of it (about
        // 0.71), so the limbs sink less than the body and cap.
        float sitOffset = state.sitting ? 1.15F : 0.0F;

        // This runs on every call, so a state that clears both flags hides the details again.
        this.verdantDetails.visible = state.verdant || state.end;

        this.body.y = 17.40F - bob + sitOffset;
        // The body turns by 35% of the state's yaw. For example, 30° becomes 0.524 rad × 0.35 ≈
        // 0.183 rad.
        this.body.yRot = state.yRot * Mth.DEG_TO_RAD * 0.35F;
        this.body.xRot = state.xRot * Mth.DEG_TO_RAD * 0.20F + (state.sitting ? 0.08F : 0.0F);
        this.body.zRot = state.sitting ? idle * 0.018F : Mth.sin(stride) * speed * 0.035F;

        this.cap.y = 12.45F - bob * 0.75F + idle * 0.10F + sitOffset;
        // Reads body.yRot, so it must come after that line. For the example above it gives 0.183 ×
        // 0.70 ≈ 0.128 rad.
        this.cap.yRot = this.body.yRot * 0.70F;
        this.cap.xRot = state.sitting ? -0.055F + idle * 0.02F : 0.0F;
        this.cap.zRot = idle * 0.028F + Mth.sin(stride) * speed * 0.055F;

        this.leftArm.y = 16.00F + sitOffset * 0.80F;
        this.rightArm.y = 16.00F + sitOffset * 0.80F;

        // Walking moves the legs purely by rotation; only sitting shifts them down.
        this.leftLeg.y = 20.25F + sitOffset * 0.62F;
        this.rightLeg.y = 20.25F + sitOffset * 0.62F;

        // Both branches assign the same eight limb rotations, so nothing from one pose is left
        // behind when sitting toggles.
        if (state.sitting) {
            // -1.12 rad swings the legs forward to sit. The wiggle term has opposite signs on the
            // two legs, so they move against each other.
            this.leftLeg.xRot = -1.12F + tinyWiggle * 0.045F;
            this.rightLeg.xRot = -1.12F - tinyWiggle * 0.045F;
            this.leftLeg.zRot = -0.10F;
            this.rightLeg.zRot = 0.10F;
            this.leftArm.xRot = -0.48F + idle * 0.06F;
            this.rightArm.xRot = -0.48F - idle * 0.06F;
            this.leftArm.zRot = -0.46F + tinyWiggle * 0.035F;
            this.rightArm.zRot = 0.46F - tinyWiggle * 0.035F;
        } else {
            // The right leg is shifted by π, which negates it. At stride 0 and speed 1, the left
            // leg is at 0.72 and the right at -0.72.
            this.leftLeg.xRot = Mth.cos(stride) * speed * 0.72F;
            this.rightLeg.xRot = Mth.cos(stride + Mth.PI) * speed * 0.72F;
            // The legs splay outward as speed rises; at speed 1 they sit at ∓0.085 rad.
            this.leftLeg.zRot = -0.035F - speed * 0.05F;
            this.rightLeg.zRot = 0.035F + speed * 0.05F;
            // Each arm takes the phase opposite to the leg on its own side. At stride 0 and speed
            // 1, the left arm is at -0.10 - 0.55 = -0.65 while the left leg is at 0.72.
            this.leftArm.xRot = -0.10F + Mth.cos(stride + Mth.PI) * speed * 0.55F;
            this.rightArm.xRot = -0.10F + Mth.cos(stride) * speed * 0.55F;
            // The idle sway widens and narrows both arms together around their ±0.32 base.
            this.leftArm.zRot = -0.32F - idle * 0.07F;
            this.rightArm.zRot = 0.32F + idle * 0.07F;
        }
    }
}
