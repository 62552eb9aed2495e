/*
 * Builds six overlay meshes for the guard's outfit and poses them each frame from a
 * GuardVillagerRenderState. Every layer starts from baseMesh, so all six share the same six named
 * parts and pivots, and one class can bake any of them. The constructor looks up those six parts
 * in every layer. It also looks up the optional head marks and bolt rack, which only some layers
 * define, so those fields stay null on the other layers. setupAnim lays down a walk cycle first,
 * then overrides the arms and head for ranged aim, a melee swing or one of five idle routines, and
 * last shows or hides the optional parts.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.AnimationUtils;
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

public final class GuardClothingModel extends EntityModel<GuardVillagerRenderState> {
    /**
     * Each location resolves to ghostworks:<name> with layer name main, and the renderer bakes
     * each one into its own GuardClothingModel, so each name must stay distinct.
     */
    public static final ModelLayerLocation CLOTHES_LAYER = layer("gravewatch_clothes");
    public static final ModelLayerLocation ACCENTS_LAYER = layer("gravewatch_accents");
    public static final ModelLayerLocation STITCHES_LAYER = layer("gravewatch_stitches");
    public static final ModelLayerLocation LEATHER_LAYER = layer("gravewatch_leather");
    public static final ModelLayerLocation METAL_LAYER = layer("gravewatch_stone_metal");
    public static final ModelLayerLocation SOUL_LAYER = layer("gravewatch_soul");

    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart leftFaceMark;
    private final ModelPart rightFaceMark;
    private final ModelPart browMark;
    private final ModelPart boltRack;

    public GuardClothingModel(ModelPart root) {
        super(root);
        // These six lookups hold for every layer only because baseMesh adds all six parts before
        // any layer adds its cubes.
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        // Only the stitches layer defines the face marks and only the leather layer defines the
        // bolt rack, so on the other layers these fields are null and setupAnim skips them.
        this.leftFaceMark = childOrNull(this.head, "left_face_mark");
        this.rightFaceMark = childOrNull(this.head, "right_face_mark");
        this.browMark = childOrNull(this.head, "brow_mark");
        this.boltRack = childOrNull(this.body, "bolt_rack");
    }

    private static ModelPart childOrNull(ModelPart parent, String name) {
        // Checking hasChild first lets the same constructor bake layers that lack a part instead
        // of requiring every optional part everywhere.
        return parent.hasChild(name) ? parent.getChild(name) : null;
    }

    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main");
    }

    public static LayerDefinition createClothesLayer() {
        MeshDefinition mesh = baseMesh();
        PartDefinition root = mesh.getRoot();

        // The cap spans -5.15 to 5.15, which is 1.15 wider on each side than an 8-wide head. The
        // side panels are 1.85 wide, so -5.15 plus 1.85 ends at -3.3 where the back panel begins.
        // No panel covers the front between -3.3 and 3.3, so the face stays open.
        root.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-5.15f, -11.2f, -5.15f, 10.3f, 2.2f, 10.3f)
            .texOffs(0, 0).addBox(-5.15f, -9.1f, -5.15f, 1.85f, 8.5f, 10.3f)
            .texOffs(0, 0).addBox(3.3f, -9.1f, -5.15f, 1.85f, 8.5f, 10.3f)
            .texOffs(0, 0).addBox(-3.3f, -9.1f, 3.3f, 6.6f, 8.5f, 1.85f),
            PartPose.ZERO);

        // The torso box is inflated by 0.34. The six panels start at y 8.1 to 8.7 and end between
        // 14.8 and 17.5 (for example 8.1 + 9.2 = 17.3), so they hang unevenly past the torso
        // bottom at 11.5.
        root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-4.0f, 0.0f, -3.0f, 8.0f, 11.5f, 6.0f, new CubeDeformation(0.34f))
            .texOffs(0, 0).addBox(-4.4f, 8.1f, -3.48f, 3.7f, 9.2f, 0.72f)
            .texOffs(0, 0).addBox(-0.35f, 8.1f, -3.48f, 4.75f, 6.7f, 0.72f)
            .texOffs(0, 0).addBox(-4.3f, 8.4f, 2.78f, 4.65f, 7.5f, 0.72f)
            .texOffs(0, 0).addBox(0.75f, 8.4f, 2.78f, 3.55f, 9.1f, 0.72f)
            .texOffs(0, 0).addBox(-4.48f, 8.7f, -2.45f, 0.72f, 6.4f, 4.9f)
            .texOffs(0, 0).addBox(3.76f, 8.7f, -2.45f, 0.72f, 8.0f, 4.9f),
            PartPose.ZERO);

        // The right sleeve is 10.1 tall and the left is 9.0. The cuffs in the accent, leather and
        // metal layers sit about one unit lower on the right arm to match.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-3.0f, -2.0f, -2.0f, 4.0f, 10.1f, 4.0f, new CubeDeformation(0.24f)),
            PartPose.offset(-5.0f, 2.0f, 0.0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-1.0f, -2.0f, -2.0f, 4.0f, 9.0f, 4.0f, new CubeDeformation(0.24f)),
            PartPose.offset(5.0f, 2.0f, 0.0f));

        // Every cube uses texOffs 0,0 on a 16 by 16 texture, so all cubes map from the same
        // texture origin.
        return LayerDefinition.create(mesh, 16, 16);
    }

    public static LayerDefinition createAccentsLayer() {
        MeshDefinition mesh = baseMesh();
        PartDefinition root = mesh.getRoot();

        // These trims sit at z -5.34, just in front of the clothes hood's front edge at -5.15. The
        // two uprights at x -3.72 and 3.02 frame the open face.
        root.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-3.45f, -9.35f, -5.34f, 6.9f, 0.7f, 0.48f)
            .texOffs(0, 0).addBox(-3.72f, -8.7f, -5.34f, 0.7f, 7.7f, 0.48f)
            .texOffs(0, 0).addBox(3.02f, -8.7f, -5.34f, 0.7f, 7.7f, 0.48f),
            PartPose.ZERO);

        // The belt band is 8.9 by 7.08 at y 7.75, wrapping the torso. The last two strips line the
        // lower edges of the front and back panels.
        root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-0.72f, 0.2f, -3.58f, 1.44f, 10.9f, 0.55f)
            .texOffs(0, 0).addBox(-4.45f, 7.75f, -3.54f, 8.9f, 1.15f, 7.08f)
            .texOffs(0, 0).addBox(-4.52f, 13.0f, -3.62f, 3.8f, 1.1f, 0.48f)
            .texOffs(0, 0).addBox(0.75f, 14.6f, 3.0f, 3.6f, 1.1f, 0.48f),
            PartPose.ZERO);

        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-3.3f, 6.6f, -2.3f, 4.6f, 1.25f, 4.6f),
            PartPose.offset(-5.0f, 2.0f, 0.0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-1.3f, 5.55f, -2.3f, 4.6f, 1.25f, 4.6f),
            PartPose.offset(5.0f, 2.0f, 0.0f));

        return LayerDefinition.create(mesh, 16, 16);
    }

    public static LayerDefinition createStitchesLayer() {
        MeshDefinition mesh = baseMesh();
        PartDefinition root = mesh.getRoot();

        // The head is added empty so the three marks can be its children, which lets setupAnim
        // toggle each one separately through its own ModelPart.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        head.addOrReplaceChild("left_face_mark", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-3.55f, -5.85f, -4.38f, 2.15f, 0.36f, 0.30f)
            .texOffs(0, 0).addBox(-2.65f, -6.4f, -4.4f, 0.34f, 1.45f, 0.32f),
            PartPose.ZERO);
        head.addOrReplaceChild("right_face_mark", CubeListBuilder.create()
            .texOffs(0, 0).addBox(1.4f, -5.85f, -4.38f, 2.15f, 0.36f, 0.30f)
            .texOffs(0, 0).addBox(2.3f, -6.4f, -4.4f, 0.34f, 1.45f, 0.32f),
            PartPose.ZERO);
        head.addOrReplaceChild("brow_mark", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-1.45f, -7.65f, -4.4f, 2.9f, 0.34f, 0.32f)
            .texOffs(0, 0).addBox(-0.17f, -8.25f, -4.42f, 0.34f, 1.55f, 0.34f),
            PartPose.ZERO);

        // The six small boxes form three cross-shaped marks on the chest front at z about -3.66,
        // each a horizontal bar crossed by a vertical bar.
        root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-2.75f, 2.0f, -3.66f, 1.8f, 0.38f, 0.34f)
            .texOffs(0, 0).addBox(-2.0f, 1.45f, -3.68f, 0.38f, 1.5f, 0.36f)
            .texOffs(0, 0).addBox(1.0f, 4.45f, -3.66f, 2.1f, 0.38f, 0.34f)
            .texOffs(0, 0).addBox(1.85f, 3.9f, -3.68f, 0.38f, 1.5f, 0.36f)
            .texOffs(0, 0).addBox(-2.45f, 6.75f, -3.66f, 2.3f, 0.38f, 0.34f)
            .texOffs(0, 0).addBox(-1.5f, 6.2f, -3.68f, 0.38f, 1.5f, 0.36f),
            PartPose.ZERO);

        return LayerDefinition.create(mesh, 16, 16);
    }

    public static LayerDefinition createLeatherLayer() {
        MeshDefinition mesh = baseMesh();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-5.35f, -2.2f, -3.4f, 0.48f, 1.4f, 6.8f)
            .texOffs(0, 0).addBox(4.87f, -2.2f, -3.4f, 0.48f, 1.4f, 6.8f),
            PartPose.ZERO);

        // The body is kept as a PartDefinition so the harness and bolt rack can be attached as
        // children that follow the body's rotation.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-4.55f, 7.65f, -3.58f, 9.1f, 1.35f, 7.16f)
            .texOffs(0, 0).addBox(-0.58f, -0.3f, -3.65f, 1.16f, 9.5f, 0.6f)
            .texOffs(0, 0).addBox(-0.62f, -0.2f, 3.05f, 1.24f, 9.7f, 0.58f),
            PartPose.ZERO);
        body.addOrReplaceChild("lantern_harness", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-0.55f, -6.0f, -0.35f, 1.1f, 12.0f, 0.7f)
            .texOffs(0, 0).addBox(-0.55f, -6.0f, -0.35f, 1.1f, 12.0f, 0.7f),
            PartPose.offsetAndRotation(0.0f, 5.0f, 3.62f, 0.0f, 0.0f, 0.62f));
        body.addOrReplaceChild("bolt_rack", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-1.45f, 0.0f, -0.30f, 2.9f, 6.6f, 1.8f)
            .texOffs(0, 0).addBox(-0.9f, -2.7f, 0.15f, 0.34f, 3.1f, 0.34f)
            .texOffs(0, 0).addBox(0.0f, -3.3f, 0.5f, 0.34f, 3.7f, 0.34f)
            .texOffs(0, 0).addBox(0.85f, -2.3f, 0.1f, 0.34f, 2.7f, 0.34f),
            PartPose.offsetAndRotation(-2.8f, 2.5f, 3.25f, -0.05f, 0.0f, 0.12f));

        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-3.45f, 5.75f, -2.45f, 4.9f, 1.6f, 4.9f),
            PartPose.offset(-5.0f, 2.0f, 0.0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-1.45f, 4.7f, -2.45f, 4.9f, 1.6f, 4.9f),
            PartPose.offset(5.0f, 2.0f, 0.0f));
        // The boot bands sit 9.2 below the leg pivot at y 12, so they span y 21.2 to 23.55 in
        // model space.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-2.4f, 9.2f, -2.5f, 4.8f, 2.35f, 5.0f),
            PartPose.offset(-2.0f, 12.0f, 0.0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-2.4f, 9.2f, -2.5f, 4.8f, 2.35f, 5.0f),
            PartPose.offset(2.0f, 12.0f, 0.0f));

        return LayerDefinition.create(mesh, 16, 16);
    }

    public static LayerDefinition createMetalLayer() {
        MeshDefinition mesh = baseMesh();
        PartDefinition root = mesh.getRoot();

        // The band is 10.84 wide against the hood's 10.3, so it rings the hood about 0.27 proud on
        // each side at y -10.
        root.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-5.42f, -10.0f, -5.42f, 10.84f, 0.62f, 10.84f)
            .texOffs(0, 0).addBox(-5.5f, -2.45f, -4.25f, 0.65f, 0.65f, 8.5f),
            PartPose.ZERO);

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-6.55f, -1.65f, -3.95f, 7.2f, 2.25f, 7.9f)
            .texOffs(0, 0).addBox(-6.15f, 0.35f, -3.5f, 5.1f, 1.45f, 7.0f)
            .texOffs(0, 0).addBox(0.55f, -1.0f, -3.7f, 5.8f, 1.65f, 7.4f)
            .texOffs(0, 0).addBox(1.45f, 0.55f, -3.25f, 4.35f, 1.25f, 6.5f)
            .texOffs(0, 0).addBox(-0.85f, 7.65f, -3.92f, 1.7f, 1.7f, 0.72f),
            PartPose.ZERO);
        // The cage pivot (2.85, 1.6, 4.55) equals the soul_core pivot in createSoulLayer, so the
        // core lands inside it. The core spans x -1.15 to 1.15 and y 0.35 to 4.8, which fits
        // between the posts at about ±1.67 and between the plates that end at -0.1 and begin at
        // 5.45.
        body.addOrReplaceChild("lantern_cage", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-2.15f, -0.65f, -1.65f, 4.3f, 0.55f, 3.3f)
            .texOffs(0, 0).addBox(-2.15f, 5.45f, -1.65f, 4.3f, 0.55f, 3.3f)
            .texOffs(0, 0).addBox(-2.15f, -0.10f, -1.65f, 0.48f, 5.55f, 0.48f)
            .texOffs(0, 0).addBox(1.67f, -0.10f, -1.65f, 0.48f, 5.55f, 0.48f)
            .texOffs(0, 0).addBox(-2.15f, -0.10f, 1.17f, 0.48f, 5.55f, 0.48f)
            .texOffs(0, 0).addBox(1.67f, -0.10f, 1.17f, 0.48f, 5.55f, 0.48f)
            .texOffs(0, 0).addBox(-0.35f, -2.05f, -0.35f, 0.7f, 1.55f, 0.7f)
            .texOffs(0, 0).addBox(-1.15f, -2.55f, -0.3f, 2.3f, 0.48f, 0.6f),
            PartPose.offset(2.85f, 1.6f, 4.55f));

        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-3.55f, 6.05f, -2.55f, 5.1f, 0.68f, 5.1f),
            PartPose.offset(-5.0f, 2.0f, 0.0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-1.55f, 5.0f, -2.55f, 5.1f, 0.68f, 5.1f),
            PartPose.offset(5.0f, 2.0f, 0.0f));

        return LayerDefinition.create(mesh, 16, 16);
    }

    public static LayerDefinition createSoulLayer() {
        MeshDefinition mesh = baseMesh();
        // Only the core is added here. The other base parts stay empty, so this layer draws
        // nothing but the core.
        PartDefinition body = mesh.getRoot().getChild("body");
        body.addOrReplaceChild("soul_core", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-1.15f, 0.35f, -0.82f, 2.3f, 4.45f, 1.64f)
            .texOffs(0, 0).addBox(-0.72f, -0.15f, -0.55f, 1.44f, 5.3f, 1.1f),
            PartPose.offset(2.85f, 1.6f, 4.55f));
        return LayerDefinition.create(mesh, 16, 16);
    }

    /**
     * Every create method starts here, which guarantees the six parts the constructor requires.
     * Later addOrReplaceChild calls reuse the same pivots, for example arms at x ±5, y 2 and legs
     * at x ±2, y 12, so the layers line up with each other.
     */
    private static MeshDefinition baseMesh() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.0f, 2.0f, 0.0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5.0f, 2.0f, 0.0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-2.0f, 12.0f, 0.0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(2.0f, 12.0f, 0.0f));
        return mesh;
    }

    @Override
    public void setupAnim(GuardVillagerRenderState state) {
        super.setupAnim(state);
        // Clamping to 1 caps the swing at 1.4 rad for the legs and 0.8 rad for the arms.
        float speed = Math.min(state.walkAnimationSpeed, 1.0f);
        // With a factor of 0.6662, one full leg cycle takes 2π / 0.6662 ≈ 9.43 units of walk
        // position.
        float stride = state.walkAnimationPos * 0.6662f;

        // This converts degrees to radians, so a 90 degree look gives about 1.571 rad.
        this.head.yRot = state.yRot * ((float) Math.PI / 180);
        this.head.xRot = state.xRot * ((float) Math.PI / 180);
        // The body and the arm yaw and roll are reset every frame because the branches below set
        // them. Without the reset, a routine's lean or arm spread would persist after the routine
        // ends.
        this.body.yRot = 0.0f;
        this.body.xRot = 0.0f;

        // The legs run half a cycle apart, and each arm swings opposite its own leg. At stride 0
        // and speed 1, the right leg gets 1.4, the left leg -1.4, the right arm -0.8 and the left
        // arm 0.8.
        this.rightLeg.xRot = Mth.cos(stride) * 1.4f * speed;
        this.leftLeg.xRot = Mth.cos(stride + (float) Math.PI) * 1.4f * speed;
        this.rightArm.xRot = Mth.cos(stride + (float) Math.PI) * 0.8f * speed;
        this.leftArm.xRot = Mth.cos(stride) * 0.8f * speed;
        this.rightArm.yRot = 0.0f;
        this.leftArm.yRot = 0.0f;
        this.rightArm.zRot = 0.0f;
        this.leftArm.zRot = 0.0f;

        if (state.ranged && state.aggressive) {
            // Subtracting π/2 points both arms straight ahead when the head is level and tilts
            // them with the head. A head pitch of 0.2 gives an aim of -1.371. The yaw offsets of
            // -0.10 and +0.55 from the head's yaw turn the two arms differently.
            float aimPitch = -1.5707964f + this.head.xRot;
            this.rightArm.yRot = this.head.yRot - 0.10f;
            this.leftArm.yRot = this.head.yRot + 0.55f;
            this.rightArm.xRot = aimPitch;
            this.leftArm.xRot = aimPitch;
            this.leftArm.zRot = -0.15f;
        } else if (!state.ranged && state.aggressive) {
            // The melee swing overwrites the walk-cycle arm rotations using the main arm and the
            // attack progress.
            AnimationUtils.swingWeaponDown(this.rightArm, this.leftArm, state.mainArm, state.attackTime, state.ageInTicks);
        } else {
            // One shared sine with a period of 2π / 0.18 ≈ 34.9 ticks drives every routine's sway.
            // Routine values other than 1 to 5 fall to default and keep the walk pose.
            float routineMotion = Mth.sin(state.ageInTicks * 0.18f);
            switch (state.routine) {
                case 1 -> {
                    // Case 1 adds to the look yaw instead of replacing it, sweeping ±0.34 rad
                    // every 2π / 0.055 ≈ 114 ticks, while the pitch is pinned to 0.16.
                    this.head.yRot += Mth.sin(state.ageInTicks * 0.055f) * 0.34f;
                    this.head.xRot = 0.16f;
                    this.rightArm.xRot = -1.18f + routineMotion * 0.05f;
                    this.rightArm.yRot = -0.18f;
                    this.leftArm.xRot = -0.28f;
                    this.leftArm.yRot = 0.12f;
                }
                case 2 -> {
                    this.head.xRot = 0.20f;
                    this.rightArm.xRot = -1.08f + routineMotion * 0.06f;
                    // The left arm subtracts the sway the right arm adds, so the two arms rise and
                    // fall in turn.
                    this.leftArm.xRot = -1.08f - routineMotion * 0.06f;
                    this.rightArm.yRot = -0.38f;
                    this.leftArm.yRot = 0.38f;
                    this.rightArm.zRot = 0.12f;
                    this.leftArm.zRot = -0.12f;
                }
                case 3 -> {
                    // Only this routine leans the body. The reset to 0 earlier in the method keeps
                    // the lean from sticking.
                    this.body.xRot = 0.10f;
                    this.head.xRot = 0.52f;
                    this.rightArm.xRot = -0.32f;
                    this.rightArm.yRot = -0.12f;
                    this.leftArm.xRot = 0.12f;
                }
                case 4 -> {
                    this.head.xRot = 0.28f;
                    // This routine has the widest sway, ±0.18 rad, with mirrored signs on the two
                    // arms.
                    this.rightArm.xRot = -0.92f + routineMotion * 0.18f;
                    this.leftArm.xRot = -1.02f - routineMotion * 0.18f;
                    this.rightArm.yRot = -0.35f;
                    this.leftArm.yRot = 0.42f;
                    this.rightArm.zRot = 0.12f;
                    this.leftArm.zRot = -0.15f;
                }
                case 5 -> {
                    this.head.xRot = 0.34f + routineMotion * 0.02f;
                    this.rightArm.xRot = -1.12f;
                    this.leftArm.xRot = -1.08f + routineMotion * 0.04f;
                    this.rightArm.yRot = -0.46f;
                    this.leftArm.yRot = 0.46f;
                    this.rightArm.zRot = 0.08f;
                    this.leftArm.zRot = -0.08f;
                }
                default -> { }
            }
        }

        // Variants 1, 2 and 3 each show exactly one mark, and any other value hides all three. The
        // null checks matter because only the stitches model has these parts.
        if (this.leftFaceMark != null) {
            this.leftFaceMark.visible = state.appearanceVariant == 1;
        }
        if (this.rightFaceMark != null) {
            this.rightFaceMark.visible = state.appearanceVariant == 2;
        }
        if (this.browMark != null) {
            this.browMark.visible = state.appearanceVariant == 3;
        }
        if (this.boltRack != null) {
            // A non-null rack exists only in the leather model, so it shows just for ranged
            // guards.
            this.boltRack.visible = state.ranged;
        }
    }
}
