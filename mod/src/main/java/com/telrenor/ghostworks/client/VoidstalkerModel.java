/*
 * Builds and animates a client-side entity model: an upright torso with a head and back spines,
 * four jointed arms (upper arm, forearm, hand) and two long legs, all on one 96×96 texture.
 * createBodyLayer declares the part tree, and the constructor looks up the baked parts by the same
 * string names. setupAnim then sets rotations every frame from the render state's age, walk cycle
 * and the crippled and ascended flags. The part names in createBodyLayer and in the constructor
 * must stay identical, and each forearm must be looked up under its arm, because that is where it
 * is attached.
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

/**
 * Animated entirely through the thirteen part fields below. The hands are never stored, so they
 * only move with the forearm they hang from.
 */
public class VoidstalkerModel extends EntityModel<VoidstalkerRenderState> {

    /**
     * Key combining namespace ghostworks, path voidstalker and layer name main. The baked root
     * handed to the constructor comes from the layer registered under a key like this.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "voidstalker"), "main");

    private final ModelPart head;
    private final ModelPart torso;
    private final ModelPart backSpines;
    private final ModelPart rightFrontArm;
    private final ModelPart rightFrontForearm;
    private final ModelPart leftFrontArm;
    private final ModelPart leftFrontForearm;
    private final ModelPart rightRearArm;
    private final ModelPart rightRearForearm;
    private final ModelPart leftRearArm;
    private final ModelPart leftRearForearm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Resolves each named part from the baked root. A name that createBodyLayer does not define
     * makes getChild fail here, at model construction, not later during rendering.
     */
    public VoidstalkerModel(ModelPart root) {
        super(root);
        this.head             = root.getChild("head");
        this.torso            = root.getChild("torso");
        this.backSpines       = root.getChild("back_spines");
        this.rightFrontArm    = root.getChild("right_front_arm");
        // Looked up on the arm, not the root, because createBodyLayer adds each forearm as a child
        // of its arm.
        this.rightFrontForearm = rightFrontArm.getChild("right_front_forearm");
        this.leftFrontArm     = root.getChild("left_front_arm");
        this.leftFrontForearm = leftFrontArm.getChild("left_front_forearm");
        this.rightRearArm     = root.getChild("right_rear_arm");
        this.rightRearForearm = rightRearArm.getChild("right_rear_forearm");
        this.leftRearArm      = root.getChild("left_rear_arm");
        this.leftRearForearm  = leftRearArm.getChild("left_rear_forearm");
        this.rightLeg         = root.getChild("right_leg");
        this.leftLeg          = root.getChild("left_leg");
    }

    // ── Layer definition ──────────────────────────────────────────────────────

    public static LayerDefinition createBodyLayer() {
        // Model space has y pointing down, with 24 at ground level. The torso's offset of 24 plus
        // its box from -30 to -5 puts the torso between y -6 and 19. The head's offset of -7 plus
        // its box from -11 to 0 spans -18 to -7, just above the torso. Each leg starts at -7 and
        // is 31 long, so it ends at 24, on the ground.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ── TORSO ──────────────────────────────────────────────────────────────
        root.addOrReplaceChild("torso", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.6f, -30f, -3f, 9.2f, 25f, 6f)
                        .texOffs(0, 32).addBox(-7.2f, -29f, -4f, 14.4f, 4f, 8f)
                        .texOffs(0, 58).addBox(-3.6f, -10f, -2.8f, 7.2f, 5f, 5.6f, new CubeDeformation(0.02f))
                        .texOffs(48, 0).addBox(-3.5f, -25f, -4.5f, 7f, 13f, 2f)
                        .texOffs(64, 0).addBox(-2f, -28f, 2.7f, 4f, 18f, 2f)
                        .texOffs(66, 22).addBox(-1.5f, -15f, -4.6f, 3f, 5f, 1f)
                        .texOffs(48, 16).addBox(-4.8f, -21f, -4.45f, 1.2f, 6f, 1f)
                        .texOffs(54, 16).addBox(3.6f, -22f, -4.45f, 1.2f, 6f, 1f)
                        .texOffs(60, 16).addBox(-0.7f, -25.5f, -4.65f, 1.4f, 4f, 1f),
                PartPose.offset(0f, 24f, 0f));

