/*
 * Builds a small creature model and poses it each frame from a LumaRenderState. createBodyLayer
 * builds a part tree under one root group, spirit, which holds body, ruff, head (with ears, eyes
 * and lids), two leg groups and a four-link tail chain. The constructor then fetches the parts it
 * animates by those same child names. setupAnim applies idle motion from age, sleep and flight,
 * then animateActivity layers weighted per-activity poses on top. The order matters, because later
 * steps scale, cancel or override values set by earlier ones.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.LumaActivity;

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

/** Small layered quadruped plus an animated spiral tail (all animation logic lives here). */
public final class LumaModel extends EntityModel<LumaRenderState> {
    /**
     * Layer key the renderer passes to bakeLayer; the baked root it returns is what the
     * constructor receives.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "luma"), "main");
    /**
     * Material indices pick a 32x32 cell of the 128x128 texture in part(), four cells per row: 0
     * to 3 are the top row and 4 to 7 the second row.
     */
    private static final int SNOW = 0, PEARL = 1, LILAC = 2, BLACK = 3, PINK = 4,
            GREEN = 5, EYE_WHITE = 6, DETAIL = 7;
    private final ModelPart spirit;
    private final ModelPart head;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart eyes;
    private final ModelPart lids;
    private final ModelPart paws;
    private final ModelPart rearPaws;
    private final ModelPart tail;
    private final ModelPart tailCurl;
    private final ModelPart body;
    private final ModelPart ruff;
    /**
     * Every getChild name here must match a name given in createBodyLayer under the same parent,
     * or the lookup fails when the model is built. paws and rearPaws are groups whose "left" and
     * "right" children are fetched later in animateActivity.
     */
    public LumaModel(ModelPart root) {
        super(root);
        spirit = root.getChild("spirit");
        head = spirit.getChild("head");
        leftEar = head.getChild("left_ear");
        rightEar = head.getChild("right_ear");
        eyes = head.getChild("eyes");
        lids = head.getChild("lids");
        paws = spirit.getChild("paws");
        rearPaws = spirit.getChild("rear_paws");
        tail = spirit.getChild("tail");
        tailCurl = tail.getChild("curl");
        body = spirit.getChild("body");
        ruff = spirit.getChild("ruff");
    }

    /**
     * Adds one named box under parent and takes its texture offset from the material: column
     * material % 4 and row material / 4, each 32 pixels wide. For GREEN (5) that gives texOffs(32,
     * 32). Because addOrReplaceChild replaces a child that has the same name, the loops build
     * names from side, row or index so that no box overwrites another.
     */
    private static PartDefinition part(PartDefinition parent, String name, int material,
                                       float x, float y, float z, float width, float height,
                                       float depth, PartPose pose) {
        return parent.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs((material % 4) * 32, (material / 4) * 32)
                .addBox(x, y, z, width, height, depth), pose);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The root group has no cubes and only sets the pivot 16 units down. Every other part
        // hangs from it, so moving or rotating spirit carries the whole model.
        PartDefinition spirit = mesh.getRoot().addOrReplaceChild("spirit", CubeListBuilder.create(),
                PartPose.offset(0.0F, 16.0F, 0.0F));

