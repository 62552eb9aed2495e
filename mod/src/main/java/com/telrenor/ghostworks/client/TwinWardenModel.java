/*
 * Defines the mesh of a four-legged creature with a body, chest, head, muzzle, tongue, two ears, a
 * tail and four legs, and poses those parts each frame from a render state. createBodyLayer
 * describes the mesh once against a 256 by 64 texture, and the constructor looks up each part by
 * the names used there. setupAnim first writes a trotting baseline, then lets at most one action
 * branch override parts, then layers play animations for variant 0 on land, and finally replaces
 * the pose in water. The later stages can scale or add to values the earlier stages wrote, so
 * their order matters.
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

public final class TwinWardenModel extends EntityModel<TwinWardenRenderState> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        Identifier.fromNamespaceAndPath("ghostworks", "twin_warden"),
        "main"
    );

    /**
     * The root part itself; action 12 rotates and shifts it so every child part turns with it.
     */
    private final ModelPart animationRoot;
    private final ModelPart body;
    private final ModelPart chest;
    private final ModelPart head;
    private final ModelPart muzzle;
    private final ModelPart tongue;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;
    private final ModelPart frontLeft;
    private final ModelPart frontRight;
    private final ModelPart rearLeft;
    private final ModelPart rearRight;

    /**
     * Muzzle, tongue and ears are reached through the head, so they inherit its pitch and yaw;
     * each name must match one added in createBodyLayer.
     */
    public TwinWardenModel(ModelPart root) {
        super(root);
        this.animationRoot = root;
        this.body = root.getChild("body");
        this.chest = root.getChild("chest");
        this.head = root.getChild("head");
        this.muzzle = this.head.getChild("muzzle");
        this.tongue = this.muzzle.getChild("tongue");
        this.leftEar = this.head.getChild("left_ear");
        this.rightEar = this.head.getChild("right_ear");
        this.tail = root.getChild("tail");
        this.frontLeft = root.getChild("front_left");
        this.frontRight = root.getChild("front_right");
        this.rearLeft = root.getChild("rear_left");
        this.rearRight = root.getChild("rear_right");
    }

    /**
     * Model space has y growing downward, with the ground near y 24: a leg hangs from y 17.7 and
     * its paw box ends 4.4 + 2.0 = 6.4 below, at 24.1.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-4.5F, -4.0F, -7.0F, 9.0F, 8.0F, 14.0F)
            .texOffs(48, 0).addBox(-4.15F, -4.35F, -5.8F, 8.3F, 1.0F, 10.5F)
            .texOffs(90, 0).addBox(-4.65F, 1.0F, -5.8F, 9.3F, 3.4F, 10.8F),
            PartPose.offset(0.0F, 15.7F, 1.5F));

        root.addOrReplaceChild("chest", CubeListBuilder.create()
            .texOffs(134, 0).addBox(-4.8F, -4.5F, -4.0F, 9.6F, 8.8F, 6.2F)
            .texOffs(170, 0).addBox(-4.95F, -3.3F, -4.3F, 9.9F, 6.8F, 2.3F, new CubeDeformation(0.05F)),
            PartPose.offset(0.0F, 15.3F, -5.0F));

        // The offsets given to body, chest, head and tail here are the same rest heights that
        // setupAnim restores on every frame.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 24).addBox(-4.3F, -4.2F, -4.2F, 8.6F, 7.8F, 7.2F)     // skull
            .texOffs(36, 24).addBox(-4.65F, -1.9F, -3.5F, 9.3F, 4.6F, 5.4F)   // cheeks
            .texOffs(70, 24).addBox(-3.15F, -1.9F, -4.25F, 1.25F, 1.35F, 0.45F)
            .texOffs(78, 24).addBox(1.9F, -1.9F, -4.25F, 1.25F, 1.35F, 0.45F),
            PartPose.offset(0.0F, 9.4F, -8.0F));

        // Being a child of the head, the muzzle follows the head's pose, and its xRot from
        // setupAnim tilts the tongue along with it.
        PartDefinition muzzle = head.addOrReplaceChild("muzzle", CubeListBuilder.create()
            .texOffs(86, 24).addBox(-3.0F, -1.2F, -3.7F, 6.0F, 3.6F, 4.0F, new CubeDeformation(0.02F))
            .texOffs(108, 24).addBox(-1.45F, -1.75F, -4.25F, 2.9F, 2.0F, 1.0F) // nose bridge
            .texOffs(118, 24).addBox(-2.25F, 1.55F, -3.8F, 4.5F, 1.1F, 3.6F),   // lower jaw
            PartPose.offset(0.0F, 0.3F, -3.0F));
        // Whether the tongue is drawn is decided in setupAnim from the state.
        muzzle.addOrReplaceChild("tongue", CubeListBuilder.create()
            .texOffs(138, 24).addBox(-1.0F, -0.15F, -2.8F, 2.0F, 0.55F, 2.5F),
            PartPose.offsetAndRotation(0.0F, 0.5F, -1.55F, 0.02F, 0.0F, 0.0F));

        // Left and right ears mirror each other at x plus and minus 2.8 with zRot plus and minus
        // 0.14, the rest values that setupAnim sways around.
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
            .texOffs(150, 24).addBox(-1.5F, -5.8F, -0.8F, 3.0F, 6.0F, 2.3F)
            .texOffs(164, 24).addBox(-0.85F, -5.1F, -0.86F, 1.7F, 4.5F, 0.45F),
            PartPose.offsetAndRotation(2.8F, -3.2F, -0.3F, -0.10F, 0.0F, 0.14F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
            .texOffs(172, 24).addBox(-1.5F, -5.8F, -0.8F, 3.0F, 6.0F, 2.3F)
            .texOffs(186, 24).addBox(-0.85F, -5.1F, -0.86F, 1.7F, 4.5F, 0.45F),
            PartPose.offsetAndRotation(-2.8F, -3.2F, -0.3F, -0.10F, 0.0F, -0.14F));

        // The 0.78 pitch is only a default; setupAnim writes tail xRot on every frame, to 0.65
        // unless a later branch changes it.
        root.addOrReplaceChild("tail", CubeListBuilder.create()
            .texOffs(194, 24).addBox(-1.6F, -1.6F, 0.0F, 3.2F, 3.2F, 2.4F)
            .texOffs(214, 24).addBox(-1.25F, -1.25F, 1.8F, 2.5F, 2.5F, 1.2F),
            PartPose.offsetAndRotation(0.0F, 13.6F, 8.0F, 0.78F, 0.0F, 0.0F));

        // Left legs sit at positive x and right legs at negative x; each leg's texture columns are
        // 32 apart, with the paw 14 to the right of the upper leg.
        addLeg(root, "front_left", 2.8F, -4.2F, 0, 14, false);
        addLeg(root, "front_right", -2.8F, -4.2F, 32, 46, true);
        addLeg(root, "rear_left", 2.9F, 5.2F, 64, 78, false);
        addLeg(root, "rear_right", -2.9F, 5.2F, 96, 110, true);
        // The 256 by 64 size must contain every texOffs region used above, the highest being the
        // legs at v 48.
        return LayerDefinition.create(mesh, 256, 64);
    }

    /**
     * Right-side legs pass mirror true so their texture is flipped; every leg starts at y 17.7,
     * the height setupAnim resets them to.
     */
    private static void addLeg(PartDefinition root, String name, float x, float z, int upperU, int pawU, boolean mirror) {
        root.addOrReplaceChild(name, CubeListBuilder.create()
            .mirror(mirror)
            .texOffs(upperU, 48).addBox(-1.35F, 0.0F, -1.5F, 2.7F, 6.0F, 3.0F)
            .texOffs(pawU, 48).addBox(-1.55F, 4.4F, -2.15F, 3.1F, 2.0F, 4.0F),
            PartPose.offset(x, 17.7F, z));
    }

    @Override
    public void setupAnim(TwinWardenRenderState state) {
        super.setupAnim(state);
        // Capping speed at 1 keeps leg swing at or below one radian, except where action 3 forces
        // a weight of 1.35.
        float walkSpeed = Math.min(state.walkAnimationSpeed, 1.0F);
        // Action 5 uses the faster 2.2 cadence, the same factor its chase motion uses in
        // animateAtlasPlay.
        float gait = state.walkAnimationPos * (state.action == 5 ? 2.2F : 1.45F);
        float walkWeight = state.action == 3 ? 1.35F : walkSpeed;
        // Lift peaks twice per stride; with gait at pi/2 and weight 1 it is 0.55, so the body
        // rises from 15.7 to 15.15.
        float predatorLift = Math.abs(Mth.sin(gait)) * walkWeight * 0.55F;

        this.body.y = 15.7F - predatorLift;
        this.body.xRot = 0.0F;
        this.chest.y = 15.3F - predatorLift;
        this.chest.xRot = 0.0F;
        this.head.y = 9.4F - predatorLift * 0.5F;
        // Degrees become radians, and head pitch follows only 55 percent of the look pitch.
        this.head.xRot = state.xRot * ((float) Math.PI / 180.0F) * 0.55F;
        this.head.yRot = state.yRot * ((float) Math.PI / 180.0F);
        this.rearRight.y = this.rearLeft.y = this.frontRight.y = this.frontLeft.y = 17.7F;
        // Front-left and rear-right swing together while the other diagonal pair runs pi out of
        // phase: at gait 0 and full weight one pair sits at +1 radian and the other at -1.
        this.frontLeft.xRot = Mth.cos(gait) * walkWeight;
        this.rearRight.xRot = Mth.cos(gait) * walkWeight;
        this.frontRight.xRot = Mth.cos(gait + (float) Math.PI) * walkWeight;
        this.rearLeft.xRot = Mth.cos(gait + (float) Math.PI) * walkWeight;
        this.rearRight.zRot = this.rearLeft.zRot = this.frontRight.zRot = this.frontLeft.zRot = 0.0F;
        // Both ears sway with a period of about 27 ticks (2 pi / 0.23), each mirrored about its
        // own rest angle.
        this.leftEar.zRot = 0.14F + Mth.sin(state.ageInTicks * 0.23F) * 0.08F;
        this.rightEar.zRot = -0.14F - Mth.sin(state.ageInTicks * 0.23F) * 0.08F;
        // When awakened the tail wags faster and wider, 0.60 per tick with 0.70 radians of swing
        // instead of 0.32 and 0.42.
        this.tail.yRot = Mth.sin(state.ageInTicks * (state.awakened ? 0.60F : 0.32F)) * (state.awakened ? 0.70F : 0.42F);
        this.tail.y = 13.6F;
        this.tail.xRot = 0.65F;
        this.muzzle.xRot = 0.0F;
        // When awakened the tongue stays visible only during actions 7, 9 and 10.
        this.tongue.visible = !state.awakened || state.action == 7 || state.action == 9 || state.action == 10;

        // At most one branch runs; each overwrites part of the baseline, here sinking the
        // hindquarters and folding the rear legs to -1.25.
        if (state.action == 1) {
            this.body.y = 18.0F;
            this.body.xRot = -0.18F;
            this.chest.y = 17.4F;
            this.head.y = 11.0F;
            this.rearRight.y = this.rearLeft.y = 21.2F;
            this.rearRight.xRot = this.rearLeft.xRot = -1.25F;
            this.frontRight.xRot = this.frontLeft.xRot = -0.10F;
        } else if (state.action == 2) {
            // Action 2 drops the chest, head and front legs while the rear stays up, and
            // multiplies the baseline tail wag by 1.7.
            this.chest.y = 18.3F;
            this.head.y = 13.2F;
            this.head.xRot = 0.35F;
            this.frontRight.y = this.frontLeft.y = 20.0F;
            this.rearRight.xRot = this.rearLeft.xRot = -0.12F;
            this.tail.yRot *= 1.7F;
        } else if (state.action == 7) {
            // Action 7 lowers every part close to the ground with all legs folded to -1.45, while
            // the muzzle bobs around 0.18.
            this.body.y = 20.6F;
            this.chest.y = 20.5F;
            this.head.y = 18.3F;
            this.head.xRot = 0.48F;
            this.rearRight.y = this.rearLeft.y = this.frontRight.y = this.frontLeft.y = 22.2F;
            this.rearRight.xRot = this.rearLeft.xRot = this.frontRight.xRot = this.frontLeft.xRot = -1.45F;
            this.tail.xRot = 0.10F;
            this.muzzle.xRot = 0.18F + Mth.sin(state.ageInTicks * 0.55F) * 0.12F;
        } else if (state.action == 10) {
            // A slow breath of plus or minus 0.12 with a period of about 63 ticks, added to body,
            // chest and tail and at half strength to the head.
            float breathe = Mth.sin(state.ageInTicks * 0.10F) * 0.12F;
            this.body.y = 20.1F + breathe;
            this.chest.y = 19.9F + breathe;
            this.head.y = 16.8F + breathe * 0.5F;
            this.head.xRot = 0.18F + Mth.sin(state.ageInTicks * 0.055F) * 0.05F;
            this.rearRight.y = this.rearLeft.y = 20.4F;
            this.frontRight.y = this.frontLeft.y = 20.6F;
            // Rear legs swing back and front legs forward, and the zRot values below splay each
            // pair outward.
            this.rearRight.xRot = this.rearLeft.xRot = 1.48F;
            this.frontRight.xRot = this.frontLeft.xRot = -1.42F;
            this.rearLeft.zRot = 0.22F;
            this.rearRight.zRot = -0.22F;
            this.frontLeft.zRot = 0.08F;
            this.frontRight.zRot = -0.08F;
            this.tail.y = 18.9F + breathe;
            this.tail.xRot = -0.12F;
            this.tail.yRot = Mth.sin(state.ageInTicks * 0.16F) * 0.24F;
            this.muzzle.xRot = 0.06F;
        } else if (state.action == 4) {
            // Action 4 leans body and chest and subtracts from head pitch, so the look pitch still
            // shows.
            this.body.xRot = -0.13F;
            this.chest.xRot = -0.20F;
            this.head.xRot -= 0.18F;
        } else if (state.action == 6) {
            // Action 6 raises the head well above its look pitch and bobs it quickly.
            this.head.xRot = -0.45F + Mth.sin(state.ageInTicks * 0.80F) * 0.18F;
            this.muzzle.xRot = -0.18F;
        } else if (state.action == 9) {
            // The sway is added on top of the look yaw rather than replacing it.
            this.head.yRot += Mth.sin(state.ageInTicks * 0.11F) * 0.30F;
            this.tail.yRot *= 1.5F;
        }
        // This runs after the action branch, so play animations can add to or replace what that
        // branch set.
        if (state.variant == 0 && !state.inWater) {
            animateAtlasPlay(state, walkSpeed);
        }
        // Swimming runs last and replaces the ground pose, except while awakened or in action 7;
        // diagonal leg pairs paddle in opposite directions at plus or minus 0.72.
        if (state.inWater && !state.awakened && state.action != 7) {
            float paddle = Mth.sin(state.ageInTicks * 0.34F) * 0.72F;
            float bob = Mth.sin(state.ageInTicks * 0.14F) * 0.16F;
            this.body.y = 15.5F + bob;
            this.chest.y = 15.2F + bob;
            this.head.y = 9.5F + bob * 0.5F;
            this.rearRight.y = this.rearLeft.y = this.frontRight.y = this.frontLeft.y = 17.9F;
            this.rearRight.xRot = this.frontLeft.xRot = paddle;
            this.frontRight.xRot = this.rearLeft.xRot = -paddle;
            this.rearLeft.zRot = 0.12F;
            this.rearRight.zRot = -0.12F;
            this.head.xRot = 0.08F;
            this.tail.y = 13.8F + bob;
            this.tail.xRot = 0.48F;
            this.tail.yRot = Mth.sin(state.ageInTicks * 0.42F) * 0.55F;
        }
    }

    private void animateAtlasPlay(TwinWardenRenderState state, float walkSpeed) {
        // Each play animation is timed by this tick count, not by ageInTicks.
        float t = state.playAnimationTicks;
        if (state.action == 11) {
            // Fades in over 8 ticks and out over the last 10 of 60: t 4 gives 0.5, t 55 gives 0.5,
            // and t 60 or later gives 0.
            float amount = Mth.clamp(t / 8.0F, 0.0F, 1.0F)
                * Mth.clamp((60.0F - t) / 10.0F, 0.0F, 1.0F);
            float tail = Mth.sin(t * 0.80F) * amount;
            this.body.yRot = tail * 0.16F;
            this.body.x = tail * 0.65F;
            this.chest.zRot = -tail * 0.06F;
            this.rearLeft.zRot = this.rearRight.zRot = tail * 0.12F;
            this.tail.yRot = tail * 1.10F;
            this.tail.xRot = 0.85F;
            this.head.xRot -= amount * 0.15F;
            this.leftEar.zRot = 0.06F + tail * 0.04F;
            // Both ears take the same plus tail offset, so they lean together rather than
            // mirrored.
            this.rightEar.zRot = -0.06F + tail * 0.04F;
            this.leftEar.xRot = this.rightEar.xRot = -0.22F * amount;
            this.frontLeft.xRot = Mth.sin(t * 0.55F) * 0.30F * amount;
            this.frontRight.xRot = -this.frontLeft.xRot;
        } else if (state.action == 5) {
            // The bounce is subtracted from heights that already include predatorLift, and the
            // rear legs trail the front pair by 1.80 radians.
            float chase = state.walkAnimationPos * 2.2F;
            float bounce = Math.abs(Mth.sin(chase)) * walkSpeed;
            this.body.y -= bounce * 1.2F;
            this.chest.y -= bounce * 1.4F;
            this.head.y -= bounce;
            this.body.xRot = Mth.sin(chase) * 0.10F * walkSpeed;
            this.frontLeft.xRot = this.frontRight.xRot = Mth.cos(chase) * 1.15F * walkSpeed;
            this.rearLeft.xRot = this.rearRight.xRot = Mth.cos(chase + 1.80F) * 1.05F * walkSpeed;
            this.leftEar.xRot = this.rightEar.xRot = 0.25F + bounce * 0.25F;
            this.tail.yRot = Mth.sin(t * 0.80F) * 0.80F;
        } else if (state.action == 12) {
            // Roll onto the back, wiggle there, roll back upright, then shake off.
            float roll;
            // Phases run 0 to 18 rolling over, 18 to 55 wiggling, 55 to 72 rolling back and 72 on
            // shaking; at t 9, smooth(0.5) is 0.5, so roll is pi/2.
            if (t < 18.0F) {
                roll = smooth(t / 18.0F) * (float) Math.PI;
            } else if (t < 55.0F) {
                // The sine envelope over 37 ticks is zero at t 18 and t 55, so the wiggle joins
                // both rolls without a jump.
                roll = (float) Math.PI
                    + Mth.sin((t - 18.0F) * 0.45F)
                        * 0.38F
                        * Mth.sin((t - 18.0F) / 37.0F * (float) Math.PI);
            } else {
                roll = (float) Math.PI * (1.0F - smooth((t - 55.0F) / 17.0F));
            }
            this.animationRoot.zRot = roll;
            // The offsets move the root as if it turned about a point 12 units below its origin:
            // roll pi/2 gives x 12, y 12, and roll pi gives x 0, y 24.
            this.animationRoot.x = Mth.sin(roll) * 12.0F;
            this.animationRoot.y = 12.0F - Mth.cos(roll) * 12.0F;
            // The envelope is zero at t 0 and from t 72 on, so paddling fades in and out with the
            // roll.
            float airPaddle = Mth.sin(t * 0.60F)
                * 0.45F
                * Mth.sin(Math.min(t / 72.0F, 1.0F) * (float) Math.PI);
            this.frontLeft.xRot = this.rearRight.xRot = -0.50F + airPaddle;
            this.frontRight.xRot = this.rearLeft.xRot = -0.50F - airPaddle;
            this.head.yRot *= 0.20F;
            // The shake envelope covers 18 ticks and returns to zero once t passes 90, so the
            // shake stops there, with all legs held straight.
            if (t >= 72.0F) {
                float shakeAmount = Mth.sin((t - 72.0F) * 1.5F)
                    * Mth.sin(Mth.clamp((t - 72.0F) / 18.0F, 0.0F, 1.0F) * (float) Math.PI);
                this.body.zRot = shakeAmount * 0.13F;
                this.chest.zRot = -shakeAmount * 0.10F;
                this.head.zRot = shakeAmount * 0.22F;
                this.leftEar.zRot += shakeAmount * 0.20F;
                this.rightEar.zRot += shakeAmount * 0.20F;
                this.rearRight.xRot = this.rearLeft.xRot = 0.0F;
                this.frontRight.xRot = this.frontLeft.xRot = 0.0F;
            }
        }
    }

    // Smoothstep easing over a value clamped to [0, 1].
    private static float smooth(float value) {
        // For example 0.25 gives 0.0625 times 2.5, which is 0.15625, and 0.5 maps to exactly 0.5.
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
