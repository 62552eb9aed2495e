/*
 * Builds the mesh for a four-legged antlered model and poses it every frame from the render state.
 * createBodyLayer describes the parts on a 64x64 texture, and the constructor fetches the parts it
 * animates by the same names from the baked root. setupAnim works from the rest values set in
 * createBodyLayer: it bobs the body and head, turns the head toward the look angles and swings the
 * legs in diagonal pairs, scaled by walk speed. It also sways the ears and tail over time. The
 * neck, shoulder ruff and antlers are never posed directly.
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

public final class EchoFawnModel extends EntityModel<EchoFawnRenderState> {
    /**
     * Key that EchoFawnRenderer passes to bakeLayer to get the root part this model is built from.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "echo_fawn"), "main");

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart left_ear;
    private final ModelPart right_ear;
    private final ModelPart tail;
    private final ModelPart front_left_leg;
    private final ModelPart front_right_leg;
    private final ModelPart back_left_leg;
    private final ModelPart back_right_leg;

    /**
     * Every getChild name must match a name added in createBodyLayer, or the lookup fails. The
     * ears are looked up on head because they were added as children of head, not of root.
     */
    public EchoFawnModel(final ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.left_ear = head.getChild("left_ear");
        this.right_ear = head.getChild("right_ear");
        this.tail = root.getChild("tail");
        this.front_left_leg = root.getChild("front_left_leg");
        this.front_right_leg = root.getChild("front_right_leg");
        this.back_left_leg = root.getChild("back_left_leg");
        this.back_right_leg = root.getChild("back_right_leg");
    }

    /**
     * Each PartPose offset is a pivot, and box coordinates are relative to that pivot, so
     * rotations set in setupAnim turn a part around its offset point.
     */
    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        final PartDefinition body = root.addOrReplaceChild(
                "body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.2F, -3.2F, -5.0F, 6.4F, 6.2F, 10.0F)
                        .texOffs(0, 17).addBox(-2.5F, -3.8F, -3.8F, 5.0F, 1.0F, 7.2F),
                PartPose.offset(0.0F, 15.8F, 1.0F)
        );
        // With a ZERO pose under body, the ruff rides along when setupAnim moves body.y.
        body.addOrReplaceChild(
                "shoulder_ruff",
                CubeListBuilder.create()
                        .texOffs(12, 40)
                        .addBox(-3.45F, -3.5F, -5.3F, 6.9F, 6.7F, 3.2F),
                PartPose.ZERO
        );

        // The neck hangs from root, not head, so head turns and bobs in setupAnim leave it in
        // place.
        root.addOrReplaceChild(
                "neck",
                CubeListBuilder.create()
                        .texOffs(34, 0)
                        .addBox(-2.0F, -6.0F, -2.0F, 4.0F, 7.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 15.0F, -3.7F, -0.28F, 0.0F, 0.0F)
        );

        // The pivot y of 8.8 is the rest height that setupAnim subtracts the bob from.
        final PartDefinition head = root.addOrReplaceChild(
                "head",
                CubeListBuilder.create()
                        .texOffs(24, 17).addBox(-2.7F, -2.9F, -4.25F, 5.4F, 5.1F, 6.3F)
                        .texOffs(24, 29).addBox(-1.8F, -0.2F, -6.3F, 3.6F, 2.1F, 2.8F)
                        .texOffs(50, 0).addBox(-2.15F, -1.55F, -4.25F, 0.8F, 0.9F, 0.45F)
                        .texOffs(54, 0).addBox(1.35F, -1.55F, -4.25F, 0.8F, 0.9F, 0.45F),
                PartPose.offset(0.0F, 8.8F, -5.0F)
        );

        // The rest zRot of 0.55 is mirrored as -0.55 on the right ear, and setupAnim sways both
        // around these same values.
        head.addOrReplaceChild(
                "left_ear",
                CubeListBuilder.create().texOffs(46, 17).addBox(-0.5F, -2.7F, -0.65F, 1.3F, 3.0F, 1.3F),
                PartPose.offsetAndRotation(2.4F, -2.5F, -0.7F, -0.18F, 0.0F, 0.55F)
        );
        head.addOrReplaceChild(
                "right_ear",
                CubeListBuilder.create().texOffs(52, 17).addBox(-0.8F, -2.7F, -0.65F, 1.3F, 3.0F, 1.3F),
                PartPose.offsetAndRotation(-2.4F, -2.5F, -0.7F, -0.18F, 0.0F, -0.55F)
        );

        // The antlers are head children, so they turn with the head; each gets its own tine child
        // through the returned PartDefinition.
        final PartDefinition leftAntler = head.addOrReplaceChild(
                "left_antler",
                CubeListBuilder.create().texOffs(0, 40).addBox(-0.45F, -3.0F, -0.45F, 0.9F, 3.0F, 0.9F),
                PartPose.offsetAndRotation(1.65F, -2.45F, -0.4F, -0.18F, 0.0F, 0.12F)
        );
        // Both antlers can use the name "tine" because child names only have to be unique under
        // one parent.
        leftAntler.addOrReplaceChild(
                "tine",
                CubeListBuilder.create().texOffs(5, 40).addBox(-0.35F, -1.0F, -1.45F, 0.7F, 1.0F, 1.7F),
                PartPose.offsetAndRotation(0.0F, -1.65F, 0.0F, -0.35F, 0.0F, 0.0F)
        );

        final PartDefinition rightAntler = head.addOrReplaceChild(
                "right_antler",
                CubeListBuilder.create().texOffs(0, 40).addBox(-0.45F, -3.0F, -0.45F, 0.9F, 3.0F, 0.9F),
                PartPose.offsetAndRotation(-1.65F, -2.45F, -0.4F, -0.18F, 0.0F, -0.12F)
        );
        rightAntler.addOrReplaceChild(
                "tine",
                CubeListBuilder.create().texOffs(5, 40).addBox(-0.35F, -1.0F, -1.45F, 0.7F, 1.0F, 1.7F),
                PartPose.offsetAndRotation(0.0F, -1.65F, 0.0F, -0.35F, 0.0F, 0.0F)
        );

        // The rest xRot of 0.55 is repeated as the base of the tail sway in setupAnim.
        root.addOrReplaceChild(
                "tail",
                CubeListBuilder.create()
                        .texOffs(46, 25).addBox(-1.25F, -1.0F, 0.0F, 2.5F, 2.3F, 4.0F)
                        .texOffs(48, 32).addBox(-0.8F, -1.4F, 2.8F, 1.6F, 1.6F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 14.2F, 5.2F, 0.55F, 0.0F, 0.0F)
        );

        // The leg pivots sit at the top (y 17) with boxes hanging 8 units down plus a foot box, so
        // xRot swings each leg from the hip.
        root.addOrReplaceChild(
                "front_left_leg",
                CubeListBuilder.create().texOffs(0, 27).addBox(-0.75F, 0.0F, -0.8F, 1.5F, 8.0F, 1.6F)
                        .texOffs(32, 40).addBox(-0.9F, 6.9F, -1.0F, 1.8F, 1.2F, 2.0F),
                PartPose.offset(2.25F, 17.0F, -2.8F)
        );
        root.addOrReplaceChild(
                "front_right_leg",
                CubeListBuilder.create().texOffs(7, 27).addBox(-0.75F, 0.0F, -0.8F, 1.5F, 8.0F, 1.6F)
                        .texOffs(32, 40).addBox(-0.9F, 6.9F, -1.0F, 1.8F, 1.2F, 2.0F),
                PartPose.offset(-2.25F, 17.0F, -2.8F)
        );
        root.addOrReplaceChild(
                "back_left_leg",
                CubeListBuilder.create().texOffs(14, 27).addBox(-0.8F, 0.0F, -0.9F, 1.6F, 8.0F, 1.8F)
                        .texOffs(32, 40).addBox(-0.95F, 6.9F, -1.05F, 1.9F, 1.2F, 2.1F),
                PartPose.offset(2.3F, 17.0F, 3.4F)
        );
        root.addOrReplaceChild(
                "back_right_leg",
                CubeListBuilder.create().texOffs(21, 27).addBox(-0.8F, 0.0F, -0.9F, 1.6F, 8.0F, 1.8F)
                        .texOffs(32, 40).addBox(-0.95F, 6.9F, -1.05F, 1.9F, 1.2F, 2.1F),
                PartPose.offset(-2.3F, 17.0F, 3.4F)
        );
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(final EchoFawnRenderState state) {
        super.setupAnim(state);
        // Capping speed at 1 limits the bob to 0.45 units and the leg swing to 0.9 radians.
        final float movement = Math.min(state.walkAnimationSpeed, 1.0F);
        final float stride = state.walkAnimationPos * 1.35F;
        // abs(sin) peaks twice per stride cycle. At stride π/2 and movement 1, bob is 0.45, so
        // body.y becomes 15.35 and head.y becomes 8.6425.
        final float bob = Math.abs(Mth.sin(stride)) * movement * 0.45F;
        // Subtracting from the rest height raises the part, because model y grows downward.
        body.y = 15.8F - bob;
        head.y = 8.8F - bob * 0.35F;
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        // The state angles are in degrees and are converted to radians; pitch is damped to 65%.
        head.xRot = state.xRot * Mth.DEG_TO_RAD * 0.65F;
        // Front-left and back-right move in phase, and the other pair is offset by π. At stride 0
        // and movement 1 these two get 0.9 and the others get -0.9.
        front_left_leg.xRot = Mth.cos(stride) * movement * 0.9F;
        back_right_leg.xRot = Mth.cos(stride) * movement * 0.9F;
        front_right_leg.xRot = Mth.cos(stride + Mth.PI) * movement * 0.9F;
        back_left_leg.xRot = Mth.cos(stride + Mth.PI) * movement * 0.9F;
        // The ear sway is driven by ageInTicks alone, so it runs while standing still, moving ±0.1
        // around the mirrored rest angles.
        left_ear.zRot = 0.55F + Mth.sin(state.ageInTicks * 0.19F) * 0.1F;
        right_ear.zRot = -0.55F - Mth.sin(state.ageInTicks * 0.19F) * 0.1F;
        // Yaw and pitch use different frequencies (0.30 and 0.17), so the tail motion does not
        // repeat in lockstep.
        tail.yRot = Mth.sin(state.ageInTicks * 0.30F) * 0.22F;
        tail.xRot = 0.55F + Mth.sin(state.ageInTicks * 0.17F) * 0.08F;
    }
}
