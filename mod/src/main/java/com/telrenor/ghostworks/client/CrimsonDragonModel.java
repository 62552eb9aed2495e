/*
 * Reshapes and animates the ender dragon model. createBodyLayer removes both front legs and hangs
 * a hand on each wing: a palm, three fingers and a thumb, each ending in a knuckle, claw and
 * point. setupAnim first runs the ender dragon animation, then overwrites the root, neck, head,
 * jaw, body, wings, wing tips, hands and hind legs from CrimsonDragonRenderState. Most wing and
 * hand angles blend by the grounded factor: 0 keeps the flight value and 1 uses the ground or
 * combat value. rageFrame drives a rear-up followed by an impact jolt.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CrimsonDragonAction;
import com.telrenor.ghostworks.entity.CrimsonDragonCombatPose;
import com.telrenor.ghostworks.entity.CrimsonDragonPose;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CrimsonDragonModel extends EnderDragonModel {
    public static final ModelLayerLocation LAYER_LOCATION =
        new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "crimson_dragon"), "main");
    /**
     * The root part is kept so setupAnim can reach each named child through getChild.
     */
    private final ModelPart rig;

    public CrimsonDragonModel(ModelPart root) {
        super(root);
        this.rig = root;
    }

    public static LayerDefinition createBodyLayer() {
        return EnderDragonModel.createBodyLayer().apply(mesh -> {
            var body = mesh.getRoot().getChild("body");
            for (var side : new String[]{"left", "right"}) {
                // sign is +1 for the left side and -1 for the right, which mirrors the offsets and
                // rotations.
                float sign = side.equals("left") ? 1F : -1F;
                body.clearChild(side + "_front_leg").clearRecursively();
                var wing = body.getChild(side + "_wing");
                // The hand sits 56 units out along the wing: x = 56 on the left, -56 on the right.
                var hand = wing.addOrReplaceChild("hand",
                    CubeListBuilder.create().texOffs(112, 104).addBox(-3F, -2.2F, -3F, 6F, 10.2F, 6F),
                    PartPose.offset(sign * 56F, 0F, 0F));
                var palm = hand.addOrReplaceChild("palm",
                    CubeListBuilder.create().texOffs(144, 104).addBox(-6F, -1.5F, -4F, 12F, 4F, 9F),
                    PartPose.offset(0F, 8F, 0F));
                for (int i = 0; i < 3; i++) {
                    // For i = 0, 1, 2, spread is -0.2, 0, 0.2 and the x offset is -4, 0, 4, so the
                    // outer fingers fan out symmetrically.
                    float spread = (i - 1) * 0.2F;
                    var finger = palm.addOrReplaceChild("finger" + i,
                        CubeListBuilder.create().texOffs(112, 104).addBox(-1.5F, -1.3F, -6F, 3F, 2.6F, 6F),
                        PartPose.offsetAndRotation((i - 1) * 4F, 0.4F, -3.8F, 0.12F, -spread, 0F));
                    // The middle finger gets a 5.5-long talon and the outer two get 4.5.
                    addTalon(finger, i == 1 ? 5.5F : 4.5F);
                }
                var thumb = palm.addOrReplaceChild("thumb",
                    CubeListBuilder.create().texOffs(112, 104).addBox(-1.6F, -1.5F, -5F, 3.2F, 3F, 5F),
                    PartPose.offsetAndRotation(-sign * 5F, 0.2F, 1.5F, 0.25F, sign * 1F, 0F));
                addTalon(thumb, 4F);
            }
            return mesh;
        });
    }

    /**
     * The knuckle sits at z = -5, where a 5- or 6-long finger or thumb box ends. The claw starts
     * 0.3 short of the knuckle's far end and the point starts 3.2 into the claw, so the segments
     * overlap. Each segment is pitched further down than its parent, which curls the talon.
     */
    private static void addTalon(PartDefinition finger, float length) {
        var knuckle = finger.addOrReplaceChild("knuckle",
            CubeListBuilder.create().texOffs(112, 104).addBox(-1.1F, -1F, -length, 2.2F, 2F, length),
            PartPose.offsetAndRotation(0F, 0F, -5F, 0.25F, 0F, 0F));
        var claw = knuckle.addOrReplaceChild("claw",
            CubeListBuilder.create().texOffs(48, 0).addBox(-0.8F, -0.7F, -3.5F, 1.6F, 1.4F, 3.5F),
            PartPose.offsetAndRotation(0F, 0F, -length + 0.3F, 0.35F, 0F, 0F));
        claw.addOrReplaceChild("point",
            CubeListBuilder.create().texOffs(48, 0).addBox(-0.4F, -0.35F, -2F, 0.8F, 0.7F, 2F),
            PartPose.offsetAndRotation(0F, 0F, -3.2F, 0.3F, 0F, 0F));
    }

    @Override
    public void setupAnim(EnderDragonRenderState base) {
        super.setupAnim(base);
        // The cast works only on states made by CrimsonDragonRenderer.createRenderState; any other
        // EnderDragonRenderState throws ClassCastException.
        var s = (CrimsonDragonRenderState) base;

        // Re-anchor the root rig.
        rig.y = -48F;
        rig.z = 0F;

        // Root pitch is reset so that only the per-part values below shape the pose.
        rig.xRot = 0F;
        // roar is nonzero only during ROAR, so neck and jaw ignore roar at all other times.
        float roar = s.action == CrimsonDragonAction.ROAR
            ? CrimsonDragonCombatPose.roar(s.actionFrame)
            : 0F;
        var neck = CrimsonDragonPose.neck(
            s.poseAge, s.aimYaw, s.aimPitch, s.turn, s.breathFrame, roar);
        // Indices 0 to 4 are read, so neck.joints() must hold at least five joints.
        for (int i = 0; i < 5; i++) {
            pose(rig.getChild("neck" + i), neck.joints()[i]);
        }

        var head = rig.getChild("head");
        pose(head, neck.head());
        // Open the jaw for breath and roar, with a slight idle motion.
        float breath = CrimsonDragonPose.breathWeight(s.breathFrame);
        // With breath and roar at 0, the jaw rests at 0.06 ± 0.025 rad. Full breath adds 0.65 and
        // full roar adds 0.95.
        head.getChild("jaw").xRot = 0.06F + breath * 0.65F + roar * 0.95F
            + Mth.sin(s.poseAge * 0.11F) * 0.025F;

        var body = rig.getChild("body");
        // turn is converted from degrees by pi/180. Example: turn 20 with grounded 0 gives -20 ×
        // 0.01745 × 0.9 ≈ -0.314 rad of bank, and the bank fades to 0 as grounded reaches 1.
        body.zRot = -s.turn * 0.017453292F * (1F - s.grounded) * 0.9F;
        body.xRot = Mth.sin(s.poseAge * 0.075F) * 0.018F;
        float ground = s.grounded;
        // rear is 0 while rageFrame ≤ 0. Otherwise it multiplies a ramp over rageFrame/18 by one
        // minus a ramp over (rageFrame - 18)/4. impact does the same over 22–24 and 24–34, so the
        // jolt follows the rear.
        float rear = s.rageFrame <= 0F ? 0F
            : CrimsonDragonPose.smooth(s.rageFrame / 18F)
            * (1F - CrimsonDragonPose.smooth((s.rageFrame - 18F) / 4F));
        float impact = CrimsonDragonPose.smooth((s.rageFrame - 22F) / 2F)
            * (1F - CrimsonDragonPose.smooth((s.rageFrame - 24F) / 10F));
        body.xRot += -rear * 0.12F + impact * 0.08F;
        // Any combat action replaces the pitch outright, dropping idle sway, rear and impact.
        if (s.action != CrimsonDragonAction.NONE) {
            body.xRot = CrimsonDragonCombatPose.bodyPitch(s.action, s.actionFrame);
        }
        // Stepping stops during actions because stride is forced to 0.
        float stride = s.action == CrimsonDragonAction.NONE ? s.stride : 0F;
        for (var side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? 1F : -1F;
            var wing = body.getChild(side + "_wing");
            // The right side is offset by PI, so the two wings step in turn.
            float step = Mth.sin(s.walk + (sign > 0F ? 0F : Mth.PI)) * stride;
            var combatWing = CrimsonDragonCombatPose.wing(
                sign, s.action, s.actionFrame);
            wing.xRot = Mth.lerp(ground, wing.xRot, combatWing.pitch());
            wing.zRot = Mth.lerp(ground, wing.zRot,
                combatWing.roll() - sign * (rear * 0.55F - impact * 0.035F
                    + Math.max(0F, step) * 0.18F));
            wing.yRot = Mth.lerp(ground, wing.yRot,
                combatWing.yaw() + sign * (rear * 0.2F + step * 0.2F));
            var tip = wing.getChild(side + "_wing_tip");
            // Tip pitch and yaw blend from 0 rather than from their current value, so in flight
            // they are cleared; tip roll keeps the base value.
            tip.xRot = Mth.lerp(ground, 0F, combatWing.tipPitch());
            tip.zRot = Mth.lerp(ground, tip.zRot, combatWing.tipRoll());
            tip.yRot = Mth.lerp(ground, 0F, combatWing.tipYaw());
            poseHand(wing, sign, ground, rear + Math.max(0F, step) * 0.4F,
                impact, s.poseAge);
            // Hind legs blend from the base angle toward 0.3, minus a quarter of the step.
            body.getChild(side + "_hind_leg").xRot =
                Mth.lerp(ground, body.getChild(side + "_hind_leg").xRot, 0.3F - step * 0.25F);
        }
    }

    /**
     * Builds the wing's rotation as a ZYX quaternion, inverts it to cancel the wing's orientation,
     * then adds a small yaw and a pitch that grows when airborne and when rearing. It converts the
     * result back to ZYX angles, so the hand's world orientation barely follows the wing's
     * flapping. Fingers and thumb blend from a curled flight grip (ground 0) to a splayed ground
     * pose (ground 1).
     */
    private static void poseHand(ModelPart wing, float sign, float ground,
                                 float rear, float impact, float age) {
        var hand = wing.getChild("hand");
        Quaternionf world = new Quaternionf()
            .rotationZYX(wing.zRot, wing.yRot, wing.xRot);
        Vector3f wrist = world.invert()
            .rotateY(-sign * 0.16F)
            .rotateX((1F - ground) * 0.6F + rear * 0.2F)
            .getEulerAnglesZYX(new Vector3f());
        hand.xRot = wrist.x;
        hand.yRot = wrist.y;
        hand.zRot = wrist.z;
        var palm = hand.getChild("palm");
        for (int i = 0; i < 3; i++) {
            var finger = palm.getChild("finger" + i);
            // Flex works only in the air. Each finger lags the previous one by 0.55 rad of phase,
            // which makes a ripple.
            float flex = Mth.sin(age * 0.065F - i * 0.55F) * 0.035F * (1F - ground);
            finger.xRot = Mth.lerp(ground,
                0.65F + i * 0.08F + flex,
                0.06F + rear * 0.5F - impact * 0.03F);
            // The middle finger (i = 1) gets zero yaw and the outer two mirror each other.
            finger.yRot = -(i - 1) * Mth.lerp(ground, 0.1F, 0.24F + impact * 0.04F);
            finger.getChild("knuckle").xRot = Mth.lerp(ground,
                0.85F + flex, 0.18F + rear * 0.5F);
        }
        var thumb = palm.getChild("thumb");
        thumb.xRot = Mth.lerp(ground, 0.75F, 0.2F + rear * 0.35F);
        thumb.yRot = sign * Mth.lerp(ground, 0.7F, 1F);
        thumb.getChild("knuckle").xRot = Mth.lerp(ground, 0.75F, 0.3F);
    }

    /**
     * Copies the joint's position and all three angles onto the part, replacing whatever the base
     * animation set.
     */
    private static void pose(ModelPart part, CrimsonDragonPose.Joint joint) {
        part.setPos(joint.x(), joint.y(), joint.z());
        part.xRot = joint.pitch();
        part.yRot = joint.yaw();
        part.zRot = joint.roll();
    }
}