        // ── HEAD ───────────────────────────────────────────────────────────────
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-5f, -11f, -5f, 10f, 11f, 10f)
                        .texOffs(32, 22).addBox(-5.6f, -8.6f, -5.8f, 11.2f, 2f, 2f)
                        .texOffs(58, 22).addBox(-3.6f, -2f, -5.8f, 7.2f, 2.4f, 2f)
                        .texOffs(76, 0).addBox(-3f, -5f, -6.4f, 6f, 2f, 1.5f)
                        .texOffs(76, 4).addBox(-2.5f, 0.2f, -3.2f, 5f, 2f, 5f)
                        .texOffs(0, 78).addBox(-6.6f, -20f, -2f, 2.4f, 10f, 2.4f)
                        .texOffs(8, 78).addBox(4.2f, -20f, -2f, 2.4f, 10f, 2.4f)
                        .texOffs(16, 78).addBox(-3.6f, -19f, 2.4f, 2f, 9f, 2f)
                        .texOffs(23, 78).addBox(1.6f, -19f, 2.4f, 2f, 9f, 2f)
                        .texOffs(30, 78).addBox(-5f, -0.5f, -6.3f, 1.8f, 12f, 1.8f, new CubeDeformation(0.02f))
                        .texOffs(36, 78).addBox(-1.6f, 0f, -6.6f, 1.5f, 14f, 1.5f)
                        .texOffs(42, 78).addBox(0.1f, 0f, -6.6f, 1.5f, 13f, 1.5f)
                        .texOffs(48, 78).addBox(3.2f, -0.5f, -6.3f, 1.8f, 12f, 1.8f, new CubeDeformation(0.02f)),
                PartPose.offset(0f, -7f, 0f));

        // ── BACK SPINES ────────────────────────────────────────────────────────
        root.addOrReplaceChild("back_spines", CubeListBuilder.create()
                        .texOffs(76, 12).addBox(-1f, -28f, 4.6f, 2f, 5f, 3f)
                        .texOffs(76, 20).addBox(-0.8f, -22f, 4.4f, 1.6f, 4f, 2.5f)
                        .texOffs(76, 27).addBox(-0.7f, -17f, 4.2f, 1.4f, 3f, 2f)
                        .texOffs(86, 12).addBox(-4f, -24f, 3.8f, 1.4f, 9f, 1.4f)
                        .texOffs(88, 50).addBox(2.6f, -25f, 3.8f, 1.4f, 9f, 1.4f)
                        .texOffs(86, 24).addBox(-3f, -13f, 3.7f, 1.2f, 7f, 1.2f)
                        .texOffs(91, 24).addBox(1.8f, -13.5f, 3.7f, 1.2f, 7f, 1.2f),
                PartPose.offset(0f, 24f, 0f));

        // ── RIGHT FRONT ARM ────────────────────────────────────────────────────
        PartDefinition rightFrontArm = root.addOrReplaceChild("right_front_arm", CubeListBuilder.create()
                        .texOffs(0, 44).addBox(-1.5f, -1f, -1.5f, 3f, 15f, 3f)
                        .texOffs(48, 32).addBox(-2.4f, -2f, -2f, 4.8f, 4f, 4f)
                        .texOffs(64, 32).addBox(-1.9f, 11.2f, -1.9f, 3.8f, 3.8f, 3.8f),
                PartPose.offsetAndRotation(-7.6f, -4f, -1.8f, -0.26f, 0.18f, 0.42f));
        // The pivot (-1, 13, 0) sits near the lower end of the upper arm, whose box runs from -1
        // to 14. The forearm therefore bends at that joint, and its rotation adds to the arm's
        // own.
        PartDefinition rightFrontForearm = rightFrontArm.addOrReplaceChild("right_front_forearm", CubeListBuilder.create()
                        .texOffs(12, 44).addBox(-1.25f, 0f, -1.25f, 2.5f, 12.5f, 2.5f)
                        .texOffs(64, 40).addBox(-1.8f, 9.6f, -1.8f, 3.6f, 3.2f, 3.6f),
                PartPose.offsetAndRotation(-1f, 13f, 0f, -0.52f, 0.08f, -0.36f));
        // Placed 10.8 down the forearm, whose box is 12.5 long. There is no field for it, so
        // setupAnim never turns it directly.
        rightFrontForearm.addOrReplaceChild("right_front_hand", CubeListBuilder.create()
                        .texOffs(78, 32).addBox(-2f, 0f, -2f, 4f, 2.2f, 4f)
                        .texOffs(78, 39).addBox(-2.5f, 1.7f, -2.2f, 1f, 4f, 1f)
                        .texOffs(83, 39).addBox(1.5f, 1.7f, -2.2f, 1f, 4f, 1f)
                        .texOffs(88, 39).addBox(-0.5f, 1.7f, -2.6f, 1f, 4.5f, 1f)
                        .texOffs(78, 45).addBox(-2.7f, 5f, -2.4f, 0.8f, 3f, 0.8f)
                        .texOffs(83, 45).addBox(1.9f, 5f, -2.4f, 0.8f, 3f, 0.8f)
                        .texOffs(88, 45).addBox(-0.4f, 5.5f, -2.8f, 0.8f, 3.2f, 0.8f),
                PartPose.offset(0f, 10.8f, 0f));

        // ── LEFT FRONT ARM ─────────────────────────────────────────────────────
        PartDefinition leftFrontArm = root.addOrReplaceChild("left_front_arm", CubeListBuilder.create()
                        .texOffs(0, 44).addBox(-1.5f, -1f, -1.5f, 3f, 15f, 3f)
                        .texOffs(48, 32).addBox(-2.4f, -2f, -2f, 4.8f, 4f, 4f)
                        .texOffs(64, 32).addBox(-1.9f, 11.2f, -1.9f, 3.8f, 3.8f, 3.8f),
                PartPose.offsetAndRotation(7.6f, -3.5f, -1.8f, 0.2f, -0.18f, -0.42f));
        // Mirrors the right side by flipping the sign of the x offset and of the y and z
        // rotations. The x rotations are not simple mirrors: -0.26 on the right against 0.2 on the
        // left for the arm.
        PartDefinition leftFrontForearm = leftFrontArm.addOrReplaceChild("left_front_forearm", CubeListBuilder.create()
                        .texOffs(12, 44).addBox(-1.25f, 0f, -1.25f, 2.5f, 12.5f, 2.5f)
                        .texOffs(64, 40).addBox(-1.8f, 9.6f, -1.8f, 3.6f, 3.2f, 3.6f),
                PartPose.offsetAndRotation(1f, 13f, 0f, -0.42f, -0.08f, 0.36f));
        leftFrontForearm.addOrReplaceChild("left_front_hand", CubeListBuilder.create()
                        .texOffs(78, 32).addBox(-2f, 0f, -2f, 4f, 2.2f, 4f)
                        .texOffs(78, 39).addBox(-2.5f, 1.7f, -2.2f, 1f, 4f, 1f)
                        .texOffs(83, 39).addBox(1.5f, 1.7f, -2.2f, 1f, 4f, 1f)
                        .texOffs(88, 39).addBox(-0.5f, 1.7f, -2.6f, 1f, 4.5f, 1f)
                        .texOffs(78, 45).addBox(-2.7f, 5f, -2.4f, 0.8f, 3f, 0.8f)
                        .texOffs(83, 45).addBox(1.9f, 5f, -2.4f, 0.8f, 3f, 0.8f)
                        .texOffs(88, 45).addBox(-0.4f, 5.5f, -2.8f, 0.8f, 3.2f, 0.8f),
                PartPose.offset(0f, 10.8f, 0f));

        // ── RIGHT REAR ARM ─────────────────────────────────────────────────────
        PartDefinition rightRearArm = root.addOrReplaceChild("right_rear_arm", CubeListBuilder.create()
                        .texOffs(24, 44).addBox(-1.5f, -1f, -1.5f, 3f, 14f, 3f)
                        .texOffs(48, 32).addBox(-2.2f, -1.6f, -1.8f, 4.4f, 3.6f, 3.6f)
                        .texOffs(64, 32).addBox(-1.8f, 10.8f, -1.8f, 3.6f, 3.6f, 3.6f),
                PartPose.offsetAndRotation(-6.6f, 0.5f, 2.9f, 0.34f, -0.36f, 0.58f));
        // The rear arms are slightly shorter than the front ones (14 instead of 15 for the upper
        // arm, 11 instead of 12.5 for the forearm), so the forearm pivot moves up to 12.3.
        PartDefinition rightRearForearm = rightRearArm.addOrReplaceChild("right_rear_forearm", CubeListBuilder.create()
                        .texOffs(36, 44).addBox(-1.2f, 0f, -1.2f, 2.4f, 11f, 2.4f)
                        .texOffs(64, 40).addBox(-1.7f, 8.4f, -1.7f, 3.4f, 3f, 3.4f),
                PartPose.offsetAndRotation(-1f, 12.3f, 0f, 0.12f, 0.08f, -0.42f));
        // The rear hands have three claw boxes, where the front hands have six.
        rightRearForearm.addOrReplaceChild("right_rear_hand", CubeListBuilder.create()
                        .texOffs(78, 32).addBox(-1.8f, 0f, -1.8f, 3.6f, 2f, 3.6f)
                        .texOffs(78, 39).addBox(-2.2f, 1.4f, -2f, 0.9f, 3.4f, 0.9f)
                        .texOffs(83, 39).addBox(1.3f, 1.4f, -2f, 0.9f, 3.4f, 0.9f)
                        .texOffs(88, 45).addBox(-0.4f, 4.2f, -2.4f, 0.8f, 2.8f, 0.8f),
                PartPose.offset(0f, 9.8f, 0f));

        // ── LEFT REAR ARM ──────────────────────────────────────────────────────
        PartDefinition leftRearArm = root.addOrReplaceChild("left_rear_arm", CubeListBuilder.create()
                        .texOffs(24, 44).addBox(-1.5f, -1f, -1.5f, 3f, 14f, 3f)
                        .texOffs(48, 32).addBox(-2.2f, -1.6f, -1.8f, 4.4f, 3.6f, 3.6f)
                        .texOffs(64, 32).addBox(-1.8f, 10.8f, -1.8f, 3.6f, 3.6f, 3.6f),
                PartPose.offsetAndRotation(6.6f, 0.5f, 2.9f, 0.28f, 0.36f, -0.58f));
        // Same mirroring as the rear right forearm, with the sign of the y and z rotations
        // flipped.
        PartDefinition leftRearForearm = leftRearArm.addOrReplaceChild("left_rear_forearm", CubeListBuilder.create()
                        .texOffs(36, 44).addBox(-1.2f, 0f, -1.2f, 2.4f, 11f, 2.4f)
                        .texOffs(64, 40).addBox(-1.7f, 8.4f, -1.7f, 3.4f, 3f, 3.4f),
                PartPose.offsetAndRotation(1f, 12.3f, 0f, 0.08f, -0.08f, 0.42f));
        leftRearForearm.addOrReplaceChild("left_rear_hand", CubeListBuilder.create()
                        .texOffs(78, 32).addBox(-1.8f, 0f, -1.8f, 3.6f, 2f, 3.6f)
                        .texOffs(78, 39).addBox(-2.2f, 1.4f, -2f, 0.9f, 3.4f, 0.9f)
                        .texOffs(83, 39).addBox(1.3f, 1.4f, -2f, 0.9f, 3.4f, 0.9f)
                        .texOffs(88, 45).addBox(-0.4f, 4.2f, -2.4f, 0.8f, 2.8f, 0.8f),
                PartPose.offset(0f, 9.8f, 0f));

        // ── LEGS ──────────────────────────────────────────────────────────────
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(64, 50).addBox(-1.5f, 0f, -1.5f, 3f, 31f, 3f)
                        .texOffs(24, 67).addBox(-2f, 12f, -2f, 4f, 4f, 4f)
                        .texOffs(40, 67).addBox(-2.3f, 28f, -3.8f, 4.6f, 3f, 6f, new CubeDeformation(0.02f)),
                PartPose.offset(-2.4f, -7f, 0f));

        // The leg shaft is drawn from texture offset (76, 50), not (64, 50) as on the right leg.
        // The knee and foot boxes share their texture region with the right leg.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(76, 50).addBox(-1.5f, 0f, -1.5f, 3f, 31f, 3f)
                        .texOffs(24, 67).addBox(-2f, 12f, -2f, 4f, 4f, 4f)
                        .texOffs(40, 67).addBox(-2.3f, 28f, -3.8f, 4.6f, 3f, 6f, new CubeDeformation(0.02f)),
                PartPose.offset(2.4f, -7f, 0f));

        // Every texOffs above, plus the size of its box's unwrapped faces, has to fit inside this
        // 96×96 texture.
        return LayerDefinition.create(mesh, 96, 96);
    }

    // ── Animation ─────────────────────────────────────────────────────────────

    @Override
    public void setupAnim(VoidstalkerRenderState state) {
        // Called first, so the direct assignments below override anything it sets for the same
        // fields. Rotations that are not assigned here, such as the yRot of the arms and legs, are
        // left as they were when this method started.
        super.setupAnim(state);

        float age          = state.ageInTicks;
        float walk         = state.walkAnimationPos;
        // Clamped so that fast movement cannot grow the swing: a walk speed of 1.5 is treated as
        // 1. At 0, creep, offsetCreep and uneven are all 0.
        float speed        = Math.min(state.walkAnimationSpeed, 1f);
        // An ascended state scales the twitch by 1.8. The base twitch peaks at about 0.026 rad, so
        // the scaled peak is about 0.047 rad.
        float bossTwitch   = state.ascended ? 1.8f : 1f;

        float twitch = (Mth.sin(age * 1.1f) * 0.018f + Mth.sin(age * 2.4f) * 0.008f) * bossTwitch;
        float creep = Mth.sin(walk * 0.38f) * speed;
        // Since sin(x + π) = -sin(x), this is always -creep, so the limbs driven by it swing
        // against those driven by creep.
        float offsetCreep = Mth.sin(walk * 0.38f + (float) Math.PI) * speed;
        // A slower wave with a phase shift, added in small amounts so the stride looks less
        // regular.
        float uneven = Mth.sin(walk * 0.17f + 1.7f) * speed;

        // When crippled, both legs are hidden and the else branch below leaves their rotation
        // unset.
        rightLeg.visible = !state.crippled;
        leftLeg.visible = !state.crippled;

        // The state's yaw and pitch are in degrees: for example, 90° becomes about 1.571 rad,
        // before the small twitch is added.
        head.yRot = state.yRot * Mth.DEG_TO_RAD + twitch * 0.35f;
        head.xRot = state.xRot * Mth.DEG_TO_RAD + Mth.sin(age * 0.9f) * 0.018f;

        // Sums a slow idle sway, the irregular walk wave and a share of the twitch. For example,
        // 0.01 + 0.02 + 0.003 gives 0.033 rad.
        torso.zRot = Mth.sin(age * 0.16f) * 0.012f + uneven * 0.025f + twitch * 0.12f;
        // The spines are a separate root part, so the torso's roll does not carry them. Here they
        // lean at 55% against the torso, so a torso roll of 0.02 gives about -0.011, plus their
        // own idle sway.
        backSpines.zRot = -torso.zRot * 0.55f + Mth.sin(age * 0.22f) * 0.01f;

        // Each base angle matches that arm's rest angle from createBodyLayer. The phases cross
        // diagonally: the right front and left rear arms use creep, while the left front and right
        // rear arms use offsetCreep.
        rightFrontArm.xRot = -0.26f + creep * 0.09f + uneven * 0.04f;
        leftFrontArm.xRot  =  0.20f + offsetCreep * 0.09f - uneven * 0.035f;
        rightRearArm.xRot  =  0.34f + offsetCreep * 0.08f + twitch;
        leftRearArm.xRot   =  0.28f + creep * 0.08f - twitch;

        // The absolute value makes the forearm bend in only one direction, twice per creep cycle.
        // The base of -0.58 differs from the -0.52 given in createBodyLayer.
        rightFrontForearm.xRot = -0.58f + Math.abs(creep) * 0.12f + twitch;
        leftFrontForearm.xRot  = -0.48f + Math.abs(offsetCreep) * 0.12f - twitch;
        rightRearForearm.xRot  =  0.04f + Math.abs(offsetCreep) * 0.10f + twitch * 0.6f;
        leftRearForearm.xRot   =  0.02f + Math.abs(creep) * 0.10f - twitch * 0.6f;

        // These keep the rest splay from createBodyLayer (±0.42 for the front arms, ±0.58 for the
        // rear) and add an idle sway of at most 0.014 rad, with slightly different rates so the
        // arms drift out of sync.
        rightFrontArm.zRot = 0.42f + Mth.sin(age * 0.22f) * 0.012f;
        leftFrontArm.zRot  = -0.42f - Mth.sin(age * 0.20f) * 0.012f;
        rightRearArm.zRot  = 0.58f + Mth.sin(age * 0.24f + 1.0f) * 0.014f;
        leftRearArm.zRot   = -0.58f - Mth.sin(age * 0.21f + 2.0f) * 0.014f;
        // The rest angles match createBodyLayer. The twitch pushes the right and left sides in
        // opposite directions.
        rightFrontForearm.zRot = -0.36f + twitch * 0.18f;
        leftFrontForearm.zRot  = 0.36f - twitch * 0.18f;
        rightRearForearm.zRot  = -0.42f + twitch * 0.16f;
        leftRearForearm.zRot   = 0.42f - twitch * 0.16f;

        // Overwrites the rear arm and forearm pitch set above. This drops the walk and twitch
        // terms in favour of a negative base angle with a wider idle swing of up to 0.18 rad.
        if (state.crippled) {
            rightRearArm.xRot = -0.62f + Mth.sin(age * 0.36f) * 0.18f;
            leftRearArm.xRot  = -0.54f - Mth.sin(age * 0.31f) * 0.18f;
            rightRearForearm.xRot = -0.30f + Mth.sin(age * 0.50f) * 0.10f;
            leftRearForearm.xRot  = -0.28f - Mth.sin(age * 0.47f) * 0.10f;
        } else {
            // The two legs move in opposite phase, with a peak swing of 0.28 rad at full walk
            // speed. The uneven wave is weighted slightly differently on each side (0.05 against
            // 0.04).
            rightLeg.xRot = creep * 0.28f + uneven * 0.05f;
            leftLeg.xRot  = offsetCreep * 0.28f - uneven * 0.04f;
        }
    }
}
