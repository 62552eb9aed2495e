/*
 * Builds the gecko mesh and poses it every frame from a GeckoRenderState. createBodyLayer defines
 * a body with a belly child, a head with eyes and a jaw, a chain of six tail segments and four
 * legs on a 128x64 texture; the constructor looks parts up by the same names, so the names in both
 * places must match. setupAnim sets the walk gait, tail sway and jaw chew. When the girthling flag
 * is set, setupGirthlingPose then overrides those values with extra scaling and a pose for each
 * state.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.GirthlingState;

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

public final class GeckoModel extends EntityModel<GeckoRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "gecko"), "main");

    private final ModelPart body;
    private final ModelPart girthlingBelly;
    private final ModelPart head;
    private final ModelPart lowerJaw;
    private final ModelPart tail1;
    private final ModelPart tail2;
    private final ModelPart tail3;
    private final ModelPart tail4;
    private final ModelPart tail5;
    private final ModelPart tail6;
    private final ModelPart frontLeft;
    private final ModelPart frontRight;
    private final ModelPart rearLeft;
    private final ModelPart rearRight;

    public GeckoModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        // The belly is a child of the body, so it follows the body's rotation and offset.
        this.girthlingBelly = body.getChild("girthling_belly");
        this.head = root.getChild("head");
        this.lowerJaw = head.getChild("lower_jaw");
        this.tail1 = root.getChild("tail_1");
        // Each tail segment is a child of the one before it, so the yaw set on every segment adds
        // up along the chain toward the tip.
        this.tail2 = tail1.getChild("tail_2");
        this.tail3 = tail2.getChild("tail_3");
        this.tail4 = tail3.getChild("tail_4");
        this.tail5 = tail4.getChild("tail_5");
        this.tail6 = tail5.getChild("tail_6");
        this.frontLeft = root.getChild("front_left");
        this.frontRight = root.getChild("front_right");
        this.rearLeft = root.getChild("rear_left");
        this.rearRight = root.getChild("rear_right");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Three 8-wide blocks cover z from -7 to 7 around the pivot at y 16 and z -4.5. A thin
        // slab textured from 32,16 lines the underside.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, 0.0F, -7.0F, 8.0F, 5.0F, 5.0F)
                        .texOffs(0, 0).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 5.0F, 5.0F)
                        .texOffs(0, 0).addBox(-4.0F, 0.0F, 3.0F, 8.0F, 5.0F, 4.0F)
                        .texOffs(32, 16).addBox(-4.05F, 3.60F, -6.90F, 8.1F, 1.45F, 13.8F),
                PartPose.offset(0.0F, 16.0F, -4.5F));
        // PartPose.ZERO gives the belly the body's pivot, so the belly scaling in
        // setupGirthlingPose grows it about that point.
        body.addOrReplaceChild("girthling_belly", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.15F, 2.15F, -7.15F, 10.3F, 4.85F, 14.3F),
                PartPose.ZERO);

        // The head pivot y of 17.5 must stay equal to the value setupAnim writes to head.y and to
        // the head height that GeckoRenderer uses for the mouth item.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, -2.5F, -2.75F, 8.0F, 5.0F, 5.5F)
                        .texOffs(0, 0).addBox(-3.95F, -0.60F, -4.0F, 7.9F, 1.6F, 2.0F)
                        .texOffs(0, 0).addBox(-5.0F, -0.5F, -2.1F, 1.05F, 3.5F, 3.1F) // Left cheek
                        .texOffs(0, 0).addBox(3.95F, -0.5F, -2.1F, 1.05F, 3.5F, 3.1F), // Right cheek
                PartPose.offset(0.0F, 17.5F, -14.5F));
        addEyes(head);
        head.addOrReplaceChild("lower_jaw", CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-3.95F, 1.0F, -4.0F, 7.9F, 2.0F, 2.0F),
                PartPose.ZERO);

        // The first segment drops by 0.1745 rad (10 degrees), and each later segment drops by a
        // further 0.0349 rad (2 degrees). Each child offset is 0.2 shorter than its parent box's
        // depth (3.8 against 4, 2.8 against 3, 2.3 against 2.5), so neighbouring segments overlap
        // slightly.
        PartDefinition tail1 = root.addOrReplaceChild("tail_1", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.0F, -1.5F, 0.0F, 6.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 18.3F, 2.5F, -0.17453292F, 0.0F, 0.0F));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail_2", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.5F, -1.25F, 0.0F, 5.0F, 2.5F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.8F, -0.034906585F, 0.0F, 0.0F));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail_3", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.8F, -0.034906585F, 0.0F, 0.0F));
        PartDefinition tail4 = tail3.addOrReplaceChild("tail_4", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.5F, -0.75F, 0.0F, 3.0F, 1.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, -0.034906585F, 0.0F, 0.0F));
        PartDefinition tail5 = tail4.addOrReplaceChild("tail_5", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.0F, -0.5F, 0.0F, 2.0F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, -0.034906585F, 0.0F, 0.0F));
        tail5.addOrReplaceChild("tail_6", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.3F, -0.034906585F, 0.0F, 0.0F));

        // Front legs pivot at z -9 and rear legs at z 0.5.
        addLeg(root, "front_left", true, -9.0F, 320, 24, 64, 48, 320, 48, 64, 72);
        addLeg(root, "front_right", false, -9.0F, 384, 24, 128, 48, 384, 48, 256, 72);
        addLeg(root, "rear_left", true, 0.5F, 448, 24, 192, 48, 448, 48, 448, 72);
        addLeg(root, "rear_right", false, 0.5F, 0, 48, 256, 48, 0, 72, 128, 96);
        return LayerDefinition.create(mesh, 128, 64);
    }

    private static void addEyes(PartDefinition head) {
        addEye(head, "left_eye", -3.65F, -35.0F, false);
        addEye(head, "right_eye", 3.65F, 35.0F, true);
    }

    /**
     * Each eye is three thin boxes: the eye, a highlight and a strip along its top. The yaw is
     * given in degrees and converted to radians: -35 for the left eye and +35 for the right.
     */
    private static void addEye(PartDefinition head, String name, float x, float yawDegrees, boolean mirrorHighlight) {
        // The highlight sits on the opposite side for the mirrored eye
        float hx = mirrorHighlight ? 0.12F : -0.48F;
        head.addOrReplaceChild(name, CubeListBuilder.create()
                        .texOffs(80, 0).addBox(-0.8F, -0.8F, -0.05F, 1.6F, 1.6F, 0.1F)
                        .texOffs(64, 0).addBox(hx, -0.55F, -0.11F, 0.36F, 0.58F, 0.08F)
                        .texOffs(0, 0).addBox(-0.9F, -0.92F, -0.12F, 1.8F, 0.42F, 0.16F),
                PartPose.offsetAndRotation(x, -1.0F, -2.62F, 0.0F, yawDegrees * ((float) Math.PI / 180.0F), 0.0F));
    }

    private static void addLeg(
            PartDefinition root,
            String name,
            boolean left,
            float z,
            int upperU,
            int upperV,
            int lowerU,
            int lowerV,
            int footU,
            int footV,
            int toeU,
            int toeV) {
        // side puts the pivot at x +4 for a left leg and -4 for a right leg. The box x values
        // mirror each other, so the leg always extends away from the body: for example, upper 0 to
        // 2 on the left and -2 to 0 on the right.
        float side = left ? 1.0F : -1.0F;
        float upperX = left ? 0.0F : -2.0F;
        float lowerX = left ? 1.5F : -3.0F;
        float footX = left ? 2.8F : -4.0F;
        float toeX = left ? 3.0F : -4.0F;
        root.addOrReplaceChild(name, CubeListBuilder.create()
                        .texOffs(0, 0).addBox(upperX, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                        .texOffs(0, 0).addBox(lowerX, 1.5F, -0.75F, 1.5F, 2.0F, 1.5F)
                        .texOffs(32, 0).addBox(footX, 3.5F, -1.0F, 1.2F, 0.5F, 2.0F)
                        .texOffs(32, 0).addBox(toeX, 4.0F, -1.0F, 1.0F, 0.5F, 0.5F)
                        .texOffs(32, 0).addBox(toeX, 4.0F, -0.25F, 1.0F, 0.5F, 0.5F)
                        .texOffs(32, 0).addBox(toeX, 4.0F, 0.5F, 1.0F, 0.5F, 0.5F),
                PartPose.offset(4.0F * side, 19.5F, z));
    }

    @Override
    public void setupAnim(GeckoRenderState state) {
        super.setupAnim(state);
        girthlingBelly.visible = state.girthling;
        // Walk speed is scaled and capped at 1. For example, a walkAnimationSpeed of 0.2 gives
        // 0.55.
        float speed = Mth.clamp(state.walkAnimationSpeed * 2.75F, 0.0F, 1.0F);
        float walk = Mth.sin(state.walkAnimationPos * 2.35F) * speed;
        // bob is at most 0.22. Because of Math.abs it peaks twice per stride and lowers the body
        // and head together.
        float bob = Math.abs(walk) * 0.22F;
        // The bob is written back so GeckoRenderer can lower the mouth item by the same amount.
        state.geckoWalkBob = bob;
        body.y = 16.0F - bob;
        head.y = 17.5F - bob;
        // The head follows 45% of the yaw and 28% of the pitch, converted from degrees to radians.
        head.yRot = state.yRot * ((float) Math.PI / 180.0F) * 0.45F;
        head.xRot = state.xRot * ((float) Math.PI / 180.0F) * 0.28F;

        float legSwing = walk * 0.42F;
        // frontStep is the positive half of the stride and rearStep the negative half. frontStep
        // drives the front-left/rear-right pair and rearStep the front-right/rear-left pair.
        float frontStep = Math.max(0.0F, walk);
        float rearStep = Math.max(0.0F, -walk);
        // Diagonal legs swing together and opposite to the other pair, which gives a trotting
        // gait.
        frontLeft.xRot = walk * 0.68F;
        rearRight.xRot = walk * 0.68F;
        frontRight.xRot = -walk * 0.68F;
        rearLeft.xRot = -walk * 0.68F;
        frontLeft.yRot = legSwing;
        rearRight.yRot = legSwing;
        frontRight.yRot = -legSwing;
        rearLeft.yRot = -legSwing;
        // The pair in its active half lifts by up to 0.75 and tilts outward by up to 0.30 rad.
        frontLeft.zRot = -frontStep * 0.30F;
        rearRight.zRot = frontStep * 0.30F;
        frontRight.zRot = rearStep * 0.30F;
        rearLeft.zRot = -rearStep * 0.30F;
        frontLeft.y = 19.5F - frontStep * 0.75F;
        rearRight.y = 19.5F - frontStep * 0.75F;
        frontRight.y = 19.5F - rearStep * 0.75F;
        rearLeft.y = 19.5F - rearStep * 0.75F;

        // Each segment adds phase lag (0.35 up to 1.30), so the wave travels toward the tip.
        // Amplitude grows toward the tip and with speed, and the constant offsets give a slight
        // resting curve.
        float t = state.ageInTicks * 0.14F;
        tail1.yRot = 0.025F + Mth.sin(t) * (0.045F + speed * 0.045F);
        tail2.yRot = 0.025F + Mth.sin(t - 0.35F) * (0.040F + speed * 0.025F);
        tail3.yRot = 0.020F + Mth.sin(t - 0.65F) * (0.045F + speed * 0.025F);
        tail4.yRot = 0.015F + Mth.sin(t - 0.90F) * (0.050F + speed * 0.030F);
        tail5.yRot = 0.010F + Mth.sin(t - 1.10F) * (0.055F + speed * 0.035F);
        tail6.yRot = Mth.sin(t - 1.30F) * (0.060F + speed * 0.040F);

        // chew runs from 0 to 1. With a worm, the jaw moves faster (0.90 instead of 0.56) and
        // opens wider (0.12 rad instead of 0.045).
        float chew = (Mth.sin(state.ageInTicks * (state.chewingWorm ? 0.90F : 0.56F)) + 1.0F) * 0.5F;
        lowerJaw.xRot = chew * (state.chewingWorm ? 0.12F : 0.045F);
        // The girthling pose runs last, so it overwrites the walk values set above.
        if (state.girthling) {
            setupGirthlingPose(state);
        }
    }

    private void setupGirthlingPose(GeckoRenderState state) {
        // Stage 0 gives full weight; stage 4 and any other value, including negative ones, give
        // 0.22. At stage 2 (0.65), the belly scales to 1.032, 0.977 and 1.0075; at stage 0, to
        // 1.20, 1.18 and 1.13.
        float weight = switch (state.girthlingWeightStage) {
            case 0 -> 1.0F;
            case 1 -> 0.83F;
            case 2 -> 0.65F;
            case 3 -> 0.46F;
            default -> 0.22F;
        };
        body.xScale = 1.12F;
        body.zScale = 1.08F;
        girthlingBelly.xScale = 0.72F + weight * 0.48F;
        girthlingBelly.yScale = 0.60F + weight * 0.58F;
        girthlingBelly.zScale = 0.78F + weight * 0.35F;
        frontLeft.xScale = frontRight.xScale = rearLeft.xScale = rearRight.xScale = 1.20F;
        frontLeft.zScale = frontRight.zScale = rearLeft.zScale = rearRight.zScale = 1.14F;
        tail1.xScale = tail1.yScale = 1.20F;
        tail2.xScale = tail2.yScale = 1.16F;
        tail3.xScale = tail3.yScale = 1.12F;

        float age = state.ageInTicks;
        // A dead gecko lies still: leg, tail and jaw rotations are zeroed and the head is tipped
        // down by 0.12 rad.
        if (state.girthlingState == GirthlingState.DEAD) {
            frontLeft.xRot = frontRight.xRot = rearLeft.xRot = rearRight.xRot = 0.0F;
            frontLeft.yRot = frontRight.yRot = rearLeft.yRot = rearRight.yRot = 0.0F;
            tail1.yRot = tail2.yRot = tail3.yRot = tail4.yRot = tail5.yRot = tail6.yRot = 0.0F;
            lowerJaw.xRot = 0.0F;
            head.xRot = 0.12F;
        } else if (state.girthlingState.isOverturned()) {
            float wave = Mth.sin(age * 0.72F);
            // sin(x + π) equals -wave, so the two diagonal pairs paddle in alternation.
            float opposite = Mth.sin(age * 0.72F + (float) Math.PI);
            frontLeft.xRot = wave * 0.58F;
            rearRight.xRot = wave * 0.52F;
            frontRight.xRot = opposite * 0.58F;
            rearLeft.xRot = opposite * 0.52F;
            frontLeft.zRot = -0.35F - wave * 0.25F;
            frontRight.zRot = 0.35F + opposite * 0.25F;
            rearLeft.zRot = -0.30F - opposite * 0.22F;
            rearRight.zRot = 0.30F + wave * 0.22F;
            body.zRot = Mth.sin(age * 0.12F) * 0.075F;
            head.yRot = state.yRot * ((float) Math.PI / 180.0F) * 0.70F;
            tail1.zRot = Mth.sin(age * 0.20F) * 0.10F;
            tail2.zRot = Mth.sin(age * 0.20F - 0.45F) * 0.13F;

            // For the first 20 sequence ticks the struggle amplitude shrinks linearly. At tick 10
            // the factor is 1 - 10/20 = 0.5.
            if (state.girthlingState == GirthlingState.WAITING_FOR_TOOL && state.girthlingSequenceTicks > 0) {
                float shake = Mth.sin(state.girthlingSequenceTicks * 1.25F)
                        * (1.0F - state.girthlingSequenceTicks / 20.0F);
                body.zRot += shake * 0.16F;
                head.zRot = -shake * 0.22F;
                frontLeft.xRot += shake * 0.35F;
                frontRight.xRot -= shake * 0.35F;
            }
        } else if (state.girthlingState == GirthlingState.FLIPPED_ANGRY) {
            body.zRot = Mth.sin(age * 0.24F) * 0.045F;
            head.xRot = -0.22F;
            frontLeft.zRot = -0.24F;
            frontRight.zRot = 0.24F;
        } else if (state.girthlingState == GirthlingState.DOOMED_WALK) {
            // hurt ramps from 0 to 1 over 160 ticks, and the bob slows from a rate of 0.22 to 0.12
            // as it grows. At tick 80, hurt is 0.5, body pitch 0.09 and head pitch 0.18. body.y
            // here replaces the walk bob.
            float hurt = Mth.clamp(state.girthlingSequenceTicks / 160.0F, 0.0F, 1.0F);
            body.xRot = hurt * 0.18F;
            head.xRot = hurt * 0.36F;
            body.y = 16.0F + Mth.sin(age * (0.22F - hurt * 0.10F)) * hurt * 0.35F;
        } else if (state.girthlingState == GirthlingState.LOSING_WEIGHT) {
            // Wobble amplitude grows with the sequence ticks: 0.10 at tick 0 and 0.32 at tick 95.
            // The front legs swing opposite each other at twice the wobble.
            float wobble = Mth.sin(age * 0.20F) * (0.10F + state.girthlingSequenceTicks / 95.0F * 0.22F);
            body.zRot = wobble;
            head.zRot = wobble * 0.55F;
            frontLeft.xRot = -wobble * 2.0F;
            frontRight.xRot = wobble * 2.0F;
        } else if (state.girthlingState == GirthlingState.SAVED) {
            // The bow is a half sine between ticks 35 and 65 exclusive. It peaks at tick 50, where
            // sin(π/2) = 1 tips the head by 0.55 rad.
            float bow = state.girthlingSequenceTicks > 35 && state.girthlingSequenceTicks < 65
                    ? Mth.sin((state.girthlingSequenceTicks - 35) / 30.0F * (float) Math.PI)
                    : 0.0F;
            head.xRot = bow * 0.55F;
            body.xRot = bow * 0.12F;
        }
    }
}
