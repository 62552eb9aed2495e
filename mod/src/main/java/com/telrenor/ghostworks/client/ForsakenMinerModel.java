/*
 * Defines the geometry and per-frame pose of a humanoid miner model with a helmet, backpack, coat,
 * tools and a lantern, textured from a 256 by 256 image. createBodyLayer builds a tree of named
 * parts under a root, and the constructor looks up the parts it animates by those same names, so
 * the two must stay in step. On each frame, setupAnim reads the render state and writes rotations
 * and visibility onto the cached parts. It switches between a clothed and a skeletal look, and
 * between walking, mining, angry and eating arm poses. translateToHand replays the root, upper-arm
 * and forearm transforms so that a held item follows the bent arm.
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

/**
 * Implements ArmedModel so item rendering can ask translateToHand for the hand position. Each arm
 * is split into an upper arm and a child forearm, which gives every arm two joints.
 */
public final class ForsakenMinerModel extends EntityModel<ForsakenMinerRenderState> implements ArmedModel<ForsakenMinerRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "forsaken_miner"), "main");

    /**
     * Kept as its own field so translateToHand can apply the root transform before the arm chain.
     */
    private final ModelPart root;
    private final ModelPart head;
    /**
     * Cached once because setupAnim rewrites these parts every frame. helmet, the two straps and
     * vest_details are never fetched, so they keep the pose from createBodyLayer and stay visible
     * whenever their parent is.
     */
    private final ModelPart faceDetails;
    private final ModelPart beard;
    private final ModelPart skeletonFace;
    private final ModelPart body;
    private final ModelPart backpack;
    private final ModelPart coatBack;
    private final ModelPart leftCoatPanel;
    private final ModelPart rightCoatPanel;
    private final ModelPart leftLapel;
    private final ModelPart rightLapel;
    private final ModelPart skeletonRags;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightForearm;
    private final ModelPart leftForearm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart pickaxe;
    private final ModelPart axe;
    private final ModelPart lantern;

    /**
     * Every name passed to getChild must match one given in createBodyLayer under the same parent.
     * Both arms have a child called forearm, which works because each lookup runs on its own arm
     * rather than on root. The tools and the lantern are found under the forearms, so they inherit
     * both arm joints.
     */
    public ForsakenMinerModel(final ModelPart root) {
        super(root);
        this.root = root;
        this.head = root.getChild("head");
        this.faceDetails = this.head.getChild("face_details");
        this.beard = this.head.getChild("beard");
        this.skeletonFace = this.head.getChild("skeleton_face");
        this.body = root.getChild("body");
        this.backpack = this.body.getChild("backpack");
        this.coatBack = this.body.getChild("coat_back");
        this.leftCoatPanel = this.body.getChild("left_coat_panel");
        this.rightCoatPanel = this.body.getChild("right_coat_panel");
        this.leftLapel = this.body.getChild("left_lapel");
        this.rightLapel = this.body.getChild("right_lapel");
        this.skeletonRags = this.body.getChild("skeleton_rags");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightForearm = this.rightArm.getChild("forearm");
        this.leftForearm = this.leftArm.getChild("forearm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.pickaxe = this.rightForearm.getChild("pickaxe");
        this.axe = this.rightForearm.getChild("axe");
        this.lantern = this.leftForearm.getChild("lantern");
    }

    /**
     * Builds the mesh as a tree: root holds the head, body, both arms and both legs. Offsets are
     * in model units relative to the parent's pivot, and rotations are in radians. Each texOffs
     * sets the texture corner for the boxes after it, until the next texOffs.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head and body share the pivot at height 3, so the head turns about that point. The head
        // box runs from 8 units above the pivot down to it.
        PartDefinition head = root.addOrReplaceChild(
            "head",
            CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
            PartPose.offset(0.0F, 3.0F, 0.0F)
        );
        // PartPose.ZERO puts the helmet on the head pivot, so it turns with the head. Pairs of
        // boxes that reuse one texOffs, such as the two side pieces, sample the same texture
        // region.
        head.addOrReplaceChild(
            "helmet",
            CubeListBuilder.create()
                .texOffs(32, 0).addBox(-4.6F, -9.0F, -4.6F, 9.2F, 3.2F, 9.2F)
                .texOffs(32, 13).addBox(-5.2F, -6.2F, -5.2F, 10.4F, 1.2F, 10.4F)
                .texOffs(70, 0).addBox(-1.8F, -8.5F, -5.3F, 3.6F, 3.0F, 1.3F)
                .texOffs(240, 0).addBox(-1.1F, -7.9F, -5.65F, 2.2F, 1.8F, 0.6F)
                .texOffs(64, 104).addBox(-0.45F, -9.45F, -4.1F, 0.9F, 0.65F, 8.2F)
                .texOffs(64, 108).addBox(-4.15F, -9.35F, -0.4F, 8.3F, 0.55F, 0.8F, new CubeDeformation(0.02F))
                .texOffs(64, 112).addBox(-4.95F, -8.25F, -2.7F, 0.55F, 1.8F, 5.4F)
                .texOffs(64, 112).addBox(4.4F, -8.25F, -2.7F, 0.55F, 1.8F, 5.4F)
                .texOffs(86, 104).addBox(-5.18F, -7.75F, -0.45F, 0.4F, 0.4F, 0.9F)
                .texOffs(86, 104).addBox(4.78F, -7.75F, -0.45F, 0.4F, 0.4F, 0.9F),
            PartPose.ZERO
        );
        // Shown only in the clothed look; setupAnim hides it when state.skeletal is set and shows
        // skeleton_face instead. Boxes that share a texOffs form left/right pairs.
        head.addOrReplaceChild(
            "face_details",
            CubeListBuilder.create()
                .texOffs(88, 58).addBox(-3.35F, -5.25F, -4.48F, 2.75F, 0.75F, 0.65F)
                .texOffs(88, 58).addBox(0.60F, -5.15F, -4.48F, 2.75F, 0.75F, 0.65F)
                .texOffs(88, 62).addBox(-2.9F, -4.48F, -4.28F, 1.65F, 1.15F, 0.28F)
                .texOffs(88, 62).addBox(1.25F, -4.48F, -4.28F, 1.65F, 1.15F, 0.28F)
                .texOffs(88, 70).addBox(-3.65F, -2.95F, -4.35F, 1.55F, 2.3F, 0.55F)
                .texOffs(88, 70).addBox(2.10F, -2.95F, -4.35F, 1.55F, 2.3F, 0.55F)
                .texOffs(102, 58).addBox(-0.62F, -4.0F, -4.58F, 1.24F, 2.15F, 0.72F)
                .texOffs(102, 64).addBox(-0.88F, -2.2F, -4.98F, 1.76F, 1.08F, 1.08F),
            PartPose.ZERO
        );
        // Gets its own pivot at the head origin so setupAnim can sway it with a small xRot without
        // moving the rest of the face.
        head.addOrReplaceChild(
            "beard",
            CubeListBuilder.create()
                .texOffs(0, 24).addBox(-3.55F, -0.6F, -4.48F, 7.1F, 3.8F, 1.25F)
                .texOffs(17, 24).addBox(-3.15F, 2.45F, -4.38F, 6.3F, 3.05F, 1.1F)
                .texOffs(30, 26).addBox(-2.25F, 4.9F, -4.22F, 4.5F, 2.25F, 0.95F)
                .texOffs(88, 76).addBox(-3.0F, -1.15F, -4.82F, 2.8F, 1.25F, 0.7F)
                .texOffs(88, 76).addBox(0.2F, -1.15F, -4.82F, 2.8F, 1.25F, 0.7F)
                .texOffs(102, 76).addBox(-1.15F, 0.05F, -4.68F, 2.3F, 0.45F, 0.35F)
                .texOffs(102, 80).addBox(-0.95F, 0.48F, -4.6F, 1.9F, 0.42F, 0.28F)
                .texOffs(96, 104).addBox(-3.85F, 0.15F, -4.52F, 0.75F, 2.4F, 0.8F)
                .texOffs(102, 104).addBox(3.1F, 0.25F, -4.5F, 0.75F, 2.25F, 0.8F),
            PartPose.ZERO
        );
        // Counterpart of face_details and beard for the skeletal look. Its boxes sit on about the
        // same front plane as theirs, and setupAnim keeps the two sets from being shown together.
        head.addOrReplaceChild(
            "skeleton_face",
            CubeListBuilder.create()
                .texOffs(200, 120).addBox(-3.55F, -5.2F, -4.42F, 2.7F, 1.0F, 0.5F)
                .texOffs(200, 120).addBox(0.85F, -5.2F, -4.42F, 2.7F, 1.0F, 0.5F)
                .texOffs(232, 120).addBox(-3.75F, -4.55F, -4.48F, 0.7F, 2.1F, 0.55F)
                .texOffs(232, 120).addBox(3.05F, -4.55F, -4.48F, 0.7F, 2.1F, 0.55F)
                .texOffs(200, 126).addBox(-3.6F, -3.35F, -4.38F, 1.1F, 2.3F, 0.55F)
                .texOffs(200, 126).addBox(2.5F, -3.35F, -4.38F, 1.1F, 2.3F, 0.55F)
                .texOffs(208, 120).addBox(-1.35F, -3.35F, -4.5F, 0.52F, 1.65F, 0.58F)
                .texOffs(208, 120).addBox(0.83F, -3.35F, -4.5F, 0.52F, 1.65F, 0.58F)
                .texOffs(208, 127).addBox(-2.85F, -1.35F, -4.5F, 5.7F, 0.82F, 1.05F)
                .texOffs(224, 120).addBox(-2.45F, 0.15F, -4.34F, 4.9F, 1.25F, 0.85F)
                .texOffs(224, 128).addBox(-2.15F, -0.55F, -4.72F, 0.62F, 1.0F, 0.58F)
                .texOffs(224, 128).addBox(-1.1F, -0.55F, -4.72F, 0.62F, 0.82F, 0.58F)
                .texOffs(224, 128).addBox(-0.2F, -0.55F, -4.72F, 0.62F, 1.05F, 0.58F)
                .texOffs(224, 128).addBox(0.78F, -0.55F, -4.72F, 0.62F, 0.8F, 0.58F)
                .texOffs(224, 128).addBox(1.65F, -0.55F, -4.72F, 0.62F, 0.95F, 0.58F),
            PartPose.ZERO
        );

        // The body box runs 12 units down from the pivot it shares with the head. setupAnim gives
        // it a constant xRot of 0.04, which also tilts every child, including the backpack.
        PartDefinition body = root.addOrReplaceChild(
            "body",
            CubeListBuilder.create()
                .texOffs(0, 32).addBox(-4.5F, 0.0F, -2.4F, 9.0F, 12.0F, 4.8F)
                .texOffs(28, 32).addBox(-4.75F, 8.4F, -2.65F, 9.5F, 1.4F, 5.3F)
                .texOffs(28, 39).addBox(-1.6F, 8.0F, -3.1F, 3.2F, 2.2F, 0.7F),
            PartPose.offset(0.0F, 3.0F, 0.0F)
        );
        // Several boxes are inflated by 0.03 with CubeDeformation, which grows each face outward
        // by that amount so they sit just outside the boxes they overlap. The offset (0, 0.5, 2)
        // moves the pack's pivot behind the body, and setupAnim turns it by -0.03 against the
        // body's 0.04.
        body.addOrReplaceChild(
            "backpack",
            CubeListBuilder.create()
                .texOffs(64, 24).addBox(-4.5F, 0.0F, 0.0F, 9.0F, 10.5F, 4.5F, new CubeDeformation(0.03F))
                .texOffs(64, 40).addBox(-4.0F, -1.0F, 0.4F, 8.0F, 2.0F, 3.7F, new CubeDeformation(0.03F))
                .texOffs(64, 46).addBox(-4.65F, 3.0F, 1.2F, 1.2F, 6.5F, 2.4F)
                .texOffs(72, 46).addBox(3.45F, 3.0F, 1.2F, 1.2F, 6.5F, 2.4F)
                .texOffs(128, 84).addBox(-3.75F, -2.15F, 0.15F, 7.5F, 1.35F, 4.2F, new CubeDeformation(0.03F))
                .texOffs(128, 96).addBox(-3.8F, 1.0F, 4.1F, 7.6F, 3.0F, 0.85F)
                .texOffs(150, 84).addBox(-5.35F, 5.0F, 1.0F, 1.25F, 4.3F, 3.0F, new CubeDeformation(0.03F))
                .texOffs(162, 84).addBox(4.10F, 5.0F, 1.0F, 1.25F, 4.3F, 3.0F, new CubeDeformation(0.03F))
                .texOffs(174, 84).addBox(-3.25F, 5.25F, 4.35F, 2.4F, 3.7F, 0.9F)
                .texOffs(184, 84).addBox(0.85F, 5.25F, 4.35F, 2.4F, 3.7F, 0.9F)
                .texOffs(194, 84).addBox(-0.35F, 3.55F, 4.75F, 0.7F, 1.1F, 0.4F)
                .texOffs(194, 84).addBox(-2.15F, 8.15F, 5.05F, 0.7F, 0.9F, 0.35F)
                .texOffs(194, 84).addBox(1.45F, 8.15F, 5.05F, 0.7F, 0.9F, 0.35F),
            PartPose.offset(0.0F, 0.5F, 2.0F)
        );
        // Straps are not cached, so they keep this pose and appear in both looks.
        body.addOrReplaceChild("left_strap", CubeListBuilder.create().texOffs(88, 24).addBox(-0.6F, 0.0F, -0.55F, 1.2F, 10.0F, 0.7F), PartPose.offset(2.7F, 0.6F, -2.25F));
        body.addOrReplaceChild("right_strap", CubeListBuilder.create().texOffs(88, 24).addBox(-0.6F, 0.0F, -0.55F, 1.2F, 10.0F, 0.7F), PartPose.offset(-2.7F, 0.6F, -2.25F));
        // coat_back and both coat panels are hidden in the skeletal look, where skeleton_rags
        // takes their place.
        body.addOrReplaceChild(
            "coat_back",
            CubeListBuilder.create()
                .texOffs(128, 0).addBox(-5.0F, -0.35F, 2.15F, 10.0F, 12.7F, 1.0F)
                .texOffs(128, 28).addBox(-5.35F, 1.0F, 1.65F, 1.15F, 9.5F, 1.7F)
                .texOffs(128, 28).addBox(4.2F, 1.0F, 1.65F, 1.15F, 9.5F, 1.7F),
            PartPose.ZERO
        );
        body.addOrReplaceChild(
            "left_coat_panel",
            CubeListBuilder.create()
                .texOffs(154, 0).addBox(-5.0F, 0.1F, -2.85F, 3.65F, 11.8F, 0.9F)
                .texOffs(154, 28).addBox(-5.0F, 8.5F, -2.8F, 3.25F, 6.1F, 0.8F, new CubeDeformation(0.02F))
                .texOffs(166, 28).addBox(-4.45F, 5.0F, -3.2F, 2.3F, 2.1F, 0.55F),
            PartPose.ZERO
        );
        body.addOrReplaceChild(
            "right_coat_panel",
            CubeListBuilder.create()
                .texOffs(176, 0).addBox(1.35F, 0.1F, -2.85F, 3.65F, 11.8F, 0.9F)
                .texOffs(176, 28).addBox(1.75F, 8.5F, -2.8F, 3.25F, 6.1F, 0.8F, new CubeDeformation(0.02F))
                .texOffs(188, 28).addBox(2.15F, 5.0F, -3.2F, 2.3F, 2.1F, 0.55F),
            PartPose.ZERO
        );
        // The lapels mirror each other, with x offsets of -2.35 and 2.35 and z rotations of -0.32
        // and 0.32 radians, so they tilt in opposite directions.
        body.addOrReplaceChild(
            "left_lapel",
            CubeListBuilder.create().texOffs(198, 0).addBox(-0.75F, -0.2F, -0.45F, 1.5F, 6.4F, 0.9F).texOffs(198, 16).addBox(-1.0F, -0.45F, -0.5F, 2.0F, 1.2F, 1.0F),
            PartPose.offsetAndRotation(-2.35F, 0.35F, -2.72F, 0.0F, 0.0F, -0.32F)
        );
        body.addOrReplaceChild(
            "right_lapel",
            CubeListBuilder.create().texOffs(206, 0).addBox(-0.75F, -0.2F, -0.45F, 1.5F, 6.4F, 0.9F).texOffs(206, 16).addBox(-1.0F, -0.45F, -0.5F, 2.0F, 1.2F, 1.0F),
            PartPose.offsetAndRotation(2.35F, 0.35F, -2.75F, 0.0F, 0.0F, 0.32F)
        );
        // Shown only in the skeletal look. Boxes near z -2.9 hang over the front, those at z 2.2
        // hang over the back, and the two thin ones near x ±5 cover the sides.
        body.addOrReplaceChild(
            "skeleton_rags",
            CubeListBuilder.create()
                .texOffs(128, 120).addBox(-5.15F, 0.25F, -2.95F, 2.15F, 5.4F, 0.72F)
                .texOffs(140, 120).addBox(3.35F, 0.45F, -2.95F, 1.8F, 4.15F, 0.72F)
                .texOffs(150, 120).addBox(-4.15F, 6.75F, -2.92F, 2.3F, 7.25F, 0.68F)
                .texOffs(162, 120).addBox(-1.25F, 8.45F, -2.94F, 1.5F, 4.3F, 0.68F)
                .texOffs(172, 120).addBox(1.25F, 7.4F, -2.93F, 2.55F, 5.65F, 0.68F)
                .texOffs(128, 142).addBox(-4.35F, 5.4F, 2.2F, 3.65F, 7.9F, 0.72F)
                .texOffs(146, 142).addBox(0.75F, 6.75F, 2.2F, 3.05F, 5.35F, 0.72F)
                .texOffs(162, 142).addBox(-5.05F, 3.25F, -0.5F, 0.75F, 5.1F, 1.15F)
                .texOffs(170, 142).addBox(4.30F, 2.2F, -0.45F, 0.75F, 3.6F, 1.1F),
            PartPose.ZERO
        );
        // Not cached, so setupAnim never hides it and it appears in both looks.
        body.addOrReplaceChild(
            "vest_details",
            CubeListBuilder.create()
                .texOffs(216, 0).addBox(-2.45F, 1.1F, -2.85F, 4.9F, 0.75F, 0.55F, new CubeDeformation(0.04F))
                .texOffs(216, 8).addBox(-2.25F, 3.0F, -2.84F, 4.5F, 0.55F, 0.5F)
                .texOffs(216, 14).addBox(-0.35F, 4.4F, -3.0F, 0.7F, 0.7F, 0.45F)
                .texOffs(216, 14).addBox(-0.35F, 6.3F, -3.0F, 0.7F, 0.7F, 0.45F),
            PartPose.ZERO
        );

        // The right arm pivots at x -5, height 5. Its upper box reaches from 1.45 above the pivot
        // to about 5 below, and the forearm pivot sits 4.75 below, so a forearm rotation bends the
        // arm at that joint.
        PartDefinition rightArm = root.addOrReplaceChild(
            "right_arm",
            CubeListBuilder.create()
                .texOffs(0, 50).addBox(-2.1F, -1.45F, -2.05F, 4.2F, 6.5F, 4.1F)
                .texOffs(128, 44).addBox(-2.35F, -1.95F, -2.3F, 4.7F, 2.55F, 4.6F)
                .texOffs(146, 44).addBox(-2.42F, 1.15F, -2.42F, 0.55F, 3.0F, 2.5F),
            PartPose.offset(-5.0F, 5.0F, 0.0F)
        );
        PartDefinition rightForearm = rightArm.addOrReplaceChild(
            "forearm",
            CubeListBuilder.create()
                .texOffs(8, 50).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 5.65F, 4.0F)
                .texOffs(128, 58).addBox(-2.2F, -0.35F, -2.2F, 4.4F, 1.0F, 4.4F)
                .texOffs(16, 50).addBox(-2.15F, 4.25F, -2.15F, 4.3F, 2.1F, 4.3F),
            PartPose.offset(0.0F, 4.75F, 0.0F)
        );
        // The tools hang from the right forearm, so they inherit both the shoulder and the forearm
        // rotations, and their own fixed xRot and zRot set the grip angle. Only the pickaxe is
        // ever made visible.
        rightForearm.addOrReplaceChild(
            "pickaxe",
            CubeListBuilder.create()
                .texOffs(96, 32).addBox(-0.55F, -0.5F, -0.55F, 1.1F, 10.5F, 1.1F)
                .texOffs(102, 32).addBox(-5.25F, 8.75F, -0.85F, 10.5F, 1.7F, 1.7F)
                .texOffs(106, 37).addBox(-6.0F, 9.05F, -0.65F, 1.7F, 2.2F, 1.3F)
                .texOffs(114, 37).addBox(4.30F, 9.05F, -0.65F, 1.7F, 2.2F, 1.3F),
            PartPose.offsetAndRotation(0.0F, 5.45F, -0.40F, -0.18F, 0.0F, -0.46F)
        );
        // setupAnim sets axe.visible to false on every call, so this geometry is built but never
        // drawn.
        rightForearm.addOrReplaceChild(
            "axe",
            CubeListBuilder.create()
                .texOffs(200, 136).addBox(-0.5F, -0.4F, -0.5F, 1.0F, 10.2F, 1.0F)
                .texOffs(206, 136).addBox(-0.8F, 7.4F, -0.85F, 5.7F, 2.4F, 1.7F, new CubeDeformation(0.02F))
                .texOffs(220, 136).addBox(3.4F, 8.65F, -0.72F, 2.2F, 2.7F, 1.45F)
                .texOffs(228, 136).addBox(4.8F, 9.65F, -0.58F, 1.5F, 2.6F, 1.15F),
            PartPose.offsetAndRotation(0.0F, 5.35F, -0.35F, -0.12F, 0.0F, -0.50F)
        );

        PartDefinition leftArm = root.addOrReplaceChild(
            "left_arm",
            CubeListBuilder.create()
                .texOffs(32, 50).addBox(-2.1F, -1.45F, -2.05F, 4.2F, 6.5F, 4.1F)
                .texOffs(158, 44).addBox(-2.35F, -1.95F, -2.3F, 4.7F, 2.55F, 4.6F)
                .texOffs(176, 44).addBox(1.87F, 1.15F, -2.42F, 0.55F, 3.0F, 2.5F),
            PartPose.offset(5.0F, 5.0F, 0.0F)
        );
        PartDefinition leftForearm = leftArm.addOrReplaceChild(
            "forearm",
            CubeListBuilder.create()
                .texOffs(40, 50).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 5.65F, 4.0F)
                .texOffs(158, 58).addBox(-2.2F, -0.35F, -2.2F, 4.4F, 1.0F, 4.4F)
                .texOffs(48, 50).addBox(-2.15F, 4.25F, -2.15F, 4.3F, 2.1F, 4.3F),
            PartPose.offset(0.0F, 4.75F, 0.0F)
        );
        // Pivots 5.25 below the left elbow with its boxes hanging under that point, so the zRot
        // from setupAnim swings it like a pendulum.
        leftForearm.addOrReplaceChild(
            "lantern",
            CubeListBuilder.create()
                .texOffs(96, 88).addBox(-1.1F, 3.4F, -1.1F, 2.2F, 3.1F, 2.2F)
                .texOffs(64, 88).addBox(-2.45F, 2.35F, -2.45F, 4.9F, 0.75F, 4.9F)
                .texOffs(64, 96).addBox(-2.45F, 6.9F, -2.45F, 4.9F, 0.85F, 4.9F)
                .texOffs(82, 88).addBox(-2.35F, 3.0F, -2.35F, 0.55F, 4.0F, 0.55F)
                .texOffs(82, 88).addBox(1.80F, 3.0F, -2.35F, 0.55F, 4.0F, 0.55F)
                .texOffs(82, 88).addBox(-2.35F, 3.0F, 1.80F, 0.55F, 4.0F, 0.55F)
                .texOffs(82, 88).addBox(1.80F, 3.0F, 1.80F, 0.55F, 4.0F, 0.55F)
                .texOffs(82, 96).addBox(-0.25F, 3.05F, -2.42F, 0.5F, 3.95F, 0.45F)
                .texOffs(82, 96).addBox(-0.25F, 3.05F, 1.97F, 0.5F, 3.95F, 0.45F)
                .texOffs(82, 100).addBox(-2.35F, 4.72F, -2.44F, 4.7F, 0.48F, 0.42F, new CubeDeformation(0.02F))
                .texOffs(82, 100).addBox(-2.35F, 4.72F, 2.02F, 4.7F, 0.48F, 0.42F, new CubeDeformation(0.02F))
                .texOffs(86, 88).addBox(-1.35F, 1.65F, -1.35F, 2.7F, 0.8F, 2.7F)
                .texOffs(86, 94).addBox(-2.0F, -0.60F, -0.45F, 0.55F, 2.5F, 0.9F)
                .texOffs(86, 94).addBox(1.45F, -0.60F, -0.45F, 0.55F, 2.5F, 0.9F)
                .texOffs(90, 94).addBox(-2.0F, -1.05F, -0.45F, 4.0F, 0.55F, 0.9F, new CubeDeformation(0.02F))
                .texOffs(86, 100).addBox(-1.75F, 7.75F, -1.75F, 3.5F, 0.45F, 3.5F),
            PartPose.offset(0.0F, 5.25F, 0.0F)
        );

        // Legs pivot at height 13, inside the bottom of the body box that spans 3 to 15, at x
        // ±2.3, and run 11 units down. The wider boxes at 4.35, 8.0 and 10.35 wrap around the base
        // leg box.
        root.addOrReplaceChild(
            "right_leg",
            CubeListBuilder.create()
                .texOffs(0, 68).addBox(-2.2F, 0.0F, -2.1F, 4.4F, 11.0F, 4.2F)
                .texOffs(16, 68).addBox(-2.4F, 8.0F, -2.65F, 4.8F, 3.2F, 5.0F)
                .texOffs(190, 44).addBox(-2.45F, 4.35F, -2.35F, 4.9F, 2.2F, 4.7F)
                .texOffs(190, 58).addBox(-2.55F, 10.35F, -2.85F, 5.1F, 1.0F, 5.35F),
            PartPose.offset(-2.3F, 13.0F, 0.0F)
        );
        root.addOrReplaceChild(
            "left_leg",
            CubeListBuilder.create()
                .texOffs(34, 68).addBox(-2.2F, 0.0F, -2.1F, 4.4F, 11.0F, 4.2F)
                .texOffs(50, 68).addBox(-2.4F, 8.0F, -2.65F, 4.8F, 3.2F, 5.0F)
                .texOffs(214, 44).addBox(-2.45F, 4.35F, -2.35F, 4.9F, 2.2F, 4.7F)
                .texOffs(214, 58).addBox(-2.55F, 10.35F, -2.85F, 5.1F, 1.0F, 5.35F),
            PartPose.offset(2.3F, 13.0F, 0.0F)
        );

        // The texture size must match the image, and texOffs values up to 240 depend on these 256
        // by 256 bounds.
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void setupAnim(final ForsakenMinerRenderState state) {
        // The parent is called first so the writes below have the final say. Both arms' zRot are
        // written in every branch, so no rotation set here carries over from the previous frame.
        super.setupAnim(state);
        // Clamped so fast movement cannot swing the limbs past their full amplitude. For example,
        // a walk speed of 1.4 becomes 1.0, so the legs peak at 0.75 radians.
        float limbSpeed = Math.min(state.walkAnimationSpeed, 1.0F);
        // Scaling by 0.8 slows the stride cycle relative to the raw walk position.
        float limbPos = state.walkAnimationPos * 0.8F;
        float age = state.ageInTicks;

        // Degrees are converted to radians, and pitch is damped to 70 percent. For example, xRot
        // 30 degrees gives 0.5236 × 0.7 ≈ 0.367 radians.
        this.head.yRot = state.yRot * ((float) Math.PI / 180.0F);
        this.head.xRot = state.xRot * ((float) Math.PI / 180.0F) * 0.7F;

        // One flag toggles the clothed and skeletal parts as opposite sets, so exactly one of
        // face_details/beard and skeleton_face is drawn, and likewise one of the coat parts and
        // skeleton_rags.
        this.faceDetails.visible = !state.skeletal;
        // The beard sway depends on age alone, not on walking: it moves ±0.025 radians with a
        // period of 2π/0.08 ≈ 78.5 ticks.
        this.beard.xRot = Mth.sin(age * 0.08F) * 0.025F;
        this.beard.visible = !state.skeletal;
        this.skeletonFace.visible = state.skeletal;
        this.coatBack.visible = !state.skeletal;
        this.leftCoatPanel.visible = !state.skeletal;
        this.rightCoatPanel.visible = !state.skeletal;
        this.leftLapel.visible = !state.skeletal;
        this.rightLapel.visible = !state.skeletal;
        this.skeletonRags.visible = state.skeletal;

        this.body.xRot = 0.04F;
        this.backpack.xRot = -0.03F;

        // The legs use cosine half a cycle apart. At limbPos 0 and speed 1, the right leg gets
        // 0.75 and the left gets cos(π)·0.75 = -0.75.
        this.rightLeg.xRot = Mth.cos(limbPos) * limbSpeed * 0.75F;
        this.leftLeg.xRot = Mth.cos(limbPos + (float) Math.PI) * limbSpeed * 0.75F;

        // Each arm swings against the leg on its own side, plus a constant negative bias. At
        // limbPos 0 and speed 1, the right arm gets -1·0.55 - 0.08 = -0.63 and the left gets
        // 1·0.45 - 0.12 = 0.33.
        this.rightArm.xRot = Mth.cos(limbPos + (float) Math.PI) * limbSpeed * 0.55F - 0.08F;
        this.leftArm.xRot = Mth.cos(limbPos) * limbSpeed * 0.45F - 0.12F;
        // The forearms keep a fixed bend and bend further only in the half cycle where the
        // matching arm's cosine term is negative; Math.max clips the other half to zero. At
        // limbPos 0 and speed 1, the right forearm is -0.34 - 1·0.18 = -0.52 and the left stays at
        // -0.42.
        this.rightForearm.xRot = -0.34F - Math.max(0.0F, -Mth.cos(limbPos + (float) Math.PI)) * limbSpeed * 0.18F;
        this.leftForearm.xRot = -0.42F - Math.max(0.0F, -Mth.cos(limbPos)) * limbSpeed * 0.14F;
        // Opposite small yRot and zRot values mirror the two forearms.
        this.rightForearm.yRot = -0.08F;
        this.leftForearm.yRot = 0.08F;
        this.rightForearm.zRot = 0.04F;
        this.leftForearm.zRot = -0.04F;

        // Sine here against cosine for the arms puts the lantern's swing a quarter cycle out of
        // step with them, and the swing stops when limbSpeed is 0.
        this.lantern.zRot = Mth.sin(limbPos) * limbSpeed * 0.12F;
        // The tools and the lantern are hidden whenever either flag is set.
        this.pickaxe.visible = !state.eating && !state.skeletal;
        this.axe.visible = false;
        this.lantern.visible = !state.eating && !state.skeletal;

        // Mining takes precedence over angry, and either branch overwrites the right arm and
        // forearm values set above. While mining, both joints share one sine and a period of about
        // 10.1 ticks. At sin = 1 the arm is at -0.45 and the forearm at -0.67.
        if (state.mining) {
            this.rightArm.xRot = -0.95F + Mth.sin(age * 0.62F) * 0.50F;
            this.rightForearm.xRot = -1.15F + Mth.sin(age * 0.62F) * 0.48F;
            this.rightArm.zRot = -0.15F;
        } else if (state.angry) {
            // Keeps the right arm raised with a small, slow wobble of period 2π/0.25 ≈ 25 ticks,
            // over a fixed forearm bend.
            this.rightArm.xRot = -0.72F + Mth.sin(age * 0.25F) * 0.16F;
            this.rightForearm.xRot = -0.82F;
            this.rightArm.zRot = -0.30F;
        } else {
            // Sets a base zRot here, since this is the only other place it is written after the
            // two branches above.
            this.rightArm.zRot = 0.04F;
        }

        // Eating replaces the left arm's walk swing with a fixed raised pose. The lantern still
        // gets its zRot but is hidden.
        if (state.eating) {
            this.leftArm.xRot = -0.72F;
            this.leftForearm.xRot = -1.20F;
            this.leftArm.zRot = -0.20F;
        } else {
            this.leftArm.zRot = -0.04F;
        }
    }

    @Override
    public void translateToHand(final ForsakenMinerRenderState state, final HumanoidArm side, final PoseStack poseStack) {
        // Transforms are applied in hierarchy order, root then upper arm then forearm, because
        // each offset and rotation is relative to its parent. Skipping or reordering one would
        // move the item away from the hand.
        this.root.translateAndRotate(poseStack);
        ModelPart arm = side == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
        ModelPart forearm = side == HumanoidArm.RIGHT ? this.rightForearm : this.leftForearm;
        arm.translateAndRotate(poseStack);
        forearm.translateAndRotate(poseStack);
        // A final fixed shift along y after the forearm transform, in pose-stack units, sets where
        // the item anchors relative to the forearm pivot.
        poseStack.translate(0.0F, -0.296875F, 0.0F);
    }
}
