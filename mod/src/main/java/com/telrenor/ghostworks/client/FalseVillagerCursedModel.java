/*
 * Builds four overlapping meshes (bones, flesh, decay and glowing eyes) for one villager-shaped
 * figure, each on a 16x16 texture, and poses them from a FalseVillagerRenderState. Each layer
 * factory starts from baseMesh, so each layer has the same six named parts at the same pivots, and
 * the constructor depends on that because it looks up all six by name. A factory then swaps in its
 * own cubes for only the parts it draws. Since pivots and part names match, giving the same render
 * state to setupAnim on models baked from different layers poses them identically, so the layers
 * stay aligned when drawn over one another.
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

public final class FalseVillagerCursedModel extends EntityModel<FalseVillagerRenderState> {
    /**
     * All four locations share the "ghostworks" namespace and the "main" layer name and differ
     * only in path, so each cube set gets its own key.
     */
    public static final ModelLayerLocation BONE_LAYER = layer("false_villager_bones");
    public static final ModelLayerLocation FLESH_LAYER = layer("false_villager_flesh");
    public static final ModelLayerLocation DECAY_LAYER = layer("false_villager_decay");
    public static final ModelLayerLocation EYES_LAYER = layer("false_villager_eyes");

    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * The six child lookups need every part to exist in whichever layer was baked, which is why
     * baseMesh adds empty parts even to layers that only draw a head.
     */
    public FalseVillagerCursedModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main");
    }

    /**
     * Bone layer: thin slabs on the face front (z about -4.3 to -4.6), a jaw bar at y -1.75
     * spanning x -3.5 to 2.8 (-3.5 + 6.3), and five narrow teeth hanging from it. Every cube
     * samples texture offset 0,0.
     */
    public static LayerDefinition createBoneLayer() {
        MeshDefinition mesh = baseMesh();
        PartDefinition root = mesh.getRoot();

        // Replacing the empty "head" keeps the name the constructor expects, and the returned
        // PartDefinition lets the nose attach as a child.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.25F, -9.20F, -4.28F, 3.40F, 5.80F, 0.55F)
                        .texOffs(0, 0).addBox(-3.80F, -7.25F, -4.62F, 3.10F, 0.65F, 0.72F)
                        .texOffs(0, 0).addBox(-3.90F, -4.40F, -4.48F, 1.00F, 2.50F, 0.72F)
                        .texOffs(0, 0).addBox(-3.70F, -3.50F, -4.48F, 5.20F, 0.80F, 0.72F, new CubeDeformation(0.02F))
                        .texOffs(0, 0).addBox(-3.50F, -1.75F, -4.55F, 6.30F, 0.70F, 0.78F)
                        .texOffs(0, 0).addBox(-3.15F, -1.00F, -4.48F, 0.55F, 1.10F, 0.65F)
                        .texOffs(0, 0).addBox(-1.85F, -1.00F, -4.48F, 0.55F, 0.80F, 0.65F)
                        .texOffs(0, 0).addBox(-0.45F, -1.00F, -4.48F, 0.55F, 1.20F, 0.65F)
                        .texOffs(0, 0).addBox(0.95F, -1.00F, -4.48F, 0.55F, 0.75F, 0.65F)
                        .texOffs(0, 0).addBox(2.15F, -1.00F, -4.48F, 0.50F, 1.05F, 0.65F),
                PartPose.ZERO);

        // As a head child the nose follows the head rotation set in setupAnim. The flesh layer
        // repeats this exact pose, so its nose cube lines up with these; change both together.
        head.addOrReplaceChild("broken_nose", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.55F, -1.30F, -1.00F, 1.10F, 3.00F, 1.15F)
                        .texOffs(0, 0).addBox(-0.40F, 1.25F, -1.65F, 1.25F, 0.85F, 1.30F),
                PartPose.offsetAndRotation(0.20F, -4.00F, -4.15F, 0.12F, 0.00F, -0.22F));

        // A 10-tall centre column with three cross bars at y 2, 4 and 6.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.45F, 1.00F, -3.42F, 0.90F, 10.00F, 0.65F)
                        .texOffs(0, 0).addBox(-3.40F, 2.00F, -3.50F, 6.80F, 0.70F, 0.70F)
                        .texOffs(0, 0).addBox(-3.65F, 4.00F, -3.48F, 7.30F, 0.70F, 0.70F)
                        .texOffs(0, 0).addBox(-3.25F, 6.00F, -3.46F, 6.50F, 0.70F, 0.70F),
                PartPose.ZERO);

        // Arm and leg pivots repeat baseMesh's values; a different pivot here would make this
        // layer swing out of step with the others. The right arm's cubes lie at x -2.10 to -0.85
        // and the left arm's mirror them at 0.85 to 2.10.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.10F, 0.00F, -1.00F, 1.25F, 9.20F, 1.25F)
                        .texOffs(0, 0).addBox(-2.45F, 4.00F, -1.35F, 1.90F, 1.25F, 1.90F),
                PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(0.85F, 0.00F, -1.00F, 1.25F, 9.20F, 1.25F)
                        .texOffs(0, 0).addBox(0.55F, 4.00F, -1.35F, 1.90F, 1.25F, 1.90F),
                PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.65F, 1.00F, -0.80F, 1.30F, 9.80F, 1.30F),
                PartPose.offset(-2.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.65F, 1.00F, -0.80F, 1.30F, 9.80F, 1.30F),
                PartPose.offset(2.0F, 12.0F, 0.0F));

        // The 16x16 size applies to all four layers; with every cube at offset 0,0, each one maps
        // onto the same small texture region.
        return LayerDefinition.create(mesh, 16, 16);
    }

    /**
     * Flesh layer: patches on the face and body and wide slabs on the arms. Legs are not replaced,
     * so they keep baseMesh's empty parts and draw nothing here.
     */
    public static LayerDefinition createFleshLayer() {
        MeshDefinition mesh = baseMesh();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(0.50F, -9.80F, -4.38F, 3.70F, 2.00F, 0.68F)
                        .texOffs(0, 0).addBox(1.10F, -7.75F, -4.42F, 3.15F, 2.30F, 0.72F)
                        .texOffs(0, 0).addBox(2.65F, -5.40F, -4.43F, 1.60F, 3.10F, 0.72F)
                        .texOffs(0, 0).addBox(-0.60F, -4.65F, -4.50F, 2.45F, 1.20F, 0.80F)
                        .texOffs(0, 0).addBox(0.65F, -3.35F, -4.52F, 3.45F, 0.90F, 0.82F)
                        .texOffs(0, 0).addBox(-3.80F, -2.65F, -4.58F, 1.45F, 1.55F, 0.85F)
                        .texOffs(0, 0).addBox(1.65F, -2.45F, -4.60F, 2.40F, 1.25F, 0.86F),
                PartPose.ZERO);

        head.addOrReplaceChild("broken_nose", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.65F, 1.15F, -1.78F, 1.45F, 1.00F, 1.45F),
                PartPose.offsetAndRotation(0.20F, -4.00F, -4.15F, 0.12F, 0.00F, -0.22F));

        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.25F, 0.30F, -3.58F, 2.00F, 7.00F, 0.70F)
                        .texOffs(0, 0).addBox(2.10F, 5.00F, -3.58F, 2.15F, 5.80F, 0.70F),
                PartPose.ZERO);
        // At 4.4 deep this slab is much thicker than the 1.25-deep bone arm, so it wraps around
        // the bone.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.20F, -1.70F, -2.20F, 2.00F, 5.00F, 4.40F),
                PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(1.20F, 4.60F, -2.20F, 2.00F, 5.00F, 4.40F),
                PartPose.offset(5.0F, 2.0F, 0.0F));

        return LayerDefinition.create(mesh, 16, 16);
    }

    /**
     * Decay layer: only the head gets cubes. The other five parts stay empty but still exist for
     * the constructor.
     */
    public static LayerDefinition createDecayLayer() {
        MeshDefinition mesh = baseMesh();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.40F, -6.90F, -4.56F, 2.45F, 1.80F, 0.72F)
                        .texOffs(0, 0).addBox(1.05F, -6.30F, -4.57F, 2.00F, 1.20F, 0.74F)
                        .texOffs(0, 0).addBox(-2.90F, -2.55F, -4.60F, 5.45F, 1.20F, 0.76F)
                        .texOffs(0, 0).addBox(-0.90F, -4.15F, -4.58F, 2.80F, 0.85F, 0.75F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 16, 16);
    }

    /**
     * Eye cubes reach z -4.83, further forward than any head cube in the other layers (bones reach
     * -4.62, flesh and decay -4.60), so the eyes sit in front of them.
     */
    public static LayerDefinition createEyesLayer() {
        MeshDefinition mesh = baseMesh();
        mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.08F, -6.58F, -4.82F, 1.78F, 1.15F, 0.42F)
                        .texOffs(0, 0).addBox(1.52F, -5.98F, -4.83F, 1.02F, 0.58F, 0.43F)
                        .texOffs(0, 0).addBox(-2.55F, -5.45F, -4.78F, 0.55F, 0.72F, 0.38F, new CubeDeformation(0.02F)),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 16, 16);
    }

    /**
     * Pivots: head and body at the origin, arms at x ±5 and y 2, legs at x ±2 and y 12. The
     * factories reuse these exact offsets.
     */
    private static MeshDefinition baseMesh() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-2.0F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(2.0F, 12.0F, 0.0F));
        return mesh;
    }

    @Override
    public void setupAnim(FalseVillagerRenderState state) {
        // Runs the base setup first, so the assignments below are the values left on the parts.
        super.setupAnim(state);
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        float pos = state.walkAnimationPos * 0.6662F;
        // 0.017453292 is π/180, converting degrees to radians; a yaw of 90 gives 1.5708 rad.
        head.yRot = state.yRot * 0.017453292F;
        // While vomitTicks is positive the pitch is fixed at 0.55 rad whatever the look direction.
        // Otherwise a fixed 0.20 rad is added, so a look pitch of 10° gives 0.1745 + 0.20 =
        // 0.3745.
        head.xRot = state.vomitTicks > 0 ? 0.55F : state.xRot * 0.017453292F + 0.20F;
        body.xRot = 0.16F;
        rightLeg.xRot = Mth.cos(pos) * 1.25F * speed;
        leftLeg.xRot = Mth.cos(pos + 3.1415927F) * 1.25F * speed;
        rightArm.xRot = Mth.cos(pos + 3.1415927F) * 0.65F * speed - 0.35F;
        leftArm.xRot = Mth.cos(pos) * 0.65F * speed - 0.35F;
        // The arms tilt about z by mirror-image amounts, 0.12 rad each, widening to 0.28 rad while
        // vomitTicks is positive.
        rightArm.zRot = state.vomitTicks > 0 ? 0.28F : 0.12F;
        leftArm.zRot = state.vomitTicks > 0 ? -0.28F : -0.12F;
    }
}
