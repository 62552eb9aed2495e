/*
 * Defines and animates the mesh for a spindly creature with four arms and two long legs.
 * createBodyLayer builds a part tree under the root on a 96 by 96 texture: a torso, a head, a row
 * of spines, four arms that each carry a forearm and a hand, and two legs. The constructor looks
 * up the parts that move, using the same names. setupAnim then rewrites their rotations every
 * frame from the age, walk and flag fields of VoidstalkerRenderState. The hands are never stored,
 * so they only follow their forearm.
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

/**
 * Bound to VoidstalkerRenderState, so setupAnim can read the ascended and crippled flags next to
 * the usual living-entity fields.
 */
public class VoidstalkerModel extends EntityModel<VoidstalkerRenderState> {

    /**
     * The renderer passes this key to bakeLayer, so the definition from createBodyLayer has to be
     * registered under the same location for the bake to find it.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "voidstalker"), "main");

    private final ModelPart head;
    private final ModelPart torso;
    private final ModelPart backSpines;
    /**
     * Each forearm field is a child of the arm before it, so a rotation set on an arm also swings
     * that arm's forearm and hand.
     */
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
     * Each name must match one given in createBodyLayer; ModelPart.getChild throws when a name is
     * absent, so renaming a part on one side only fails here, when the renderer builds the model.
     */
    public VoidstalkerModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.torso = root.getChild("torso");
        this.backSpines = root.getChild("back_spines");
        this.rightFrontArm = root.getChild("right_front_arm");
        // Forearms hang under their arm, not under root, so they are fetched from the arm part;
        // the hands below them are not kept because nothing rotates them directly.
        this.rightFrontForearm = this.rightFrontArm.getChild("right_front_forearm");
        this.leftFrontArm = root.getChild("left_front_arm");
        this.leftFrontForearm = this.leftFrontArm.getChild("left_front_forearm");
        this.rightRearArm = root.getChild("right_rear_arm");
        this.rightRearForearm = this.rightRearArm.getChild("right_rear_forearm");
        this.leftRearArm = root.getChild("left_rear_arm");
        this.leftRearForearm = this.leftRearArm.getChild("left_rear_forearm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /**
     * Torso and spines share the pose offset 24, so their box Y values are measured from that
     * pivot; the head pivots at its neck, Y -7, so its top at -11 sits 18 units above root zero.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // All nine boxes belong to one part, so the trunk, shoulder bar, hips and the front and
        // back plates roll together under torso.zRot. With the offset of 24, the main box spans Y
        // -6 to 19 in root space (-30 + 24 and -5 + 24).
        root.addOrReplaceChild("torso",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.6f, -30.0f, -3.0f, 9.2f, 25.0f, 6.0f)
                        .texOffs(0, 32). addBox(-7.2f, -29.0f, -4.0f, 14.4f, 4.0f, 8.0f)
                        .texOffs(0, 58). addBox(-3.6f, -10.0f, -2.8f, 7.2f, 5.0f, 5.6f)
                        .texOffs(48, 0).addBox(-3.5f, -25.0f, -4.5f, 7.0f, 13.0f, 2.0f)
                        .texOffs(64, 0).addBox(-2.0f, -28.0f, 2.7f, 4.0f, 18.0f, 2.0f)
                        .texOffs(66, 22).addBox(-1.5f, -15.0f, -4.6f, 3.0f, 5.0f, 1.0f)
                        .texOffs(48, 16).addBox(-4.8f, -21.0f, -4.45f, 1.2f, 6.0f, 1.0f)
                        .texOffs(54, 16).addBox(3.6f, -22.0f, -4.45f, 1.2f, 6.0f, 1.0f)
                        .texOffs(60, 16).addBox(-0.7f, -25.5f, -4.65f, 1.4f, 4.0f, 1.0f),
                PartPose.offset(0.0f, 24.0f, 0.0f));

