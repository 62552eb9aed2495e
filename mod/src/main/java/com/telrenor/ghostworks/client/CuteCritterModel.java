/*
 * Builds and animates one entity model that serves six pet variants. createBodyLayer defines every
 * part of every variant in a single mesh with a 64x32 texture, and the constructor binds those
 * parts by name. setupAnim poses them each frame from a CuteCritterRenderState. Variants differ
 * only in which parts are visible, which updateVariantVisibility sets from the state's variant
 * number before any posing, so hidden parts still get animation values. Motion blends an idle
 * clock (ageInTicks) for breathing and sway with a walk cycle scaled by walk speed, and a moonpuff
 * napping pose is applied last over both.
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

/** Cute pet model shared by six species variants, each showing its own set of parts. */
public class CuteCritterModel extends EntityModel<CuteCritterRenderState> {
    /**
     * Variant numbers compared with CuteCritterRenderState.variant; a value outside 0 to 5 hides
     * every variant-specific part, leaving only parts whose visibility this class never turns off,
     * such as body, head, paws, tail and tail_fluff.
     */
    public static final int MOSSBUN = 0;
    public static final int EMBERKIT = 1;
    public static final int GLIMMERFIN = 2;
    public static final int MOONPUFF = 3;
    public static final int PEBBLEPUP = 4;
    public static final int DEWDRAKE = 5;

    /**
     * Identifies this model's layer; the root passed to the constructor must come from
     * createBodyLayer, because every getChild call there looks up a name that method defines.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "cute_critter"), "main");

    /**
     * Handles to baked parts, set once in the constructor. Ear, fin, puff, horn, sprout, star and
     * crown parts are children of head, body_vine is a child of body, and the tail details are
     * children of tail, so each follows its parent's offset and rotation.
     */
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart leftBunnyEar;
    private final ModelPart rightBunnyEar;
    private final ModelPart leftKitEar;
    private final ModelPart rightKitEar;
    private final ModelPart leftFin;
    private final ModelPart rightFin;
    private final ModelPart leftPuff;
    private final ModelPart rightPuff;
    private final ModelPart leftFloppyEar;
    private final ModelPart rightFloppyEar;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart leftHorn;
    private final ModelPart rightHorn;
    private final ModelPart mossSprout;
    private final ModelPart mossLeafLeft;
    private final ModelPart mossLeafRight;
    private final ModelPart moonStar;
    private final ModelPart flowerCrown;
    private final ModelPart hoverLeaf;
    private final ModelPart hoverFlower;
    private final ModelPart pebbleCrystal;
    private final ModelPart bodyVine;
    private final ModelPart dewTailDrop;
    private final ModelPart tailVine;
    private final ModelPart dorsalFin;
    private final ModelPart tailFin;
    private final ModelPart emberFlame;
    private final ModelPart leftPaw;
    private final ModelPart rightPaw;
    private final ModelPart leftRearPaw;
    private final ModelPart rightRearPaw;
    private final ModelPart tail;

    /**
     * Resting paw heights shared by createBodyLayer and setupAnim, so walk lifts are measured from
     * the pose the mesh is built in; larger Y is lower in model space, so a lift subtracts from
     * these.
     */
    private static final float PAW_REST_Y = 22.7F;
    private static final float REAR_PAW_REST_Y = 22.75F;

