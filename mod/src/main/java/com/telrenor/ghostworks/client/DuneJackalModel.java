/*
 * Builds and animates a jackal-headed humanoid boss model with a khopesh in its right hand.
 * layer() defines the part tree under hips, making each mirrored limb in a loop over side -1
 * (right) and 1 (left), and the constructor looks up the same parts by their string names, so the
 * two must stay in step. Each frame, setupAnim first sets a walk cycle and idle breathing, then
 * adds offsets for actions 1 to 3. animateHowl then lays a howl on top. An instance built with
 * glowOnly hides every part but the two eyes.
 */
package com.telrenor.ghostworks.client;

import static com.telrenor.ghostworks.client.RegionalBossMaterials.add;
import static com.telrenor.ghostworks.client.RegionalBossMaterials.box;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class DuneJackalModel extends EntityModel<RegionalBossRenderState> {
    /**
     * Layer key that the renderer bakes twice, once for the normal model and once for the
     * glow-only copy.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "dune_jackal"), "main");
    private final ModelPart hips;
    private final ModelPart torso;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightForearm;
    private final ModelPart leftForearm;
    private final ModelPart weapon;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart rightShin;
    private final ModelPart leftShin;
    private final ModelPart frontCloth;
    private final ModelPart backCloth;
    private final ModelPart rightDrape;
    private final ModelPart leftDrape;

    public DuneJackalModel(ModelPart root) { this(root, false); }

    /**
     * Each getChild name must match a name given in layer(). The drape and eye names come from
     * joining a prefix with the side value, which is why they read "drape_-1" and "eye_1".
     */
    public DuneJackalModel(ModelPart root, boolean glowOnly) {
        super(root);
        hips = root.getChild("hips");
        torso = hips.getChild("torso");
        head = torso.getChild("head");
        jaw = head.getChild("jaw");
        rightArm = torso.getChild("right_arm");
        leftArm = torso.getChild("left_arm");
        rightForearm = rightArm.getChild("forearm");
        leftForearm = leftArm.getChild("forearm");
        weapon = rightForearm.getChild("khopesh");
        rightLeg = hips.getChild("right_leg");
        leftLeg = hips.getChild("left_leg");
        rightShin = rightLeg.getChild("shin");
        leftShin = leftLeg.getChild("shin");
        frontCloth = hips.getChild("front_cloth");
        backCloth = hips.getChild("back_cloth");
        rightDrape = head.getChild("drape_-1");
        leftDrape = head.getChild("drape_1");
        // Hides every part and then shows only the two eyes again, so a glow layer drawing this
        // instance lights the eyes alone. The order matters because getAllParts also returns the
        // eyes.
        if (glowOnly) {
            root.getAllParts().forEach(part -> part.skipDraw = true);
            head.getChild("eye_-1").skipDraw = false;
            head.getChild("eye_1").skipDraw = false;
        }
    }

    /**
     * All parts hang off hips, so any rotation or y shift on hips carries the torso, head, arms,
     * legs and cloth along with it.
     */
    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition hips = root.addOrReplaceChild("hips",
                add(box(0, -4.0F, -3.0F, -3.0F, 8.0F, 4.0F, 6.0F), 1, -5.0F, -3.5F, -3.5F, 10.0F, 2.0F, 7.0F),
                PartPose.offset(0.0F, 4.0F, 0.0F));

        PartDefinition torso = hips.addOrReplaceChild("torso",
                add(box(4, -5.0F, -13.0F, -3.0F, 10.0F, 11.0F, 6.0F),
                        0, -6.0F, -13.0F, -3.6F, 12.0F, 6.0F, 7.0F, 0.02F),
                PartPose.ZERO);
        torso.addOrReplaceChild("collar", add(add(box(1, -7.0F, -14.0F, -4.0F, 14.0F, 2.0F, 8.0F),
                5, -5.0F, -12.0F, -4.0F, 10.0F, 3.0F, 1.0F),
                6, -1.0F, -10.0F, -4.3F, 2.0F, 3.0F, 1.0F), PartPose.ZERO);
        // s is -1 for the right side and 1 for the left, and multiplying x offsets and z rotations
        // by s mirrors each part. For example, the arm sits at x -7 for s = -1 and at x 7 for s =
        // 1.
        for (int s : new int[]{-1, 1}) {
            torso.addOrReplaceChild("rib_" + s, box(1, -0.6F, -4.0F, -0.6F, 1.2F, 8.0F, 1.2F),
                    PartPose.offsetAndRotation(s * 3.7F, -7.0F, -3.8F, 0.0F, 0.0F, s * 0.22F));

            PartDefinition arm = torso.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm",
                    box(4, -2.0F, -1.0F, -2.0F, 4.0F, 9.0F, 4.0F), PartPose.offset(s * 7, -11.0F, 0.0F));
            arm.addOrReplaceChild("pauldron", add(box(5, -3.0F, -2.0F, -3.5F, 6.0F, 4.0F, 7.0F),
                    1, -3.4F, 1.0F, -3.8F, 6.8F, 1.0F, 7.6F, 0.02F), PartPose.rotation(0.0F, 0.0F, -s * 0.15F));
            PartDefinition forearm = arm.addOrReplaceChild("forearm", add(add(box(2, -1.8F, 0.0F, -1.8F, 3.6F, 8.0F, 3.6F),
                    0, -2.2F, 2.0F, -2.3F, 4.4F, 5.0F, 4.6F),
                    1, -2.4F, 6.0F, -2.5F, 4.8F, 1.0F, 5.0F, 0.02F), PartPose.offset(0.0F, 7.0F, 0.0F));
            forearm.addOrReplaceChild("hand", box(4, -2.0F, 7.0F, -2.0F, 4.0F, 3.0F, 4.0F), PartPose.ZERO);
            // Three claws spaced 1.25 apart, at x -1.25, 0 and 1.25 across the hand.
            for (int c = 0; c < 3; c++)
                forearm.addOrReplaceChild("claw_" + c, box(7, -0.35F, 0.0F, -0.5F, 0.7F, 2.0F, 1.0F, 0.02F), PartPose.offset(-1.25F + c * 1.25F, 9.0F, -1.5F));

            PartDefinition leg = hips.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg",
                    add(box(4, -2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), 5, -2.4F, 1.0F, -2.6F, 4.8F, 6.0F, 1.5F),
                    PartPose.offset(s * 2.8F, 0.0F, 0.0F));
            PartDefinition shin = leg.addOrReplaceChild("shin",
                    add(add(box(2, -1.7F, 0.0F, -1.7F, 3.4F, 8.0F, 3.4F),
                            0, -2.1F, 0.0F, -2.5F, 4.2F, 6.0F, 1.5F, 0.02F),
                            1, -2.2F, 0.0F, -2.7F, 4.4F, 1.5F, 1.5F, 0.04F),
                    PartPose.offset(0.0F, 10.0F, 0.0F));
            shin.addOrReplaceChild("foot", box(4, -2.2F, 7.0F, -4.4F, 4.4F, 3.0F, 6.2F), PartPose.ZERO);
            // Three toes at x -1.3, 0 and 1.3 along the front of the foot.
            for (int c = 0; c < 3; c++)
                shin.addOrReplaceChild("toe_" + c, box(7, -0.35F, 0.0F, -1.0F, 0.7F, 1.0F, 2.0F, -0.02F), PartPose.offset(-1.3F + c * 1.3F, 9.0F, -4.0F));
            hips.addOrReplaceChild("side_cloth_" + s, box(5, -0.5F, 0.0F, -3.0F, 1.0F, 9.0F, 6.0F),
                    PartPose.offsetAndRotation(s * 4.8F, -1.0F, 0.0F, 0.0F, 0.0F, -s * 0.12F));
        }

        hips.addOrReplaceChild("front_cloth", add(box(3, -3.0F, 0.0F, -0.5F, 6.0F, 13.0F, 1.0F),
                1, -0.5F, 0.0F, -0.7F, 1.0F, 12.0F, 1.0F, 0.02F),
                PartPose.offset(0.0F, -1.0F, -3.8F));
        hips.addOrReplaceChild("back_cloth", box(3, -4.0F, 0.0F, -0.5F, 8.0F, 14.0F, 1.0F),
                PartPose.offset(0.0F, -1.0F, 3.5F));
        hips.addOrReplaceChild("seal", add(box(1, -1.7F, -1.7F, -0.5F, 3.4F, 3.4F, 1.0F),
                6, -0.6F, -0.6F, -0.8F, 1.2F, 1.2F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -4.0F, 0.0F, 0.0F, Mth.PI * 0.25F));

        PartDefinition head = torso.addOrReplaceChild("head", add(box(4, -3.0F, -7.0F, -3.0F, 6.0F, 7.0F, 6.0F),
                1, -3.5F, -7.5F, -3.4F, 7.0F, 1.5F, 6.8F), PartPose.offset(0.0F, -14.0F, 0.0F));
        head.addOrReplaceChild("muzzle", add(add(box(4, -2.0F, -3.4F, -7.0F, 4.0F, 2.8F, 5.0F),
                4, -1.4F, -2.8F, -9.0F, 2.8F, 2.0F, 3.0F),
                0, -1.5F, -2.5F, -9.4F, 3.0F, 1.4F, 1.0F), PartPose.ZERO);
        head.addOrReplaceChild("jaw", add(box(4, -1.6F, 0.0F, -7.0F, 3.2F, 1.2F, 7.0F),
                7, -1.3F, -0.4F, -6.0F, 2.6F, 0.5F, 3.0F, 0.02F), PartPose.offset(0.0F, -0.5F, -1.0F));
        for (int s : new int[]{-1, 1}) {
            head.addOrReplaceChild("eye_" + s, box(6, -1.0F, -0.4F, -0.4F, 2.0F, 0.8F, 0.8F),
                    PartPose.offsetAndRotation(s * 2, -4.1F, -3.25F, 0.0F, s * -0.3F, s * 0.12F));
            head.addOrReplaceChild("brow_" + s, box(1, -1.5F, -0.4F, -0.5F, 3.0F, 0.8F, 1.0F),
                    PartPose.offsetAndRotation(s * 2, -5.0F, -3.2F, 0.0F, 0.0F, s * -0.18F));
            PartDefinition ear = head.addOrReplaceChild("ear_" + s, add(box(4, -1.2F, -7.0F, -1.1F, 2.4F, 8.0F, 2.2F),
                    1, -0.65F, -6.0F, -1.25F, 1.3F, 5.0F, 0.5F),
                    PartPose.offsetAndRotation(s * 2.5F, -7.0F, 0.0F, 0.0F, 0.0F, s * 0.13F));
            ear.addOrReplaceChild("tip", box(4, -0.7F, -2.0F, -0.7F, 1.4F, 2.0F, 1.4F), PartPose.offset(0.0F, -7.0F, 0.0F));
            head.addOrReplaceChild("drape_" + s, add(box(5, -1.3F, 0.0F, -1.7F, 2.6F, 9.0F, 3.4F),
                    1, -1.5F, 7.0F, -1.9F, 3.0F, 1.0F, 3.8F),
                    PartPose.offsetAndRotation(s * 3.8F, -5.0F, 1.0F, 0.0F, 0.0F, -s * 0.1F));
        }

        // Must run after the side loop, because the right forearm exists only once the s = -1 pass
        // has added it. Only the right hand gets the blade, and the constructor's weapon lookup
        // depends on the name "khopesh".
        PartDefinition hand = torso.getChild("right_arm").getChild("forearm");
        PartDefinition blade = hand.addOrReplaceChild("khopesh", add(add(
                box(0, -0.7F, -1.0F, -5.0F, 1.4F, 1.4F, 11.0F),
                1, -2.0F, -2.0F, -6.0F, 4.0F, 3.0F, 1.0F),
                1, -1.0F, -1.0F, -18.0F, 2.0F, 1.4F, 12.0F), PartPose.offset(0.0F, 8.0F, 0.0F));
        blade.addOrReplaceChild("hook", add(add(box(1, -1.0F, -6.0F, -20.0F, 2.0F, 6.0F, 3.0F),
                1, -1.0F, -12.0F, -20.0F, 2.0F, 6.0F, 2.0F),
                6, -1.1F, -5.0F, -20.2F, 2.2F, 4.0F, 0.6F), PartPose.ZERO);
        // Every box in the mesh uses a 512 by 512 texture.
        return LayerDefinition.create(mesh, 512, 512);
    }

    /**
     * Order matters here. Walk and breathing set the base rotations, action offsets mostly add to
     * them, and the howl comes last so it stacks on both. The relative edits, such as on hips.y,
     * start from whatever pose the super call leaves.
     */
    @Override public void setupAnim(RegionalBossRenderState state) {
        super.setupAnim(state);
        // Walk speed is clamped to 0..1 and cut to 18% during any action, so the stride keeps a
        // slight sway instead of stopping while an attack plays.
        float speed = Mth.clamp(state.walkAnimationSpeed, 0.0F, 1.0F), phase = state.walkAnimationPos * 0.52F;
        if (state.action != 0) speed *= 0.18F;
        float stride = Mth.sin(phase) * speed, breath = Mth.sin(state.ageInTicks * 0.075F);
        rightLeg.xRot = stride * 0.5F; leftLeg.xRot = -stride * 0.5F;
        // A shin bends only during the half of the cycle when its leg swings back. With stride
        // -0.5 the right shin gets 0.3 radians and the left gets none, and stride 0.5 gives the
        // reverse.
        rightShin.xRot = Math.max(0.0F, -stride) * 0.6F; leftShin.xRot = Math.max(0.0F, stride) * 0.6F;
        // Taking the absolute value of the sine dips the hips twice per stride cycle, by up to 0.5
        // units at full speed. This subtracts from the current y rather than setting it.
        hips.y -= Math.abs(Mth.sin(phase)) * 0.5F * speed;
        torso.yRot = -stride * 0.07F; torso.xRot = 0.025F * breath;
        rightArm.xRot = -0.15F - stride * 0.2F; leftArm.xRot = 0.12F + stride * 0.28F;
        rightArm.zRot = 0.08F; leftArm.zRot = -0.08F;
        rightForearm.xRot = -0.25F; leftForearm.xRot = -0.15F - 0.035F * breath;
        // Look angles arrive in degrees. After clamping to ±65 for yaw and ±35 for pitch and then
        // scaling, the head turns at most about 0.85 radians of yaw and 0.37 of pitch.
        head.yRot = Mth.clamp(state.yRot, -65.0F, 65.0F) * Mth.DEG_TO_RAD * 0.75F;
        head.xRot = Mth.clamp(state.xRot, -35.0F, 35.0F) * Mth.DEG_TO_RAD * 0.6F;
        // Both cloth panels flare further from their rest tilt of 0.08 as the absolute stride
        // grows, whichever leg leads.
        frontCloth.xRot = -0.08F - Math.abs(stride) * 0.23F; backCloth.xRot = 0.08F + Math.abs(stride) * 0.2F;
        rightDrape.xRot = 0.04F * breath + stride * 0.08F; leftDrape.xRot = 0.04F * breath - stride * 0.08F;
        // Runs only when an action is playing with a positive duration. An action value other than
        // 1, 2 or 3 still slows the walk above but adds no pose here.
        if (state.action != 0 && state.actionDuration > 0.0F) {
            // f, c and d go unchanged into every pose call. Each call also takes two numbers
            // specific to that part and move.
            float f = RegionalBossAnimation.frame(state), c = state.actionContact, d = state.actionDuration;
            if (state.action == 1) {
                torso.yRot += RegionalBossAnimation.pose(f, c, d, -0.65F, 0.8F);
                torso.xRot += RegionalBossAnimation.pose(f, c, d, -0.1F, 0.24F);
                rightArm.xRot += RegionalBossAnimation.pose(f, c, d, -2.15F, -0.75F);
                rightArm.zRot += RegionalBossAnimation.pose(f, c, d, -0.45F, 0.5F);
                rightForearm.xRot += RegionalBossAnimation.pose(f, c, d, -0.85F, 0.15F);
                // weapon.xRot is assigned rather than added, as is frontCloth.zRot below, because
                // nothing earlier in this method gives either a base value.
                weapon.xRot = RegionalBossAnimation.pose(f, c, d, -0.1F, 1.4F);
                leftArm.xRot += RegionalBossAnimation.pose(f, c, d, -0.5F, 0.25F);
                leftForearm.xRot -= RegionalBossAnimation.pose(f, c, d, 0.55F, 0.3F);
                head.yRot -= RegionalBossAnimation.pose(f, c, d, -0.3F, 0.35F);
                frontCloth.zRot = RegionalBossAnimation.pose(f, c, d, 0.12F, -0.2F);
            } else if (state.action == 2) {
                // Unlike the walk bob, this shift is added, so it moves hips.y in the opposite
                // direction for positive results.
                hips.y += RegionalBossAnimation.pose(f, c, d, 1.2F, 0.4F);
                torso.xRot += RegionalBossAnimation.pose(f, c, d, 0.28F, 0.62F); head.xRot -= RegionalBossAnimation.pose(f, c, d, 0.2F, 0.45F);
                rightArm.xRot += RegionalBossAnimation.pose(f, c, d, 0.7F, 1.2F); leftArm.xRot += RegionalBossAnimation.pose(f, c, d, -1.2F, -0.6F);
                leftForearm.xRot -= RegionalBossAnimation.pose(f, c, d, 0.6F, 0.4F);
                rightLeg.xRot += RegionalBossAnimation.pose(f, c, d, -0.45F, -0.85F); leftLeg.xRot += RegionalBossAnimation.pose(f, c, d, 0.35F, 0.85F);
                rightShin.xRot += RegionalBossAnimation.pose(f, c, d, 0.4F, 0.4F); leftShin.xRot += RegionalBossAnimation.pose(f, c, d, 0.55F, 1.1F);
                backCloth.xRot += RegionalBossAnimation.pose(f, c, d, 0.2F, 1.0F); frontCloth.xRot -= RegionalBossAnimation.pose(f, c, d, 0.15F, 0.6F);
            } else if (state.action == 3) {
                torso.xRot += RegionalBossAnimation.pose(f, c, d, -0.16F, 0.36F);
                hips.y += RegionalBossAnimation.pose(f, c, d, -0.6F, 1.3F);
                rightLeg.xRot -= RegionalBossAnimation.pose(f, c, d, 0.0F, 0.35F); leftLeg.xRot -= RegionalBossAnimation.pose(f, c, d, 0.0F, 0.35F);
                rightShin.xRot += RegionalBossAnimation.pose(f, c, d, 0.0F, 0.7F); leftShin.xRot += RegionalBossAnimation.pose(f, c, d, 0.0F, 0.7F);
                rightArm.xRot += RegionalBossAnimation.pose(f, c, d, -1.8F, -0.4F); leftArm.xRot += RegionalBossAnimation.pose(f, c, d, -2.5F, -1.3F);
                leftArm.zRot += RegionalBossAnimation.pose(f, c, d, -0.65F, -0.15F); rightArm.zRot += RegionalBossAnimation.pose(f, c, d, 0.5F, 0.2F);
                leftForearm.xRot += RegionalBossAnimation.pose(f, c, d, -0.5F, 0.1F);
                // jaw.xRot is assigned here, and animateHowl later adds to it, so a howl during
                // action 3 opens the jaw further.
                head.xRot += RegionalBossAnimation.pose(f, c, d, -0.35F, 0.25F); jaw.xRot = RegionalBossAnimation.pose(f, c, d, 0.3F, 0.45F);
                frontCloth.xRot -= RegionalBossAnimation.pose(f, c, d, 0.35F, 0.7F); backCloth.xRot += RegionalBossAnimation.pose(f, c, d, 0.3F, 0.6F);
            }
        }
        animateHowl(state);
    }

    private void animateHowl(RegionalBossRenderState state) {
        // No howl is posed when the kind is 0 or the countdown has run out.
        if (state.howlKind == 0 || state.howlTicks <= 0.0F) return;
        // elapsed counts up from 0 as howlTicks counts down toward 0.
        float elapsed = state.howlDuration - state.howlTicks;
        // strength multiplies smooth over elapsed 0 to 14 by one minus smooth over the final 18
        // ticks of howlDuration.
        float strength = RegionalBossAnimation.smooth(elapsed, 0.0F, 14.0F)
                * (1.0F - RegionalBossAnimation.smooth(elapsed, state.howlDuration - 18.0F, state.howlDuration));
        // Kind 2 howls at full intensity and any other kind at 0.72. With strength 1 and kind 1,
        // raised is 0.72, so the head tips back by 0.72 × 0.48 ≈ 0.35 radians.
        float intensity = state.howlKind == 2 ? 1.0F : 0.72F;
        float raised = strength * intensity, pulse = Mth.sin(elapsed * 0.28F);
        torso.xRot -= raised * 0.16F;
        head.xRot -= raised * 0.48F;
        // Scales rather than adds, so the head's turn toward its look target shrinks to 30% at
        // full strength and comes back as strength falls.
        head.yRot *= 1.0F - strength * 0.7F;
        // pulse adds a small sine wobble of up to ±0.045 × raised on top of the open jaw.
        jaw.xRot += raised * (0.58F + 0.045F * pulse);
        rightArm.xRot -= raised * 0.48F;
        leftArm.xRot -= raised * 0.48F;
        rightArm.zRot += raised * 0.23F;
        leftArm.zRot -= raised * 0.23F;
        rightForearm.xRot -= raised * 0.18F;
        leftForearm.xRot -= raised * 0.18F;
        frontCloth.xRot += raised * 0.10F;
        backCloth.xRot -= raised * 0.10F;
    }
}