        // The thin strands start at Y 0 or -0.5 below the neck pivot, so with the offset of -7 the
        // 14-long one reaches Y 7 in root space, in front of the torso. The four spikes span about
        // Y -20 to -10 above the pivot.
        root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-5.0f, -11.0f, -5.0f, 10.0f, 11.0f, 10.0f)
                        .texOffs(32, 22).addBox(-5.6f, -8.6f, -5.8f, 11.2f, 2.0f, 2.0f)
                        .texOffs(58, 22).addBox(-3.6f, -2.0f, -5.8f, 7.2f, 2.4f, 2.0f)
                        .texOffs(76, 0).addBox(-3.0f, -5.0f, -6.4f, 6.0f, 2.0f, 1.5f)
                        .texOffs(76, 4).addBox(-2.5f, 0.2f, -3.2f, 5.0f, 2.0f, 5.0f)
                        .texOffs(0, 78).addBox(-6.6f, -20.0f, -2.0f, 2.4f, 10.0f, 2.4f)
                        .texOffs(8, 78).addBox(4.2f, -20.0f, -2.0f, 2.4f, 10.0f, 2.4f)
                        .texOffs(16, 78).addBox(-3.6f, -19.0f, 2.4f, 2.0f, 9.0f, 2.0f)
                        .texOffs(23, 78).addBox(1.6f, -19.0f, 2.4f, 2.0f, 9.0f, 2.0f)
                        .texOffs(30, 78).addBox(-5.0f, -0.5f, -6.3f, 1.8f, 12.0f, 1.8f)
                        .texOffs(36, 78).addBox(-1.6f, 0.0f, -6.6f, 1.5f, 14.0f, 1.5f)
                        .texOffs(42, 78).addBox(0.1f, 0.0f, -6.6f, 1.5f, 13.0f, 1.5f)
                        .texOffs(48, 78).addBox(3.2f, -0.5f, -6.3f, 1.8f, 12.0f, 1.8f),
                PartPose.offset(0.0f, -7.0f, 0.0f));

        // Uses the same offset as the torso but is a separate part, so setupAnim can roll the
        // spines against the torso rather than with it. Its boxes start at Z 3.7 or more,
        // overlapping the back plate that spans Z 2.7 to 4.7.
        root.addOrReplaceChild("back_spines",
                CubeListBuilder.create()
                        .texOffs(76, 12).addBox(-1.0f, -28.0f, 4.6f, 2.0f, 5.0f, 3.0f)
                        .texOffs(76, 20).addBox(-0.8f, -22.0f, 4.4f, 1.6f, 4.0f, 2.5f)
                        .texOffs(76, 27).addBox(-0.7f, -17.0f, 4.2f, 1.4f, 3.0f, 2.0f)
                        .texOffs(86, 12).addBox(-4.0f, -24.0f, 3.8f, 1.4f, 9.0f, 1.4f)
                        .texOffs(88, 50).addBox(2.6f, -25.0f, 3.8f, 1.4f, 9.0f, 1.4f)
                        .texOffs(86, 24).addBox(-3.0f, -13.0f, 3.7f, 1.2f, 7.0f, 1.2f)
                        .texOffs(91, 24).addBox(1.8f, -13.5f, 3.7f, 1.2f, 7.0f, 1.2f),
                PartPose.offset(0.0f, 24.0f, 0.0f));

        // xRot -0.26 and zRot 0.42 equal the resting values that setupAnim writes for this arm.
        // yRot 0.18 exists only here, because setupAnim never sets yRot on any arm.
        PartDefinition rightFrontArm = root.addOrReplaceChild("right_front_arm",
                CubeListBuilder.create()
                        .texOffs(0,  44).addBox(-1.5f, -1.0f, -1.5f, 3.0f, 15.0f, 3.0f)
                        .texOffs(48, 32).addBox(-2.4f, -2.0f, -2.0f, 4.8f, 4.0f,  4.0f)
                        .texOffs(64, 32).addBox(-1.9f, 11.2f, -1.9f, 3.8f, 3.8f,  3.8f),
                PartPose.offsetAndRotation(-7.6f, -4.0f, -1.8f, -0.26f, 0.18f, 0.42f));

        // The elbow pivot sits 13 down the upper arm box, which spans Y -1 to 14, and 1 unit
        // outward. setupAnim replaces the -0.52 xRot with its own base of -0.58.
        PartDefinition rightFrontForearm = rightFrontArm.addOrReplaceChild("right_front_forearm",
                CubeListBuilder.create()
                        .texOffs(12, 44).addBox(-1.25f, 0.0f, -1.25f, 2.5f, 12.5f, 2.5f)
                        .texOffs(64, 40).addBox(-1.8f, 9.6f, -1.8f, 3.6f, 3.2f, 3.6f),
                PartPose.offsetAndRotation(-1.0f, 13.0f, 0.0f, -0.52f, 0.08f, -0.36f));

        // The hand pivots 10.8 down the forearm, inside its 12.5-long box. It has no field, so its
        // angle stays fixed relative to the forearm.
        rightFrontForearm.addOrReplaceChild("right_front_hand",
                CubeListBuilder.create()
                        .texOffs(78, 32).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 2.2f, 4.0f)
                        .texOffs(78, 39).addBox(-2.5f, 1.7f, -2.2f, 1.0f, 4.0f, 1.0f)
                        .texOffs(83, 39).addBox(1.5f, 1.7f, -2.2f, 1.0f, 4.0f, 1.0f)
                        .texOffs(88, 39).addBox(-0.5f, 1.7f, -2.6f, 1.0f, 4.5f, 1.0f)
                        .texOffs(78, 45).addBox(-2.7f, 5.0f, -2.4f, 0.8f, 3.0f, 0.8f)
                        .texOffs(83, 45).addBox(1.9f, 5.0f, -2.4f, 0.8f, 3.0f, 0.8f)
                        .texOffs(88, 45).addBox(-0.4f, 5.5f, -2.8f, 0.8f, 3.2f, 0.8f),
                PartPose.offset(0.0f, 10.8f, 0.0f));

        // Mirrors the right front arm: the X offset, yRot and zRot change sign, and the shared
        // texture offsets make both arms draw the same texture region. The Y offset is -3.5 here
        // against -4.0 on the right, and xRot 0.2 equals the left base in setupAnim.
        PartDefinition leftFrontArm = root.addOrReplaceChild("left_front_arm",
                CubeListBuilder.create()
                        .texOffs(0,  44).addBox(-1.5f, -1.0f, -1.5f, 3.0f, 15.0f, 3.0f)
                        .texOffs(48, 32).addBox(-2.4f, -2.0f, -2.0f, 4.8f, 4.0f,  4.0f)
                        .texOffs(64, 32).addBox(-1.9f, 11.2f, -1.9f, 3.8f, 3.8f,  3.8f),
                PartPose.offsetAndRotation(7.6f, -3.5f, -1.8f, 0.2f, -0.18f, -0.42f));

        // Mirrors the right forearm with the outward shift at +1. setupAnim replaces the -0.42
        // xRot with a base of -0.48.
        PartDefinition leftFrontForearm = leftFrontArm.addOrReplaceChild("left_front_forearm",
                CubeListBuilder.create()
                        .texOffs(12, 44).addBox(-1.25f, 0.0f, -1.25f, 2.5f, 12.5f, 2.5f)
                        .texOffs(64, 40).addBox(-1.8f, 9.6f, -1.8f, 3.6f, 3.2f, 3.6f),
                PartPose.offsetAndRotation(1.0f, 13.0f, 0.0f, -0.42f, -0.08f, 0.36f));

        leftFrontForearm.addOrReplaceChild("left_front_hand",
                CubeListBuilder.create()
                        .texOffs(78, 32).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 2.2f, 4.0f)
                        .texOffs(78, 39).addBox(-2.5f, 1.7f, -2.2f, 1.0f, 4.0f, 1.0f)
                        .texOffs(83, 39).addBox(1.5f, 1.7f, -2.2f, 1.0f, 4.0f, 1.0f)
                        .texOffs(88, 39).addBox(-0.5f, 1.7f, -2.6f, 1.0f, 4.5f, 1.0f)
                        .texOffs(78, 45).addBox(-2.7f, 5.0f, -2.4f, 0.8f, 3.0f, 0.8f)
                        .texOffs(83, 45).addBox(1.9f, 5.0f, -2.4f, 0.8f, 3.0f, 0.8f)
                        .texOffs(88, 45).addBox(-0.4f, 5.5f, -2.8f, 0.8f, 3.2f, 0.8f),
                PartPose.offset(0.0f, 10.8f, 0.0f));

        // The rear arms sit further back (Z 2.9) and lower (Y 0.5) than the front pair, with a
        // wider zRot of 0.58 that setupAnim keeps as its base. The upper arm box spans Y -1 to 13.
        PartDefinition rightRearArm = root.addOrReplaceChild("right_rear_arm",
                CubeListBuilder.create()
                        .texOffs(24, 44).addBox(-1.5f, -1.0f, -1.5f, 3.0f, 14.0f, 3.0f)
                        .texOffs(48, 32).addBox(-2.2f, -1.6f, -1.8f, 4.4f, 3.6f, 3.6f)
                        .texOffs(64, 32).addBox(-1.8f, 10.8f, -1.8f, 3.6f, 3.6f, 3.6f),
                PartPose.offsetAndRotation(-6.6f, 0.5f, 2.9f, 0.34f, -0.36f, 0.58f));

        // The elbow sits 12.3 down the rear upper arm. The rear forearm is 11 long, and setupAnim
        // gives it a base xRot of 0.04 on this side.
        PartDefinition rightRearForearm = rightRearArm.addOrReplaceChild("right_rear_forearm",
                CubeListBuilder.create()
                        .texOffs(36, 44).addBox(-1.2f, 0.0f, -1.2f, 2.4f, 11.0f, 2.4f)
                        .texOffs(64, 40).addBox(-1.7f, 8.4f, -1.7f, 3.4f, 3.0f, 3.4f),
                PartPose.offsetAndRotation(-1.0f, 12.3f, 0.0f, 0.12f, 0.08f, -0.42f));

        // Rear hands have four boxes instead of seven and pivot 9.8 down the 11-long forearm.
        rightRearForearm.addOrReplaceChild("right_rear_hand",
                CubeListBuilder.create()
                        .texOffs(78, 32).addBox(-1.8f, 0.0f, -1.8f, 3.6f, 2.0f, 3.6f)
                        .texOffs(78, 39).addBox(-2.2f, 1.4f, -2.0f, 0.9f, 3.4f, 0.9f)
                        .texOffs(83, 39).addBox(1.3f, 1.4f, -2.0f, 0.9f, 3.4f, 0.9f)
                        .texOffs(88, 45).addBox(-0.4f, 4.2f, -2.4f, 0.8f, 2.8f, 0.8f),
                PartPose.offset(0.0f, 9.8f, 0.0f));

        PartDefinition leftRearArm = root.addOrReplaceChild("left_rear_arm",
                CubeListBuilder.create()
                        .texOffs(24, 44).addBox(-1.5f, -1.0f, -1.5f, 3.0f, 14.0f, 3.0f)
                        .texOffs(48, 32).addBox(-2.2f, -1.6f, -1.8f, 4.4f, 3.6f, 3.6f)
                        .texOffs(64, 32).addBox(-1.8f, 10.8f, -1.8f, 3.6f, 3.6f, 3.6f),
                PartPose.offsetAndRotation(6.6f, 0.5f, 2.9f, 0.28f, 0.36f, -0.58f));

        PartDefinition leftRearForearm = leftRearArm.addOrReplaceChild("left_rear_forearm",
                CubeListBuilder.create()
                        .texOffs(36, 44).addBox(-1.2f, 0.0f, -1.2f, 2.4f, 11.0f, 2.4f)
                        .texOffs(64, 40).addBox(-1.7f, 8.4f, -1.7f, 3.4f, 3.0f, 3.4f),
                PartPose.offsetAndRotation(1.0f, 12.3f, 0.0f, 0.08f, -0.08f, 0.42f));

        leftRearForearm.addOrReplaceChild("left_rear_hand",
                CubeListBuilder.create()
                        .texOffs(78, 32).addBox(-1.8f, 0.0f, -1.8f, 3.6f, 2.0f, 3.6f)
                        .texOffs(78, 39).addBox(-2.2f, 1.4f, -2.0f, 0.9f, 3.4f, 0.9f)
                        .texOffs(83, 39).addBox(1.3f, 1.4f, -2.0f, 0.9f, 3.4f, 0.9f)
                        .texOffs(88, 45).addBox(-0.4f, 4.2f, -2.4f, 0.8f, 2.8f, 0.8f),
                PartPose.offset(0.0f, 9.8f, 0.0f));

        // The leg box runs from Y 0 to 31 below a hip pivot at -7, so the bottom of the foot lands
        // at Y 24, the level of the torso's pose offset. The hip pivot shares its height with the
        // head's neck pivot.
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create()
                        .texOffs(64, 50).addBox(-1.5f,  0.0f,  -1.5f, 3.0f, 31.0f, 3.0f)
                        .texOffs(24, 67).addBox(-2.0f, 12.0f,  -2.0f, 4.0f,  4.0f, 4.0f)
                        .texOffs(40, 67).addBox(-2.3f, 28.0f,  -3.8f, 4.6f,  3.0f, 6.0f),
                PartPose.offset(-2.4f, -7.0f, 0.0f));

        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create()
                        .texOffs(76, 50).addBox(-1.5f,  0.0f,  -1.5f, 3.0f, 31.0f, 3.0f)
                        .texOffs(24, 67).addBox(-2.0f, 12.0f,  -2.0f, 4.0f,  4.0f, 4.0f)
                        .texOffs(40, 67).addBox(-2.3f, 28.0f,  -3.8f, 4.6f,  3.0f, 6.0f),
                PartPose.offset(2.4f, -7.0f, 0.0f));

        // These texture width and height turn every texOffs above into UV coordinates, so each
        // box's unwrap has to fit inside 96 by 96.
        return LayerDefinition.create(mesh, 96, 96);
    }

    /**
     * Recomputes the animated angles from the render state on each call. The order of steps
     * matters for the rear limbs, whose crippled values overwrite the general ones written
     * earlier.
     */
    @Override
    public void setupAnim(VoidstalkerRenderState state) {
        // Called first, so the assignments below override anything the base class sets, not the
        // other way round.
        super.setupAnim(state);

        float age = state.ageInTicks;
        float walk = state.walkAnimationPos;
        // Speed is capped at 1 so a larger walk speed cannot enlarge the limb swings; creep,
        // offsetCreep and uneven all scale with it and drop to 0 when the walk speed is 0.
        float speed = Math.min(state.walkAnimationSpeed, 1.0f);
        float bossTwitch = state.ascended ? 1.8f : 1.0f;
        // Twitch peaks at 0.018 + 0.008 = 0.026 radians normally. When ascended the 1.8 factor
        // raises that to about 0.047.
        float twitch = (Mth.sin(age * 1.1f) * 0.018f + Mth.sin(age * 2.4f) * 0.008f) * bossTwitch;
        float creep = Mth.sin(walk * 0.38f) * speed;
        // sin(x + pi) equals -sin(x), so offsetCreep is creep negated and drives the limbs that
        // move in opposite phase.
        float offsetCreep = Mth.sin(walk * 0.38f + (float) Math.PI) * speed;
        // A slower wave (0.17 against 0.38 per walk unit) with its own phase, mixed into the torso
        // roll, front arms and legs on top of the main stride.
        float uneven = Mth.sin(walk * 0.17f + 1.7f) * speed;

        // Set on every call, so the legs reappear once crippled clears; while they are hidden,
        // their xRot is not written below.
        this.rightLeg.visible = !state.crippled;
        this.leftLeg.visible = !state.crippled;

        // 0.017453292 is pi/180, which turns the degree angles from the state into radians. The
        // twitch adds at most about 0.016 to the yaw (0.047 x 0.35).
        this.head.yRot = state.yRot * 0.017453292f + twitch * 0.35f;
        this.head.xRot = state.xRot * 0.017453292f + Mth.sin(age * 0.9f) * 0.018f;
        // Torso roll mixes an idle sway, the uneven gait wave and the twitch; at full speed these
        // reach 0.012, 0.025 and up to about 0.006.
        this.torso.zRot = Mth.sin(age * 0.16f) * 0.012f + uneven * 0.025f + twitch * 0.12f;
        // The spines roll opposite the torso at 55% of its angle, plus a small sway of their own.
        this.backSpines.zRot = -this.torso.zRot * 0.55f + Mth.sin(age * 0.22f) * 0.01f;

        // The bases -0.26, 0.20, 0.34 and 0.28 equal the pose rotations from createBodyLayer.
        // Limbs pair diagonally: right front and left rear follow creep, while left front and
        // right rear follow offsetCreep.
        this.rightFrontArm.xRot = -0.26f + creep * 0.09f + uneven * 0.04f;
        this.leftFrontArm.xRot = 0.20f + offsetCreep * 0.09f - uneven * 0.035f;
        this.rightRearArm.xRot = 0.34f + offsetCreep * 0.08f + twitch;
        this.leftRearArm.xRot = 0.28f + creep * 0.08f - twitch;
        // Forearms use the absolute creep value, so they bend the same way in both halves of a
        // swing. For example, with creep 0.5 the right front forearm goes from -0.58 to -0.52,
        // plus twitch.
        this.rightFrontForearm.xRot = -0.58f + Mth.abs(creep) * 0.12f + twitch;
        this.leftFrontForearm.xRot = -0.48f + Mth.abs(offsetCreep) * 0.12f - twitch;
        this.rightRearForearm.xRot = 0.04f + Mth.abs(offsetCreep) * 0.10f + twitch * 0.6f;
        this.leftRearForearm.xRot = 0.02f + Mth.abs(creep) * 0.10f - twitch * 0.6f;

        // Arm zRot holds the pose spread of 0.42 and 0.58, with a tiny idle sway at a slightly
        // different rate per arm; the signs are mirrored on the left side.
        this.rightFrontArm.zRot = 0.42f + Mth.sin(age * 0.22f) * 0.012f;
        this.leftFrontArm.zRot = -0.42f - Mth.sin(age * 0.20f) * 0.012f;
        this.rightRearArm.zRot = 0.58f + Mth.sin(age * 0.24f + 1.0f) * 0.014f;
        this.leftRearArm.zRot = -0.58f - Mth.sin(age * 0.21f + 2.0f) * 0.014f;
        // Forearm zRot keeps the pose angles of 0.36 and 0.42 with mirrored signs, and the twitch
        // terms carry opposite signs on the left and right sides.
        this.rightFrontForearm.zRot = -0.36f + twitch * 0.18f;
        this.leftFrontForearm.zRot =  0.36f - twitch * 0.18f;
        this.rightRearForearm.zRot = -0.42f + twitch * 0.16f;
        this.leftRearForearm.zRot =  0.42f - twitch * 0.16f;

        // Runs after the general assignments and overwrites the xRot of the rear arms and
        // forearms. While crippled, the rear arms sit near -0.62 and -0.54 and swing on slow
        // age-based waves of 0.18 instead of the walk cycle.
        if (state.crippled) {
            this.rightRearArm.xRot = -0.62f + Mth.sin(age * 0.36f) * 0.18f;
            this.leftRearArm.xRot = -0.54f - Mth.sin(age * 0.31f) * 0.18f;
            this.rightRearForearm.xRot = -0.30f + Mth.sin(age * 0.5f) * 0.10f;
            this.leftRearForearm.xRot = -0.28f - Mth.sin(age * 0.47f) * 0.10f;
        } else {
            // The legs swing opposite each other, 0.28 from creep plus a small uneven term, so at
            // full speed the right leg reaches at most 0.33 and the left 0.32.
            this.rightLeg.xRot = creep * 0.28f + uneven * 0.05f;
            this.leftLeg.xRot = offsetCreep * 0.28f - uneven * 0.04f;
        }
    }
}
