/*
 * Builds and animates the cube mesh of a large skeletal creature: a static spine, bone heap and
 * frost at the root, and a swaying torso carrying ribs, a head with jaw, eyes and crown, and four
 * jointed arms that each end in a spike. layer() defines the geometry once, and the constructor
 * finds the parts it animates by the names layer() gave them, so a name must change in both places
 * together. setupAnim first calls the superclass, which restores every part to its baked pose. It
 * then assigns idle motion from ageInTicks and adds one attack motion chosen by state.attack,
 * shaped over state.frame by pulse().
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

public final class BoneCarverModel extends EntityModel<BoneCarverRenderState> {
    /**
     * Key the renderer uses to bake both its main model and its glow model.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "bone_carver"),
            "main"
    );

    private final ModelPart torso;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEye;
    private final ModelPart rightEye;
    /**
     * Arms, elbows and spikes share an index: even indices sit on the negative-x side and odd ones
     * on the positive-x side, indices 0 and 1 form the upper pair and 2 and 3 the lower pair.
     */
    private final ModelPart[] arms = new ModelPart[4];
    private final ModelPart[] elbows = new ModelPart[4];
    private final ModelPart[] spikes = new ModelPart[4];

    public BoneCarverModel(ModelPart root) {
        super(root);
        this.torso = root.getChild("torso");
        this.head = torso.getChild("head");
        this.jaw = head.getChild("jaw");
        this.leftEye = head.getChild("left_eye");
        this.rightEye = head.getChild("right_eye");
        // Relies on layer() creating arm_0 to arm_3, each holding an elbow that holds a spike.
        for (int i = 0; i < arms.length; i++) {
            arms[i] = torso.getChild("arm_" + i);
            elbows[i] = arms[i].getChild("elbow");
            spikes[i] = elbows[i].getChild("spike");
        }
    }

    /**
     * Each helper returns a new builder, so boxes never leak between parts; bone, dark and ice use
     * u offsets 0, 128 and 192 on the 256×256 sheet.
     */
    private static CubeListBuilder bone() {
        return CubeListBuilder.create().texOffs(0, 0);
    }

    private static CubeListBuilder dark() {
        return CubeListBuilder.create().texOffs(128, 0);
    }

    private static CubeListBuilder ice() {
        return CubeListBuilder.create().texOffs(192, 0);
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        CubeListBuilder base = bone();
        // Seven vertebrae, each 3 units tall and spaced 4 apart, which leaves 1-unit gaps: i=0
        // sits at y 16.7 and i=6 at -7.3.
        for (int i = 0; i < 7; i++) {
            base.addBox(-3.0F, 16.7F - i * 4, -2.5F, 6.0F, 3.0F, 5.0F);
        }
        // The constructor never looks up these three root parts, so setupAnim never moves them and
        // they stay put while the torso sways.
        root.addOrReplaceChild("anchored_spine", base, PartPose.offset(0.0F, 4.0F, 0.0F));
        root.addOrReplaceChild("bone_heap", bone()
                .addBox(-11.0F, 21.0F, -6.0F, 15.0F, 3.0F, 4.0F)
                .addBox(2.0F, 19.6F, -3.0F, 4.0F, 4.0F, 12.0F)
                .addBox(-9.0F, 22.2F, 3.0F, 14.8F, 1.7F, 4.0F), PartPose.ZERO);
        root.addOrReplaceChild("frost", ice()
                .addBox(-10.0F, 15.0F, -4.0F, 3.0F, 8.0F, 3.0F)
                .addBox(7.0F, 17.0F, 2.0F, 3.0F, 7.0F, 3.0F)
                .addBox(-5.0F, 19.0F, 5.2F, 2.0F, 4.8F, 2.0F), PartPose.ZERO);

        PartDefinition torso = root.addOrReplaceChild("torso", bone()
                .addBox(-2.0F, -41.0F, 0.0F, 4.0F, 35.0F, 4.0F)
                .addBox(-1.5F, -34.0F, -9.0F, 3.0F, 25.0F, 3.0F),
                PartPose.offset(0.0F, 4.0F, 0.0F));
        // Each rib is a U of three boxes (front bar, side bar, back bar) around the spine. Width
        // shrinks 1.35 per row, from 14 at row 0 to 8.6 at row 4. For row 0, the positive side
        // spans x 2..14 at the front and 0..14 at the back, and the negative side mirrors this.
        // The side is part of the name so the two halves do not replace each other.
        for (int row = 0; row < 5; row++) {
            float width = 14.0F - row * 1.35F;
            float y = -34.0F + row * 5.5F;
            for (int side : new int[] {-1, 1}) {
                torso.addOrReplaceChild("rib_" + row + "_" + side, bone()
                        .addBox(side < 0 ? -width : 2.0F, y, -8.0F, width - 2.0F, 2.5F, 3.0F)
                        .addBox(side < 0 ? -width : width - 3.0F, y, -5.0F, 3.0F, 2.5F, 9.0F)
                        .addBox(side < 0 ? -width : 0.0F, y, 4.0F, width, 2.5F, 3.0F),
                        PartPose.ZERO);
            }
        }
        // Sockets sit at x ±15 and arm pivots at ±16. The baked arm rotation is overwritten in
        // setupAnim on every frame.
        for (int i = 0; i < 4; i++) {
            int side = i % 2 == 0 ? -1 : 1;
            float y = i < 2 ? -35.0F : -22.0F;
            torso.addOrReplaceChild("socket_" + i, dark().addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.offset(side * 15, y, 0.0F));
            PartDefinition arm = torso.addOrReplaceChild("arm_" + i, bone()
                    .addBox(-2.5F, -1.0F, -2.5F, 5.0F, 15.0F, 5.0F),
                    PartPose.offsetAndRotation(side * 16, y, 0.0F, -0.25F, 0.0F, side * -0.95F));
            // texOffs(0, 0) switches back to bone inside the same builder, so the dark knuckle and
            // the bone forearm share one part. The spike hangs 12 units down the forearm.
            PartDefinition elbow = arm.addOrReplaceChild("elbow", dark()
                    .addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F)
                    .texOffs(0, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 14.0F, 4.0F),
                    PartPose.offsetAndRotation(0.0F, 14.0F, 0.0F, -0.65F, 0.0F, 0.0F));
            elbow.addOrReplaceChild("spike", spikeGeometry(), PartPose.offset(0.0F, 12.0F, 0.0F));
        }

        PartDefinition head = torso.addOrReplaceChild("head", bone()
                .addBox(-9.0F, -16.0F, -6.0F, 18.0F, 6.0F, 13.0F)
                .addBox(-9.0F, -10.0F, 1.0F, 18.0F, 9.0F, 6.0F)
                .addBox(-9.0F, -10.0F, -6.0F, 3.0F, 9.0F, 7.0F)
                .addBox(6.0F, -10.0F, -6.0F, 3.0F, 9.0F, 7.0F)
                .addBox(-1.0F, -10.0F, -7.0F, 2.0F, 6.0F, 5.0F)
                .addBox(-6.0F, -2.0F, -7.0F, 12.0F, 3.0F, 5.0F),
                PartPose.offset(0.0F, -45.0F, -1.0F));
        head.addOrReplaceChild("sockets", dark()
                .addBox(-6.0F, -10.0F, -5.7F, 5.0F, 6.0F, 1.0F)
                .addBox(1.0F, -10.0F, -5.7F, 5.0F, 6.0F, 1.0F), PartPose.ZERO);
        // Side -1 becomes left_eye at x -3.8. Each eye is an iris with a thinner pupil set 0.15
        // further forward, using separate texture regions.
        for (int side : new int[] {-1, 1}) {
            head.addOrReplaceChild(side < 0 ? "left_eye" : "right_eye", CubeListBuilder.create()
                    .texOffs(128, 128).addBox(-1.3F, -1.4F, -0.4F, 2.6F, 2.8F, 0.8F)
                    .texOffs(160, 128).addBox(-0.35F, -0.8F, -0.55F, 0.7F, 1.6F, 0.2F),
                    PartPose.offset(side * 3.8F, -7.0F, -6.0F));
        }
        PartDefinition jaw = head.addOrReplaceChild("jaw", bone()
                .addBox(-6.0F, 0.0F, -7.0F, 12.0F, 2.0F, 4.0F)
                .addBox(-7.0F, -4.0F, -3.0F, 2.0F, 6.0F, 5.0F)
                .addBox(5.0F, -4.0F, -3.0F, 2.0F, 6.0F, 5.0F), PartPose.offset(0.0F, 6.0F, 0.0F));
        // Six teeth, at x = -5, -3, 1 … 5. The same name is reused on jaw and head without
        // collision because the parents differ, and only the lower row moves with the jaw.
        for (int x = -5; x <= 5; x += 2) {
            jaw.addOrReplaceChild("tooth_" + x, bone().addBox(x, -2.0F, -7.0F, 1.0F, 2.0F, 2.0F), PartPose.ZERO);
            head.addOrReplaceChild("tooth_" + x, bone().addBox(x, 1.0F, -7.0F, 1.0F, 2.0F, 2.0F), PartPose.ZERO);
        }
        // Seven crown spikes at x -9..9. The middle one (i=3) is 15 tall, even indices are 10 tall
        // and odd ones 7 tall and set back 3 units, and each has a tip box one unit above.
        for (int i = 0; i < 7; i++) {
            float x = (i - 3) * 3;
            int height = i == 3 ? 15 : i % 2 == 0 ? 10 : 7;
            head.addOrReplaceChild("crown_" + i, bone()
                    .addBox(-1.5F, -height, 0.0F, 3.0F, height, 3.0F)
                    .addBox(-0.7F, -height - 1, 0.5F, 1.4F, 2.0F, 2.0F),
                    PartPose.offset(x, -15.0F, i % 2 == 0 ? 0.0F : 3.0F));
        }
        // The texture size must cover every texOffs used above, up to u 192 and v 128.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Four tapering segments (widths 6, 4.6, 3, 1.4) stack downward from y 0 to 26.
     */
    public static CubeListBuilder spikeGeometry() {
        return bone()
                .addBox(-3.0F, 0.0F, -3.0F, 6.0F, 6.0F, 6.0F)
                .addBox(-2.3F, 6.0F, -2.3F, 4.6F, 7.0F, 4.6F)
                .addBox(-1.5F, 13.0F, -1.5F, 3.0F, 7.0F, 3.0F)
                .addBox(-0.7F, 20.0F, -0.7F, 1.4F, 6.0F, 1.4F);
    }

    /**
     * Returns 0 outside (start, end), rises with smoothstep to 1 at peak, then falls back to 0 at
     * end. Example: pulse(6, 0, 12, 18) gives t = 0.5, so it returns 0.5. No division by zero
     * occurs even when peak equals start or end, because the branch taken never divides by a zero
     * span.
     */
    private static float pulse(float frame, float start, float peak, float end) {
        if (frame <= start || frame >= end) {
            return 0.0F;
        }
        float t = frame < peak
                ? (frame - start) / (peak - start)
                : (end - frame) / (end - peak);
        return t * t * (3.0F - 2.0F * t);
    }

    @Override
    public void setupAnim(BoneCarverRenderState state) {
        super.setupAnim(state);
        float time = state.ageInTicks;
        float frame = state.frame;
        // Idle sway uses a distinct frequency per axis, so the three rotations drift out of step.
        torso.yRot = Mth.sin(time * 0.043F) * 0.045F;
        torso.zRot = Mth.sin(time * 0.061F) * 0.025F;
        torso.xRot = Mth.sin(time * 0.052F) * 0.025F;
        // Look angles are in degrees. The head follows 65% of yaw and 55% of pitch, plus a small
        // bob.
        head.yRot = state.yRot * Mth.DEG_TO_RAD * 0.65F + Mth.sin(time * 0.097F) * 0.055F;
        head.xRot = state.xRot * Mth.DEG_TO_RAD * 0.55F + Mth.sin(time * 0.080F) * 0.040F;
        jaw.xRot = 0.07F + Mth.sin(time * 0.12F) * 0.035F;
        for (int i = 0; i < 2; i++) {
            ModelPart eye = i == 0 ? leftEye : rightEye;
            // These += adjustments depend on the superclass restoring the baked offset first,
            // otherwise they would pile up each frame. For example, 20° of yaw shifts the eye by
            // 0.5, which is clamped to ±0.8. The i phase offsets keep the two eyes from moving in
            // lockstep.
            eye.x += Mth.clamp(state.yRot / 40.0F, -0.8F, 0.8F) + Mth.sin(time * 0.19F + i * 0.6F) * 0.28F;
            eye.y += Mth.clamp(state.xRot / 45.0F, -0.7F, 0.7F) + Mth.sin(time * 0.137F + i) * 0.18F;
            // yScale swings between 0.7 and 1.0 to give a slow squint.
            eye.yScale = 0.85F + Mth.sin(time * 0.09F + i * 0.2F) * 0.15F;
        }
        for (int i = 0; i < 4; i++) {
            int side = i % 2 == 0 ? -1 : 1;
            // Arms with an index below phase are hidden, together with their elbows and spikes.
            // Phase 0 shows all four, phase 2 hides arms 0 and 1, and phase 4 or more hides them
            // all.
            arms[i].visible = i >= state.phase;
            // Rest splay per index: arm 0 gives 1.12, arm 1 gives -2.05, arm 2 gives 0.72 and arm
            // 3 gives -0.72, plus a wobble.
            arms[i].zRot = side * (i == 1 ? -2.05F : i == 0 ? -1.12F : -0.72F) + Mth.sin(time * 0.065F + i * 1.8F) * 0.1F;
            arms[i].xRot = -0.25F + Mth.sin(time * 0.080F + i) * 0.13F;
            elbows[i].xRot = -0.65F + Mth.sin(time * 0.11F + i) * 0.15F;
            // Visibility is not part of the restored pose, so this undoes case 3 hiding spike 3.
            spikes[i].visible = true;
        }
        // An attack value with no case leaves only the idle motion.
        switch (state.attack) {
            case 1 -> {
                // At frame 12, wind is 1 and strike is 0, so the arm cocks back by +0.70. At frame
                // 18, wind is 0 and strike is 1, so it swings -1.20 and its splay shrinks to 15%.
                int arm = Math.clamp(state.activeArm, 0, 3);
                int side = arm % 2 == 0 ? 1 : -1;
                float wind = pulse(frame, 0.0F, 12.0F, 18.0F);
                float strike = pulse(frame, 12.0F, 18.0F, 36.0F);
                torso.yRot += side * (wind * 0.20F - strike * 0.30F);
                torso.xRot += strike * 0.12F;
                arms[arm].xRot += wind * 0.70F - strike * 1.20F;
                arms[arm].zRot *= 1.0F - strike * 0.85F;
                elbows[arm].xRot -= wind * 0.55F + strike * 0.30F;
            }
            case 2 -> {
                // Lift peaks at frame 20 and slam at 25. At full lift, lerp replaces each arm's
                // splay with ±2.1. Slam moves the torso 1.5 units down, since model y points down.
                float lift = pulse(frame, 0.0F, 20.0F, 28.0F);
                float slam = pulse(frame, 20.0F, 25.0F, 44.0F);
                torso.xRot -= lift * 0.14F;
                torso.y += slam * 1.5F;
                for (int i = 0; i < 4; i++) {
                    int side = i % 2 == 0 ? 1 : -1;
                    arms[i].zRot = Mth.lerp(lift, arms[i].zRot, side * 2.1F);
                    arms[i].xRot -= lift * 0.35F;
                    elbows[i].xRot += slam * 0.5F;
                }
                jaw.xRot += slam * 0.4F;
            }
            case 3 -> {
                float wind = 0.0F;
                float throwing = 0.0F;
                // Three throws by arm 3 land at frames 24, 44 and 64. Each wind-up runs from
                // impact-17 to impact and each throw from impact-5 to impact+12, so neighbouring
                // curves overlap and add. The spike is hidden for 7 frames after each impact, for
                // example frames 24 up to 31.
                for (int impact : new int[] {24, 44, 64}) {
                    wind += pulse(frame, impact - 17, impact - 5, impact);
                    throwing += pulse(frame, impact - 5, impact, impact + 12);
                    if (frame >= impact && frame < impact + 7) {
                        spikes[3].visible = false;
                    }
                }
                arms[3].xRot -= wind * 2.2F + throwing * 1.2F;
                arms[3].zRot += throwing * 0.55F;
                elbows[3].xRot -= wind * 0.5F;
                torso.yRot += wind * 0.2F - throwing * 0.25F;
            }
            case 4 -> {
                // The roar opens the jaw by up to 0.85 at frame 16, with a fast head shake scaled
                // by the same curve.
                float roar = pulse(frame, 0.0F, 16.0F, 36.0F);
                jaw.xRot += roar * 0.85F;
                head.xRot -= roar * 0.30F;
                torso.xRot -= roar * 0.10F;
                head.zRot = Mth.sin(time * 0.8F) * roar * 0.04F;
            }
            case 5 -> {
                // The longest motion: it peaks at frame 18 and ends at 80.
                float fire = pulse(frame, 0.0F, 18.0F, 80.0F);
                jaw.xRot += fire * 0.7F;
                head.xRot += fire * 0.18F;
                head.zRot = Mth.sin(time * 0.3F) * fire * 0.08F;
                torso.xRot += fire * 0.09F;
            }
            case 6 -> {
                // A short reaction that peaks at frame 5, with a rapid torso shudder.
                float recoil = pulse(frame, 0.0F, 5.0F, 24.0F);
                torso.zRot += Mth.sin(time * 1.5F) * recoil * 0.12F;
                head.xRot -= recoil * 0.25F;
                jaw.xRot += recoil * 0.6F;
            }
        }
    }
}
