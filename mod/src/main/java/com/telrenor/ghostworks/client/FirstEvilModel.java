/*
 * Builds and animates a segmented, eight-legged body for CursedFairyRenderState entities.
 * createBodyLayer defines the part tree once as a 64 by 64 textured mesh. The constructor fetches
 * those parts by the same names, and setupAnim rewrites their offsets and rotations from the
 * render state every frame. The four parallel LEG_ tables drive both building and posing. In the
 * leg arrays side 0 holds right legs and side 1 left legs. Idle motion comes from sine waves of
 * the entity age, and leg motion comes from the walk position scaled by walk speed.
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

public class FirstEvilModel extends EntityModel<CursedFairyRenderState> {
    /**
     * Key that the renderer bakes from; it must name the layer under which createBodyLayer's
     * definition is registered.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "first_evil"), "main");

    /**
     * Parallel per-leg tables ordered front to hind. Each loop runs to LEG_NAMES.length and
     * indexes the other three with the same i, so all four must keep equal length.
     */
    private static final String[] LEG_NAMES = {"front", "middle_front", "middle_hind", "hind"};
    private static final float[] LEG_BASE_YAWS = {0.72F, 0.28F, -0.24F, -0.64F};
    /**
     * Front and hind legs share phase 0 while the two middle legs run half a cycle behind, so on
     * one side legs 0 and 3 swing together against legs 1 and 2.
     */
    private static final float[] LEG_PHASES = {0.0F, (float) Math.PI, (float) Math.PI, 0.0F};
    /**
     * Z pivot of each leg pair along the body, negative toward the skull end.
     */
    private static final float[] LEG_Z_OFFSETS = {-4.4F, -1.7F, 1.4F, 4.3F};

    private final ModelPart skull;
    private final ModelPart jaw;
    private final ModelPart leftHorn;
    private final ModelPart rightHorn;
    private final ModelPart thorax;
    private final ModelPart abdomen;
    private final ModelPart spineCrown;
    private final ModelPart leftClaw;
    private final ModelPart rightClaw;
    /**
     * First index is the side (0 right, 1 left), second the leg index into LEG_NAMES; the size of
     * 4 must match that array.
     */
    private final ModelPart[][] upperLegs = new ModelPart[2][4];
    private final ModelPart[][] lowerLegs = new ModelPart[2][4];

    public FirstEvilModel(ModelPart root) {
        super(root);
        // Child names must match those built in createBodyLayer. Jaw, horns and spine_crown are
        // looked up under their parents, not the root.
        this.skull = root.getChild("skull");
        this.jaw = skull.getChild("jaw");
        this.leftHorn = skull.getChild("left_horn");
        this.rightHorn = skull.getChild("right_horn");
        this.thorax = root.getChild("thorax");
        this.abdomen = root.getChild("abdomen");
        this.spineCrown = abdomen.getChild("spine_crown");
        this.leftClaw = root.getChild("left_claw");
        this.rightClaw = root.getChild("right_claw");

        // Names are assembled the same way addLeg builds them: side prefix, LEG_NAMES entry, then
        // _leg or _lower_leg.
        for (int i = 0; i < LEG_NAMES.length; i++) {
            upperLegs[0][i] = root.getChild("right_" + LEG_NAMES[i] + "_leg");
            lowerLegs[0][i] = upperLegs[0][i].getChild("right_" + LEG_NAMES[i] + "_lower_leg");
            upperLegs[1][i] = root.getChild("left_" + LEG_NAMES[i] + "_leg");
            lowerLegs[1][i] = upperLegs[1][i].getChild("left_" + LEG_NAMES[i] + "_lower_leg");
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The skull's y offset of 11.1 and the rest values given below for thorax, abdomen, horns
        // and claws reappear as constants in setupAnim, which overwrites these fields every frame.
        // Changing a rest pose here means changing it there too.
        PartDefinition skull = root.addOrReplaceChild("skull", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.4F, -3.8F, -3.4F, 8.8F, 7.0F, 6.4F)
                        .texOffs(30, 0).addBox(-5.1F, -2.8F, -3.9F, 10.2F, 1.7F, 1.4F)
                        .texOffs(0, 14).addBox(-4.7F, -0.7F, -4.1F, 9.4F, 2.2F, 1.0F)
                        .texOffs(24, 14).addBox(-3.1F, -1.8F, -4.28F, 1.9F, 1.6F, 0.42F)
                        .texOffs(30, 14).addBox(1.2F, -1.8F, -4.28F, 1.9F, 1.6F, 0.42F)
                        .texOffs(36, 14).addBox(-0.55F, 0.4F, -4.32F, 1.1F, 1.0F, 0.42F)
                        .texOffs(40, 14).addBox(-3.6F, 2.2F, -3.75F, 1.0F, 1.9F, 0.8F)
                        .texOffs(44, 14).addBox(-1.2F, 2.2F, -3.75F, 1.0F, 1.9F, 0.8F)
                        .texOffs(48, 14).addBox(0.2F, 2.2F, -3.75F, 1.0F, 1.9F, 0.8F)
                        .texOffs(52, 14).addBox(2.6F, 2.2F, -3.75F, 1.0F, 1.9F, 0.8F),
                PartPose.offset(0.0F, 11.1F, -6.0F));

        // Jaw and horns are children of skull, so they inherit its bobbing and turning, and their
        // offsets are relative to the skull pivot.
        skull.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(0, 18).addBox(-3.4F, -0.2F, -2.1F, 6.8F, 1.7F, 3.8F)
                        .texOffs(22, 18).addBox(-2.4F, 1.0F, -2.6F, 4.8F, 0.9F, 1.0F),
                PartPose.offset(0.0F, 2.7F, -0.35F));

        // The two horns mirror each other: the x offsets and the y and z rotations flip sign, and
        // the box x ranges are mirrored about the pivot.
        skull.addOrReplaceChild("right_horn", CubeListBuilder.create()
                        .texOffs(32, 4).addBox(-1.0F, -0.85F, -0.85F, 4.8F, 1.7F, 1.7F)
                        .texOffs(56, 4).addBox(2.9F, -0.65F, -0.65F, 2.4F, 1.3F, 1.3F),
                PartPose.offsetAndRotation(-3.7F, -3.5F, -0.8F, 0.04F, -0.4F, -0.55F));
        skull.addOrReplaceChild("left_horn", CubeListBuilder.create()
                        .texOffs(32, 4).addBox(-3.8F, -0.85F, -0.85F, 4.8F, 1.7F, 1.7F)
                        .texOffs(56, 4).addBox(-5.3F, -0.65F, -0.65F, 2.4F, 1.3F, 1.3F),
                PartPose.offsetAndRotation(3.7F, -3.5F, -0.8F, 0.04F, 0.4F, 0.55F));

        root.addOrReplaceChild("thorax", CubeListBuilder.create()
                        .texOffs(0, 24).addBox(-5.7F, -3.1F, -4.7F, 11.4F, 5.8F, 9.4F)
                        .texOffs(42, 20).addBox(-6.25F, -1.25F, -4.1F, 1.4F, 4.6F, 8.2F)
                        .texOffs(42, 20).addBox(4.85F, -1.25F, -4.1F, 1.4F, 4.6F, 8.2F)
                        .texOffs(0, 40).addBox(-3.7F, -4.2F, -3.3F, 7.4F, 1.8F, 6.6F),
                PartPose.offset(0.0F, 16.1F, -1.9F));

        PartDefinition abdomen = root.addOrReplaceChild("abdomen", CubeListBuilder.create()
                        .texOffs(0, 48).addBox(-6.5F, -3.9F, -4.6F, 13.0F, 7.2F, 9.8F)
                        .texOffs(34, 42).addBox(-4.8F, -5.0F, -2.4F, 9.6F, 2.0F, 6.4F)
                        .texOffs(38, 52).addBox(-3.7F, 2.5F, -3.3F, 7.4F, 1.3F, 7.2F),
                PartPose.offsetAndRotation(0.0F, 17.6F, 4.0F, 0.08F, 0.0F, 0.0F));

        // Empty pivot group under abdomen, so setupAnim can tilt all five spines at once with one
        // rotation.
        PartDefinition spineCrown = abdomen.addOrReplaceChild("spine_crown", CubeListBuilder.create(), PartPose.ZERO);
        addSpine(spineCrown, "front_spine", 0.0F, -4.7F, -2.9F, -0.45F, 0.0F, 0.0F, 3.8F);
        addSpine(spineCrown, "middle_spine", 0.0F, -5.1F, -0.1F, -0.14F, 0.0F, 0.0F, 4.8F);
        addSpine(spineCrown, "rear_spine", 0.0F, -4.8F, 2.8F, 0.3F, 0.0F, 0.0F, 3.8F);
        addSpine(spineCrown, "right_spine", -3.7F, -4.2F, 0.6F, 0.04F, -0.18F, -0.46F, 3.6F);
        addSpine(spineCrown, "left_spine", 3.7F, -4.2F, 0.6F, 0.04F, 0.18F, 0.46F, 3.6F);

        root.addOrReplaceChild("right_claw", CubeListBuilder.create()
                        .texOffs(32, 18).addBox(-1.0F, -0.9F, -1.0F, 2.0F, 5.8F, 2.0F)
                        .texOffs(40, 18).addBox(-1.5F, 4.3F, -1.3F, 3.0F, 2.0F, 2.6F),
                PartPose.offsetAndRotation(-4.8F, 14.8F, -5.8F, -0.10F, -0.38F, 0.55F));
        root.addOrReplaceChild("left_claw", CubeListBuilder.create()
                        .texOffs(32, 18).addBox(-1.0F, -0.9F, -1.0F, 2.0F, 5.8F, 2.0F)
                        .texOffs(40, 18).addBox(-1.5F, 4.3F, -1.3F, 3.0F, 2.0F, 2.6F),
                PartPose.offsetAndRotation(4.8F, 14.8F, -5.8F, -0.10F, 0.38F, -0.55F));

        // Each leg index makes a mirrored pair at x -5 and 5 with the same z.
        for (int i = 0; i < LEG_NAMES.length; i++) {
            addLeg(root, "right_" + LEG_NAMES[i], -5.0F, LEG_Z_OFFSETS[i], true);
            addLeg(root, "left_" + LEG_NAMES[i], 5.0F, LEG_Z_OFFSETS[i], false);
        }

        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Adds one square spine whose box runs from y -length to 0, so it grows upward from its pivot
     * and tilts about its base; a length of 3.8 spans y -3.8 to 0.
     */
    private static void addSpine(PartDefinition parent, String name, float x, float y, float z,
            float xRot, float yRot, float zRot, float length) {
        parent.addOrReplaceChild(name, CubeListBuilder.create()
                        .texOffs(58, 34).addBox(-0.55F, -length, -0.55F, 1.1F, length, 1.1F),
                PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot));
    }

    /**
     * The right flag mirrors the boxes. A right upper leg spans x -7.6 to 0 and a left one 0 to
     * 7.6, each reaching outward from its body pivot. The lower leg hinges at x -7.1 or 7.1, near
     * the upper leg's outer end.
     */
    private static void addLeg(PartDefinition root, String name, float x, float z, boolean right) {
        PartDefinition upperLeg = root.addOrReplaceChild(name + "_leg", CubeListBuilder.create()
                        .texOffs(0, 14).addBox(right ? -7.6F : 0.0F, -0.95F, -0.95F, 7.6F, 1.9F, 1.9F)
                        .texOffs(22, 14).addBox(right ? -8.9F : 6.4F, -1.3F, -1.3F, 2.5F, 2.6F, 2.6F),
                PartPose.offset(x, 18.4F, z));
        upperLeg.addOrReplaceChild(name + "_lower_leg", CubeListBuilder.create()
                        .texOffs(0, 18).addBox(right ? -6.8F : 0.0F, -0.75F, -0.75F, 6.8F, 1.5F, 1.5F)
                        .texOffs(24, 18).addBox(right ? -8.0F : 5.8F, 0.05F, -0.65F, 2.2F, 1.0F, 1.3F),
                PartPose.offset(right ? -7.1F : 7.1F, 0.3F, 0.0F));
    }

    @Override
    public void setupAnim(CursedFairyRenderState state) {
        // The parent call resets the parts to the baked pose first, so any field not written below
        // falls back to its createBodyLayer value.
        super.setupAnim(state);
        float age = state.ageInTicks;
        // Scaling the walk position by 0.82 slows the stride cycle. Speed is capped at 1 so fast
        // movement never pushes leg swings past full amplitude.
        float walk = state.walkAnimationPos * 0.82F;
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        // breathe ranges over -1 to 1. twitch is the sum of two sines with amplitudes 0.025 and
        // 0.012, so it never exceeds 0.037 radians.
        float breathe = Mth.sin(age * 0.13F);
        float twitch = Mth.sin(age * 0.91F) * 0.025F + Mth.sin(age * 2.7F) * 0.012F;

        skull.y = 11.1F + breathe * 0.12F;
        // Render-state head angles are in degrees. Converting them to radians and keeping 18 or 22
        // percent makes the skull follow only partly: a 90 degree yaw gives about 0.35 radians.
        skull.xRot = state.xRot * Mth.DEG_TO_RAD * 0.18F - 0.04F;
        skull.yRot = state.yRot * Mth.DEG_TO_RAD * 0.22F;
        skull.zRot = twitch;
        jaw.xRot = 0.08F + Mth.sin(age * 0.29F) * 0.055F;
        leftHorn.zRot = 0.55F + Mth.sin(age * 0.21F) * 0.025F;
        // The right horn subtracts the same sine that the left horn adds, so the two flex outward
        // and back as a mirror pair.
        rightHorn.zRot = -0.55F - Mth.sin(age * 0.21F) * 0.025F;

        // The thorax rises with breathe while the abdomen drops, opening and closing the gap
        // between them.
        thorax.y = 16.1F + breathe * 0.08F;
        thorax.xRot = -0.03F + breathe * 0.014F;
        thorax.zRot = -twitch * 0.5F;
        abdomen.y = 17.6F - breathe * 0.06F;
        abdomen.xRot = 0.08F - breathe * 0.026F;
        abdomen.zRot = twitch * 0.35F;
        spineCrown.xRot = breathe * 0.03F;
        spineCrown.zRot = twitch * 0.7F;

        rightClaw.xRot = -0.10F + Mth.sin(age * 0.32F) * 0.08F;
        // Adding pi to the left claw's phase makes the two claws rock in opposition.
        leftClaw.xRot = -0.10F + Mth.sin(age * 0.32F + (float) Math.PI) * 0.08F;

        // Left legs receive negated gait and lift, which puts each one half a cycle from its right
        // partner, and age plus 0.7, so their restless sway is out of step too. At walk 0 and
        // speed 1, leg 0 gets gait 0 on both sides, with lift 1 on the right and -1 on the left.
        for (int i = 0; i < LEG_NAMES.length; i++) {
            float gait = Mth.sin(walk + LEG_PHASES[i]) * speed;
            float lift = Mth.cos(walk + LEG_PHASES[i]) * speed;
            poseLeg(0, i, gait, lift, age);
            poseLeg(1, i, -gait, -lift, age + 0.7F);
        }
    }

    /**
     * sideSign mirrors yaw and roll so the same constants serve both sides. restless adds a small
     * idle sway whose rate grows with the index, from 0.15 for the front leg to 0.255 for the hind
     * leg.
     */
    private void poseLeg(int side, int index, float gait, float lift, float age) {
        boolean right = side == 0;
        float sideSign = right ? -1.0F : 1.0F;
        ModelPart upper = upperLegs[side][index];
        ModelPart lower = lowerLegs[side][index];
        float restless = Mth.sin(age * (0.15F + index * 0.035F) + index * 0.8F) * 0.018F;

        // For the right front leg with gait 1, yaw is -0.72 plus 0.18, which gives -0.54.
        upper.yRot = LEG_BASE_YAWS[index] * sideSign + gait * 0.18F;
        // Lift of either sign spreads the upper leg further: on the left side zRot goes from -0.24
        // at rest to -0.34 at full lift, before restless is added.
        upper.zRot = sideSign * (-0.24F - Mth.abs(lift) * 0.10F) + restless;
        upper.xRot = lift * 0.05F;
        lower.yRot = gait * 0.08F;
        // Only positive lift bends the lower leg more, from 0.82 to 0.94 on the left side; max
        // clamps negative lift to zero.
        lower.zRot = sideSign * (0.82F + Math.max(0.0F, lift) * 0.12F);
        lower.xRot = -lift * 0.08F + restless * 0.6F;
    }
}
