/*
 * Builds and animates a client-side model of a six-legged creature with a separate bow that it
 * carries and draws. createBodyLayer builds the part tree: abdomen, waist, thorax and head (with
 * jaw), three leg pairs each made of four chained segments, and a gravebow part with bending arms,
 * two strings and an arrow. The constructor looks up those same parts by name, so names in the
 * builder and in the lookups must stay identical. Each frame, setupAnim derives walk, pull, equip
 * and recoil factors from the render state and poses the body and bow. It then poses every leg for
 * walking and blends brace, hold and pull poses over that walk pose.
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

public final class GravebowSkitterfiendModel extends EntityModel<CursedSpiderRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "gravebow_skitterfiend"), "main");

    /**
     * Index order gives the second index of the limb arrays and the middle of each limb's part
     * name: 0 is front, 1 is middle, 2 is rear.
     */
    private static final String[] LIMB_LEVELS = {"front", "middle", "rear"};

    private final ModelPart abdomen;
    private final ModelPart waist;
    private final ModelPart thorax;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart dorsalCrown;
    private final ModelPart gravebow;
    private final ModelPart upperBowBase;
    private final ModelPart upperBowMiddle;
    private final ModelPart upperBowTip;
    private final ModelPart lowerBowBase;
    private final ModelPart lowerBowMiddle;
    private final ModelPart lowerBowTip;
    private final ModelPart upperBowString;
    private final ModelPart lowerBowString;
    private final ModelPart arrow;
    /**
     * Every limb array is indexed [side][level], where side 0 is the right_ legs and side 1 the
     * left_ legs.
     */
    private final ModelPart[][] limbRoots = new ModelPart[2][3];
    private final ModelPart[][] limbMiddles = new ModelPart[2][3];
    private final ModelPart[][] limbKnees = new ModelPart[2][3];
    private final ModelPart[][] limbFeet = new ModelPart[2][3];

    public GravebowSkitterfiendModel(ModelPart root) {
        super(root);
        this.abdomen = root.getChild("abdomen");
        this.waist = abdomen.getChild("waist");
        this.thorax = waist.getChild("thorax");
        this.head = thorax.getChild("head");
        this.jaw = head.getChild("jaw");
        this.dorsalCrown = abdomen.getChild("dorsal_crown");
        this.gravebow = root.getChild("gravebow");
        this.upperBowBase = gravebow.getChild("upper_base");
        this.upperBowMiddle = upperBowBase.getChild("upper_middle");
        this.upperBowTip = upperBowMiddle.getChild("upper_tip");
        this.lowerBowBase = gravebow.getChild("lower_base");
        this.lowerBowMiddle = lowerBowBase.getChild("lower_middle");
        this.lowerBowTip = lowerBowMiddle.getChild("lower_tip");
        this.upperBowString = gravebow.getChild("upper_string");
        this.lowerBowString = gravebow.getChild("lower_string");
        this.arrow = gravebow.getChild("arrow");
        for (int level = 0; level < LIMB_LEVELS.length; level++) {
            // Mirrors the parents passed to addLimbPair: front legs hang from the thorax, middle
            // legs from the waist, rear legs from the abdomen. Looking a leg up under any other
            // parent would not find it.
            ModelPart parent = level == 0 ? thorax : level == 1 ? waist : abdomen;
            for (int side = 0; side < 2; side++) {
                // For example, side 0 at level 2 gives "right_rear", and the chain is then found
                // as right_rear_limb, right_rear_middle, right_rear_knee and right_rear_foot, each
                // nested in the one before.
                String base = (side == 0 ? "right_" : "left_") + LIMB_LEVELS[level];
                limbRoots[side][level] = parent.getChild(base + "_limb");
                limbMiddles[side][level] = limbRoots[side][level].getChild(base + "_middle");
                limbKnees[side][level] = limbMiddles[side][level].getChild(base + "_knee");
                limbFeet[side][level] = limbKnees[side][level].getChild(base + "_foot");
            }
        }
    }

    /**
     * Poses given here are only rest poses. setupAnim overwrites the abdomen's y and rotations,
     * the bow's position, and every limb rotation each frame. The texture is 64 by 32, so every
     * texOffs must stay inside that sheet.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition abdomen = root.addOrReplaceChild("abdomen", CubeListBuilder.create()
                        .texOffs(28, 18).addBox(-5.6F, -1.6F, -4.2F, 11.2F, 6.2F, 9.4F)
                        .texOffs(0, 17).addBox(-6.2F, -2.35F, -3.6F, 12.4F, 2.0F, 8.2F)
                        .texOffs(30, 0).addBox(-4.8F, 3.8F, -3.55F, 9.6F, 1.1F, 8.1F)
                        .texOffs(0, 17).addBox(-6.45F, -0.3F, -3.25F, 1.15F, 4.2F, 7.1F)
                        .texOffs(0, 17).addBox(5.3F, -0.3F, -3.25F, 1.15F, 4.2F, 7.1F),
                PartPose.offsetAndRotation(0.0F, 14.0F, 2.8F, 0.08F, 0.0F, 0.0F));
        // Holds no cubes of its own and serves only as a shared pivot, so setupAnim can rock all
        // five back spines together through one part.
        PartDefinition crown = abdomen.addOrReplaceChild("dorsal_crown", CubeListBuilder.create(), PartPose.ZERO);
        addSpine(crown, "center_spine", 0.0F, -2.1F, 2.2F, 5.2F, -0.08F, 0.0F);
        addSpine(crown, "left_inner_spine", 2.0F, -1.7F, 2.5F, 4.25F, 0.1F, -0.22F);
        addSpine(crown, "right_inner_spine", -2.0F, -1.7F, 2.5F, 4.25F, 0.1F, 0.22F);
        addSpine(crown, "left_outer_spine", 3.7F, -0.8F, 2.4F, 3.25F, 0.25F, -0.42F);
        addSpine(crown, "right_outer_spine", -3.7F, -0.8F, 2.4F, 3.25F, 0.25F, 0.42F);

        PartDefinition waist = abdomen.addOrReplaceChild("waist", CubeListBuilder.create()
                        .texOffs(0, 17).addBox(-3.65F, -5.2F, -3.0F, 7.3F, 5.4F, 6.0F)
                        .texOffs(30, 0).addBox(-4.05F, -5.1F, -3.35F, 8.1F, 1.0F, 6.7F)
                        .texOffs(30, 0).addBox(-4.05F, -3.45F, -3.32F, 1.1F, 2.7F, 0.75F)
                        .texOffs(30, 0).addBox(2.95F, -3.45F, -3.32F, 1.1F, 2.7F, 0.75F),
                PartPose.offset(0.0F, -1.45F, -2.1F));

        PartDefinition thorax = waist.addOrReplaceChild("thorax", CubeListBuilder.create()
                        .texOffs(28, 18).addBox(-5.0F, -5.9F, -3.55F, 10.0F, 6.2F, 7.1F)
                        .texOffs(0, 17).addBox(-5.9F, -6.35F, -3.95F, 11.8F, 2.0F, 7.9F)
                        .texOffs(30, 0).addBox(-5.4F, -4.2F, -3.95F, 1.25F, 3.8F, 7.4F)
                        .texOffs(30, 0).addBox(4.15F, -4.2F, -3.95F, 1.25F, 3.8F, 7.4F)
                        .texOffs(0, 17).addBox(-3.8F, -6.95F, -2.8F, 7.6F, 1.0F, 5.6F),
                PartPose.offset(0.0F, -4.8F, -1.8F));

        PartDefinition head = thorax.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(28, 18).addBox(-5.1F, -7.7F, -3.9F, 10.2F, 3.0F, 7.2F)
                        .texOffs(0, 0).addBox(-4.7F, -5.0F, -4.15F, 9.4F, 3.2F, 6.8F)
                        .texOffs(30, 0).addBox(-5.45F, -5.0F, -4.5F, 10.9F, 1.35F, 1.1F, new CubeDeformation(0.02F))
                        .texOffs(0, 0).addBox(-4.0F, -2.2F, -3.75F, 8.0F, 1.25F, 5.6F)
                        .texOffs(30, 0).addBox(-4.6F, -3.55F, -4.42F, 1.4F, 2.25F, 1.0F)
                        .texOffs(30, 0).addBox(3.2F, -3.55F, -4.42F, 1.4F, 2.25F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -4.9F, -1.45F, 0.05F, 0.0F, 0.0F));
        addHeadCrown(head);
        // The horns are mirrored by the boolean flag rather than by a negative size, so both horns
        // grow outward from the head centre.
        addHeadHorn(head, "right_horn", -4.5F, -6.65F, -0.2F, true);
        addHeadHorn(head, "left_horn", 4.5F, -6.65F, -0.2F, false);
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(30, 0).addBox(-3.8F, -0.25F, -2.3F, 2.7F, 1.55F, 3.9F)
                        .texOffs(30, 0).addBox(1.1F, -0.25F, -2.3F, 2.7F, 1.55F, 3.9F)
                        .texOffs(54, 0).addBox(-3.25F, 1.0F, -2.75F, 0.8F, 1.45F, 1.0F)
                        .texOffs(54, 0).addBox(-1.45F, 1.0F, -2.75F, 0.8F, 1.05F, 1.0F)
                        .texOffs(54, 0).addBox(0.65F, 1.0F, -2.75F, 0.8F, 1.05F, 1.0F)
                        .texOffs(54, 0).addBox(2.45F, 1.0F, -2.75F, 0.8F, 1.45F, 1.0F),
                PartPose.offset(0.0F, -1.25F, -0.8F));

        // The x offset is given for the left leg and negated for the right one. The four trailing
        // lengths are the root, middle, knee and foot segment lengths.
        addLimbPair(thorax, "front", 5.1F, -0.9F, 0.7F, 6.8F, 6.5F, 6.0F, 4.8F);
        addLimbPair(waist, "middle", 3.6F, -1.35F, 1.55F, 6.2F, 6.3F, 5.8F, 4.5F);
        addLimbPair(abdomen, "rear", 4.9F, 1.6F, 2.8F, 6.5F, 6.5F, 6.0F, 4.8F);
        // Attached to the mesh root, not to the body, so the bow does not follow the abdomen's
        // rotation. setupAnim therefore sets its position and rotation explicitly every frame.
        addGravebow(root);
        return LayerDefinition.create(mesh, 64, 32);
    }

    private static void addHeadCrown(PartDefinition head) {
        addSpine(head, "crown_center", 0.0F, -7.35F, 0.15F, 3.7F, -0.05F, 0.0F);
        addSpine(head, "crown_left_inner", 1.75F, -7.15F, 0.25F, 3.0F, 0.0F, -0.18F);
        addSpine(head, "crown_right_inner", -1.75F, -7.15F, 0.25F, 3.0F, 0.0F, 0.18F);
        addSpine(head, "crown_left_outer", 3.25F, -6.85F, 0.35F, 2.25F, 0.05F, -0.3F);
        addSpine(head, "crown_right_outer", -3.25F, -6.85F, 0.35F, 2.25F, 0.05F, 0.3F);
    }

    /**
     * sign is -1 for the right horn and flips the yaw and roll tilts. The shaft box starts at the
     * pivot and runs 3.8 toward negative x on the right or positive x on the left. The tip is
     * pivoted 3.5 along that same direction, so it overlaps the shaft's last 0.3.
     */
    private static void addHeadHorn(PartDefinition head, String name, float x, float y, float z, boolean right) {
        float sign = right ? -1.0F : 1.0F;
        PartDefinition horn = head.addOrReplaceChild(name, CubeListBuilder.create()
                        .texOffs(30, 0).addBox(right ? -3.8F : 0.0F, -0.7F, -0.7F, 3.8F, 1.4F, 1.4F),
                PartPose.offsetAndRotation(x, y, z, 0.0F, -sign * 0.12F, sign * 0.34F));
        horn.addOrReplaceChild(name + "_tip", CubeListBuilder.create()
                        .texOffs(54, 0).addBox(right ? -2.1F : 0.0F, -0.5F, -0.5F, 2.1F, 1.0F, 1.0F),
                PartPose.offset(right ? -3.5F : 3.5F, 0.0F, 0.0F));
    }

    /**
     * The shaft rises from the pivot to y -length, and the cap sits 0.15 into the shaft's top end.
     * For example, with length 5.2 the shaft spans y -5.2 to 0 and the cap spans -6.35 to -5.05.
     */
    private static void addSpine(PartDefinition parent, String name, float x, float y, float z, float length,
                                 float xRot, float zRot) {
        parent.addOrReplaceChild(name, CubeListBuilder.create()
                        .texOffs(30, 0).addBox(-0.62F, -length, -0.62F, 1.24F, length, 1.24F)
                        .texOffs(54, 0).addBox(-0.42F, -length - 1.15F, -0.42F, 0.84F, 1.3F, 0.84F),
                PartPose.offsetAndRotation(x, y, z, xRot, 0.0F, zRot));
    }

    private static void addLimbPair(PartDefinition parent, String level, float x, float y, float z,
                                    float first, float second, float third, float fourth) {
        // The right leg receives -x and right=true, which makes every segment extend toward
        // negative x, mirroring the left leg.
        addLimb(parent, "right_" + level, -x, y, z, true, first, second, third, fourth);
        addLimb(parent, "left_" + level, x, y, z, false, first, second, third, fourth);
    }

    /**
     * Each segment's pivot is offset by the previous segment's length along ±x, so each joint sits
     * at the far end of the segment before it. For example, a right leg with first 6.8 puts the
     * middle pivot at x -6.8.
     */
    private static void addLimb(PartDefinition parent, String name, float x, float y, float z, boolean right,
                                float first, float second, float third, float fourth) {
        PartDefinition root = parent.addOrReplaceChild(name + "_limb", segmentBuilder(first, 1.55F, right, 0),
                PartPose.offset(x, y, z));
        PartDefinition middle = root.addOrReplaceChild(name + "_middle", segmentBuilder(second, 1.34F, right, 4),
                PartPose.offset(right ? -first : first, 0.0F, 0.0F));
        PartDefinition knee = middle.addOrReplaceChild(name + "_knee", segmentBuilder(third, 1.12F, right, 0),
                PartPose.offset(right ? -second : second, 0.0F, 0.0F));
        knee.addOrReplaceChild(name + "_foot", CubeListBuilder.create()
                        .texOffs(0, 4).addBox(right ? -fourth : 0.0F, -0.46F, -0.46F, fourth, 0.92F, 0.92F)
                        .texOffs(54, 0).addBox(right ? -fourth - 0.65F : fourth - 0.05F, -0.58F, -0.58F, 1.0F, 1.16F, 1.16F),
                PartPose.offset(right ? -third : third, 0.0F, 0.0F));
    }

    /**
     * Builds one bar running length units from the pivot, toward negative x when right is true,
     * plus a collar at its far end. The collar is 1.45 long and 0.26 thicker than the bar on every
     * side, so its cross-section is thickness + 0.52. textureY selects which texture row the bar
     * uses.
     */
    private static CubeListBuilder segmentBuilder(float length, float thickness, boolean right, int textureY) {
        float half = thickness * 0.5F;
        return CubeListBuilder.create()
                .texOffs(0, textureY).addBox(right ? -length : 0.0F, -half, -half, length, thickness, thickness)
                .texOffs(30, 0).addBox(right ? -length - 0.75F : length - 0.15F, -half - 0.26F,
                        -half - 0.26F, 1.45F, thickness + 0.52F, thickness + 0.52F);
    }

    /**
     * The grip sits at the bow's origin, with three-segment upper and lower arms that mirror each
     * other in y and tilt sign. Both strings pivot at x -4, at y -10.8 and 10.8, and each reaches
     * 10.8 toward y 0. Their free ends therefore meet at (-4, 0, 0), the arrow's pivot.
     */
    private static void addGravebow(PartDefinition root) {
        PartDefinition bow = root.addOrReplaceChild("gravebow", CubeListBuilder.create()
                        .texOffs(28, 18).addBox(-0.8F, -2.0F, -0.8F, 1.6F, 4.0F, 1.6F)
                        .texOffs(30, 0).addBox(-1.25F, -0.75F, -1.25F, 2.5F, 1.5F, 2.5F),
                PartPose.offsetAndRotation(8.2F, 5.8F, -4.0F, -0.05F, -0.08F, -0.1F));
        PartDefinition upperBase = bow.addOrReplaceChild("upper_base", CubeListBuilder.create()
                        .texOffs(28, 18).addBox(-0.75F, -4.6F, -0.75F, 1.5F, 4.8F, 1.5F)
                        .texOffs(30, 0).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.8F, 0.0F, 0.0F, 0.0F, -0.22F));
        PartDefinition upperMiddle = upperBase.addOrReplaceChild("upper_middle", CubeListBuilder.create()
                        .texOffs(0, 17).addBox(-0.68F, -4.2F, -0.68F, 1.36F, 4.4F, 1.36F)
                        .texOffs(30, 0).addBox(-0.92F, -4.6F, -0.92F, 1.84F, 1.45F, 1.84F),
                PartPose.offsetAndRotation(0.0F, -4.45F, 0.0F, 0.0F, 0.0F, -0.18F));
        upperMiddle.addOrReplaceChild("upper_tip", CubeListBuilder.create()
                        .texOffs(30, 0).addBox(-0.58F, -3.4F, -0.58F, 1.16F, 3.6F, 1.16F)
                        .texOffs(54, 0).addBox(-0.78F, -4.15F, -0.78F, 1.56F, 1.25F, 1.56F)
                        .texOffs(54, 0).addBox(0.2F, -3.65F, -0.45F, 1.8F, 0.9F, 0.9F),
                PartPose.offsetAndRotation(0.0F, -4.05F, 0.0F, 0.0F, 0.0F, -0.16F));
        PartDefinition lowerBase = bow.addOrReplaceChild("lower_base", CubeListBuilder.create()
                        .texOffs(28, 18).addBox(-0.75F, -0.2F, -0.75F, 1.5F, 4.8F, 1.5F)
                        .texOffs(30, 0).addBox(-1.0F, 3.5F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 1.8F, 0.0F, 0.0F, 0.0F, 0.22F));
        PartDefinition lowerMiddle = lowerBase.addOrReplaceChild("lower_middle", CubeListBuilder.create()
                        .texOffs(0, 17).addBox(-0.68F, -0.2F, -0.68F, 1.36F, 4.4F, 1.36F)
                        .texOffs(30, 0).addBox(-0.92F, 3.15F, -0.92F, 1.84F, 1.45F, 1.84F),
                PartPose.offsetAndRotation(0.0F, 4.45F, 0.0F, 0.0F, 0.0F, 0.18F));
        lowerMiddle.addOrReplaceChild("lower_tip", CubeListBuilder.create()
                        .texOffs(30, 0).addBox(-0.58F, -0.2F, -0.58F, 1.16F, 3.6F, 1.16F)
                        .texOffs(54, 0).addBox(-0.78F, 2.9F, -0.78F, 1.56F, 1.25F, 1.56F)
                        .texOffs(54, 0).addBox(0.2F, 2.75F, -0.45F, 1.8F, 0.9F, 0.9F),
                PartPose.offsetAndRotation(0.0F, 4.05F, 0.0F, 0.0F, 0.0F, 0.16F));
        bow.addOrReplaceChild("upper_string", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.13F, 0.0F, -0.13F, 0.26F, 10.8F, 0.26F),
                PartPose.offset(-4.0F, -10.8F, 0.0F));
        bow.addOrReplaceChild("lower_string", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.13F, -10.8F, -0.13F, 0.26F, 10.8F, 0.26F),
                PartPose.offset(-4.0F, 10.8F, 0.0F));
        // The shaft runs from z -12.8 to 2.4 with the head boxes at the negative end and two
        // crossed fletching boxes near the positive end. Its pivot is where the strings meet, so
        // moving arrow.z moves the nock along with the string ends.
        bow.addOrReplaceChild("arrow", CubeListBuilder.create()
                        .texOffs(30, 0).addBox(-0.22F, -0.22F, -12.8F, 0.44F, 0.44F, 15.2F)
                        .texOffs(54, 0).addBox(-0.55F, -0.55F, -13.6F, 1.1F, 1.1F, 1.15F)
                        .texOffs(54, 0).addBox(-1.05F, -0.78F, -14.15F, 2.1F, 1.56F, 0.75F)
                        .texOffs(54, 0).addBox(-0.95F, -0.13F, 1.0F, 1.9F, 0.26F, 2.8F)
                        .texOffs(54, 0).addBox(-0.13F, -0.95F, 1.0F, 0.26F, 1.9F, 2.8F, new CubeDeformation(0.02F)),
                PartPose.offset(-4.0F, 0.0F, 0.0F));
    }

    @Override
    public void setupAnim(CursedSpiderRenderState state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        // Scales walk speed so that input of about 0.36 or more already gives a full gait. For
        // example, 0.2 gives 0.56.
        float speed = Mth.clamp(state.walkAnimationSpeed * 2.8F, 0.0F, 1.0F);
        float stride = state.walkAnimationPos * 1.14F;
        float breath = Mth.sin(age * 0.115F);
        float rawPull = state.gravebowPull;
        float pull = smooth(rawPull);
        // recoveryHold stays at 1 while gravebowRecoil is at least 0.5, which keeps the bow raised
        // for the first part of the recovery.
        float recoveryHold = Mth.clamp(state.gravebowRecoil * 2.0F, 0.0F, 1.0F);
        // equip is fully raised once rawPull reaches 0.25. For example, rawPull 0.1 gives 0.4
        // before smoothing and about 0.352 after.
        float equip = smooth(Mth.clamp(Math.max(rawPull * 4.0F, recoveryHold), 0.0F, 1.0F));
        // Forms a bump that is 0 at recoil values 1 and 0 and peaks at 1 when recoil is 0.5. The
        // factor forces an exact 0 when there is no recoil, because the float sin of PI is not
        // exactly zero.
        float recoil = Mth.sin((1.0F - state.gravebowRecoil) * Mth.PI) * (state.gravebowRecoil > 0.0F ? 1.0F : 0.0F);
        // Even when the bow is fully raised, 10 percent of the walk still drives the legs and body
        // sway.
        float walkingBlend = speed * (1.0F - equip * 0.90F);
        float gait = Mth.sin(stride) * walkingBlend;
        // abs(sin(2·stride)) peaks twice per stride cycle, giving a bounce of up to 0.72.
        float bodyLift = Mth.abs(Mth.sin(stride * 2.0F)) * walkingBlend * 0.72F;

        // Hiding the head also hides its children (jaw, horns and crown spines), since they are
        // nested under it.
        head.visible = state.showCursedHead;
        head.yRot = state.yRot * Mth.DEG_TO_RAD * 0.56F - pull * 0.05F;
        head.xRot = 0.04F + state.xRot * Mth.DEG_TO_RAD * 0.48F - pull * 0.10F + recoil * 0.16F;
        head.zRot = -gait * 0.07F + recoil * 0.08F;
        jaw.xRot = 0.06F + breath * 0.045F + pull * 0.12F;

        dorsalCrown.xRot = breath * 0.018F;
        dorsalCrown.zRot = gait * 0.025F;
        // Base 14.0 matches the abdomen's rest y in createBodyLayer. Because the waist, thorax,
        // head and legs are its descendants, they all move with it, while the bow gets its own
        // share of bodyLift below.
        abdomen.y = 14.0F + bodyLift;
        // The body segments each lerp between a walking pose (equip 0) and an aiming pose (equip
        // 1). Recoil is then applied on top of whichever pose results.
        abdomen.xRot = Mth.lerp(equip, 0.08F + breath * 0.025F, -0.10F) - recoil * 0.08F;
        abdomen.yRot = -pull * 0.04F + recoil * 0.05F;
        abdomen.zRot = -gait * 0.065F;
        waist.xRot = Mth.lerp(equip, 0.34F + breath * 0.035F, 0.46F + pull * 0.10F) - recoil * 0.15F;
        waist.yRot = -pull * 0.08F + recoil * 0.08F;
        waist.zRot = gait * 0.10F;
        thorax.xRot = Mth.lerp(equip, -0.30F + breath * 0.025F, -0.43F + pull * 0.13F) - recoil * 0.20F;
        thorax.yRot = -pull * 0.14F + recoil * 0.14F;
        thorax.zRot = -gait * 0.13F;

        // Moves the bow from a carried position at (-1.8, 7.0, 5.1) to a raised one at (8.8, 6.0,
        // -4.4). This replaces the rest offset from addGravebow every frame.
        gravebow.x = Mth.lerp(equip, -1.8F, 8.8F);
        gravebow.y = Mth.lerp(equip, 7.0F + bodyLift * 0.45F, 6.0F + bodyLift * 0.20F);
        gravebow.z = Mth.lerp(equip, 5.1F, -4.4F);
        gravebow.xRot = Mth.lerp(equip, -0.14F, -0.05F - pull * 0.11F) - recoil * 0.30F;
        gravebow.yRot = Mth.lerp(equip, 0.18F, -0.08F + pull * 0.09F) - recoil * 0.18F;
        gravebow.zRot = Mth.lerp(equip, -0.72F, -0.08F - pull * 0.07F) + recoil * 0.24F;

        // pull is clamped to 0..1 by smooth, so drawDistance is at most 6.2. That keeps the asin
        // argument at or below 0.574, so it never yields NaN.
        float drawDistance = pull * 6.2F;
        // The strings are 10.8 long and hang from the bow tips at y -10.8 and 10.8, so this angle
        // swings each string's free end back by drawDistance; at full pull, asin(6.2 / 10.8) is
        // about 0.61 rad.
        float stringAngle = (float)Math.asin(drawDistance / 10.8F);
        // As pull rises, each upper arm segment's roll moves toward zero while the lower segments
        // mirror it with opposite signs, bending the bow symmetrically.
        upperBowBase.zRot = -0.22F + pull * 0.04F;
        upperBowMiddle.zRot = -0.18F + pull * 0.07F;
        upperBowTip.zRot = -0.16F + pull * 0.10F;
        lowerBowBase.zRot = 0.22F - pull * 0.04F;
        lowerBowMiddle.zRot = 0.18F - pull * 0.07F;
        lowerBowTip.zRot = 0.16F - pull * 0.10F;
        upperBowBase.xRot = -pull * 0.12F + recoil * 0.08F;
        lowerBowBase.xRot = pull * 0.12F - recoil * 0.08F;
        upperBowString.xRot = stringAngle;
        lowerBowString.xRot = -stringAngle;
        // Derived from the same drawDistance as stringAngle, so the arrow slides back exactly as
        // far as the string ends do.
        arrow.z = drawDistance;
        // Uses the raw value rather than the smoothed one, so the arrow shows as soon as drawing
        // begins.
        arrow.visible = rawPull > 0.01F;

        // All six legs get the walk pose first. The blend calls below lerp from whatever each part
        // currently holds, so they must run after this loop.
        for (int side = 0; side < 2; side++) {
            for (int level = 0; level < 3; level++) {
                poseSpiderWalk(side, level, stride, walkingBlend, age);
            }
        }
        // The middle and rear legs (levels 1 and 2) brace with mirrored forward yaw. The left
        // front leg holds the bow and the right front leg draws it.
        blendBracePose(0, 1, equip, -0.24F);
        blendBracePose(1, 1, equip, 0.24F);
        blendBracePose(0, 2, equip, 0.50F);
        blendBracePose(1, 2, equip, -0.50F);
        blendHoldPose(1, equip, recoil);
        blendPullPose(0, equip, pull, recoil);
    }

    /**
     * The speed parameter receives walkingBlend, not the raw walk speed. sign is -1 for the right
     * side, and mirror flips roll so both sides splay outward.
     */
    private void poseSpiderWalk(int side, int level, float stride, float speed, float age) {
        ModelPart root = limbRoots[side][level];
        ModelPart middle = limbMiddles[side][level];
        ModelPart knee = limbKnees[side][level];
        ModelPart foot = limbFeet[side][level];
        float sign = side == 0 ? -1.0F : 1.0F;
        float mirror = -sign;
        // Right front, right rear and left middle form one tripod, and the other three legs run
        // half a cycle (PI) behind it, so three legs are planted at a time.
        boolean firstTripod = (side == 0 && level != 1) || (side == 1 && level == 1);
        float phase = stride + (firstTripod ? 0.0F : Mth.PI);
        float swing = Mth.sin(phase) * speed;
        // Lift is nonzero only during the half of the cycle where cos is positive, so each leg
        // rises only while swinging in one direction.
        float lift = Math.max(0.0F, Mth.cos(phase)) * speed;
        float direction = level == 0 ? 0.60F : level == 1 ? 0.02F : -0.56F;
        // Unlike the walk terms, this small twitch (amplitude 0.03) does not scale with speed, so
        // the legs stay slightly alive while standing still.
        float twitch = Mth.sin(age * (0.23F + level * 0.04F) + side * 0.7F) * 0.03F;

        float rootSpread = level == 0 ? 0.08F : level == 1 ? 0.18F : 0.28F;
        float middleDrop = level == 0 ? 0.95F : level == 1 ? 0.75F : 0.60F;
        float kneeDrop = level == 0 ? 0.25F : level == 1 ? 0.35F : 0.45F;
        float footPlant = level == 0 ? 0.58F : level == 1 ? 0.56F : 0.52F;

        root.zRot = mirror * (rootSpread - lift * 0.08F) + twitch;
        root.yRot = sign * direction + swing * 0.50F;
        root.xRot = 0.06F + swing * 0.36F;
        middle.zRot = -mirror * (middleDrop + lift * 0.12F);
        middle.yRot = -swing * 0.27F;
        middle.xRot = -swing * 0.30F;
        knee.zRot = -mirror * (kneeDrop - lift * 0.08F);
        knee.yRot = swing * 0.18F;
        knee.xRot = 0.28F + lift * 0.45F - swing * 0.16F;
        foot.zRot = mirror * (footPlant + lift * 0.08F);
        foot.yRot = -swing * 0.10F;
        foot.xRot = 0.50F + lift * 0.50F;
    }

    /**
     * Targets reuse the walk constants at the same level with small changes. forward is multiplied
     * by sign, so each pair's yaw is mirrored.
     */
    private void blendBracePose(int side, int level, float blend, float forward) {
        float sign = side == 0 ? -1.0F : 1.0F;
        float mirror = -sign;
        float rootSpread = level == 1 ? 0.20F : 0.30F;
        float middleDrop = level == 1 ? 0.78F : 0.62F;
        float kneeDrop = level == 1 ? 0.38F : 0.46F;
        blendRotation(limbRoots[side][level], blend, 0.12F, sign * forward, mirror * rootSpread);
        blendRotation(limbMiddles[side][level], blend, 0.08F, -sign * forward * 0.35F, -mirror * middleDrop);
        blendRotation(limbKnees[side][level], blend, 0.28F, 0.0F, -mirror * kneeDrop);
        blendRotation(limbFeet[side][level], blend, 0.52F, 0.0F, mirror * 0.56F);
    }

    /**
     * Targets for the front leg on the given side. Recoil pushes its pitch and middle-segment roll
     * further.
     */
    private void blendHoldPose(int side, float blend, float recoil) {
        blendRotation(limbRoots[side][0], blend, -0.36F - recoil * 0.18F, -0.14F, -0.34F);
        blendRotation(limbMiddles[side][0], blend, -0.26F, 0.16F, 1.22F + recoil * 0.15F);
        blendRotation(limbKnees[side][0], blend, -0.18F, -0.10F, 0.88F);
        blendRotation(limbFeet[side][0], blend, -0.08F, 0.0F, 0.52F);
    }

    private void blendPullPose(int side, float blend, float pull, float recoil) {
        // Pull drives each segment's pitch more negative while recoil adds it back. For example,
        // at pull 1 and recoil 0, the root pitch target is -0.94.
        blendRotation(limbRoots[side][0], blend, -0.32F - pull * 0.62F + recoil * 0.58F, 2.04F + pull * 0.30F, 0.25F);
        blendRotation(limbMiddles[side][0], blend, -0.24F - pull * 0.70F + recoil * 0.68F, -0.38F, -1.26F);
        blendRotation(limbKnees[side][0], blend, -0.18F - pull * 0.80F + recoil * 0.72F, 0.40F, -0.88F);
        blendRotation(limbFeet[side][0], blend, -0.12F - pull * 0.72F + recoil * 0.68F, 0.26F, -0.55F);
    }

    /**
     * Moves each axis from its current value toward the target. Blend 0 leaves the walk pose
     * untouched, and blend 1 replaces it entirely.
     */
    private static void blendRotation(ModelPart part, float blend, float xRot, float yRot, float zRot) {
        part.xRot = Mth.lerp(blend, part.xRot, xRot);
        part.yRot = Mth.lerp(blend, part.yRot, yRot);
        part.zRot = Mth.lerp(blend, part.zRot, zRot);
    }

    /**
     * Applies smoothstep (3t² − 2t³) after clamping. Inputs 0, 0.5 and 1 map to themselves, 0.25
     * gives 0.15625, and the slope is zero at both ends, so motions ease in and out.
     */
    private static float smooth(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