        PartDefinition body = part(spirit, "body", PEARL, -3.0F, -2.5F, -3.0F,
                6.0F, 6.0F, 9.0F, PartPose.ZERO);
        part(body, "belly", SNOW, -2.9F, 1.1F, -2.5F, 5.8F, 2.5F, 8.1F, PartPose.ZERO);
        part(body, "saddle", LILAC, -2.2F, -2.59F, 0.3F, 4.8F, 0.2F, 3.8F, PartPose.ZERO);
        for (int side : new int[]{-1, 1}) {
            String s = side < 0 ? "left" : "right";
            // The body spans x from -3 to 3, so side * 3 - 0.07 with width 0.14 gives a thin slab
            // straddling each side face. The right one runs from 2.93 to 3.07. The z start differs
            // by side, so the markings are not mirrored.
            part(body, s + "_patch", LILAC, side * 3 - 0.07F, -2.4F, side < 0 ? 0.2F : 1.4F,
                    0.14F, 3.8F, 2.8F, PartPose.ZERO);
            if (side < 0) {
                part(body, s + "_patch_edge", LILAC, side * 3 - 0.08F, -1.6F, 2.7F, 0.16F, 2.8F, 1.2F,
                        PartPose.ZERO);
            } else {
                part(body, s + "_patch_edge", LILAC, side * 3 - 0.08F, -1.6F, 0.3F, 0.16F, 2.8F, 1.2F,
                        PartPose.ZERO);
            }
            part(body, s + "_cream_flank", SNOW, side * 3 - 0.1F, 1.2F, -1.8F,
                    0.2F, 2.25F, 3.1F, PartPose.ZERO);
            part(body, s + "_cream_patch", SNOW, side * 3 - 0.11F, 0.3F, -0.8F,
                    0.22F, 1.0F, 1.2F, PartPose.ZERO);
            // The haunch colour differs by side (LILAC on the left, PEARL on the right), which
            // keeps the markings asymmetric.
            part(body, s + "_haunch", side < 0 ? LILAC : PEARL, -1.1F, -0.8F, -1.0F,
                    2.2F, 3.8F, 3.0F, PartPose.offset(side * 2.3F, 0.3F, 4.1F));
            // Three fluff pieces per flank, spaced 1.7 apart in z (0.2, 1.9, 3.6). The middle one
            // is LILAC, and each rolls outward by side * -0.25.
            for (int i = 0; i < 3; i++) {
                part(body, s + "_flank_fluff_" + i, i == 1 ? LILAC : PEARL, -0.5F, -0.7F, -0.7F,
                        1.0F, 1.8F, 1.4F,
                        PartPose.offsetAndRotation(side * 2.85F, 1.4F, 0.2F + i * 1.7F,
                                0.0F, 0.0F, side * -0.25F));
            }
        }

        PartDefinition ruff = spirit.addOrReplaceChild("ruff", CubeListBuilder.create(),
                PartPose.offset(0.0F, 0.0F, -3.0F));
        part(ruff, "core", SNOW, -2.8F, -1.7F, -1.0F, 5.6F, 4.3F, 2.0F, PartPose.ZERO);
        // A 3x3 grid of tufts. Each row down is narrower (width 1.9, 1.65, 1.4), sits 1.4 lower
        // and has tighter column spacing. The roll -col * 0.23 fans the outer columns away from
        // the centre.
        for (int row = 0; row < 3; row++) {
            for (int col = -1; col <= 1; col++) {
                float width = 1.9F - row * 0.25F;
                part(ruff, "tuft_" + row + "_" + col, SNOW, -width / 2.0F, -0.6F, -0.55F,
                        width, 2.4F - row * 0.15F, 1.1F,
                        PartPose.offsetAndRotation(col * (1.65F - row * 0.22F), -0.8F + row * 1.4F,
                                -1.1F + row * 0.1F, -0.18F, 0.0F, -col * 0.23F));
            }
        }

