/*
 * Builds a deer-like four-legged mesh and animates it from an EchoFawnRenderState. createBodyLayer
 * adds named parts, the constructor fetches the animated ones by the same names, and setupAnim
 * rewrites their heights and rotations from walk position, walk speed, view angles and age. Neck,
 * shoulder ruff, antlers and tines are never fetched. Those attached to head or body still move
 * with their parent, while the neck keeps its defined pose. Base values in setupAnim repeat those
 * in createBodyLayer, so a change to one needs a change to the other.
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

public final class EchoFawnModel extends EntityModel<EchoFawnRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "echo_fawn"), "main");

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;
    private final ModelPart frontLeftLeg;
    private final ModelPart frontRightLeg;
    private final ModelPart backLeftLeg;
    private final ModelPart backRightLeg;

    /**
     * Each name must match a part added in createBodyLayer. The ears are looked up under head
     * because that is where they were attached.
     */
    public EchoFawnModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.leftEar = this.head.getChild("left_ear");
        this.rightEar = this.head.getChild("right_ear");
        this.tail = root.getChild("tail");
        this.frontLeftLeg = root.getChild("front_left_leg");
        this.frontRightLeg = root.getChild("front_right_leg");
        this.backLeftLeg = root.getChild("back_left_leg");
        this.backRightLeg = root.getChild("back_right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // A small deer-like quadruped with antlers, ears and a short tail.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.20F, -3.20F, -5.00F, 6.4F, 6.20F, 10.0F)
                .texOffs(0, 17).addBox(-2.50F, -3.80F, -3.80F, 5.0F, 1.00F, 7.2F),
                PartPose.offset(0.0F, 15.80F, 1.0F));
        // The ruff is a child of body at PartPose.ZERO, so it shares body coordinates and the bob.
        // At 6.9 wide it is slightly wider than the 6.4 body box, so it encloses the front of the
        // body.
        body.addOrReplaceChild("shoulder_ruff", CubeListBuilder.create()
                .texOffs(12, 40).addBox(-3.45F, -3.50F, -5.30F, 6.9F, 6.70F, 3.2F),
                PartPose.ZERO);

        // The neck is a root child with a fixed -0.28 tilt, so it does not follow the head's turns
        // or its bob.
        root.addOrReplaceChild("neck", CubeListBuilder.create()
                .texOffs(34, 0).addBox(-2.00F, -6.00F, -2.00F, 4.0F, 7.00F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 15.00F, -3.70F, -0.28F, 0.0F, 0.0F));

        // The head pivots at y 8.80, well above the body's 15.80. The last two small boxes are
        // inflated by 0.02 on every side through CubeDeformation.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(24, 17).addBox(-2.70F, -2.90F, -4.25F, 5.4F, 5.10F, 6.3F)
                .texOffs(24, 29).addBox(-1.80F, -0.20F, -6.30F, 3.6F, 2.10F, 2.8F)
                .texOffs(50, 0).addBox(-2.15F, -1.55F, -4.25F, 0.8F, 0.90F, 0.45F, new CubeDeformation(0.02F))
                .texOffs(54, 0).addBox(1.35F, -1.55F, -4.25F, 0.8F, 0.90F, 0.45F, new CubeDeformation(0.02F)),
                PartPose.offset(0.0F, 8.80F, -5.00F));

        // The ±0.55 z rotation here is the base that setupAnim oscillates the ears around.
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
                .texOffs(46, 17).addBox(-0.50F, -2.70F, -0.65F, 1.3F, 3.00F, 1.3F),
                PartPose.offsetAndRotation(2.40F, -2.50F, -0.70F, -0.18F, 0.0F, 0.55F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
                .texOffs(52, 17).addBox(-0.80F, -2.70F, -0.65F, 1.3F, 3.00F, 1.3F),
                PartPose.offsetAndRotation(-2.40F, -2.50F, -0.70F, -0.18F, 0.0F, -0.55F));

        // The antler and its tine descend from head, so they follow the head's yaw and pitch
        // without any animation of their own. The tine pivots 1.65 up the 3.0-tall shaft and leans
        // back by 0.35.
        PartDefinition leftAntler = head.addOrReplaceChild("left_antler", CubeListBuilder.create()
                .texOffs(0, 40).addBox(-0.45F, -3.00F, -0.45F, 0.9F, 3.0F, 0.9F),
                PartPose.offsetAndRotation(1.65F, -2.45F, -0.40F, -0.18F, 0.0F, 0.12F));
        leftAntler.addOrReplaceChild("tine", CubeListBuilder.create()
                .texOffs(5, 40).addBox(-0.35F, -1.00F, -1.45F, 0.7F, 1.00F, 1.7F),
                PartPose.offsetAndRotation(0.0F, -1.65F, 0.0F, -0.35F, 0.0F, 0.0F));

        PartDefinition rightAntler = head.addOrReplaceChild("right_antler", CubeListBuilder.create()
                .texOffs(0, 40).addBox(-0.45F, -3.00F, -0.45F, 0.9F, 3.0F, 0.9F),
                PartPose.offsetAndRotation(-1.65F, -2.45F, -0.40F, -0.18F, 0.0F, -0.12F));
        rightAntler.addOrReplaceChild("tine", CubeListBuilder.create()
                .texOffs(5, 40).addBox(-0.35F, -1.00F, -1.45F, 0.7F, 1.00F, 1.7F),
                PartPose.offsetAndRotation(0.0F, -1.65F, 0.0F, -0.35F, 0.0F, 0.0F));

        // The 0.55 pitch matches the base value that setupAnim adds its tail sway to.
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(46, 25).addBox(-1.25F, -1.00F, 0.00F, 2.5F, 2.30F, 4.0F)
                .texOffs(48, 32).addBox(-0.80F, -1.40F, 2.80F, 1.6F, 1.60F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 14.20F, 5.20F, 0.55F, 0.0F, 0.0F));

        // Each leg hangs from a pivot at y 17.00, with an 8-tall shaft and a hoof box from 6.90 to
        // 8.10. Rotating at the top pivot swings the whole leg, and setupAnim sets only xRot on
        // the legs.
        root.addOrReplaceChild("front_left_leg", CubeListBuilder.create()
                .texOffs(0, 27).addBox(-0.75F, 0.00F, -0.80F, 1.5F, 8.00F, 1.6F)
                .texOffs(32, 40).addBox(-0.90F, 6.90F, -1.00F, 1.8F, 1.20F, 2.0F),
                PartPose.offset(2.25F, 17.00F, -2.80F));
        root.addOrReplaceChild("front_right_leg", CubeListBuilder.create()
                .texOffs(7, 27).addBox(-0.75F, 0.00F, -0.80F, 1.5F, 8.00F, 1.6F)
                .texOffs(32, 40).addBox(-0.90F, 6.90F, -1.00F, 1.8F, 1.20F, 2.0F),
                PartPose.offset(-2.25F, 17.00F, -2.80F));
        root.addOrReplaceChild("back_left_leg", CubeListBuilder.create()
                .texOffs(14, 27).addBox(-0.80F, 0.00F, -0.90F, 1.6F, 8.00F, 1.8F)
                .texOffs(32, 40).addBox(-0.95F, 6.90F, -1.05F, 1.9F, 1.20F, 2.1F),
                PartPose.offset(2.30F, 17.00F, 3.40F));
        root.addOrReplaceChild("back_right_leg", CubeListBuilder.create()
                .texOffs(21, 27).addBox(-0.80F, 0.00F, -0.90F, 1.6F, 8.00F, 1.8F)
                .texOffs(32, 40).addBox(-0.95F, 6.90F, -1.05F, 1.9F, 1.20F, 2.1F),
                PartPose.offset(-2.30F, 17.00F, 3.40F));

        // Sets a 64x64 texture, so every texOffs above must fit inside it.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(EchoFawnRenderState state) {
        super.setupAnim(state);

        // Capping speed at 1 keeps a fast walk from swinging the legs beyond ±0.90 rad or bobbing
        // beyond 0.45.
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        float stride = state.walkAnimationPos * 1.35F;
        // With stride π/2 and speed 1, bob is 0.45. The body rises from 15.80 to 15.35, and the
        // head rises by only 0.35 × 0.45 ≈ 0.16, to about 8.64.
        float bob = Math.abs(Mth.sin(stride)) * speed * 0.45F;

        this.body.y = 15.80F - bob;
        this.head.y = 8.80F - bob * 0.35F;
        // The head takes the full yaw but only 65% of the pitch. For example, a pitch of 20° gives
        // 0.349 × 0.65 ≈ 0.227 rad.
        this.head.yRot = state.yRot * Mth.DEG_TO_RAD;
        this.head.xRot = state.xRot * Mth.DEG_TO_RAD * 0.65F;

        // Diagonal pairs share a phase: front-left moves with back-right, and front-right moves
        // with back-left, offset by π. At stride 0 and speed 1, the first pair sits at 0.90 and
        // the second at -0.90.
        this.frontLeftLeg.xRot = Mth.cos(stride) * speed * 0.90F;
        this.backRightLeg.xRot = Mth.cos(stride) * speed * 0.90F;
        this.frontRightLeg.xRot = Mth.cos(stride + Mth.PI) * speed * 0.90F;
        this.backLeftLeg.xRot = Mth.cos(stride + Mth.PI) * speed * 0.90F;

        // Both ears use the same sine with mirrored signs, so they tilt outward and inward
        // together by 0.10 around ±0.55. One cycle takes 2π/0.19 ≈ 33 ticks.
        this.leftEar.zRot = 0.55F + Mth.sin(state.ageInTicks * 0.19F) * 0.10F;
        this.rightEar.zRot = -0.55F - Mth.sin(state.ageInTicks * 0.19F) * 0.10F;
        // The tail's side sway repeats about every 21 ticks and its pitch about every 37 ticks.
        // Because the rates differ, the combined motion does not settle into a short fixed loop.
        this.tail.yRot = Mth.sin(state.ageInTicks * 0.30F) * 0.22F;
        this.tail.xRot = 0.55F + Mth.sin(state.ageInTicks * 0.17F) * 0.08F;
    }
}