    /**
     * Looks each part up by the exact name and parent used in createBodyLayer; renaming or
     * re-parenting a part there needs the same change here, or the lookup fails when the model is
     * created.
     */
    public CuteCritterModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.leftBunnyEar = this.head.getChild("left_bunny_ear");
        this.rightBunnyEar = this.head.getChild("right_bunny_ear");
        this.leftKitEar = this.head.getChild("left_kit_ear");
        this.rightKitEar = this.head.getChild("right_kit_ear");
        this.leftFin = this.head.getChild("left_fin");
        this.rightFin = this.head.getChild("right_fin");
        this.leftPuff = this.head.getChild("left_puff");
        this.rightPuff = this.head.getChild("right_puff");
        this.leftFloppyEar = this.head.getChild("left_floppy_ear");
        this.rightFloppyEar = this.head.getChild("right_floppy_ear");
        this.leftHorn = this.head.getChild("left_horn");
        this.rightHorn = this.head.getChild("right_horn");
        this.mossSprout = this.head.getChild("moss_sprout");
        this.mossLeafLeft = this.head.getChild("moss_leaf_left");
        this.mossLeafRight = this.head.getChild("moss_leaf_right");
        this.moonStar = this.head.getChild("moon_star");
        this.flowerCrown = this.head.getChild("flower_crown");
        this.hoverLeaf = root.getChild("hover_leaf");
        this.hoverFlower = root.getChild("hover_flower");
        this.bodyVine = this.body.getChild("body_vine");
        this.leftPaw = root.getChild("left_paw");
        this.rightPaw = root.getChild("right_paw");
        this.leftRearPaw = root.getChild("left_rear_paw");
        this.rightRearPaw = root.getChild("right_rear_paw");
        this.pebbleCrystal = root.getChild("pebble_crystal");
        this.leftWing = root.getChild("left_wing");
        this.rightWing = root.getChild("right_wing");
        this.dorsalFin = root.getChild("dorsal_fin");
        this.tail = root.getChild("tail");
        this.tailFin = this.tail.getChild("tail_fin");
        this.emberFlame = this.tail.getChild("ember_flame");
        this.dewTailDrop = this.tail.getChild("dew_tail_drop");
        this.tailVine = this.tail.getChild("tail_vine");
    }

    /**
     * Defines the mesh for all variants at once; each addBox gives a corner and size relative to
     * its part's pivot, and each PartPose places that pivot relative to the parent part.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at Y 20 with a slimmer second box on top; setupAnim rebuilds body.y from the
        // same 20.0 baseline, so moving the pivot here needs the matching change there.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5F, -2.2F, -4.0F, 7.0F, 4.6F, 8.0F)
                        .texOffs(0, 13).addBox(-2.5F, -3.0F, -2.8F, 5.0F, 1.2F, 4.8F),
                PartPose.offset(0.0F, 20.0F, 0.8F));

        // Main head block plus snout, two eye plates and nose sit in one part so they turn
        // together; the 17.6 Y is repeated as the baseline in setupAnim.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(22, 0).addBox(-3.6F, -4.0F, -4.8F, 7.2F, 6.4F, 6.0F)
                        .texOffs(22, 13).addBox(-2.2F, 0.6F, -6.0F, 4.4F, 1.8F, 1.8F, new CubeDeformation(0.02F))
                        .texOffs(48, 0).addBox(-2.8F, -0.5F, -5.05F, 1.2F, 1.2F, 0.55F)
                        .texOffs(52, 0).addBox(1.6F, -0.5F, -5.05F, 1.2F, 1.2F, 0.55F)
                        .texOffs(48, 3).addBox(-1.0F, 0.65F, -5.1F, 2.0F, 1.1F, 0.6F),
                PartPose.offset(0.0F, 17.6F, -3.6F));

        // Each left/right pair mirrors the X offset and negates Z (and Y) rotation. Every left
        // piece of the six variant pairs reuses texture offset 0,20 and every right piece 6,20,
        // which works because updateVariantVisibility shows only one pair at a time.
        head.addOrReplaceChild("left_bunny_ear", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-0.6F, -3.5F, -0.6F, 1.2F, 3.8F, 1.2F),
                PartPose.offsetAndRotation(2.35F, -3.4F, -1.6F, -0.18F, 0.0F, 0.24F));
        head.addOrReplaceChild("right_bunny_ear", CubeListBuilder.create()
                        .texOffs(6, 20).addBox(-0.6F, -3.5F, -0.6F, 1.2F, 3.8F, 1.2F),
                PartPose.offsetAndRotation(-2.35F, -3.4F, -1.6F, -0.18F, 0.0F, -0.24F));

        head.addOrReplaceChild("left_kit_ear", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-0.7F, -2.1F, -0.7F, 1.4F, 2.2F, 1.4F),
                PartPose.offsetAndRotation(2.45F, -3.1F, -1.5F, -0.35F, 0.1F, 0.55F));
        head.addOrReplaceChild("right_kit_ear", CubeListBuilder.create()
                        .texOffs(6, 20).addBox(-0.7F, -2.1F, -0.7F, 1.4F, 2.2F, 1.4F),
                PartPose.offsetAndRotation(-2.45F, -3.1F, -1.5F, -0.35F, -0.1F, -0.55F));

        // Fin boxes start at the pivot and extend outward (from 0 on the left, to 0 on the right),
        // so the zRot set in setupAnim flaps them about the head's side.
        head.addOrReplaceChild("left_fin", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(0.0F, -1.0F, -1.4F, 3.2F, 2.1F, 0.8F),
                PartPose.offsetAndRotation(3.2F, -0.4F, -2.4F, 0.0F, -0.18F, 0.18F));
        head.addOrReplaceChild("right_fin", CubeListBuilder.create()
                        .texOffs(6, 20).addBox(-3.2F, -1.0F, -1.4F, 3.2F, 2.1F, 0.8F),
                PartPose.offsetAndRotation(-3.2F, -0.4F, -2.4F, 0.0F, 0.18F, -0.18F));

        // Puffs have no rotation; only their y is animated, around the same -1.1 offset given
        // here.
        head.addOrReplaceChild("left_puff", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-0.6F, -1.1F, -0.6F, 1.9F, 1.9F, 1.9F),
                PartPose.offsetAndRotation(2.8F, -1.1F, -3.1F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("right_puff", CubeListBuilder.create()
                        .texOffs(6, 20).addBox(-1.3F, -1.1F, -0.6F, 1.9F, 1.9F, 1.9F),
                PartPose.offsetAndRotation(-2.8F, -1.1F, -3.1F, 0.0F, 0.0F, 0.0F));

        head.addOrReplaceChild("left_floppy_ear", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-0.75F, -0.2F, -0.6F, 1.5F, 4.2F, 1.2F),
                PartPose.offsetAndRotation(2.7F, -2.4F, -1.5F, 0.25F, 0.0F, 0.5F));
        head.addOrReplaceChild("right_floppy_ear", CubeListBuilder.create()
                        .texOffs(6, 20).addBox(-0.75F, -0.2F, -0.6F, 1.5F, 4.2F, 1.2F),
                PartPose.offsetAndRotation(-2.7F, -2.4F, -1.5F, 0.25F, 0.0F, -0.5F));

        head.addOrReplaceChild("left_horn", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-0.45F, -2.2F, -0.45F, 0.9F, 2.3F, 0.9F),
                PartPose.offsetAndRotation(1.9F, -3.4F, -2.3F, -0.35F, 0.0F, 0.18F));
        head.addOrReplaceChild("right_horn", CubeListBuilder.create()
                        .texOffs(6, 20).addBox(-0.45F, -2.2F, -0.45F, 0.9F, 2.3F, 0.9F),
                PartPose.offsetAndRotation(-1.9F, -3.4F, -2.3F, -0.35F, 0.0F, -0.18F));

        head.addOrReplaceChild("moss_sprout", CubeListBuilder.create()
                        .texOffs(56, 16).addBox(-0.25F, -2.0F, -0.25F, 0.5F, 2.0F, 0.5F)
                        .texOffs(58, 16).addBox(-1.25F, -2.2F, -0.35F, 2.5F, 0.55F, 0.7F)
                        .texOffs(58, 18).addBox(-0.35F, -2.2F, -1.25F, 0.7F, 0.55F, 2.5F, new CubeDeformation(0.02F)),
                PartPose.offsetAndRotation(0.0F, -3.95F, -2.0F, -0.12F, 0.0F, 0.08F));
        // Leaf baselines of -0.46 and 0.46 match the values setupAnim sways them around.
        head.addOrReplaceChild("moss_leaf_left", CubeListBuilder.create()
                        .texOffs(34, 26).addBox(-0.2F, -0.35F, -1.15F, 2.4F, 0.55F, 2.0F),
                PartPose.offsetAndRotation(0.65F, -4.25F, -2.0F, -0.24F, 0.0F, -0.46F));
        head.addOrReplaceChild("moss_leaf_right", CubeListBuilder.create()
                        .texOffs(34, 26).addBox(-2.2F, -0.35F, -1.15F, 2.4F, 0.55F, 2.0F),
                PartPose.offsetAndRotation(-0.65F, -4.25F, -2.0F, -0.24F, 0.0F, 0.46F));

        // Two crossed bars tilted by 0.78 rad, roughly 45 degrees, so they read as an X; setupAnim
        // keeps that 0.78 baseline.
        head.addOrReplaceChild("moon_star", CubeListBuilder.create()
                        .texOffs(56, 20).addBox(-0.25F, -1.8F, -0.25F, 0.5F, 3.6F, 0.5F)
                        .texOffs(58, 20).addBox(-1.8F, -0.25F, -0.25F, 3.6F, 0.5F, 0.5F, new CubeDeformation(0.02F)),
                PartPose.offsetAndRotation(0.0F, -3.8F, -2.05F, 0.0F, 0.0F, 0.78F));

        head.addOrReplaceChild("flower_crown", CubeListBuilder.create()
                        .texOffs(44, 26).addBox(-2.5F, -0.35F, -0.35F, 1.1F, 0.7F, 0.7F)
                        .texOffs(49, 26).addBox(-0.55F, -0.35F, -0.35F, 1.1F, 0.7F, 0.7F)
                        .texOffs(54, 26).addBox(1.4F, -0.35F, -0.35F, 1.1F, 0.7F, 0.7F),
                PartPose.offsetAndRotation(0.0F, -3.85F, -3.25F, -0.2F, 0.0F, 0.0F));

        // Attached to root rather than head, at Y 9.9 well above the head's 17.6, so the leaf
        // floats on its own and does not follow head turns.
        root.addOrReplaceChild("hover_leaf", CubeListBuilder.create()
                        .texOffs(34, 26).addBox(-2.15F, -0.22F, -1.1F, 4.3F, 0.44F, 2.2F)
                        .texOffs(34, 28).addBox(-0.75F, -0.24F, -2.0F, 1.5F, 0.48F, 1.15F)
                        .texOffs(52, 29).addBox(-0.22F, -0.42F, -1.1F, 0.44F, 0.48F, 3.25F, new CubeDeformation(0.02F)),
                PartPose.offsetAndRotation(0.0F, 9.9F, -3.35F, 0.16F, 0.0F, 0.45F));

        // Nine boxes: four petals on the axes, four on the diagonals and a centre cube; like the
        // leaf it hangs from root, at Y 10.1.
        root.addOrReplaceChild("hover_flower", CubeListBuilder.create()
                        .texOffs(44, 26).addBox(-0.45F, -2.25F, -0.45F, 0.9F, 1.55F, 0.9F)
                        .texOffs(49, 26).addBox(-0.45F, 0.7F, -0.45F, 0.9F, 1.55F, 0.9F)
                        .texOffs(54, 26).addBox(-2.25F, -0.45F, -0.45F, 1.55F, 0.9F, 0.9F)
                        .texOffs(44, 28).addBox(0.7F, -0.45F, -0.45F, 1.55F, 0.9F, 0.9F)
                        .texOffs(44, 26).addBox(-1.65F, -1.65F, -0.32F, 1.2F, 1.2F, 0.65F)
                        .texOffs(49, 26).addBox(0.45F, -1.65F, -0.32F, 1.2F, 1.2F, 0.65F)
                        .texOffs(54, 26).addBox(-1.65F, 0.45F, -0.32F, 1.2F, 1.2F, 0.65F)
                        .texOffs(44, 28).addBox(0.45F, 0.45F, -0.32F, 1.2F, 1.2F, 0.65F)
                        .texOffs(49, 28).addBox(-0.62F, -0.62F, -0.62F, 1.24F, 1.24F, 1.24F),
                PartPose.offsetAndRotation(0.0F, 10.1F, -3.35F, 0.32F, 0.22F, 0.72F));

        // Child of body, so the vine strips tilt and bob with breathing and body roll.
        body.addOrReplaceChild("body_vine", CubeListBuilder.create()
                        .texOffs(34, 29).addBox(-3.85F, -2.55F, -2.6F, 0.45F, 0.65F, 4.9F)
                        .texOffs(34, 29).addBox(3.4F, -1.35F, -3.2F, 0.45F, 0.65F, 4.2F)
                        .texOffs(44, 29).addBox(-2.45F, -3.25F, -3.05F, 4.9F, 0.45F, 0.65F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.08F));

        // Paws hang from root, not body, so the body's bob does not move them; setupAnim lifts and
        // swings them separately.
        root.addOrReplaceChild("left_paw", CubeListBuilder.create()
                        .texOffs(12, 20).addBox(-0.75F, -0.35F, -1.1F, 1.5F, 1.0F, 2.2F),
                PartPose.offset(2.25F, PAW_REST_Y, -2.2F));
        root.addOrReplaceChild("right_paw", CubeListBuilder.create()
                        .texOffs(20, 20).addBox(-0.75F, -0.35F, -1.1F, 1.5F, 1.0F, 2.2F),
                PartPose.offset(-2.25F, PAW_REST_Y, -2.2F));
        root.addOrReplaceChild("left_rear_paw", CubeListBuilder.create()
                        .texOffs(12, 20).addBox(-0.75F, -0.35F, -1.1F, 1.5F, 1.0F, 2.2F),
                PartPose.offset(2.2F, REAR_PAW_REST_Y, 2.15F));
        root.addOrReplaceChild("right_rear_paw", CubeListBuilder.create()
                        .texOffs(20, 20).addBox(-0.75F, -0.35F, -1.1F, 1.5F, 1.0F, 2.2F),
                PartPose.offset(-2.2F, REAR_PAW_REST_Y, 2.15F));

        // Crystal on root at Y 16.8 above the body; setupAnim only turns it about Y.
        root.addOrReplaceChild("pebble_crystal", CubeListBuilder.create()
                        .texOffs(56, 24).addBox(-0.85F, -1.5F, -0.85F, 1.7F, 1.8F, 1.7F)
                        .texOffs(56, 28).addBox(-0.55F, -2.4F, -0.55F, 1.1F, 1.1F, 1.1F),
                PartPose.offsetAndRotation(0.0F, 16.8F, 1.5F, 0.0F, 0.0F, 0.18F));

        root.addOrReplaceChild("left_wing", CubeListBuilder.create()
                        .texOffs(12, 24).addBox(0.0F, -0.3F, -1.2F, 4.2F, 0.6F, 3.2F),
                PartPose.offsetAndRotation(2.7F, 18.7F, 0.2F, 0.08F, -0.15F, 0.38F));
        root.addOrReplaceChild("right_wing", CubeListBuilder.create()
                        .texOffs(12, 24).addBox(-4.2F, -0.3F, -1.2F, 4.2F, 0.6F, 3.2F),
                PartPose.offsetAndRotation(-2.7F, 18.7F, 0.2F, 0.08F, 0.15F, -0.38F));

        root.addOrReplaceChild("dorsal_fin", CubeListBuilder.create()
                        .texOffs(56, 0).addBox(-0.55F, -2.6F, -3.0F, 1.1F, 2.6F, 5.8F),
                PartPose.offsetAndRotation(0.0F, 17.7F, 0.8F, 0.0F, 0.0F, 0.0F));

        // Tail pivot sits at the back of the body, Z 4.0, which setupAnim restores each frame. Its
        // children sit along its +Z length (fluff at 3.1, flame 6.2, fin 6.7, drop 6.95), so all
        // of them swing with the tail's yRot.
        PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(30, 20).addBox(-1.2F, -1.1F, 0.0F, 2.4F, 2.2F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 19.7F, 4.0F, 0.18F, 0.0F, 0.0F));
        // tail_fluff has no field, so nothing here changes its visibility and it shows for every
        // variant.
        tail.addOrReplaceChild("tail_fluff", CubeListBuilder.create()
                        .texOffs(42, 20).addBox(-1.7F, -1.6F, 0.0F, 3.4F, 3.2F, 3.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.1F, 0.08F, 0.0F, 0.0F));
        tail.addOrReplaceChild("tail_fin", CubeListBuilder.create()
                        .texOffs(56, 8).addBox(-2.2F, -1.0F, 0.0F, 4.4F, 2.0F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.7F, 0.0F, 0.0F, 0.0F));
        tail.addOrReplaceChild("ember_flame", CubeListBuilder.create()
                        .texOffs(56, 12).addBox(-1.2F, -2.6F, -0.2F, 2.4F, 3.2F, 1.4F),
                PartPose.offsetAndRotation(0.0F, -0.7F, 6.2F, -0.22F, 0.0F, 0.0F));
        tail.addOrReplaceChild("dew_tail_drop", CubeListBuilder.create()
                        .texOffs(50, 24).addBox(-0.9F, -0.9F, -0.25F, 1.8F, 1.8F, 0.7F)
                        .texOffs(50, 27).addBox(-0.55F, -1.45F, -0.2F, 1.1F, 1.1F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.95F, 0.0F, 0.0F, 0.0F));
        tail.addOrReplaceChild("tail_vine", CubeListBuilder.create()
                        .texOffs(42, 28).addBox(-1.35F, -1.35F, 1.1F, 2.7F, 0.45F, 0.55F)
                        .texOffs(42, 30).addBox(-1.35F, 0.85F, 2.45F, 2.7F, 0.45F, 0.55F)
                        .texOffs(52, 29).addBox(0.65F, -0.25F, 0.55F, 0.55F, 0.55F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.18F));

        // The 64 by 32 size is the texture the texOffs coordinates above are laid out in.
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(CuteCritterRenderState state) {
        super.setupAnim(state);
        float t = state.ageInTicks;
        float walk = state.walkAnimationPos;
        float speed = state.walkAnimationSpeed;
        // Walk speed is capped at 1. Speed 1.6 gives movement 1.0, speed 0.3 gives 0.3, and 0
        // removes every walk term, leaving only idle motion.
        float movement = Math.min(speed, 1.0F);

        // Idle breathing of plus or minus 0.05 units, one cycle about every 35 ticks (2π/0.18).
        float breathe = Mth.sin(t * 0.18F) * 0.05F;
        float stride = Mth.sin(walk * 1.85F);
        // Adding π flips the sine, so diag is always -stride; this drives the opposite diagonal
        // pair of paws.
        float diag = Mth.sin(walk * 1.85F + Mth.PI);
        // bounce runs from 0 to 1 and peaks twice per stride cycle, once for each diagonal pair's
        // step.
        float bounce = Math.abs(stride) * movement;

        // Visibility is assigned for every variant part each frame, so a model instance reused for
        // another variant shows no stale parts.
        updateVariantVisibility(state.variant);

        // Rotations and flags restored to fixed values each frame, including rear paw visibility
        // and tail.z, before the animated values below are written.
        this.body.xRot = 0.0F;
        this.body.zRot = 0.0F;
        this.head.zRot = 0.0F;
        this.leftPaw.xRot = 0.0F;
        this.rightPaw.xRot = 0.0F;
        this.leftRearPaw.xRot = 0.0F;
        this.rightRearPaw.xRot = 0.0F;
        this.leftPaw.zRot = 0.0F;
        this.rightPaw.zRot = 0.0F;
        this.leftRearPaw.zRot = 0.0F;
        this.rightRearPaw.zRot = 0.0F;
        this.leftRearPaw.visible = true;
        this.rightRearPaw.visible = true;
        this.tail.z = 4.0F;

        // Heights are set outright from the mesh baselines each frame, which lets the nap branch
        // add with += without drifting. Example: breathe 0 and bounce 1 give body.y 19.84,
        // slightly higher than the resting 20.0.
        this.body.y = 20.0F + breathe - bounce * 0.16F;
        this.head.y = 17.6F + breathe - bounce * 0.12F;
        this.tail.y = 19.7F + breathe * 0.6F;

        // Slight forward lean of -0.035 plus a pitch rock per stride; the roll uses 0.92, about
        // half of 1.85, so the body sways once every two strides.
        this.body.xRot = -0.035F + Mth.cos(walk * 1.85F) * movement * 0.05F;
        this.body.zRot = Mth.sin(walk * 0.92F) * movement * 0.035F;
        // Head counter-rolls by 45% of the body roll so it stays closer to level.
        this.head.zRot = -this.body.zRot * 0.45F;

        // Only the positive half of each sine lifts a paw. With movement 1 and stride 1, the left
        // front paw rises to 22.25 and the right rear to 22.37, while diag is -1 and the other two
        // stay at rest.
        this.leftPaw.y = PAW_REST_Y - Math.max(0.0F, stride) * movement * 0.45F;
        this.rightPaw.y = PAW_REST_Y - Math.max(0.0F, diag) * movement * 0.45F;
        this.leftRearPaw.y = REAR_PAW_REST_Y - Math.max(0.0F, diag) * movement * 0.38F;
        this.rightRearPaw.y = REAR_PAW_REST_Y - Math.max(0.0F, stride) * movement * 0.38F;

        // Forward and back swing uses cosine, a quarter cycle ahead of the lift, with the same
        // diagonal pairing; -0.08 and -0.04 are resting tilts.
        this.leftPaw.xRot = Mth.cos(walk * 1.85F) * movement * 0.48F - 0.08F;
        this.rightPaw.xRot = Mth.cos(walk * 1.85F + Mth.PI) * movement * 0.48F - 0.08F;
        this.leftRearPaw.xRot = Mth.cos(walk * 1.85F + Mth.PI) * movement * 0.36F - 0.04F;
        this.rightRearPaw.xRot = Mth.cos(walk * 1.85F) * movement * 0.36F - 0.04F;
        // Small outward splay; right-side signs are negated to mirror the left.
        this.leftPaw.zRot = 0.05F + Mth.sin(walk * 1.85F) * movement * 0.06F;
        this.rightPaw.zRot = -0.05F - Mth.sin(walk * 1.85F + Mth.PI) * movement * 0.06F;
        this.leftRearPaw.zRot = 0.04F + Mth.sin(walk * 1.85F + Mth.PI) * movement * 0.04F;
        this.rightRearPaw.zRot = -0.04F - Mth.sin(walk * 1.85F) * movement * 0.04F;

        // Look angles arrive in degrees and are converted: yRot 40 gives about 0.698 rad, times
        // 0.45 is about 0.31 rad, so the head turns less than the full look. Pitch uses 35% plus a
        // slow nod of 0.04.
        this.head.yRot = (state.yRot * Mth.DEG_TO_RAD) * 0.45F;
        this.head.xRot = (state.xRot * Mth.DEG_TO_RAD) * 0.35F + Mth.sin(t * 0.13F) * 0.04F;

        // Each ear pair shares one sine with mirrored signs so both sides sway together, and
        // bounce adds a little flop while walking.
        this.leftBunnyEar.zRot = 0.24F + Mth.sin(t * 0.2F) * 0.08F + bounce * 0.03F;
        this.rightBunnyEar.zRot = -0.24F - Mth.sin(t * 0.2F) * 0.08F - bounce * 0.03F;
        this.leftKitEar.zRot = 0.55F + Mth.sin(t * 0.22F) * 0.05F + bounce * 0.02F;
        this.rightKitEar.zRot = -0.55F - Mth.sin(t * 0.22F) * 0.05F - bounce * 0.02F;
        // Fins mix an idle flutter with a walk-driven paddle on their own 1.7 frequency.
        this.leftFin.zRot = 0.18F + Mth.sin(t * 0.34F) * 0.12F + Mth.sin(walk * 1.7F) * movement * 0.22F;
        this.rightFin.zRot = -0.18F - Mth.sin(t * 0.34F) * 0.12F - Mth.sin(walk * 1.7F) * movement * 0.22F;
        this.leftFloppyEar.zRot = 0.5F + Mth.sin(t * 0.16F) * 0.06F + bounce * 0.02F;
        this.rightFloppyEar.zRot = -0.5F - Mth.sin(t * 0.16F) * 0.06F - bounce * 0.02F;
        // Puffs bob in opposite directions, 0.06 around -1.1.
        this.leftPuff.y = -1.1F + Mth.sin(t * 0.2F) * 0.06F;
        this.rightPuff.y = -1.1F - Mth.sin(t * 0.2F) * 0.06F;
        // Wings flap on the fastest walk frequency, 2.1, plus a 0.18 idle beat.
        this.leftWing.zRot = 0.38F + Mth.sin(t * 0.4F) * 0.18F + Mth.sin(walk * 2.1F) * movement * 0.22F;
        this.rightWing.zRot = -0.38F - Mth.sin(t * 0.4F) * 0.18F - Mth.sin(walk * 2.1F) * movement * 0.22F;
        this.dorsalFin.yRot = Mth.sin(t * 0.2F) * 0.05F + Mth.sin(walk * 1.7F) * movement * 0.12F;
        // Tail wags side to side with idle and walk terms and keeps its 0.18 downward pitch from
        // the mesh.
        this.tail.yRot = Mth.sin(t * 0.28F) * 0.24F + Mth.sin(walk * 1.45F) * movement * 0.16F;
        this.tail.xRot = 0.18F + Mth.sin(t * 0.16F) * 0.08F;
        this.tailFin.zRot = Mth.sin(t * 0.35F) * 0.16F + Mth.sin(walk * 1.9F) * movement * 0.24F;
        this.emberFlame.yRot = Mth.sin(t * 0.44F) * 0.18F + Mth.sin(walk * 1.6F) * movement * 0.1F;

        // Decorations from here to the nap branch depend only on time, not on walking.
        this.mossSprout.zRot = 0.08F + Mth.sin(t * 0.18F) * 0.08F;
        this.mossLeafLeft.zRot = -0.46F + Mth.sin(t * 0.18F) * 0.05F;
        this.mossLeafRight.zRot = 0.46F - Mth.sin(t * 0.18F) * 0.05F;
        this.moonStar.zRot = 0.78F + Mth.sin(t * 0.12F) * 0.06F;
        this.flowerCrown.xRot = -0.2F + Mth.sin(t * 0.11F) * 0.025F;
        // yRot grows with t instead of oscillating, so the leaf spins nonstop: at t 100 it is 5.5
        // rad, close to one full turn of 6.28.
        this.hoverLeaf.y = 9.9F + Mth.sin(t * 0.15F) * 0.28F;
        this.hoverLeaf.xRot = 0.16F + Mth.sin(t * 0.11F) * 0.08F;
        this.hoverLeaf.yRot = t * 0.055F;
        this.hoverLeaf.zRot = 0.45F + Mth.sin(t * 0.19F) * 0.1F;
        // The flower bobs 0.22 around 10.1 with a 1.2 phase shift and turns gently on all three
        // axes.
        this.hoverFlower.y = 10.1F + Mth.sin(t * 0.14F + 1.2F) * 0.22F;
        this.hoverFlower.xRot = 0.32F + Mth.sin(t * 0.1F) * 0.06F;
        this.hoverFlower.yRot = 0.22F + Mth.sin(t * 0.08F) * 0.1F;
        this.hoverFlower.zRot = 0.72F + Mth.sin(t * 0.17F) * 0.12F;
        this.pebbleCrystal.yRot = Mth.sin(t * 0.08F) * 0.08F;
        this.dewTailDrop.zRot = Mth.sin(t * 0.16F) * 0.08F;
        this.tailVine.zRot = 0.18F + Mth.sin(t * 0.17F) * 0.04F;

        // Napping pose only applies to the moonpuff variant.
        if (state.lumaNapping && state.variant == MOONPUFF) {
            // Runs after every walk and idle value, so it overrides them. Rotations are assigned
            // outright, while y values use += on top of this frame's breathing height. doze is a
            // slow 0.035 sway, one cycle about every 90 ticks.
            float doze = Mth.sin(t * 0.07F) * 0.035F;
            this.body.xRot = 0.2F + doze;
            this.body.zRot = 0.16F;
            // Body and head sink 0.55 and 0.62 (larger Y is lower), while the front paws tuck
            // forward to 0.72 and the rear paws tilt back to -0.35.
            this.body.y += 0.55F;
            this.head.xRot = 0.34F + doze;
            this.head.zRot = 0.2F;
            this.head.y += 0.62F;
            this.leftPaw.xRot = 0.72F;
            this.rightPaw.xRot = 0.72F;
            this.leftRearPaw.xRot = -0.35F;
            this.rightRearPaw.xRot = -0.35F;
            // Puffs are held at -0.94, replacing their bob, and the floating flower is lowered by
            // 0.36.
            this.leftPuff.y = -0.94F;
            this.rightPuff.y = -0.94F;
            this.hoverFlower.y += 0.36F;
        }
    }

    /**
     * Turns variant-specific parts on or off by comparing against the constants and assigns every
     * part on each call. Some parts are shared: the flower crown and hover flower go with
     * emberkit, moonpuff and pebblepup, and the hover leaf with mossbun, glimmerfin and dewdrake.
     */
    private void updateVariantVisibility(int variant) {
        this.leftBunnyEar.visible = variant == MOSSBUN;
        this.rightBunnyEar.visible = variant == MOSSBUN;
        this.leftKitEar.visible = variant == EMBERKIT;
        this.rightKitEar.visible = variant == EMBERKIT;
        this.leftFin.visible = variant == GLIMMERFIN;
        this.rightFin.visible = variant == GLIMMERFIN;
        this.leftPuff.visible = variant == MOONPUFF;
        this.rightPuff.visible = variant == MOONPUFF;
        this.leftFloppyEar.visible = variant == PEBBLEPUP;
        this.rightFloppyEar.visible = variant == PEBBLEPUP;
        this.leftHorn.visible = variant == DEWDRAKE;
        this.rightHorn.visible = variant == DEWDRAKE;
        this.mossSprout.visible = variant == MOSSBUN;
        // Both moss leaves are hidden for every variant, though setupAnim still sets their sway.
        this.mossLeafLeft.visible = false;
        this.mossLeafRight.visible = false;
        this.moonStar.visible = variant == MOONPUFF;
        this.flowerCrown.visible = variant == EMBERKIT || variant == MOONPUFF || variant == PEBBLEPUP;
        this.hoverLeaf.visible = variant == MOSSBUN || variant == GLIMMERFIN || variant == DEWDRAKE;
        this.hoverFlower.visible = variant == EMBERKIT || variant == MOONPUFF || variant == PEBBLEPUP;
        this.pebbleCrystal.visible = variant == PEBBLEPUP;
        // Glimmerfin shows the most extra parts: both fins, hover leaf, body vine, dorsal fin,
        // tail fin and tail vine.
        this.bodyVine.visible = variant == MOSSBUN || variant == GLIMMERFIN || variant == PEBBLEPUP;
        this.leftWing.visible = variant == DEWDRAKE;
        this.rightWing.visible = variant == DEWDRAKE;
        this.dorsalFin.visible = variant == GLIMMERFIN;
        this.tailFin.visible = variant == GLIMMERFIN;
        this.emberFlame.visible = variant == EMBERKIT;
        // Dewdrake's tail carries both the drop and the vine, alongside its horns, wings and hover
        // leaf.
        this.dewTailDrop.visible = variant == DEWDRAKE;
        this.tailVine.visible = variant == DEWDRAKE || variant == GLIMMERFIN;
    }
}
