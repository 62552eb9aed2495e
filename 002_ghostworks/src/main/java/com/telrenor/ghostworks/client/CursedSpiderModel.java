/*
 * Defines the geometry and animation of a spider-shaped model. createBodyLayer builds a
 * 64x32-textured mesh with a thorax, an abdomen carrying a spine group, a mouth with fangs and
 * pedipalps, and eight two-segment legs. The constructor looks those parts up by name in the baked
 * root. Each frame, setupAnim sets rotations from the state's age and walk values, using slow
 * sines for breathing and faster ones for twitching. Both sides share one gait wave with opposite
 * sign, and poseLeg turns it into mirrored joint angles.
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

public class CursedSpiderModel extends EntityModel<CursedSpiderRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "cursed_spider"),
            "main"
    );
    /**
     * The four leg rows are indexed 0..3, front to back, in all four arrays. LEG_NAMES builds the
     * part names, and the other arrays hold each row's z pivot, resting yaw and gait phase.
     */
    private static final String[] LEG_NAMES = {"front", "middle_front", "middle_hind", "hind"};
    private static final float[] LEG_Z_OFFSETS = {-7.0F, -3.0F, 1.6F, 6.0F};
    private static final float[] LEG_BASE_YAWS = {0.74F, 0.25F, -0.25F, -0.68F};
    /**
     * Front and hind rows use phase 0 and the middle rows use pi, so neighbouring rows on one side
     * swing opposite each other. The left side takes the negated wave, which puts each of its rows
     * half a cycle from the same row on the right.
     */
    private static final float[] LEG_PHASES = {0.0F, (float) Math.PI, (float) Math.PI, 0.0F};

    private final ModelPart thorax;
    private final ModelPart abdomen;
    private final ModelPart abdomenSpines;
    private final ModelPart mouth;
    private final ModelPart rightFang;
    private final ModelPart leftFang;
    private final ModelPart rightPedipalp;
    private final ModelPart leftPedipalp;
    /**
     * The first index is the side, 0 for right and 1 for left, matching poseLeg. Each lower leg is
     * a child of its upper leg, so it inherits the upper leg's rotation.
     */
    private final ModelPart[][] upperLegs = new ModelPart[2][4];
    private final ModelPart[][] lowerLegs = new ModelPart[2][4];

    public CursedSpiderModel(ModelPart root) {
        super(root);
        this.thorax = root.getChild("thorax");
        this.abdomen = root.getChild("abdomen");
        this.abdomenSpines = this.abdomen.getChild("abdomen_spines");
        this.mouth = root.getChild("mouth");
        this.rightFang = this.mouth.getChild("right_fang");
        this.leftFang = this.mouth.getChild("left_fang");
        this.rightPedipalp = this.mouth.getChild("right_pedipalp");
        this.leftPedipalp = this.mouth.getChild("left_pedipalp");

        // These names must match the ones built in createBodyLayer and addLeg, including the _leg
        // and _lower_leg suffixes.
        for (int index = 0; index < LEG_NAMES.length; index++) {
            this.upperLegs[0][index] = root.getChild("right_" + LEG_NAMES[index] + "_leg");
            this.lowerLegs[0][index] = this.upperLegs[0][index].getChild("right_" + LEG_NAMES[index] + "_lower_leg");
            this.upperLegs[1][index] = root.getChild("left_" + LEG_NAMES[index] + "_leg");
            this.lowerLegs[1][index] = this.upperLegs[1][index].getChild("left_" + LEG_NAMES[index] + "_lower_leg");
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild(
                "thorax",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-5.0F, -4.0F, -5.2F, 10.0F, 7.0F, 10.0F)
                        .texOffs(34, 0)
                        .addBox(-4.0F, -5.4F, -3.7F, 8.0F, 2.0F, 7.0F)
                        .texOffs(42, 9)
                        .addBox(-5.8F, -1.0F, -3.8F, 2.0F, 4.0F, 7.0F)
                        .texOffs(42, 20)
                        .addBox(3.8F, -1.0F, -3.8F, 2.0F, 4.0F, 7.0F),
                PartPose.offset(0.0F, 15.6F, -3.6F)
        );

        PartDefinition abdomen = root.addOrReplaceChild(
                "abdomen",
                CubeListBuilder.create()
                        .texOffs(0, 10)
                        .addBox(-6.2F, -5.0F, -5.6F, 12.4F, 9.0F, 13.0F)
                        .texOffs(0, 0)
                        .addBox(-4.4F, -6.4F, -2.6F, 8.8F, 2.0F, 8.0F)
                        .texOffs(24, 12)
                        .addBox(-5.0F, 2.6F, -4.8F, 10.0F, 2.0F, 10.0F),
                PartPose.offset(0.0F, 14.7F, 5.0F)
        );
        // An empty group with a zero pose, so setupAnim can rotate all seven spines together on
        // top of the abdomen's own rotation.
        PartDefinition abdomenSpines = abdomen.addOrReplaceChild("abdomen_spines", CubeListBuilder.create(), PartPose.ZERO);
        addSpine(abdomenSpines, "center_front_spine", 0.0F, -5.8F, -3.6F, -0.42F, 0.0F, 0.0F, 5.2F);
        addSpine(abdomenSpines, "center_mid_spine", 0.0F, -6.3F, 0.0F, -0.15F, 0.0F, 0.0F, 6.4F);
        addSpine(abdomenSpines, "center_rear_spine", 0.0F, -5.4F, 3.5F, 0.36F, 0.0F, 0.0F, 4.8F);
        addSpine(abdomenSpines, "right_front_spine", -3.2F, -5.3F, -2.0F, -0.28F, -0.18F, -0.35F, 4.8F);
        addSpine(abdomenSpines, "left_front_spine", 3.2F, -5.3F, -2.0F, -0.28F, 0.18F, 0.35F, 4.8F);
        addSpine(abdomenSpines, "right_rear_spine", -3.6F, -4.6F, 2.6F, 0.24F, -0.15F, -0.42F, 4.2F);
        addSpine(abdomenSpines, "left_rear_spine", 3.6F, -4.6F, 2.6F, 0.24F, 0.15F, 0.42F, 4.2F);

        PartDefinition mouth = root.addOrReplaceChild(
                "mouth",
                CubeListBuilder.create()
                        .texOffs(0, 10)
                        .addBox(-4.0F, -2.5F, -3.0F, 8.0F, 4.0F, 5.0F)
                        .texOffs(30, 0)
                        .addBox(-2.8F, 0.8F, -4.1F, 5.6F, 2.0F, 2.0F),
                PartPose.offset(0.0F, 17.2F, -9.0F)
        );
        mouth.addOrReplaceChild(
                "right_fang",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.7F, -0.4F, -0.7F, 1.4F, 6.0F, 1.4F),
                PartPose.offsetAndRotation(-2.1F, 1.3F, -3.2F, -0.45F, -0.12F, 0.18F)
        );
        mouth.addOrReplaceChild(
                "left_fang",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.7F, -0.4F, -0.7F, 1.4F, 6.0F, 1.4F),
                PartPose.offsetAndRotation(2.1F, 1.3F, -3.2F, -0.45F, 0.12F, -0.18F)
        );
        mouth.addOrReplaceChild(
                "right_pedipalp",
                CubeListBuilder.create()
                        .texOffs(46, 9)
                        .addBox(-1.0F, -0.9F, -1.0F, 2.0F, 7.0F, 2.0F)
                        .texOffs(46, 18)
                        .addBox(-1.3F, 5.0F, -1.3F, 2.6F, 2.6F, 2.6F),
                PartPose.offsetAndRotation(-4.1F, 0.6F, -1.8F, -0.34F, -0.18F, 0.52F)
        );
        mouth.addOrReplaceChild(
                "left_pedipalp",
                CubeListBuilder.create()
                        .texOffs(46, 9)
                        .addBox(-1.0F, -0.9F, -1.0F, 2.0F, 7.0F, 2.0F)
                        .texOffs(46, 18)
                        .addBox(-1.3F, 5.0F, -1.3F, 2.6F, 2.6F, 2.6F),
                PartPose.offsetAndRotation(4.1F, 0.6F, -1.8F, -0.34F, 0.18F, -0.52F)
        );

        for (int index = 0; index < LEG_NAMES.length; index++) {
            addLeg(root, "right_" + LEG_NAMES[index], -5.0F, LEG_Z_OFFSETS[index], true);
            addLeg(root, "left_" + LEG_NAMES[index], 5.0F, LEG_Z_OFFSETS[index], false);
        }

        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * The box runs from -length to 0 on y, so the spine's base sits on the pivot and the given
     * rotation tilts it about that base.
     */
    private static void addSpine(
            PartDefinition parent,
            String name,
            float x,
            float y,
            float z,
            float xRot,
            float yRot,
            float zRot,
            float length
    ) {
        parent.addOrReplaceChild(
                name,
                CubeListBuilder.create().texOffs(48, 21).addBox(-0.55F, -length, -0.55F, 1.1F, length, 1.1F),
                PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot)
        );
    }

    /**
     * The right flag mirrors the boxes along x: a right upper box spans -12..0, a left one spans
     * 0..12, and each has a knob box past its end. The lower segment pivots at x ∓11.6, just
     * inside the 12-unit upper box, so the joint overlaps the knob.
     */
    private static void addLeg(PartDefinition root, String name, float x, float z, boolean right) {
        PartDefinition upperLeg = root.addOrReplaceChild(
                name + "_leg",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(right ? -12.0F : 0.0F, -1.0F, -1.0F, 12.0F, 2.0F, 2.0F)
                        .texOffs(36, 4)
                        .addBox(right ? -13.8F : 11.0F, -1.4F, -1.4F, 2.8F, 2.8F, 2.8F),
                PartPose.offset(x, 17.0F, z)
        );
        upperLeg.addOrReplaceChild(
                name + "_lower_leg",
                CubeListBuilder.create()
                        .texOffs(0, 4)
                        .addBox(right ? -12.5F : 0.0F, -0.75F, -0.75F, 12.5F, 1.5F, 1.5F)
                        .texOffs(30, 4)
                        .addBox(right ? -14.2F : 11.2F, -1.1F, -1.1F, 3.0F, 2.0F, 2.2F),
                PartPose.offset(right ? -11.6F : 11.6F, 0.0F, 0.0F)
        );
    }

    @Override
    public void setupAnim(CursedSpiderRenderState state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        // Walk position is scaled by 0.72 to set the stride rate. Speed is capped at 1, so at full
        // stride gait and lift run from -1 to 1, and at speed 0 the legs keep their resting pose.
        float walk = state.walkAnimationPos * 0.72F;
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        float breathe = Mth.sin(age * 0.17F);
        // Two faster sines with amplitudes 0.018 and 0.01 give an irregular jitter that never
        // exceeds 0.028 before the per-part factors.
        float twitch = Mth.sin(age * 1.63F) * 0.018F + Mth.sin(age * 3.1F) * 0.01F;

        this.thorax.xRot = -0.06F + breathe * 0.018F;
        this.thorax.zRot = twitch * 0.45F;
        // Breathe raises thorax xRot but lowers abdomen xRot, and twitch rolls the two parts in
        // opposite directions, so they tilt against each other.
        this.abdomen.xRot = 0.08F - breathe * 0.035F;
        this.abdomen.yRot = Mth.sin(age * 0.09F) * 0.018F;
        this.abdomen.zRot = -twitch * 0.32F;
        this.abdomenSpines.xRot = breathe * 0.035F;
        this.abdomenSpines.zRot = twitch * 0.55F;
        this.mouth.xRot = 0.08F + Mth.sin(age * 0.41F) * 0.025F;
        this.rightFang.xRot = -0.45F + Mth.sin(age * 0.36F) * 0.045F;
        // The 0.4 phase offset keeps the fangs slightly out of step. The pedipalps below use pi so
        // they alternate, and both rise by up to 0.05 more as speed grows.
        this.leftFang.xRot = -0.45F + Mth.sin(age * 0.36F + 0.4F) * 0.045F;
        this.rightPedipalp.xRot = -0.34F + Mth.sin(age * 0.48F) * 0.08F + speed * 0.05F;
        this.leftPedipalp.xRot = -0.34F + Mth.sin(age * 0.48F + (float) Math.PI) * 0.08F + speed * 0.05F;

        for (int index = 0; index < LEG_NAMES.length; index++) {
            // Sine and cosine of the same angle put gait and lift a quarter-cycle apart, so a leg
            // lifts while it swings. For example, at speed 1 with walk + phase = pi/2, gait is 1
            // and lift is 0.
            float gait = Mth.sin(walk + LEG_PHASES[index]) * speed;
            float lift = Mth.cos(walk + LEG_PHASES[index]) * speed;
            poseLeg(0, index, gait, lift, age);
            // Left legs get the negated wave and an age shifted by 0.7, so their restless jitter
            // is out of step with the right legs.
            poseLeg(1, index, -gait, -lift, age + 0.7F);
        }
    }

    /**
     * sideSign is -1 for right and 1 for left, and it mirrors the base yaw and both z rolls. The
     * restless term's frequency rises with index, so the rows drift apart. Example, left front
     * with lift 0.5 and restless 0: upper.zRot = -0.24 and lower.zRot = 0.72 + 0.09 = 0.81. With
     * lift -0.5 the lower leg stays at 0.72, because only positive lift adds bend.
     */
    private void poseLeg(int side, int index, float gait, float lift, float age) {
        boolean right = side == 0;
        float sideSign = right ? -1.0F : 1.0F;
        ModelPart upper = this.upperLegs[side][index];
        ModelPart lower = this.lowerLegs[side][index];
        float baseYaw = LEG_BASE_YAWS[index] * sideSign;
        float restless = Mth.sin(age * (0.19F + index * 0.03F) + index) * 0.02F;

        // The upper segment swings ±0.24 around the mirrored base yaw, and the lower segment adds
        // ±0.10 on top, since it inherits the upper rotation.
        upper.yRot = baseYaw + gait * 0.24F;
        upper.zRot = sideSign * (-0.18F - Mth.abs(lift) * 0.12F) + restless;
        upper.xRot = lift * 0.08F;
        lower.yRot = gait * 0.10F;
        lower.zRot = sideSign * (0.72F + Math.max(0.0F, lift) * 0.18F);
        lower.xRot = -lift * 0.12F + restless * 0.6F;
    }
}
