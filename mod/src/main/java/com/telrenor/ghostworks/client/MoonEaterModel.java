/*
 * Builds and animates a long serpent-like model: a head with a hinged jaw, brows and two wing
 * arms, followed by a chain of fourteen body segments, each nested inside the one before and each
 * carrying a fin, with a tail spike on the last. The constructor looks up parts by the same child
 * names that createBodyLayer creates, so the two must stay in step. Each frame, setupAnim reads a
 * MoonEaterRenderState and writes rotations and offsets. Because segments nest, each one gets only
 * its angle relative to its parent. The static attack and jaw helpers are shared with
 * MoonEaterTongueModel so the tongue keeps the same timing.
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

public final class MoonEaterModel extends EntityModel<MoonEaterRenderState> {
    /**
     * The root passed to the constructor must be baked from the definition built by
     * createBodyLayer, because every part is fetched by child name.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "moon_eater"), "main");

    private final ModelPart head;
    /**
     * Ordered from the segment behind the head to the tail; fins[i] is the fin child of body[i].
     */
    private final ModelPart[] body;
    private final ModelPart[] fins;
    private final ModelPart tailTip;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart lowerJaw;
    private final ModelPart leftBrow;
    private final ModelPart rightBrow;

    public MoonEaterModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        leftWing = head.getChild("left_wing");
        rightWing = head.getChild("right_wing");
        lowerJaw = head.getChild("lower_jaw");
        leftBrow = head.getChild("left_brow");
        rightBrow = head.getChild("right_brow");
        // Length 14 must equal the loop count in createBodyLayer, or the name lookup for a missing
        // segment fails.
        body = new ModelPart[14];
        fins = new ModelPart[14];
        // Each segment is a child of the previous one, so the lookup walks down the chain instead
        // of reading all segments from root.
        ModelPart parent = root;
        for (int i = 0; i < body.length; i++) {
            parent = parent.getChild("segment_" + i);
            body[i] = parent;
            fins[i] = parent.getChild("moon_fin");
        }
        // Only the last segment (index 13) gets a tail_tip child.
        tailTip = body[body.length - 1].getChild("tail_tip");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The head faces north (-Z) and sits in front of the first body segment.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-7.0f, -7.0f, -11.0f, 14.0f, 11.0f, 15.0f) // Rounded forehead.
                        .texOffs(0, 28).addBox(-5.0f, -1.0f, -19.0f, 10.0f, 4.0f, 9.0f) // Protruding snout.
                        .texOffs(42, 28).addBox(-7.5f, -2.0f, -10.5f, 2.5f, 5.0f, 7.0f) // Left ear separated from the skull.
                        .texOffs(62, 28).addBox(5.0f, -2.0f, -10.5f, 2.5f, 5.0f, 7.0f) // Right ear separated from the skull.
                        .texOffs(52, 0).addBox(-7.0f, -10.0f, -7.0f, 3.0f, 6.0f, 4.0f, new CubeDeformation(0.02f))
                        .texOffs(66, 0).addBox(4.0f, -10.0f, -7.0f, 3.0f, 6.0f, 4.0f, new CubeDeformation(0.02f)), // Horn roots.
                PartPose.offset(0.0f, 17.0f, -34.0f));
        // The pivot sits at the jaw's rear edge and the box extends forward from it, so xRot
        // hinges the jaw there. setupAnim also rewrites y from this 5.5 base.
        head.addOrReplaceChild("lower_jaw",
                CubeListBuilder.create().texOffs(0, 42).addBox(-5.0f, 0.0f, -9.0f, 10.0f, 3.0f, 10.0f),
                PartPose.offset(0.0f, 5.5f, -10.0f));
        // The two brows share a texture region; the right one uses mirror() so its texture is
        // flipped.
        head.addOrReplaceChild("left_brow",
                CubeListBuilder.create().texOffs(82, 18).addBox(-2.75f, -1.0f, -1.0f, 5.5f, 2.0f, 2.0f),
                PartPose.offset(-3.75f, -5.0f, -11.0f));
        head.addOrReplaceChild("right_brow",
                CubeListBuilder.create().texOffs(82, 18).mirror().addBox(-2.75f, -1.0f, -1.0f, 5.5f, 2.0f, 2.0f),
                PartPose.offset(3.75f, -5.0f, -11.0f));

        // The wings hang from the head, so they follow its pose. setupAnim rewrites only zRot and
        // xRot, so the yaw set here is kept.
        PartDefinition leftWing = head.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(0, 104).addBox(0.0f, -1.5f, -1.5f, 23.0f, 3.0f, 3.0f),
                PartPose.offsetAndRotation(5.0f, -3.5f, 1.0f, -0.12f, -0.12f, -0.32f));
        addLeftWingPanels(leftWing);
        // Mirrors the left wing: the box runs toward negative X and the y and z rotations change
        // sign.
        PartDefinition rightWing = head.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(0, 104).mirror().addBox(-23.0f, -1.5f, -1.5f, 23.0f, 3.0f, 3.0f),
                PartPose.offsetAndRotation(-5.0f, -3.5f, 1.0f, -0.12f, 0.12f, 0.32f));
        addRightWingPanels(rightWing);

        PartDefinition parent = root;
        // The count of 14 must match the constructor's arrays.
        for (int i = 0; i < 14; i++) {
            // Width and height taper per segment. For example, i=0 gives 15 by 12 and i=13 gives
            // 5.25 by 5.24, so the 4.5 and 4.0 floors are never reached within fourteen segments.
            float width = Math.max(4.5f, 15.0f - i * 0.75f);
            float height = Math.max(4.0f, 12.0f - i * 0.52f);
            // Segments sit 16 apart, so the 18-long boxes of the first eleven overlap the next
            // segment by 2, and the last three are exactly 16.
            float length = i < 11 ? 18.0f : 16.0f;
            CubeListBuilder cubes = CubeListBuilder.create()
                    .texOffs((i * 19) % 96, 48 + (i % 3) * 22)
                    .addBox(-width / 2.0f, -height / 2.0f, 0.0f, width, height, length);
            PartDefinition segment = parent.addOrReplaceChild("segment_" + i, cubes,
                    i == 0 ? PartPose.offset(0.0f, 17.0f, -30.0f) : PartPose.offset(0.0f, 0.0f, 16.0f));
            // Fins shrink by 1 per segment: 10 at i=0, reaching the floor of 4 from i=6 onward.
            float finHeight = Math.max(4.0f, 10.0f - i);
            segment.addOrReplaceChild("moon_fin",
                    CubeListBuilder.create().texOffs(104, 28 + (i % 3) * 18).addBox(-1.5f, -finHeight, 4.0f,
                    3.0f, finHeight, 8.0f), PartPose.rotation(-0.12f, 0.0f, 0.0f));
            // The spike starts at 14, inside the 16-long last segment. Its thin tip begins at 15,
            // overlapping the 16-long base by 1.
            if (i == 13) {
                // Tapered tail spike: a thick base followed by a thinner tip.
                segment.addOrReplaceChild("tail_tip",
                        CubeListBuilder.create().texOffs(78, 104).addBox(-2.5f, -2.5f, 0.0f, 5.0f, 5.0f, 16.0f)
                                .texOffs(104, 104).addBox(-1.2f, -1.2f, 15.0f, 2.4f, 2.4f, 12.0f),
                        PartPose.offset(0.0f, 0.0f, 14.0f));
            }
            parent = segment;
        }
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Four panels fan backwards from the wing arm, each shorter, set further back and yawed more,
     * from -0.08 to -0.6.
     */
    private static void addLeftWingPanels(PartDefinition wing) {
        wing.addOrReplaceChild("panel_0",
                CubeListBuilder.create().texOffs(0, 110).addBox(0.0f, 0.0f, -2.5f, 28.0f, 1.0f, 5.0f),
                PartPose.offsetAndRotation(2.0f, 0.0f, 0.0f, 0.0f, -0.08f, 0.0f));
        wing.addOrReplaceChild("panel_1",
                CubeListBuilder.create().texOffs(0, 116).addBox(0.0f, 0.0f, -2.5f, 23.0f, 1.0f, 5.0f),
                PartPose.offsetAndRotation(5.0f, 0.4f, 3.0f, 0.0f, -0.25f, 0.0f));
        wing.addOrReplaceChild("panel_2",
                CubeListBuilder.create().texOffs(0, 122).addBox(0.0f, 0.0f, -2.0f, 18.0f, 1.0f, 4.0f),
                PartPose.offsetAndRotation(8.0f, 0.8f, 6.0f, 0.0f, -0.43f, 0.0f));
        wing.addOrReplaceChild("panel_3",
                CubeListBuilder.create().texOffs(58, 110).addBox(0.0f, 0.0f, -1.5f, 13.0f, 1.0f, 3.0f),
                PartPose.offsetAndRotation(10.0f, 1.1f, 9.0f, 0.0f, -0.6f, 0.0f));
    }

    /**
     * Mirror of the left panels: boxes extend toward negative X, x offsets and yaws change sign,
     * and textures are mirrored.
     */
    private static void addRightWingPanels(PartDefinition wing) {
        wing.addOrReplaceChild("panel_0",
                CubeListBuilder.create().texOffs(0, 110).mirror().addBox(-28.0f, 0.0f, -2.5f, 28.0f, 1.0f, 5.0f),
                PartPose.offsetAndRotation(-2.0f, 0.0f, 0.0f, 0.0f, 0.08f, 0.0f));
        wing.addOrReplaceChild("panel_1",
                CubeListBuilder.create().texOffs(0, 116).mirror().addBox(-23.0f, 0.0f, -2.5f, 23.0f, 1.0f, 5.0f),
                PartPose.offsetAndRotation(-5.0f, 0.4f, 3.0f, 0.0f, 0.25f, 0.0f));
        wing.addOrReplaceChild("panel_2",
                CubeListBuilder.create().texOffs(0, 122).mirror().addBox(-18.0f, 0.0f, -2.0f, 18.0f, 1.0f, 4.0f),
                PartPose.offsetAndRotation(-8.0f, 0.8f, 6.0f, 0.0f, 0.43f, 0.0f));
        wing.addOrReplaceChild("panel_3",
                CubeListBuilder.create().texOffs(58, 110).mirror().addBox(-13.0f, 0.0f, -1.5f, 13.0f, 1.0f, 3.0f),
                PartPose.offsetAndRotation(-10.0f, 1.1f, 9.0f, 0.0f, 0.6f, 0.0f));
    }

    @Override
    public void setupAnim(MoonEaterRenderState state) {
        super.setupAnim(state);
        // The speed cap limits motion to at most 0.16 + 0.44 = 0.60.
        float speed = Math.min(state.walkAnimationSpeed, 1.0f);
        float age = state.ageInTicks;
        // The wave phase advances faster when winged. For example, at age 100 grounded with walk
        // position 10: 8.5 + 1.8 = 10.3.
        float time = age * (state.winged ? 0.105f : 0.085f) + state.walkAnimationPos * 0.18f;
        float motion = 0.16f + speed * 0.44f;
        float attackProgress = calculateAttackProgress(state);
        float attackStrike = calculateAttackStrike(state);
        // hurtTicks maps linearly onto 0..1: 5 ticks gives 0.5, and 10 or more gives 1.
        float hurtAmount = Mth.clamp(state.hurtTicks / 10.0f, 0.0f, 1.0f);

        float breathing = Mth.sin(state.ageInTicks * 0.11f);
        // Coiling takes precedence over constellating when both are set.
        float trackingWeight = state.coiling ? 0.35f : state.constellating ? 0.55f : 1.0f;
        // Yaw is clamped to ±32°, then scaled. At the full 32° with weight 1, the result is 17.6°,
        // about 0.307 rad.
        head.yRot = Mth.clamp(state.yRot, -32.0f, 32.0f) * Mth.DEG_TO_RAD * 0.55f * trackingWeight;
        head.xRot = Mth.clamp(state.xRot, -28.0f, 24.0f) * Mth.DEG_TO_RAD * 0.48f
                + breathing * 0.025f - attackStrike * 0.20f
                - (state.constellating ? 0.09f : 0.0f);
        // The head y, z, x, y and z rotation formulas are repeated for the face in
        // MoonEaterTongueModel, so changes here must be made there too.
        head.y = 17.0f - attackStrike * 1.6f + (state.winged ? Mth.sin(age * 0.2f) * 0.45f : 0.0f);
        // At peak strike (attackStrike 1, progress 0.5), the head lunges 5.5 forward.
        head.z = -34.0f - attackStrike * 5.5f;
        head.zRot = (state.vulnerable ? Mth.sin(age * 0.52f) * 0.075f : 0.0f)
                + (state.constellating ? Mth.sin(age * 0.24f) * 0.055f : 0.0f)
                + hurtAmount * Mth.sin(age * 1.45f) * 0.11f;
        float jawOpen = calculateJawOpen(state);
        lowerJaw.xRot = jawOpen;
        // The jaw also drops slightly as it opens; at the 0.88 maximum that is about 0.28.
        lowerJaw.y = 5.5f + jawOpen * 0.32f;
        lowerJaw.zRot = hurtAmount * Mth.sin(age * 1.65f) * 0.045f;

        // Vulnerable wins over winged when both are set.
        float glare = state.vulnerable ? 0.13f : (state.winged ? 0.09f : 0.045f);
        float browTwitch = Mth.sin(age * (state.vulnerable ? 0.49f : 0.17f)) * 0.025f;
        // The brows tilt with opposite zRot signs so they stay symmetric, and the right brow
        // copies the left's pitch.
        leftBrow.zRot = -glare - browTwitch;
        rightBrow.zRot = glare + browTwitch;
        leftBrow.xRot = -0.04f - jawOpen * 0.13f - attackStrike * 0.08f;
        rightBrow.xRot = leftBrow.xRot;

        // When not winged, the wings are only hidden; their last rotations are left as they were.
        leftWing.visible = state.winged;
        rightWing.visible = state.winged;
        if (state.winged) {
            float ritualSpeed = state.constellating ? 0.42f : 0.30f;
            float flapRange = state.constellating ? 0.42f : 0.33f;
            float flap = Mth.sin(age * ritualSpeed) * flapRange;
            float snap = attackStrike * 0.24f;
            leftWing.zRot = -0.38f - flap - snap;
            rightWing.zRot = 0.38f + flap + snap;
            leftWing.xRot = -0.12f + Mth.cos(age * ritualSpeed * 0.55f) * 0.10f;
            // The 0.35 phase offset keeps the right wing's pitch from moving in lockstep with the
            // left.
            rightWing.xRot = -0.12f + Mth.cos(age * ritualSpeed * 0.55f + 0.35f) * 0.10f;
        }

        // Procedural wave body: each segment receives a delayed phase so the wave travels down
        // the tail. Each joint gets the clamped difference from the previous segment's world
        // angle, so neighbouring joints cannot accumulate into a knot.
        float previousWorldBend = 0.0f;
        // Starting from 0 gives body[0] its full world angle relative to root.
        float previousWorldPitch = 0.0f;
        float previousWorldRoll = 0.0f;
        // Same pattern as the head offsets, but smaller, so the first segment trails the head
        // during a strike.
        body[0].y = 17.0f - attackStrike * 0.55f
                + (state.winged ? Mth.sin(age * 0.2f - 0.35f) * 0.18f : 0.0f);
        body[0].z = -30.0f - attackStrike * 3.0f;
        for (int i = 0; i < body.length; i++) {
            // Maps fourteen segments onto joint samples 0..7. For example, i=3 gives joint 1, next
            // joint 2, blend 0.5. i=13 reaches 6.5, so the jointYaw and jointPitch arrays need at
            // least 8 entries.
            float jointPosition = i * 0.5f;
            int joint = Math.min(7, (int) jointPosition);
            int nextJoint = Math.min(7, joint + 1);
            float blend = jointPosition - joint;
            float trailYaw = Mth.lerp(blend, state.jointYaw[joint], state.jointYaw[nextJoint]);
            float trailPitch = Mth.lerp(blend, state.jointPitch[joint], state.jointPitch[nextJoint]);
            // Runs from 0 at the first segment to 1 at the last, so most waves swing the tail
            // harder than the neck.
            float tailWeight = i / (float) (body.length - 1);
            // Phase lags 0.52 per segment, so as time grows the crest moves toward the tail.
            float travelingWave = Mth.sin(time - i * 0.52f) * motion * (0.72f + tailWeight * 0.58f);
            float secondaryWave = Mth.sin(age * 0.17f - i * 0.91f) * (0.035f + tailWeight * 0.065f);
            float coilWave = state.coiling ? Mth.sin(age * 0.28f - i * 0.68f)
                    * (0.18f + tailWeight * 0.16f) : 0.0f;
            float ritualWave = state.constellating ? Mth.cos(age * 0.31f - i * 0.60f)
                    * (0.12f + tailWeight * 0.12f) : 0.0f;
            float attackWhip = attackStrike * Mth.sin(i * 0.72f - attackProgress * 5.4f)
                    * (0.30f + tailWeight * 0.26f);
            float painRipple = hurtAmount * Mth.sin(age * 1.25f - i * 0.82f)
                    * (0.08f + tailWeight * 0.12f);
            float frenzy = state.vulnerable ? Mth.sin(age * 0.39f - i * 0.77f) * (0.06f + tailWeight * 0.08f) : 0.0f;
            float worldBend = Mth.clamp(trailYaw, -1.2f, 1.2f) * 0.82f + travelingWave + secondaryWave
                    + coilWave + ritualWave + attackWhip + painRipple + frenzy;
            worldBend = Mth.clamp(worldBend, -1.42f, 1.42f);
            // Nesting makes the relative angles add back up to worldBend. For example, previous
            // 0.3 and current 1.0 give 0.7, clipped to 0.58. The stored previous value is the
            // unclipped target, so a clipped step is not made up on the next segment.
            body[i].yRot = Mth.clamp(worldBend - previousWorldBend, -0.58f, 0.58f);

            // liftWave also sets fin pitch below.
            float liftWave = Mth.cos(time * 0.78f - i * 0.46f) * (0.025f + speed * 0.035f);
            float actionLift = (state.coiling ? Mth.sin(age * 0.25f - i * 0.58f) * 0.055f : 0.0f)
                    + (state.constellating ? Mth.sin(age * 0.34f - i * 0.48f) * 0.095f : 0.0f)
                    + attackStrike * Mth.sin(i * 0.62f - attackProgress * 4.2f) * 0.10f;
            float proceduralLift = liftWave + actionLift;
            if (!state.winged) {
                // Grounded individuals only take non-negative lift; negative lift is reserved for flight.
                proceduralLift = Math.max(0.0f, proceduralLift);
            }
            float worldPitch = Mth.clamp(trailPitch, -0.38f, 0.38f) + proceduralLift;
            // Pitch uses the same relative-angle scheme with a ±0.30 step limit.
            body[i].xRot = Mth.clamp(worldPitch - previousWorldPitch, -0.30f, 0.30f);

            float worldRoll = Mth.sin(time * 0.72f - i * 0.50f) * (0.025f + tailWeight * 0.055f)
                    + (state.constellating ? Mth.sin(age * 0.36f - i * 0.43f) * 0.11f : 0.0f)
                    + hurtAmount * Mth.sin(age * 1.1f - i) * 0.07f;
            // Roll follows the same scheme with a ±0.18 step limit.
            body[i].zRot = Mth.clamp(worldRoll - previousWorldRoll, -0.18f, 0.18f);

            float finQuiver = Mth.sin(age * (state.vulnerable ? 0.68f : 0.25f) - i * 0.64f);
            // The -0.12 base matches the fin rotation in createBodyLayer.
            fins[i].xRot = -0.12f + liftWave * 0.65f;
            fins[i].zRot = finQuiver * (state.vulnerable ? 0.11f : 0.045f)
                    + attackStrike * Mth.sin(i * 0.75f - attackProgress * 5.0f) * 0.08f;
            previousWorldBend = worldBend;
            previousWorldPitch = worldPitch;
            previousWorldRoll = worldRoll;
        }

        // Precedence is coiling, then constellating, then vulnerable, with 0.18 at rest.
        float tailAction = state.coiling ? 0.50f : (state.constellating ? 0.38f : (state.vulnerable ? 0.32f : 0.18f));
        // The strike term runs one full sine over the attack, swinging one way in the first half
        // and back in the second.
        tailTip.yRot = Mth.sin(age * (state.coiling ? 0.46f : 0.29f)) * tailAction
                + attackStrike * Mth.sin(attackProgress * (float) Math.PI * 2.0f) * 0.55f;
        tailTip.xRot = Mth.cos(age * 0.24f) * 0.09f + (state.winged ? Mth.sin(age * 0.37f) * 0.08f : 0.0f);
        tailTip.zRot = Mth.sin(age * 0.33f) * (state.vulnerable ? 0.10f : 0.04f);
    }

    /**
     * Progress rises from 0 to 1 as attackTicks falls. For example, duration 20 with 15 ticks left
     * gives 0.25. A non-positive duration returns 0, which avoids dividing by zero.
     */
    static float calculateAttackProgress(MoonEaterRenderState state) {
        return state.attackDuration > 0.0f
                ? 1.0f - Mth.clamp(state.attackTicks / state.attackDuration, 0.0f, 1.0f)
                : 0.0f;
    }

    /**
     * A half sine: 0 at the start and end of the attack and 1 at progress 0.5. For example,
     * progress 0.25 gives about 0.707. It is 0 when no attack ticks remain.
     */
    static float calculateAttackStrike(MoonEaterRenderState state) {
        return state.attackTicks > 0.0f
                ? Mth.sin(calculateAttackProgress(state) * (float) Math.PI)
                : 0.0f;
    }

    static float calculateJawOpen(MoonEaterRenderState state) {
        float breathing = Mth.sin(state.ageInTicks * 0.11f);
        // The idle opening breathes between 0.045 and 0.081; the state terms below stack on top of
        // it.
        float jawOpen = 0.045f + (breathing + 1.0f) * 0.018f;
        if (state.vulnerable) {
            jawOpen += 0.14f + Mth.sin(state.ageInTicks * 0.45f) * 0.035f;
        }
        if (state.winged) {
            jawOpen += 0.10f + Mth.sin(state.ageInTicks * 0.24f) * 0.025f;
        }
        if (state.constellating) {
            jawOpen += 0.15f + Math.abs(Mth.sin(state.ageInTicks * 0.31f)) * 0.06f;
        }
        if (state.attackTicks > 0.0f) {
            float progress = calculateAttackProgress(state);
            float attackOpen;
            // The envelope opens over the first 24%, holds fully open until 68%, then closes over
            // the last 32%. For example, progress 0.12 gives about 0.707, adding about 0.44.
            if (progress < 0.24f) {
                attackOpen = Mth.sin(progress / 0.24f * Mth.HALF_PI);
            } else if (progress < 0.68f) {
                attackOpen = 1.0f;
            } else {
                attackOpen = Mth.cos((progress - 0.68f) / 0.32f * Mth.HALF_PI);
            }
            jawOpen += Mth.clamp(attackOpen, 0.0f, 1.0f) * 0.62f;
        }
        // Stacked states can exceed the range (vulnerable, winged and constellating plus a full
        // attack), so the result is clamped to 0.035..0.88.
        return Mth.clamp(jawOpen, 0.035f, 0.88f);
    }
}
