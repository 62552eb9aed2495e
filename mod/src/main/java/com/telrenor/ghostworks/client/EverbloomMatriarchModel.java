/*
 * Builds a flower-creature body as a tree of boxes and poses it every frame from a render state.
 * createBodyLayer assembles the mesh on a 256x256 texture, with helpers stamping out repeated
 * petals, vine locks, wings and legs. The constructor then fetches those same parts by name from
 * the baked root. setupAnim reads the age, walk and look angles and a numeric combatState, and
 * uses them to choose amplitudes, fixed tilts and whether the legs show. It delegates the arm pose
 * to animateArms. The part names used in createBodyLayer and in the constructor must stay
 * identical.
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

public class EverbloomMatriarchModel extends EntityModel<EverbloomMatriarchRenderState> {
    /**
     * The layer key is built from the "ghostworks" namespace, the "everbloom_matriarch" path and
     * the "main" layer name; the mesh from createBodyLayer and the root passed to the constructor
     * have to be tied to this same key.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "everbloom_matriarch"), "main");

    /**
     * Handles to the parts re-posed each frame. The petal, crown and vine groups are children of
     * head, so they inherit the head's rotation on top of their own.
     */
    private final ModelPart base;
    private final ModelPart stem;
    private final ModelPart head;
    private final ModelPart outerPetals;
    private final ModelPart innerPetals;
    private final ModelPart diagonalPetals;
    private final ModelPart crown;
    private final ModelPart vineHair;
    private final ModelPart regalia;
    private final ModelPart upperLeftWing;
    private final ModelPart lowerLeftWing;
    private final ModelPart upperRightWing;
    private final ModelPart lowerRightWing;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart frontLeftLeg;
    private final ModelPart frontRightLeg;
    private final ModelPart backLeftLeg;
    private final ModelPart backRightLeg;

    public EverbloomMatriarchModel(ModelPart root) {
        super(root);
        this.base = root.getChild("base");
        this.stem = root.getChild("stem");
        this.head = root.getChild("head");
        this.outerPetals = head.getChild("outer_petals");
        this.innerPetals = head.getChild("inner_petals");
        this.diagonalPetals = head.getChild("diagonal_petals");
        this.crown = head.getChild("crown");
        this.vineHair = head.getChild("vine_hair");
        this.regalia = root.getChild("regalia");
        // The wings group itself is never animated and keeps its layer offset; only its four
        // children are stored.
        ModelPart wings = root.getChild("wings");
        this.upperLeftWing = wings.getChild("upper_left_wing");
        this.lowerLeftWing = wings.getChild("lower_left_wing");
        this.upperRightWing = wings.getChild("upper_right_wing");
        this.lowerRightWing = wings.getChild("lower_right_wing");
        this.leftArm = root.getChild("left_arm");
        this.rightArm = root.getChild("right_arm");
        this.frontLeftLeg = root.getChild("front_left_leg");
        this.frontRightLeg = root.getChild("front_right_leg");
        this.backLeftLeg = root.getChild("back_left_leg");
        this.backRightLeg = root.getChild("back_right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Box coordinates are corners relative to the part pivot, with y pointing down. Both base
        // slabs end at y 0, so at offset 24 their bottoms sit on the model's ground line.
        root.addOrReplaceChild("base", CubeListBuilder.create()
                .texOffs(0, 42).addBox(-9.0F, -4.0F, -9.0F, 18.0F, 4.0F, 18.0F)
                .texOffs(0, 42).addBox(-6.5F, -7.0F, -6.5F, 13.0F, 4.0F, 13.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        root.addOrReplaceChild("stem", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.0F, -29.0F, -3.0F, 6.0F, 31.0F, 6.0F)
                .texOffs(24, 0).addBox(-4.2F, -17.0F, -2.2F, 8.4F, 4.0F, 4.4F)
                .texOffs(24, 9).addBox(-2.0F, -25.0F, -4.0F, 4.0F, 7.0F, 8.0F),
                PartPose.offset(0.0F, 22.0F, 0.0F));

        // Besides the main block, which has its front face at z -4, the small boxes have z between
        // -4.82 and -4.58, so they stand just proud of that face.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(48, 0).addBox(-6.0F, -7.0F, -4.0F, 12.0F, 12.0F, 8.0F)
                .texOffs(200, 0).addBox(-3.25F, -2.8F, -4.72F, 2.4F, 0.55F, 0.65F)
                .texOffs(200, 0).addBox(0.85F, -2.8F, -4.72F, 2.4F, 0.55F, 0.65F)
                .texOffs(88, 0).addBox(-2.8F, -2.0F, -4.6F, 1.6F, 1.6F, 0.8F)
                .texOffs(94, 0).addBox(1.2F, -2.0F, -4.6F, 1.6F, 1.6F, 0.8F)
                .texOffs(212, 0).addBox(-0.55F, -1.8F, -4.82F, 1.1F, 2.25F, 0.88F)
                .texOffs(218, 0).addBox(-4.35F, 0.15F, -4.58F, 1.6F, 1.3F, 0.62F)
                .texOffs(218, 0).addBox(2.75F, 0.15F, -4.58F, 1.6F, 1.3F, 0.62F)
                .texOffs(88, 4).addBox(-1.8F, 1.5F, -4.7F, 3.6F, 0.9F, 0.8F),
                PartPose.offset(0.0F, -7.2F, -1.0F));

        head.addOrReplaceChild("outer_petals", CubeListBuilder.create()
                .texOffs(0, 82).addBox(-8.8F, -9.5F, -0.8F, 17.6F, 5.0F, 1.6F)
                .texOffs(38, 82).addBox(-8.8F, 4.5F, -0.8F, 17.6F, 5.0F, 1.6F)
                .texOffs(0, 90).addBox(-11.2F, -6.5F, -0.9F, 5.0F, 13.0F, 1.8F)
                .texOffs(14, 90).addBox(6.2F, -6.5F, -0.9F, 5.0F, 13.0F, 1.8F),
                PartPose.offset(0.0F, -1.0F, -4.5F));

        head.addOrReplaceChild("inner_petals", CubeListBuilder.create()
                .texOffs(54, 42).addBox(-7.0F, -7.2F, -0.7F, 14.0F, 4.0F, 1.4F)
                .texOffs(54, 48).addBox(-7.0F, 3.2F, -0.7F, 14.0F, 4.0F, 1.4F)
                .texOffs(54, 54).addBox(-8.6F, -4.8F, -0.75F, 4.0F, 9.6F, 1.5F)
                .texOffs(68, 54).addBox(4.6F, -4.8F, -0.75F, 4.0F, 9.6F, 1.5F),
                PartPose.offset(0.0F, -1.0F, -5.0F));

        // An empty part that serves only as a shared pivot, so setupAnim can rock all four
        // diagonal petals with a single rotation.
        PartDefinition diagonalPetals = head.addOrReplaceChild("diagonal_petals", CubeListBuilder.create(),
                PartPose.offset(0.0F, -1.0F, -5.35F));
        // Upper petals turn by 0.72 rad, about 41 degrees. Lower ones turn by 2.28 rad, about 131
        // degrees, so their upward-built tips end up pointing down and outward.
        addPetal(diagonalPetals, "upper_left", -5.2F, -5.2F, -0.15F, -0.72F, 128, 32);
        addPetal(diagonalPetals, "upper_right", 5.2F, -5.2F, -0.15F, 0.72F, 144, 32);
        addPetal(diagonalPetals, "lower_left", -5.2F, 5.2F, -0.12F, -2.28F, 160, 32);
        addPetal(diagonalPetals, "lower_right", 5.2F, 5.2F, -0.12F, 2.28F, 176, 32);

        // PartPose.ZERO puts the crown pivot on the head pivot, so crown.zRot swings it about the
        // head's origin.
        head.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(128, 0).addBox(-5.4F, -7.85F, -4.75F, 10.8F, 1.0F, 1.0F)
                .texOffs(128, 8).addBox(-4.7F, -9.6F, -4.55F, 1.0F, 2.3F, 0.85F)
                .texOffs(134, 8).addBox(-2.65F, -11.1F, -4.55F, 1.05F, 3.8F, 0.9F)
                .texOffs(140, 8).addBox(-0.55F, -12.45F, -4.62F, 1.1F, 5.2F, 0.95F)
                .texOffs(146, 8).addBox(1.6F, -11.1F, -4.55F, 1.05F, 3.8F, 0.9F)
                .texOffs(152, 8).addBox(3.7F, -9.6F, -4.55F, 1.0F, 2.3F, 0.85F)
                .texOffs(160, 0).addBox(-4.95F, -10.15F, -4.8F, 1.5F, 1.5F, 1.35F)
                .texOffs(166, 0).addBox(-2.9F, -11.8F, -4.8F, 1.55F, 1.55F, 1.35F)
                .texOffs(172, 0).addBox(-1.05F, -13.2F, -4.95F, 2.1F, 2.1F, 1.55F)
                .texOffs(180, 0).addBox(1.35F, -11.8F, -4.8F, 1.55F, 1.55F, 1.35F)
                .texOffs(186, 0).addBox(3.45F, -10.15F, -4.8F, 1.5F, 1.5F, 1.35F),
                PartPose.ZERO);

        // Like diagonal_petals, this is an empty pivot group that carries the locks as one unit.
        PartDefinition vineHair = head.addOrReplaceChild("vine_hair", CubeListBuilder.create(),
                PartPose.offset(0.0F, -4.8F, 2.5F));
        addVineLock(vineHair, "left_outer", 5.0F, -0.2F, 0.0F, -0.18F, 128, 64, 11.5F);
        addVineLock(vineHair, "left_inner", 3.25F, 0.6F, 0.3F, -0.08F, 140, 64, 9.0F);
        addVineLock(vineHair, "right_outer", -5.0F, -0.2F, 0.0F, 0.18F, 152, 64, 11.5F);
        addVineLock(vineHair, "right_inner", -3.25F, 0.6F, 0.3F, 0.08F, 164, 64, 9.0F);

        // The 0.02 deformation grows only the narrow centre strip by that amount on each side. Its
        // front, at z -3.92, already lies ahead of the chest box at z -3.5.
        root.addOrReplaceChild("regalia", CubeListBuilder.create()
                .texOffs(128, 96).addBox(-7.0F, -3.0F, -3.4F, 14.0F, 2.0F, 6.8F)
                .texOffs(128, 106).addBox(-4.4F, -1.4F, -3.5F, 8.8F, 8.8F, 7.0F)
                .texOffs(164, 96).addBox(-0.7F, -0.8F, -3.92F, 1.4F, 8.2F, 0.65F, new CubeDeformation(0.02F))
                .texOffs(128, 120).addBox(-7.2F, 6.5F, -4.0F, 4.2F, 13.8F, 1.2F)
                .texOffs(148, 120).addBox(-2.9F, 6.9F, -4.25F, 5.8F, 16.0F, 1.3F)
                .texOffs(172, 120).addBox(3.0F, 6.5F, -4.0F, 4.2F, 12.4F, 1.2F)
                .texOffs(128, 144).addBox(-6.7F, 7.2F, 2.9F, 5.5F, 14.5F, 1.15F)
                .texOffs(152, 144).addBox(1.2F, 7.8F, 2.9F, 5.5F, 12.3F, 1.15F),
                PartPose.offset(0.0F, -1.2F, 0.0F));

        // Wing pivots are placed relative to this group, which sits 3.5 units behind the root
        // origin.
        PartDefinition wings = root.addOrReplaceChild("wings", CubeListBuilder.create(),
                PartPose.offset(0.0F, 3.0F, 3.5F));
        addWing(wings, "upper_left_wing", 2.2F, -3.5F, 0.0F, -0.28F, 184, 64, 10.0F, 14.0F);
        addWing(wings, "lower_left_wing", 2.7F, 3.0F, 0.3F, -0.52F, 208, 64, 8.0F, 11.0F);
        addWing(wings, "upper_right_wing", -2.2F, -3.5F, 0.0F, 0.28F, 184, 88, 10.0F, 14.0F);
        addWing(wings, "lower_right_wing", -2.7F, 3.0F, 0.3F, 0.52F, 208, 88, 8.0F, 11.0F);

        // The arm is built along +x from its shoulder pivot. The rest tilt of -0.45 is the same
        // value animateArms restores before each state override.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(88, 12).addBox(0.0F, -1.2F, -1.2F, 16.0F, 2.4F, 2.4F)
                .texOffs(200, 16).addBox(1.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F)
                .texOffs(218, 16).addBox(5.2F, -2.5F, -1.65F, 4.5F, 2.0F, 3.3F)
                .texOffs(218, 24).addBox(8.5F, 0.5F, -1.65F, 4.5F, 2.0F, 3.3F)
                .texOffs(88, 18).addBox(13.0F, -2.1F, -2.1F, 4.2F, 4.2F, 4.2F),
                PartPose.offsetAndRotation(3.0F, 3.5F, 0.0F, 0.0F, 0.0F, -0.45F));

        // This is a mirror of left_arm: every x span is negated and the rest tilt flips sign to
        // +0.45.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(88, 12).addBox(-16.0F, -1.2F, -1.2F, 16.0F, 2.4F, 2.4F)
                .texOffs(200, 16).addBox(-6.0F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F)
                .texOffs(218, 16).addBox(-9.7F, -2.5F, -1.65F, 4.5F, 2.0F, 3.3F)
                .texOffs(218, 24).addBox(-13.0F, 0.5F, -1.65F, 4.5F, 2.0F, 3.3F)
                .texOffs(88, 18).addBox(-17.2F, -2.1F, -2.1F, 4.2F, 4.2F, 4.2F),
                PartPose.offsetAndRotation(-3.0F, 3.5F, 0.0F, 0.0F, 0.0F, 0.45F));

        // Front and back legs use opposite xRot signs, so they splay forward and backward.
        // setupAnim later keeps these same values as its rest angles.
        addLeg(root, "front_left_leg", 4.5F, 20.0F, -4.8F, -0.55F, -0.25F);
        addLeg(root, "front_right_leg", -4.5F, 20.0F, -4.8F, -0.55F, 0.25F);
        addLeg(root, "back_left_leg", 4.5F, 20.0F, 4.8F, 0.55F, 0.25F);
        addLeg(root, "back_right_leg", -4.5F, 20.0F, 4.8F, 0.55F, -0.25F);

        // The 256x256 size has to cover the largest texture offsets used above, which reach past x
        // 218 and y 144.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Adds one petal: a blade from y -5.5 to 1.0, topped by a narrower tip from y -7.0 to -5.0.
     * The tip's texture sits 8 pixels to the right of the blade's, so each textureX needs a
     * 16-pixel-wide slot.
     */
    private static void addPetal(PartDefinition parent, String name, float x, float y, float z, float zRot, int textureX, int textureY) {
        parent.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(textureX, textureY).addBox(-2.0F, -5.5F, -0.65F, 4.0F, 6.5F, 1.3F)
                .texOffs(textureX + 8, textureY).addBox(-1.4F, -7.0F, -0.55F, 2.8F, 2.0F, 1.1F),
                PartPose.offsetAndRotation(x, y, z, 0.0F, 0.0F, zRot));
    }

    /**
     * Adds a strand of the given length hanging down from its pivot, with two leaves at 35% and
     * 68% of that length on alternating sides. For length 11.5 the leaves start at y 4.025 and
     * 7.82. The first leaf spans x -2.15 to 0.15 and the second -0.15 to 2.15.
     */
    private static void addVineLock(PartDefinition parent, String name, float x, float y, float z, float zRot, int textureX, int textureY, float length) {
        parent.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(textureX, textureY).addBox(-0.8F, 0.0F, -0.8F, 1.6F, length, 1.6F)
                .texOffs(textureX + 8, textureY).addBox(-2.15F, length * 0.35F, -0.55F, 2.3F, 2.8F, 1.1F)
                .texOffs(textureX + 8, textureY + 6).addBox(-0.15F, length * 0.68F, -0.55F, 2.3F, 2.8F, 1.1F),
                PartPose.offsetAndRotation(x, y, z, 0.08F, 0.0F, zRot));
    }

    /**
     * The side is chosen by the sign of x, so a right wing grows toward -x from its pivot and a
     * left wing toward +x.
     */
    private static void addWing(PartDefinition parent, String name, float x, float y, float z, float zRot, int textureX, int textureY, float width, float height) {
        // Take width 10. A left wing spans 0 to 10, and its 2.5-wide tip starts at 8.4,
        // overhanging to 10.9. A right wing spans -10 to 0, and its tip starts at -10.9, reaching
        // -8.4, which is the exact mirror.
        float wingStart = x < 0.0F ? -width : 0.0F;
        float tipStart = x < 0.0F ? -width - 0.9F : width - 1.6F;
        parent.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(textureX, textureY).addBox(wingStart, -height * 0.5F, -0.45F, width, height, 0.9F)
                .texOffs(textureX, textureY + 16).addBox(tipStart, -height * 0.32F, -0.35F, 2.5F, height * 0.64F, 0.7F),
                PartPose.offsetAndRotation(x, y, z, 0.0F, 0.0F, zRot));
    }

    /**
     * The leg hangs 13 units below its hip pivot at y 20. A foot box at y 10.5 to 12.7 reaches
     * from z -3.0 to 2.2, so it sticks out further at the front.
     */
    private static void addLeg(PartDefinition root, String name, float x, float y, float z, float xRot, float zRot) {
        root.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(0, 106).addBox(-1.2F, -1.2F, -1.2F, 2.4F, 13.0F, 2.4F)
                .texOffs(12, 106).addBox(-1.6F, 10.5F, -3.0F, 3.2F, 2.2F, 5.2F),
                PartPose.offsetAndRotation(x, y, z, xRot, 0.0F, zRot));
    }

    @Override
    public void setupAnim(EverbloomMatriarchRenderState state) {
        // The base-class call runs before any of the part values below are written.
        super.setupAnim(state);
        float age = state.ageInTicks;
        float walk = state.walkAnimationPos;
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        // The combat codes are 0 petal, 1 leaf, 2 charging, 3 day beam and 4 stalking. Any other
        // value leaves all five flags false, and the arms fall to the idle case.
        boolean stalking = state.combatState == 4;
        boolean charging = state.combatState == 2;
        boolean dayBeam = state.combatState == 3;
        boolean leafPhase = state.combatState == 1;
        boolean petalPhase = state.combatState == 0;

        // Legs are drawn only while stalking. They are still posed at the end of the method in
        // every state.
        frontLeftLeg.visible = stalking;
        frontRightLeg.visible = stalking;
        backLeftLeg.visible = stalking;
        backRightLeg.visible = stalking;

        // Three independent oscillators, each in -1..1, run at different rates. Several parts
        // below share them, so those parts move in step.
        float slowSway = Mth.sin(age * 0.08F);
        float fastSway = Mth.sin(age * 0.28F);
        float sharpPulse = Mth.sin(age * 0.52F);
        // This converts the state's look angles from degrees to radians. For example, a yRot of 90
        // gives about 1.571, so outside the leaf phase head.yRot becomes about 0.346.
        float headYaw = state.yRot * (Mth.PI / 180.0F);
        float headPitch = state.xRot * (Mth.PI / 180.0F);

        stem.xRot = 0.0F;
        stem.yRot = 0.0F;
        // Stem rotations are written outright every frame, so no value carries over. The sway
        // peaks at 0.085 rad in the leaf phase, 0.065 while stalking and 0.045 otherwise.
        stem.zRot = slowSway * (leafPhase ? 0.085F : stalking ? 0.065F : 0.045F);
        // 24 is the base's layer offset. The bob adds at most 0.22 while stalking, since speed is
        // capped at 1, and at most 0.12 in the leaf phase.
        base.y = 24.0F + (stalking
                ? Mth.sin(walk * 0.30F) * speed * 0.22F
                : leafPhase ? Mth.sin(age * 0.22F) * 0.12F : 0.0F);
        base.xRot = leafPhase ? Mth.sin(age * 0.16F) * 0.025F : 0.0F;
        base.zRot = leafPhase ? Mth.cos(age * 0.13F) * 0.025F : 0.0F;

        head.yRot = headYaw * (leafPhase ? 0.34F : 0.22F)
                + (leafPhase ? Mth.sin(age * 0.18F) * 0.11F : 0.0F);
        // Only 16% of the look pitch reaches the head. A fixed nod is added on top: -0.24 for the
        // day beam, -0.08 when charging and +0.10 while stalking.
        head.xRot = headPitch * 0.16F + (dayBeam ? -0.24F : charging ? -0.08F : stalking ? 0.10F : 0.0F);
        head.zRot = leafPhase ? Mth.sin(age * 0.33F) * 0.045F : charging ? Mth.sin(age * 0.20F) * 0.035F : 0.0F;

        // This sets the outer petals' peak roll. The day beam, stalking and any unknown code all
        // fall through to 0.06.
        float petalPulse = charging ? 0.22F : leafPhase ? 0.18F : petalPhase ? 0.09F : 0.06F;
        outerPetals.zRot = Mth.sin(age * (charging ? 0.34F : leafPhase ? 0.42F : 0.12F)) * petalPulse;
        outerPetals.xRot = leafPhase ? Mth.cos(age * 0.26F) * 0.12F : (charging ? -0.08F + Mth.sin(age * 0.18F) * 0.05F : 0.0F);
        // The inner petals turn against the outer ring, which gives the flower a counter-twist. In
        // the leaf phase they return 90% of the outer roll, and 60% otherwise.
        innerPetals.zRot = -outerPetals.zRot * (leafPhase ? 0.9F : 0.6F);
        innerPetals.xRot = -outerPetals.xRot * 0.55F;
        diagonalPetals.zRot = -outerPetals.zRot * 0.42F;
        diagonalPetals.xRot = outerPetals.xRot * 0.35F;
        // A slow sway plus a quicker flicker. The flicker triples in size while charging, from
        // 0.006 to 0.018.
        crown.zRot = slowSway * 0.025F + sharpPulse * (charging ? 0.018F : 0.006F);
        vineHair.xRot = slowSway * 0.035F;
        // The hair counters 45% of the head's roll and keeps a small jitter of its own.
        vineHair.zRot = -head.zRot * 0.45F + fastSway * 0.018F;
        // The regalia leans against the stem by 38% of its roll.
        regalia.zRot = -stem.zRot * 0.38F;

        // One beat drives all four wings. Left and right are mirrored, and each lower wing moves
        // opposite to its upper one at 70% of the spread. With a beat of 1 while charging,
        // upperLeft gets yRot -0.56 and lowerLeft gets 0.104.
        float wingBeat = Mth.sin(age * (charging ? 0.48F : stalking ? 0.32F : 0.18F));
        float wingSpread = charging ? 0.32F : stalking ? 0.23F : 0.14F;
        upperLeftWing.yRot = -0.24F - wingBeat * wingSpread;
        lowerLeftWing.yRot = -0.12F + wingBeat * wingSpread * 0.7F;
        upperRightWing.yRot = 0.24F + wingBeat * wingSpread;
        lowerRightWing.yRot = 0.12F - wingBeat * wingSpread * 0.7F;
        // These base values repeat the rest zRot passed to addWing, so the wings keep their layer
        // tilt plus a small sway.
        upperLeftWing.zRot = -0.28F + slowSway * 0.035F;
        lowerLeftWing.zRot = -0.52F - slowSway * 0.03F;
        upperRightWing.zRot = 0.28F - slowSway * 0.035F;
        lowerRightWing.zRot = 0.52F + slowSway * 0.03F;

        // Arms are handled separately because every combat code gets its own pose.
        animateArms(state.combatState, age, walk, speed, headYaw);

        // The legs step in diagonal pairs: front-left with back-right on legA, and the other two
        // on legB. The PI offset makes legB equal -legA. With speed 0, every leg holds its rest
        // angle of ±0.55.
        float legA = Mth.sin(walk * 0.52F) * speed;
        float legB = Mth.sin(walk * 0.52F + Mth.PI) * speed;
        frontLeftLeg.xRot = -0.55F + legA * 0.28F;
        backRightLeg.xRot = 0.55F + legA * 0.28F;
        frontRightLeg.xRot = -0.55F + legB * 0.28F;
        backLeftLeg.xRot = 0.55F + legB * 0.28F;
    }

    private void animateArms(int combatState, float age, float walk, float speed, float headYaw) {
        // The arms are reset to their layer rest pose first. Without this, the default case would
        // keep the yRot left by the previous state, since it never writes yRot.
        leftArm.xRot = 0.0F;
        leftArm.yRot = 0.0F;
        leftArm.zRot = -0.45F;
        rightArm.xRot = 0.0F;
        rightArm.yRot = 0.0F;
        rightArm.zRot = 0.45F;

        float breathe = Mth.sin(age * 0.11F);
        // Two sines at unrelated rates make an irregular shake of at most 0.055 rad. Only the leaf
        // phase uses it.
        float tremble = Mth.sin(age * 0.73F) * 0.035F + Mth.sin(age * 1.13F) * 0.020F;

        switch (combatState) {
            case 0 -> { // Petal phase: arms sway outward in a slow casting motion.
                float cast = Mth.sin(age * 0.22F);
                leftArm.zRot = -0.66F + cast * 0.20F;
                rightArm.zRot = 0.66F - cast * 0.20F;
                leftArm.xRot = -0.18F + Mth.cos(age * 0.18F) * 0.16F;
                rightArm.xRot = -0.18F + Mth.cos(age * 0.18F + Mth.PI) * 0.16F;
                leftArm.yRot = -0.18F + headYaw * 0.12F;
                rightArm.yRot = 0.18F + headYaw * 0.12F;
            }
            case 1 -> { // Leaf phase: raised, trembling arms with staggered snatching motions.
                // Clamping at zero keeps only the positive half of the sine. The arm jerks back
                // for half the cycle and holds still for the other half.
                float snatch = Math.max(0.0F, Mth.sin(age * 0.50F));
                leftArm.zRot = -1.03F + Mth.sin(age * 0.34F) * 0.24F + tremble;
                rightArm.zRot = 1.03F - Mth.sin(age * 0.41F) * 0.24F - tremble;
                leftArm.xRot = -0.52F - snatch * 0.36F + Mth.cos(age * 0.67F) * 0.08F;
                // The right arm's snatch is offset by 1.7 rad, so the two arms do not snatch
                // together.
                rightArm.xRot = -0.52F - Math.max(0.0F, Mth.sin(age * 0.50F + 1.7F)) * 0.36F - Mth.cos(age * 0.61F) * 0.08F;
                leftArm.yRot = -0.42F + Mth.sin(age * 0.29F) * 0.18F;
                rightArm.yRot = 0.42F + Mth.cos(age * 0.31F) * 0.18F;
            }
            case 2 -> { // Charging: arms lifted high with a slow pulse.
                float pulse = Mth.sin(age * 0.24F);
                leftArm.zRot = -1.82F + pulse * 0.13F;
                rightArm.zRot = 1.82F - pulse * 0.13F;
                leftArm.xRot = -0.28F + Mth.sin(age * 0.18F) * 0.08F;
                rightArm.xRot = -0.28F - Mth.sin(age * 0.18F) * 0.08F;
                leftArm.yRot = -0.08F;
                rightArm.yRot = 0.08F;
            }
            case 3 -> { // Day beam: arms reach forward and follow the head's yaw.
                float aim = Mth.sin(age * 0.38F) * 0.08F;
                leftArm.zRot = -0.42F + aim;
                rightArm.zRot = 0.42F - aim;
                leftArm.xRot = -0.72F + Mth.sin(age * 0.16F) * 0.05F;
                rightArm.xRot = -0.72F - Mth.sin(age * 0.16F) * 0.05F;
                leftArm.yRot = -0.55F + headYaw * 0.22F;
                rightArm.yRot = 0.55F + headYaw * 0.22F;
            }
            case 4 -> { // Stalking: alternating slashes driven by the walk cycle.
                // slashB is slashA shifted by PI, so the arms swing in opposite directions. Both
                // scale with the capped walk speed and fall to zero when the creature stands
                // still.
                float slashA = Mth.sin(walk * 0.62F) * speed;
                float slashB = Mth.sin(walk * 0.62F + Mth.PI) * speed;
                leftArm.zRot = -0.72F + slashA * 0.46F + breathe * 0.08F;
                rightArm.zRot = 0.72F - slashB * 0.46F - breathe * 0.08F;
                leftArm.xRot = -0.36F + slashB * 0.34F;
                rightArm.xRot = -0.36F + slashA * 0.34F;
                leftArm.yRot = -0.34F + slashA * 0.26F;
                rightArm.yRot = 0.34F + slashB * 0.26F;
            }
            // yRot stays at the zero set by the reset above.
            default -> { // Idle: gentle breathing sway.
                leftArm.zRot = -0.53F + breathe * 0.08F;
                rightArm.zRot = 0.53F - breathe * 0.08F;
                leftArm.xRot = breathe * 0.06F;
                rightArm.xRot = -breathe * 0.06F;
            }
        }
    }
}