        PartDefinition head = part(spirit, "head", PEARL, -3.75F, -3.0F, -3.0F,
                7.5F, 6.0F, 5.0F, PartPose.offset(0.0F, -2.7F, -4.0F));
        part(head, "dark_mask", LILAC, -3.83F, -3.07F, -3.12F, 3.18F, 3.5F, 5.15F, PartPose.ZERO);
        part(head, "mask_edge", LILAC, -1.15F, -2.4F, -3.17F, 1.0F, 1.8F, 0.25F, PartPose.ZERO);
        part(head, "blaze", SNOW, -0.65F, -2.75F, -3.25F, 1.25F, 3.7F, 0.35F, PartPose.ZERO);
        part(head, "chin", SNOW, -2.75F, 1.0F, -3.3F, 5.5F, 2.1F, 3.4F, PartPose.ZERO);
        for (int side : new int[]{-1, 1}) {
            String s = side < 0 ? "left" : "right";
            // The ear is kept as a parent so that its tip and pink inner panel move with it when
            // setupAnim rotates left_ear and right_ear.
            PartDefinition ear = part(head, s + "_ear", LILAC, -1.3F, -2.4F, -0.65F, 2.6F, 2.7F, 1.3F,
                    PartPose.offsetAndRotation(side * 2.6F, -2.7F, -0.65F, -0.1F, 0.0F, side * 0.16F));
            part(ear, "tip", LILAC, -0.8F, -2.9F, -0.55F, 1.6F, 0.6F, 1.1F, PartPose.ZERO);
            part(ear, "inner", PINK, -0.82F, -1.95F, -0.74F, 1.64F, 1.85F, 0.2F, PartPose.ZERO);
            for (int i = 0; i < 3; i++) {
                // The middle cheek piece (i == 1) is pushed 0.35 further out. The roll changes
                // from -0.25 to +0.19 across the three pieces, so they fan down the side of the
                // face.
                part(head, s + "_cheek_" + i, SNOW, -0.6F, -0.4F, -0.65F, 1.5F, 1.0F, 1.5F,
                        PartPose.offsetAndRotation(side * (3.2F + (i == 1 ? 0.35F : 0.0F)),
                                0.4F + i * 0.8F, -2.5F - i * 0.03F,
                                0.0F, 0.0F, side * (-0.25F + i * 0.22F)));
                // The box starts at -2.5 on the left and at 0 on the right, so each whisker
                // extends outward from its pivot and rotates about its inner end. The roll side *
                // (i - 1) * 0.14 leaves the middle whisker level and tilts the top and bottom ones
                // apart.
                part(head, s + "_whisker_" + i, SNOW, side < 0 ? -2.5F : 0.0F, 0.0F, 0.0F,
                        2.5F, 0.13F, 0.13F,
                        PartPose.offsetAndRotation(side * 2.1F, 0.95F + i * 0.45F, -3.95F,
                                0.0F, 0.0F, side * (i - 1) * 0.14F));
            }
            part(head, s + "_forehead_tuft", side < 0 ? LILAC : PEARL, -0.7F, -0.5F, -0.7F,
                    1.4F, 1.0F, 1.4F,
                    PartPose.offsetAndRotation(side * 2, -2.8F, -2.33F,
                            0.0F, 0.0F, side * 0.22F));
        }
        // eyes and lids are empty groups, so setupAnim can switch every eye layer or both lids
        // with a single visible flag.
        PartDefinition eyes = head.addOrReplaceChild("eyes", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition lids = head.addOrReplaceChild("lids", CubeListBuilder.create(), PartPose.ZERO);
        for (int side : new int[]{-1, 1}) {
            String s = side < 0 ? "left" : "right";
            float eyeCenter = side * 2.02F;
            // Each eye is stacked in z: outline -3.4, white -3.59, iris -3.78, pupil -3.94, glint
            // -4.08. Each layer sits slightly in front of the one before it, so none is hidden
            // inside another.
            part(eyes, s + "_outline", BLACK, eyeCenter - 1.08F, -1.65F, -3.4F,
                    2.16F, 2.65F, 0.18F, PartPose.ZERO);
            part(eyes, s + "_white", EYE_WHITE, eyeCenter - 0.83F, -1.35F, -3.59F,
                    1.66F, 2.08F, 0.18F, PartPose.ZERO);
            part(eyes, s + "_iris", GREEN, eyeCenter - 0.5F, -1.08F, -3.78F,
                    1.0F, 1.82F, 0.15F, PartPose.ZERO);
            part(eyes, s + "_pupil", BLACK, eyeCenter - 0.29F, -1.1F, -3.94F,
                    0.58F, 1.15F, 0.13F, PartPose.ZERO);
            part(eyes, s + "_glint", EYE_WHITE, eyeCenter + 0.15F, -1.22F, -4.08F,
                    0.35F, 0.36F, 0.1F, PartPose.ZERO);
            // The lid box is centred on its pivot, placed at eyeCenter, so the side * 0.12 roll
            // tilts each lid about the middle of its eye.
            part(lids, s + "_lid", BLACK, -0.95F, -0.12F, -0.08F,
                    1.9F, 0.24F, 0.16F,
                    PartPose.offsetAndRotation(eyeCenter, -0.1F, -3.4F,
                            0.0F, 0.0F, side * 0.12F));
            part(head, s + "_muzzle", SNOW, eyeCenter * 0.45F - 0.85F, 0.9F, -3.9F,
                    1.7F, 1.2F, 0.85F,
                    PartPose.ZERO);
            part(head, s + "_smile", DETAIL, -0.5F, -0.08F, -0.07F, 1.0F, 0.16F, 0.14F,
                    PartPose.offsetAndRotation(side * 0.52F, 1.91F, -3.99F,
                            0.0F, 0.0F, -side * 0.23F));
        }
        part(head, "nose", PINK, -0.55F, 0.72F, -4.13F, 1.1F, 0.45F, 0.3F, PartPose.ZERO);
        part(head, "nose_tip", PINK, -0.3F, 1.1F, -4.1F, 0.6F, 0.25F, 0.25F, PartPose.ZERO);
        part(head, "mouth", DETAIL, -0.09F, 1.3F, -4.03F, 0.18F, 0.55F, 0.17F, PartPose.ZERO);

        for (int rear = 0; rear < 2; rear++) {
            // Pass 0 builds the front group "paws" at z -1.8 and pass 1 builds "rear_paws" at z
            // 4.1. Both sit 2.3 below the spirit pivot, so setupAnim can swing each pair about a
            // shared hip line.
            PartDefinition legs = spirit.addOrReplaceChild(rear == 0 ? "paws" : "rear_paws",
                    CubeListBuilder.create(), PartPose.offset(0.0F, 2.3F, rear == 0 ? -1.8F : 4.1F));
            for (int side : new int[]{-1, 1}) {
                String s = side < 0 ? "left" : "right";
                PartDefinition leg = legs.addOrReplaceChild(s, CubeListBuilder.create(),
                        PartPose.offset(side * 2, 0.0F, 0.0F));
                // (side < 0) == (rear == 0) is true for front-left and rear-right, giving PEARL on
                // one diagonal and LILAC on the other.
                part(leg, "leg", (side < 0) == (rear == 0) ? PEARL : LILAC, -0.9F, 0.0F, -0.9F,
                        1.8F, 2.8F, 1.8F, PartPose.ZERO);
                part(leg, "sock", SNOW, -0.95F, 2.0F, -1.0F, 1.9F, 1.8F, 2.0F, PartPose.ZERO);
                part(leg, "foot", SNOW, -1.0F, 3.2F, -1.5F, 2.0F, 1.0F, 2.6F, PartPose.ZERO);
                for (int toe = 0; toe < 2; toe++) {
                    part(leg, "toe_" + toe, DETAIL, -0.4F + toe * 0.65F, 3.6F, -1.56F,
                            0.08F, 0.56F, 0.12F, PartPose.ZERO);
                }
            }
        }
        // The tail is a chain: tail, then curl, then plume, then tip. Each link is offset along
        // its parent's z by about the parent's length and pitched further, so rotations add up
        // along the chain and rotating tail swings all of it.
        PartDefinition tail = part(spirit, "tail", PEARL, -1.1F, -1.1F, 0.0F,
                2.2F, 2.2F, 3.4F, PartPose.offsetAndRotation(0.0F, -1.2F, 5.4F,
                        0.45F, 0.05F, 0.0F));
        PartDefinition curl = part(tail, "curl", LILAC, -1.3F, -1.3F, 0.0F,
                2.6F, 2.6F, 3.8F, PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F,
                        0.65F, 0.0F, 0.0F));
        PartDefinition plume = part(curl, "plume", LILAC, -1.45F, -1.45F, 0.0F,
                2.9F, 2.9F, 3.3F, PartPose.offsetAndRotation(0.0F, 0.0F, 3.1F,
                        0.35F, 0.0F, 0.0F));
        PartDefinition tip = part(plume, "tip", SNOW, -1.5F, -1.5F, 2.0F,
                3.0F, 3.0F, 2.2F, PartPose.ZERO);
        // Four pieces at quarter turns (angle = i * pi/2) form a ring around the plume at radius
        // 1.25 and around the tip at radius 1.1. The roll angle * 0.1 twists each one a little
        // more than the last.
        for (int i = 0; i < 4; i++) {
            float angle = i * Mth.HALF_PI;
            part(plume, "edge_" + i, LILAC, -0.6F, -0.6F, 0.0F, 1.2F, 1.2F, 2.2F,
                    PartPose.offsetAndRotation(Mth.cos(angle) * 1.25F, Mth.sin(angle) * 1.25F,
                            0.7F, 0.13F, 0.1F, angle * 0.1F));
            part(tip, "fluff_" + i, SNOW, -0.65F, -0.65F, 0.0F, 1.3F, 1.3F, 1.8F,
                    PartPose.offsetAndRotation(Mth.cos(angle) * 1.1F, Mth.sin(angle) * 1.1F,
                            3.5F, 0.08F, 0.1F, angle * 0.1F));
        }
        // The 128x128 texture size matches the 4-by-2 grid of 32-pixel cells used by part().
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(LumaRenderState state) {
        // The += and -= changes below assume each part starts from its baked pose every frame. The
        // base setupAnim resets that pose first, so without this call the offsets would build up
        // frame after frame.
        super.setupAnim(state);
        // animationOffset shifts the time base per entity, so nearby creatures do not bob or blink
        // in step.
        float age = state.ageInTicks + state.animationOffset;
        float sleep = state.sleepAmount;
        float alert = 1.0F - sleep;
        // Idle bob with a period of about 52 ticks (2pi / 0.12). Its amplitude shrinks from 0.16
        // when fully awake to 0.04 when fully asleep.
        spirit.y += Mth.sin(age * 0.12F) * Mth.lerp(sleep, 0.16F, 0.04F);
        spirit.xRot = state.flightAmount * 0.1F * alert;
        spirit.zRot = sleep * 0.12F;
        // These scales are set to fixed values every frame rather than being baked into the layer.
        head.xScale = 1.12F;
        head.yScale = 1.10F;
        head.zScale = 1.08F;
        tail.xScale = 1.06F;
        tail.yScale = 0.88F;
        tail.zScale = 0.88F;
        // state.xRot is in degrees and is converted to radians. Awake, a 30 degree look pitch
        // gives about 0.524 * 0.45 = 0.236 rad. Sleep replaces head tracking with a fixed downward
        // tilt of up to 0.24.
        head.xRot = state.xRot * Mth.DEG_TO_RAD * 0.45F * alert + sleep * 0.24F;
        head.yRot = state.yRot * Mth.DEG_TO_RAD * 0.60F * alert;
        head.zRot = Mth.sin(age * 0.065F) * 0.065F * alert + sleep * 0.14F;
        leftEar.xRot -= sleep * 0.25F;
        rightEar.xRot -= sleep * 0.25F;
        leftEar.zRot -= Mth.sin(age * 0.11F) * 0.035F * alert;
        rightEar.zRot += Mth.sin(age * 0.11F + 0.6F) * 0.035F * alert;
        // The eyes close when more than half asleep, for 3 of every 107 ticks, or in the window 12
        // to 14 of every 251 ticks. Because the two cycles have different lengths, blinks do not
        // fall on a fixed rhythm.
        boolean blinking = sleep > 0.5F || age % 107.0F < 3.0F
                || (age % 251.0F > 12.0F && age % 251.0F < 14.0F);
        eyes.visible = !blinking;
        lids.visible = blinking;
        // Both leg groups fold in opposite directions at rest. Sleep and flight fold them a little
        // further.
        paws.xRot = 0.92F + sleep * 0.12F + state.flightAmount * 0.08F;
        rearPaws.xRot = -0.85F - sleep * 0.12F - state.flightAmount * 0.08F;
        tail.yRot += Mth.sin(age * 0.065F) * 0.16F * alert + sleep * 1.35F;
        tail.xRot -= sleep * 0.50F;
        tailCurl.xRot += Mth.sin(age * 0.09F) * 0.08F * alert - sleep * 0.40F;
        tailCurl.yRot += sleep * 0.65F;
        // This must run after the idle pose above, because it cancels the bob and scales down the
        // leg and body tilt set there.
        animateActivity(state, alert);
    }

