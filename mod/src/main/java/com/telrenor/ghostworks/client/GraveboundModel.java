/*
 * Defines the gravebound creature's model: a static layer() builds a tree of boxed parts on one
 * texture sheet, and the constructor looks up the animated parts by child name, so the names used
 * in layer() and in the constructor must match. Each frame setupAnim reads a GraveboundRenderState
 * and sets a walk cycle, head look and idle sway. It then lays one of three attack poses over
 * these, driven by the attack countdown in the state. translateToHand follows the same root, arm
 * and forearm transforms to place a held item at the end of the forearm.
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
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
import net.minecraft.world.entity.HumanoidArm;

public final class GraveboundModel extends EntityModel<GraveboundRenderState> implements ArmedModel<GraveboundRenderState> {
    /**
     * Key the renderer bakes both of its models from; layer() supplies the geometry behind it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "gravebound"), "main");
    /**
     * Kept so translateToHand can apply the root transform before the arm chain.
     */
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart snout;
    private final ModelPart leftHorn;
    private final ModelPart rightHorn;
    private final ModelPart torso;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightForearm;
    private final ModelPart leftForearm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart warCloth;

    /**
     * Each getChild name must exist in layer(). Forearms are children of their arm, not of the
     * root, so they follow the arm's rotation.
     */
    public GraveboundModel(ModelPart root) {
        super(root);
        this.root = root;
        head = root.getChild("head");
        snout = head.getChild("snout");
        leftHorn = head.getChild("left_horn");
        rightHorn = head.getChild("right_horn");
        torso = root.getChild("torso");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightForearm = rightArm.getChild("forearm");
        leftForearm = leftArm.getChild("forearm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
        warCloth = root.getChild("war_cloth");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Negative y is up, so the torso's main box spans y -30 to -8 above the root origin. Its
        // zero pose makes the torso pivot at the root.
        PartDefinition torso = root.addOrReplaceChild("torso", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-9.0F, -30.0F, -5.5F, 18.0F, 22.0F, 11.0F)
                .texOffs(60, 0).addBox(-12.0F, -29.0F, -6.3F, 24.0F, 7.0F, 12.6F)
                .texOffs(138, 0).addBox(-9.5F, -14.0F, -6.0F, 19.0F, 6.0F, 12.0F, new CubeDeformation(0.02F)), PartPose.ZERO);
        // Thin plates on the torso front, each narrower and lower than the one above; as torso
        // children they tilt with it during attacks.
        torso.addOrReplaceChild("layered_armor", CubeListBuilder.create()
                .texOffs(0, 36).addBox(-7.5F, -27.8F, -6.25F, 15.0F, 5.0F, 1.0F)
                .texOffs(34, 36).addBox(-6.6F, -22.0F, -6.2F, 13.2F, 4.0F, 0.9F)
                .texOffs(64, 36).addBox(-5.7F, -17.2F, -6.15F, 11.4F, 3.4F, 0.8F), PartPose.ZERO);
        torso.addOrReplaceChild("chest_cracks", CubeListBuilder.create()
                .texOffs(200, 0).addBox(-6.2F, -28.3F, -6.45F, 1.1F, 8.5F, 0.3F)
                .texOffs(205, 0).addBox(-5.3F, -20.7F, -6.4F, 7.0F, 1.1F, 0.3F)
                .texOffs(200, 11).addBox(0.7F, -20.7F, -6.4F, 1.1F, 6.4F, 0.3F, new CubeDeformation(0.02F))
                .texOffs(206, 11).addBox(1.2F, -15.1F, -6.35F, 5.5F, 1.0F, 0.3F), PartPose.ZERO);
        // The box is centred on its own pivot, so the -0.52 rad z turn spins the strip about its
        // middle rather than about one end.
        torso.addOrReplaceChild("diagonal_curse", CubeListBuilder.create()
                .texOffs(240, 24).addBox(-0.55F, -4.5F, -0.15F, 1.1F, 9.0F, 0.3F),
                PartPose.offsetAndRotation(2.4F, -22.0F, -6.35F, 0.0F, 0.0F, -0.52F));
        // The pelvis hangs from the root, not the torso, so attack torso.xRot and zRot bend the
        // upper body over a pelvis that stays still.
        root.addOrReplaceChild("pelvis", CubeListBuilder.create()
                .texOffs(138, 0).addBox(-9.0F, -8.5F, -5.25F, 18.0F, 8.5F, 10.5F)
                .texOffs(164, 18).addBox(-10.2F, -7.5F, -5.7F, 20.4F, 4.0F, 11.4F), PartPose.ZERO);
        // The head pivot at y -30 is the top of the torso's main box, so head yaw and pitch turn
        // it about the neck.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(64, 42).addBox(-7.5F, -12.5F, -6.2F, 15.0F, 12.5F, 12.4F)
                .texOffs(200, 24).addBox(-5.1F, -7.0F, -6.55F, 3.3F, 2.1F, 0.55F)
                .texOffs(210, 24).addBox(1.8F, -7.0F, -6.55F, 3.3F, 2.1F, 0.55F), PartPose.offset(0.0F, -30.0F, 0.0F));
        PartDefinition snout = head.addOrReplaceChild("snout", CubeListBuilder.create()
                .texOffs(118, 42).addBox(-5.0F, -2.8F, -5.8F, 10.0F, 6.0F, 6.5F)
                .texOffs(150, 42).addBox(-3.8F, 1.4F, -6.15F, 7.6F, 1.3F, 0.8F), PartPose.offset(0.0F, -1.0F, -4.0F));
        snout.addOrReplaceChild("nostrils", CubeListBuilder.create()
                .texOffs(218, 42).addBox(-3.2F, -0.1F, -5.98F, 1.5F, 1.1F, 0.35F)
                .texOffs(224, 42).addBox(1.7F, -0.1F, -5.98F, 1.5F, 1.1F, 0.35F), PartPose.ZERO);
        head.addOrReplaceChild("nose_ring", CubeListBuilder.create()
                .texOffs(164, 42).addBox(-3.5F, 1.0F, -6.45F, 1.3F, 4.2F, 1.1F)
                .texOffs(170, 42).addBox(2.2F, 1.0F, -6.45F, 1.3F, 4.2F, 1.1F)
                .texOffs(176, 42).addBox(-2.2F, 4.1F, -6.45F, 4.4F, 1.3F, 1.1F), PartPose.offset(0.0F, -1.0F, -4.0F));
        head.addOrReplaceChild("brow", CubeListBuilder.create()
                .texOffs(186, 42).addBox(-6.5F, -9.6F, -6.85F, 13.0F, 2.5F, 1.2F), PartPose.ZERO);
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
                .texOffs(222, 42).addBox(0.0F, -1.5F, -1.5F, 4.0F, 3.0F, 3.0F), PartPose.offset(6.8F, -6.0F, 0.5F));
        // mirror() flips the UVs so the right ear reuses the left ear's texture region. Its box
        // extends to negative x, so it grows outward from its pivot as the left one does.
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
                .texOffs(222, 42).mirror().addBox(-4.0F, -1.5F, -1.5F, 4.0F, 3.0F, 3.0F), PartPose.offset(-6.8F, -6.0F, 0.5F));
        // Each horn is a three-link chain whose z turns add up along it: -0.38 at the base, -0.48
        // at the middle and -0.56 at the tip. That gives a total curl of -1.42 rad at the tip.
        PartDefinition leftHorn = head.addOrReplaceChild("left_horn", CubeListBuilder.create()
                .texOffs(0, 64).addBox(0.0F, -2.5F, -2.5F, 8.0F, 5.0F, 5.0F),
                PartPose.offsetAndRotation(5.8F, -10.0F, 0.5F, -0.08F, -0.24F, -0.38F));
        PartDefinition leftMid = leftHorn.addOrReplaceChild("middle", CubeListBuilder.create()
                .texOffs(28, 64).addBox(0.0F, -2.0F, -2.0F, 6.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(7.0F, 0.0F, 0.0F, 0.0F, -0.1F, -0.48F));
        leftMid.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(52, 64).addBox(0.0F, -1.4F, -1.4F, 5.0F, 2.8F, 2.8F),
                PartPose.offsetAndRotation(5.2F, 0.0F, 0.0F, 0.0F, -0.08F, -0.56F));
        // Mirrors the left horn: x offsets and the y and z rotations change sign, and the boxes
        // extend to negative x.
        PartDefinition rightHorn = head.addOrReplaceChild("right_horn", CubeListBuilder.create()
                .texOffs(0, 64).mirror().addBox(-8.0F, -2.5F, -2.5F, 8.0F, 5.0F, 5.0F),
                PartPose.offsetAndRotation(-5.8F, -10.0F, 0.5F, -0.08F, 0.24F, 0.38F));
        PartDefinition rightMid = rightHorn.addOrReplaceChild("middle", CubeListBuilder.create()
                .texOffs(28, 64).mirror().addBox(-6.0F, -2.0F, -2.0F, 6.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(-7.0F, 0.0F, 0.0F, 0.0F, 0.1F, 0.48F));
        rightMid.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(52, 64).mirror().addBox(-5.0F, -1.4F, -1.4F, 5.0F, 2.8F, 2.8F),
                PartPose.offsetAndRotation(-5.2F, 0.0F, 0.0F, 0.0F, 0.08F, 0.56F));
        // Arms pivot at the shoulder (x ±13, y -24.5) with a 0.13 rad outward z tilt, which
        // setupAnim sets again each frame.
        PartDefinition rightArm = root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(72, 64).addBox(-4.5F, -3.0F, -4.5F, 9.0F, 13.0F, 9.0F)
                .texOffs(110, 64).addBox(-5.8F, -5.0F, -5.2F, 11.6F, 7.0F, 10.4F),
                PartPose.offsetAndRotation(-13.0F, -24.5F, 0.0F, 0.0F, 0.0F, 0.13F));
        // The forearm pivot sits 8.5 below the shoulder inside the upper arm box, so its xRot
        // bends the elbow.
        PartDefinition rightForearm = rightArm.addOrReplaceChild("forearm", CubeListBuilder.create()
                .texOffs(154, 64).addBox(-5.0F, -1.0F, -5.0F, 10.0F, 15.0F, 10.0F)
                .texOffs(196, 64).addBox(-6.0F, 10.5F, -6.0F, 12.0F, 8.0F, 12.0F), PartPose.offset(0.0F, 8.5F, 0.0F));
        // Crack strips sit just in front of the forearm face (z -5.2 against -5.0). A
        // CubeDeformation of 0.02 inflates a box by that much on every side.
        rightForearm.addOrReplaceChild("arm_crack", CubeListBuilder.create()
                .texOffs(224, 0).addBox(-5.25F, 1.0F, -5.2F, 1.1F, 10.0F, 0.3F)
                .texOffs(230, 0).addBox(-4.3F, 10.0F, -5.2F, 5.0F, 1.0F, 0.3F, new CubeDeformation(0.02F)), PartPose.ZERO);
        PartDefinition leftArm = root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(72, 64).mirror().addBox(-4.5F, -3.0F, -4.5F, 9.0F, 13.0F, 9.0F)
                .texOffs(110, 64).mirror().addBox(-5.8F, -5.0F, -5.2F, 11.6F, 7.0F, 10.4F),
                PartPose.offsetAndRotation(13.0F, -24.5F, 0.0F, 0.0F, 0.0F, -0.13F));
        PartDefinition leftForearm = leftArm.addOrReplaceChild("forearm", CubeListBuilder.create()
                .texOffs(154, 64).mirror().addBox(-5.0F, -1.0F, -5.0F, 10.0F, 15.0F, 10.0F)
                .texOffs(196, 64).mirror().addBox(-6.0F, 10.5F, -6.0F, 12.0F, 8.0F, 12.0F), PartPose.offset(0.0F, 8.5F, 0.0F));
        leftForearm.addOrReplaceChild("arm_crack", CubeListBuilder.create()
                .texOffs(224, 0).mirror().addBox(4.15F, 1.0F, -5.2F, 1.1F, 10.0F, 0.3F)
                .texOffs(230, 0).mirror().addBox(-0.7F, 10.0F, -5.2F, 5.0F, 1.0F, 0.3F, new CubeDeformation(0.02F)), PartPose.ZERO);
        // A leg pivot at y -2 plus the lowest box reaching y 26 puts the bottom of the hoof at y
        // 24.
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 92).addBox(-4.5F, 0.0F, -4.5F, 9.0F, 12.0F, 9.0F)
                .texOffs(38, 92).addBox(-4.2F, 10.0F, -4.2F, 8.4F, 12.0F, 8.4F)
                .texOffs(76, 92).addBox(-5.3F, 18.0F, -7.0F, 10.6F, 8.0F, 12.0F), PartPose.offset(-5.0F, -2.0F, 0.0F));
        rightLeg.addOrReplaceChild("hoof_split", CubeListBuilder.create()
                .texOffs(232, 42).addBox(-0.65F, 19.0F, -7.25F, 1.3F, 6.5F, 0.4F), PartPose.ZERO);
        PartDefinition leftLeg = root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 92).mirror().addBox(-4.5F, 0.0F, -4.5F, 9.0F, 12.0F, 9.0F)
                .texOffs(38, 92).mirror().addBox(-4.2F, 10.0F, -4.2F, 8.4F, 12.0F, 8.4F)
                .texOffs(76, 92).mirror().addBox(-5.3F, 18.0F, -7.0F, 10.6F, 8.0F, 12.0F), PartPose.offset(5.0F, -2.0F, 0.0F));
        leftLeg.addOrReplaceChild("hoof_split", CubeListBuilder.create()
                .texOffs(232, 42).mirror().addBox(-0.65F, 19.0F, -7.25F, 1.3F, 6.5F, 0.4F), PartPose.ZERO);
        // The war cloth pivots at y -8, the torso's lower edge. It hangs from the root, so only
        // its own xRot sway moves it.
        root.addOrReplaceChild("war_cloth", CubeListBuilder.create()
                .texOffs(120, 92).addBox(-7.0F, 0.0F, -6.35F, 14.0F, 14.0F, 2.0F)
                .texOffs(154, 92).addBox(-4.6F, 11.0F, -6.45F, 9.2F, 7.0F, 2.1F, new CubeDeformation(0.02F))
                .texOffs(190, 92).addBox(-2.5F, -2.0F, -6.65F, 5.0F, 3.0F, 1.2F), PartPose.offset(0.0F, -8.0F, 0.0F));
        // The sheet is 256 wide by 128 tall, and every texOffs above points into it.
        return LayerDefinition.create(mesh, 256, 128);
    }

    @Override
    public void setupAnim(GraveboundRenderState state) {
        super.setupAnim(state);
        // Walk amplitude scales with speed capped at 1. At speed 0 the legs rest at 0 and the arms
        // at -0.18 and -0.12.
        float step = Math.min(state.walkAnimationSpeed, 1.0F);
        float swing = state.walkAnimationPos * 0.62F;
        // The PI offset puts the legs half a cycle apart, and each arm swings with the opposite
        // leg. For example, at swing 0 and step 1 the right leg is at 0.62 rad and the right arm
        // at -0.38 - 0.18 = -0.56.
        rightLeg.xRot = Mth.cos(swing) * 0.62F * step;
        leftLeg.xRot = Mth.cos(swing + (float) Math.PI) * 0.62F * step;
        rightArm.xRot = Mth.cos(swing + (float) Math.PI) * 0.38F * step - 0.18F;
        leftArm.xRot = Mth.cos(swing) * 0.38F * step - 0.12F;
        // Forearms, arm z, torso and snout get fixed values every frame, so a pose set by the
        // attack branch in an earlier frame does not stay once the attack ends.
        rightForearm.xRot = -0.16F;
        leftForearm.xRot = -0.16F;
        rightForearm.yRot = 0.0F;
        leftForearm.yRot = 0.0F;
        rightForearm.zRot = 0.0F;
        leftForearm.zRot = 0.0F;
        rightArm.zRot = 0.13F;
        leftArm.zRot = -0.13F;
        torso.xRot = 0.0F;
        torso.zRot = 0.0F;
        // Look angles arrive in degrees and are converted and damped; a 90 degree yaw gives 90 ×
        // 0.01745 × 0.72 ≈ 1.13 rad.
        head.yRot = state.yRot * ((float) Math.PI / 180.0F) * 0.72F;
        head.xRot = state.xRot * ((float) Math.PI / 180.0F) * 0.55F;
        // Slow idle flutter around a slight forward tilt, driven by age so it runs even when
        // standing still.
        warCloth.xRot = 0.04F + Mth.sin(state.ageInTicks * 0.1F) * 0.025F;
        leftHorn.zRot = Mth.sin(state.ageInTicks * 0.08F) * 0.012F;
        // The right horn takes the negated angle, so the two horns sway as mirror images.
        rightHorn.zRot = -leftHorn.zRot;
        snout.xRot = 0.0F;
        // Style 0 means no attack, and the duration check keeps the division below off zero. Any
        // style other than 2 or 3 falls into the last branch.
        if (state.attackStyle != 0 && state.attackDuration > 0.0F) {
            // attackTicks counts down, so progress climbs from 0 at the start to 1 at the end; 5
            // ticks left of 20 gives 0.75.
            float progress = 1.0F - Mth.clamp(state.attackTicks / state.attackDuration, 0.0F, 1.0F);
            float swingTime = state.attackStyle == 2 ? 0.66F : state.attackStyle == 3 ? 0.63F : 0.64F;
            // Progress splits into phases: pull rises over [0, swingTime], strike over the next
            // 0.15 and finish over the next 0.21. With the default 0.64 these end exactly at 1.0,
            // and with style 3's 0.63 they end at 0.99.
            float pull = Mth.clamp(progress / swingTime, 0.0F, 1.0F);
            float strike = Mth.clamp((progress - swingTime) / 0.15F, 0.0F, 1.0F);
            float finish = Mth.clamp((progress - swingTime - 0.15F) / 0.21F, 0.0F, 1.0F);
            // Style 3 raises both arms during pull and brings them down together, pitching the
            // torso forward as strike rises.
            if (state.attackStyle == 3) {
                rightArm.xRot = -0.4F - pull * 2.15F + strike * 2.2F - finish * 0.25F;
                leftArm.xRot = -0.4F - pull * 1.75F + strike * 1.7F;
                rightForearm.xRot = -0.45F - pull * 0.6F + strike * 0.9F;
                leftForearm.xRot = -0.45F - pull * 0.45F + strike * 0.75F;
                rightArm.zRot = -0.25F;
                leftArm.zRot = 0.25F;
                torso.xRot = strike * 0.32F;
            } else if (state.attackStyle == 2) {
                rightArm.xRot = -0.5F - pull * 1.15F + strike * 1.55F;
                rightForearm.xRot = -0.65F + strike * 0.8F;
                rightArm.zRot = -0.65F + strike * 0.42F;
                leftArm.xRot = -0.8F;
                leftForearm.xRot = -0.65F;
                torso.xRot = 0.28F - strike * 0.12F;
                head.xRot += 0.32F;
            } else {
                rightArm.xRot = -0.35F - pull * 1.25F + strike * 1.95F - finish * 0.35F;
                rightForearm.xRot = -0.35F - pull * 0.7F + strike * 1.1F;
                rightArm.zRot = -1.0F + strike * 1.55F;
                torso.zRot = -pull * 0.22F + strike * 0.48F - finish * 0.26F;
            }
        }
    }

    @Override
    public void translateToHand(GraveboundRenderState state, HumanoidArm side, PoseStack pose) {
        // Transforms are applied root first down the same chain the parts render through, so the
        // item follows both shoulder and elbow rotation.
        root.translateAndRotate(pose);
        ModelPart arm = side == HumanoidArm.RIGHT ? rightArm : leftArm;
        ModelPart forearm = side == HumanoidArm.RIGHT ? rightForearm : leftForearm;
        arm.translateAndRotate(pose);
        forearm.translateAndRotate(pose);
        // Moves 9/32 of a block, which is 4.5 model pixels, further along the rotated forearm,
        // then scales the held item up by 35 percent.
        pose.translate(0.0F, 9.0F / 32.0F, 0.0F);
        pose.scale(1.35F, 1.35F, 1.35F);
    }
}