    private void animateActivity(LumaRenderState state, float alert) {
        // t is the activity timer and is separate from age. Stretch, pounce and land ramps are
        // timed against it.
        float t = state.activityTicks;
        // Each weight is multiplied by alert, so a fully sleeping creature shows no activity pose.
        float orbit = weight(state, LumaActivity.ORBIT) * alert;
        float sniff = weight(state, LumaActivity.SNIFF) * alert;
        float stalk = weight(state, LumaActivity.STALK) * alert;
        float pounce = weight(state, LumaActivity.POUNCE) * alert;
        float chase = weight(state, LumaActivity.CHASE) * alert;
        float stretch = weight(state, LumaActivity.STRETCH) * alert;
        float groom = weight(state, LumaActivity.GROOM) * alert;
        float sit = weight(state, LumaActivity.SIT) * alert;
        float takeoff = weight(state, LumaActivity.TAKEOFF) * alert;
        // Landing also ramps in over 30 activity ticks: at t = 15 it counts at half weight.
        float land = weight(state, LumaActivity.LAND) * Mth.clamp(t / 30.0F, 0.0F, 1.0F) * alert;
        // This sum of ground-based activities is clamped to 1, so overlapping weights cannot
        // overshoot the grounded pose.
        float grounded = Mth.clamp(stalk + chase + stretch + groom + sit + land, 0.0F, 1.0F);
        float age = state.ageInTicks + state.animationOffset;
        // This is the same expression as the idle bob in setupAnim, so when grounded is 1 the bob
        // is cancelled exactly. The +1.5 then moves the model down, since y points down in
        // Minecraft model space.
        spirit.y -= grounded * Mth.sin(age * 0.12F) * Mth.lerp(state.sleepAmount, 0.16F, 0.04F);
        spirit.y += grounded * 1.5F;
        // These multiplications fade out the hover tilt and tucked legs. They run before the
        // activity additions below, so those additions are not faded.
        spirit.xRot *= 1.0F - grounded;
        paws.xRot *= 1.0F - grounded;
        rearPaws.xRot *= 1.0F - grounded;
        // The legs drop into the tucked hover position only when the creature is neither grounded
        // nor pouncing.
        float airborne = (1.0F - grounded) * (1.0F - pounce);
        paws.y -= airborne * 1.55F;
        rearPaws.y -= airborne * 1.40F;

        spirit.zRot += orbit * (0.14F + Mth.sin(t * 0.08F) * 0.06F);
        paws.xRot += orbit * 0.10F + takeoff * 0.12F;
        rearPaws.xRot -= orbit * 0.08F + takeoff * 0.10F;
        // A slow extra roll with a period of about 140 ticks, applied only while not grounded.
        spirit.zRot += Mth.sin((state.ageInTicks + state.animationOffset) * 0.045F)
                * 0.025F * (1.0F - grounded);
        tail.yRot += orbit * Mth.sin(t * 0.10F) * 0.18F;

        head.xRot += sniff * (0.18F + Mth.sin(t * 0.65F) * 0.06F);
        head.z += sniff * (0.14F + Mth.sin(t * 0.65F) * 0.12F);
        leftEar.yRot += sniff * 0.12F;
        rightEar.yRot -= sniff * 0.12F;

        body.y += stalk * 0.65F;
        head.y += stalk * 0.75F;
        ruff.y += stalk * 0.55F;
        paws.xRot -= stalk * 0.50F;
        rearPaws.xRot += stalk * 0.55F;
        body.zRot += stalk * Mth.sin(t * 0.55F) * 0.07F;
        tail.yRot += stalk * Mth.sin(t * 0.60F) * 0.24F;
        head.xRot += stalk * 0.12F;

        // Pounce blends the leg angles toward fixed targets, so at full weight it overrides
        // everything added to them above. Later chase, stretch and other additions still apply on
        // top.
        paws.xRot = Mth.lerp(pounce, paws.xRot, -1.10F);
        rearPaws.xRot = Mth.lerp(pounce, rearPaws.xRot, 0.55F);
        // The body pitch sweeps from -0.20 at t = 0 to +0.20 at t of 22 or more. At t = 11 it is
        // level.
        spirit.xRot += pounce * (-0.20F + Mth.clamp(t / 22.0F, 0.0F, 1.0F) * 0.40F);

        // The stride runs on age, not t. Diagonal legs move together (front-left with rear-right),
        // with an amplitude of 0.22 rad and a period of about 21 ticks.
        float stride = Mth.sin(age * 0.30F) * 0.22F * chase;
        paws.getChild("left").xRot += stride;
        paws.getChild("right").xRot -= stride;
        rearPaws.getChild("left").xRot -= stride;
        rearPaws.getChild("right").xRot += stride;
        head.y += chase * Mth.sin(age * 0.60F) * 0.04F;

        // A single arch: 0 at t = 0, peaking at 1 at t = 32.5, and back to 0 from t = 65 onward.
        // The stretch therefore plays once and then holds flat.
        float stretchPulse = Mth.sin(Mth.clamp(t / 65.0F, 0.0F, 1.0F) * Mth.PI);
        body.xRot -= stretch * stretchPulse * 0.12F;
        head.y += stretch * stretchPulse * 0.80F;
        head.xRot += stretch * stretchPulse * 0.30F;
        paws.xRot -= stretch * stretchPulse * 0.75F;
        tail.xRot += stretch * stretchPulse * 0.20F;

        body.xRot -= sit * 0.18F + groom * 0.12F;
        rearPaws.xRot += sit * 1.10F + groom * 0.85F;
        tail.yRot += sit * 0.95F + groom * 0.65F;
        head.zRot += sit * Mth.sin(t * 0.04F) * 0.10F;
        // Grooming raises only the front-left paw, with a small oscillation while it is up.
        paws.getChild("left").xRot -= groom * (1.45F + Mth.sin(t * 0.32F) * 0.15F);
        paws.getChild("left").zRot += groom * 0.22F;
        head.xRot += groom * (0.30F + Mth.sin(t * 0.32F) * 0.09F);
        head.zRot -= groom * 0.20F;

        float fight = weight(state, LumaActivity.PLAY_FIGHT) * alert;
        float greet = weight(state, LumaActivity.GREET_LUMA) * alert;
        // The two front paws swing out of phase, since the sine is added on the left and
        // subtracted on the right, giving alternating swipes.
        paws.getChild("left").xRot -= fight * (1.35F + Mth.sin(t * 0.80F) * 0.40F);
        paws.getChild("right").xRot -= fight * (1.35F - Mth.sin(t * 0.80F) * 0.40F);
        head.zRot += fight * Mth.sin(t * 0.80F) * 0.07F;
        tail.yRot += fight * Mth.sin(t * 0.50F) * 0.15F;
        head.xRot += greet * (0.12F + Mth.sin(t * 0.17F) * 0.07F);
        head.zRot += greet * 0.16F;
        leftEar.zRot -= greet * 0.09F;
        rightEar.zRot += greet * 0.09F;
    }

    /**
     * Reads the weight by ordinal. The state array is sized to LumaActivity.values().length, so
     * every constant has a slot.
     */
    private static float weight(LumaRenderState state, LumaActivity action) {
        return state.activities[action.ordinal()];
    }
}
