/*
 * Builds the boss's cube mesh and sets its pose each frame from a render state. createBodyLayer
 * defines named parts on a 128 by 128 texture, and the constructor looks those parts up by the
 * same names, so a rename in one place must be matched in the other. setupAnim overwrites selected
 * rotations from walk position, age, look angles and the spinning, invulnerable-phase and
 * sword-count flags. Parts it leaves alone, such as the horns and chest armour, move only with
 * their parents.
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

public class DemonSlayerBossModel extends EntityModel<DemonSlayerBossRenderState> {

    /**
     * Key that pairs this model's baked root with the layer built by createBodyLayer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "demon_slayer_boss"),
            "main");

    private final ModelPart core;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart crownCrest;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart backBlade;
    private final ModelPart leftBackBlade;
    private final ModelPart rightBackBlade;
    private final ModelPart leftShoulderBlade;
    private final ModelPart rightShoulderBlade;

    public DemonSlayerBossModel(ModelPart root) {
        super(root);
        this.core = root.getChild("core");
        this.head = root.getChild("head");
        // jaw and crown_crest are added under head rather than root, so they are looked up on head
        // and inherit its rotation.
        this.jaw = this.head.getChild("jaw");
        this.crownCrest = this.head.getChild("crown_crest");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.backBlade = root.getChild("back_blade");
        this.leftBackBlade = root.getChild("left_back_blade");
        this.rightBackBlade = root.getChild("right_back_blade");
        this.leftShoulderBlade = root.getChild("left_shoulder_blade");
        this.rightShoulderBlade = root.getChild("right_shoulder_blade");
    }

    /**
     * Each part rotates about the pivot set by its PartPose, and its boxes are placed relative to
     * that pivot. For example, core pivots at y 24 and has boxes from -31 to -9.7, so the body
     * spans about y -7 to 14.3 in model space.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("core",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.6F, -28.0F, -3.0F, 9.2F, 17.0F, 6.0F)
                        .texOffs(25, 0).addBox(-2.2F, -31.0F, -1.4F, 4.4F, 4.2F, 2.8F)
                        .texOffs(0, 25).addBox(-7.0F, -27.5F, -3.5F, 14.0F, 3.6F, 7.0F)
                        .texOffs(36, 0).addBox(-3.8F, -12.7F, -2.4F, 7.6F, 3.0F, 4.8F),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // Added as a child of core at zero offset, so it shares core's pivot and follows its tilt.
        // It is never fetched, so it has no animation of its own.
        body.addOrReplaceChild("chest_armor",
                CubeListBuilder.create()
                        .texOffs(72, 0).addBox(-4.9F, -27.3F, -3.75F, 9.8F, 3.2F, 1.0F)
                        .texOffs(72, 5).addBox(-4.0F, -23.0F, -3.65F, 8.0F, 1.8F, 0.9F)
                        .texOffs(72, 8).addBox(-3.5F, -20.1F, -3.7F, 7.0F, 1.7F, 0.9F)
                        .texOffs(72, 11).addBox(-3.0F, -17.3F, -3.65F, 6.0F, 1.6F, 0.9F)
                        .texOffs(72, 14).addBox(-1.3F, -25.8F, -4.05F, 2.6F, 3.2F, 1.0F)
                        .texOffs(72, 18).addBox(-5.8F, -25.8F, -0.5F, 1.0F, 10.5F, 1.0F)
                        .texOffs(77, 18).addBox(4.8F, -25.8F, -0.5F, 1.0F, 10.5F, 1.0F)
                        .texOffs(82, 18).addBox(-2.2F, -12.0F, -2.8F, 4.4F, 2.2F, 5.6F),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // Despite the variable name, this is the head part, pivoted at y -7.
        PartDefinition neck = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(38, 10).addBox(-5.2F, -9.0F, -5.2F, 10.4F, 9.2F, 8.2F)
                        .texOffs(38, 26).addBox(-5.9F, -5.4F, -6.0F, 11.8F, 2.4F, 2.2F)
                        .texOffs(0, 35).addBox(-1.4F, -1.1F, -6.45F, 2.8F, 1.4F, 2.2F)
                        .texOffs(52, 38).addBox(-4.3F, -7.6F, -6.75F, 8.6F, 1.3F, 1.1F)
                        .texOffs(52, 41).addBox(-3.8F, -6.0F, -7.0F, 2.5F, 1.7F, 0.9F)
                        .texOffs(61, 41).addBox(1.3F, -6.0F, -7.0F, 2.5F, 1.7F, 0.9F)
                        .texOffs(52, 45).addBox(-0.8F, -5.6F, -7.1F, 1.6F, 3.5F, 1.0F)
                        .texOffs(58, 45).addBox(-4.2F, -2.9F, -6.85F, 8.4F, 1.0F, 0.9F)
                        .texOffs(90, 0).addBox(-5.0F, -8.1F, -7.05F, 2.4F, 3.7F, 1.0F)
                        .texOffs(90, 5).addBox(2.6F, -8.1F, -7.05F, 2.4F, 3.7F, 1.0F)
                        .texOffs(90, 10).addBox(-2.7F, -10.0F, -6.6F, 5.4F, 1.0F, 1.0F)
                        .texOffs(96, 17).addBox(-5.9F, -4.7F, -5.5F, 1.1F, 3.8F, 1.2F, new CubeDeformation(0.02F))
                        .texOffs(101, 17).addBox(4.8F, -4.7F, -5.5F, 1.1F, 3.8F, 1.2F, new CubeDeformation(0.02F)),
                PartPose.offset(0.0F, -7.0F, 0.0F));

        // The boxes sit near y -40, but the pivot is 31 below the head pivot, so in head space
        // they land around y -9.7, at the top of the head. The yaw and roll tilt set here are
        // never changed by setupAnim.
        neck.addOrReplaceChild("left_horn",
                CubeListBuilder.create()
                        .texOffs(90, 22).addBox(4.1F, -40.7F, -2.2F, 3.0F, 1.2F, 1.2F)
                        .texOffs(90, 26).addBox(6.6F, -41.1F, -2.0F, 1.2F, 0.9F, 0.9F),
                PartPose.offsetAndRotation(0.0F, 31.0F, 0.0F, 0.0F, -0.16F, -0.18F));

        neck.addOrReplaceChild("right_horn",
                CubeListBuilder.create()
                        .mirror().texOffs(90, 22).addBox(-7.1F, -40.7F, -2.2F, 3.0F, 1.2F, 1.2F)
                        .mirror().texOffs(90, 26).addBox(-7.8F, -41.1F, -2.0F, 1.2F, 0.9F, 0.9F),
                PartPose.offsetAndRotation(0.0F, 31.0F, 0.0F, 0.0F, 0.16F, 0.18F));

        // The pivot is 31 units below the head pivot, so the boxes at y -32.9 sit near y -1.9 in
        // head space. Because the pivot is that far away, a jaw.xRot of 0.05 moves the boxes about
        // 31 × 0.05 ≈ 1.5 units along z instead of hinging them in place.
        neck.addOrReplaceChild("jaw",
                CubeListBuilder.create()
                        .texOffs(52, 49).addBox(-3.8F, -32.9F, -6.7F, 7.6F, 2.2F, 1.5F)
                        .texOffs(52, 53).addBox(-4.3F, -31.2F, -6.25F, 1.0F, 2.4F, 1.2F)
                        .texOffs(57, 53).addBox(3.3F, -31.2F, -6.25F, 1.0F, 2.4F, 1.2F)
                        .texOffs(90, 29).addBox(-2.9F, -30.4F, -7.0F, 0.8F, 1.8F, 0.8F)
                        .texOffs(94, 29).addBox(-0.4F, -30.4F, -7.0F, 0.8F, 1.8F, 0.8F)
                        .texOffs(98, 29).addBox(2.1F, -30.4F, -7.0F, 0.8F, 1.8F, 0.8F),
                PartPose.offset(0.0F, 31.0F, 0.0F));

        // Uses the same 31 unit pivot drop as the jaw, so its sway in setupAnim turns about a
        // point far below the crest.
        neck.addOrReplaceChild("crown_crest",
                CubeListBuilder.create()
                        .texOffs(62, 53).addBox(-1.1F, -43.2F, -2.6F, 2.2F, 3.8F, 2.0F)
                        .texOffs(62, 61).addBox(-3.0F, -42.2F, -2.0F, 1.4F, 2.8F, 1.4F)
                        .texOffs(68, 61).addBox(1.6F, -42.2F, -2.0F, 1.4F, 2.8F, 1.4F)
                        .texOffs(104, 0).addBox(-0.55F, -45.0F, -2.2F, 1.1F, 2.0F, 1.1F),
                PartPose.offset(0.0F, 31.0F, 0.0F));

        // setupAnim replaces the xRot and zRot given here every frame. Once animated, only the
        // offset and the zero yaw from this pose take effect.
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create()
                        .texOffs(24, 25).addBox(-2.1F, -0.5F, -1.8F, 3.8F, 15.0F, 3.6F)
                        .texOffs(36, 35).addBox(-2.6F, 13.0F, -2.2F, 4.4F, 3.8F, 4.4F)
                        .texOffs(108, 0).addBox(-2.9F, 1.8F, -2.2F, 4.8F, 3.1F, 4.4F)
                        .texOffs(108, 8).addBox(-3.1F, 8.7F, -2.45F, 5.0F, 2.7F, 4.9F)
                        .texOffs(108, 16).addBox(-2.8F, 16.1F, -2.9F, 0.7F, 2.3F, 0.7F)
                        .texOffs(112, 16).addBox(-0.8F, 16.3F, -3.0F, 0.7F, 2.5F, 0.7F)
                        .texOffs(116, 16).addBox(1.0F, 16.1F, -2.9F, 0.7F, 2.3F, 0.7F),
                PartPose.offsetAndRotation(-7.2F, -1.5F, -0.2F, -0.22F, 0.0F, 0.16F));

        // Reflects right_arm. The offset x and zRot are negated, and each box span is reflected
        // (for example, -2.1..1.7 becomes -1.7..2.1) so the mirrored texture lines up.
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create()
                        .mirror().texOffs(24, 25).addBox(-1.7F, -0.5F, -1.8F, 3.8F, 15.0F, 3.6F)
                        .mirror().texOffs(36, 35).addBox(-1.8F, 13.0F, -2.2F, 4.4F, 3.8F, 4.4F)
                        .mirror().texOffs(108, 0).addBox(-1.9F, 1.8F, -2.2F, 4.8F, 3.1F, 4.4F)
                        .mirror().texOffs(108, 8).addBox(-1.9F, 8.7F, -2.45F, 5.0F, 2.7F, 4.9F)
                        .mirror().texOffs(108, 16).addBox(2.1F, 16.1F, -2.9F, 0.7F, 2.3F, 0.7F)
                        .mirror().texOffs(112, 16).addBox(0.1F, 16.3F, -3.0F, 0.7F, 2.5F, 0.7F)
                        .mirror().texOffs(116, 16).addBox(-1.7F, 16.1F, -2.9F, 0.7F, 2.3F, 0.7F),
                PartPose.offsetAndRotation(7.2F, -1.5F, -0.2F, -0.22F, 0.0F, -0.16F));

        // Hangs from y 6.6 with boxes extending downward. setupAnim sets only its xRot.
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create()
                        .texOffs(52, 31).addBox(-1.7F, 0.0F, -1.5F, 3.4F, 15.8F, 3.0F)
                        .texOffs(104, 30).addBox(-2.1F, 7.0F, -2.15F, 4.2F, 3.0F, 1.3F)
                        .texOffs(104, 35).addBox(-2.0F, 12.3F, -2.0F, 4.0F, 2.4F, 4.0F)
                        .texOffs(0, 48).addBox(-2.3F, 14.8F, -3.0F, 4.6F, 2.6F, 5.4F),
                PartPose.offset(-2.3F, 6.6F, 0.0F));

        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create()
                        .mirror().texOffs(52, 31).addBox(-1.7F, 0.0F, -1.5F, 3.4F, 15.8F, 3.0F)
                        .mirror().texOffs(104, 30).addBox(-2.1F, 7.0F, -2.15F, 4.2F, 3.0F, 1.3F)
                        .mirror().texOffs(104, 35).addBox(-2.0F, 12.3F, -2.0F, 4.0F, 2.4F, 4.0F)
                        .mirror().texOffs(0, 48).addBox(-2.3F, 14.8F, -3.0F, 4.6F, 2.6F, 5.4F),
                PartPose.offset(2.3F, 6.6F, 0.0F));

        // Pivoted at y 24 like core, below all of its boxes, so the zRot set in setupAnim swings
        // the blade from the base of the body.
        root.addOrReplaceChild("back_blade",
                CubeListBuilder.create()
                        .texOffs(18, 38).addBox(-0.65F, -31.5F, 3.25F, 1.3F, 16.0F, 1.3F)
                        .texOffs(24, 47).addBox(-1.7F, -35.0F, 3.05F, 3.4F, 4.8F, 1.7F)
                        .texOffs(104, 22).addBox(-2.2F, -26.6F, 3.3F, 4.4F, 1.8F, 1.0F)
                        .texOffs(104, 26).addBox(-1.6F, -20.0F, 3.35F, 3.2F, 1.5F, 0.9F),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // Only zRot is overwritten each frame; the -0.48 here becomes roughly -0.38. The xRot of
        // -0.12 and yaw of -0.22 stay as set here.
        root.addOrReplaceChild("left_back_blade",
                CubeListBuilder.create()
                        .texOffs(84, 34).addBox(-0.55F, -25.0F, 1.0F, 1.1F, 13.0F, 1.1F)
                        .texOffs(90, 34).addBox(-1.3F, -27.5F, 0.8F, 2.6F, 4.0F, 1.5F),
                PartPose.offsetAndRotation(3.8F, 24.0F, 3.0F, -0.12F, -0.22F, -0.48F));

        root.addOrReplaceChild("right_back_blade",
                CubeListBuilder.create()
                        .mirror().texOffs(84, 34).addBox(-0.55F, -25.0F, 1.0F, 1.1F, 13.0F, 1.1F)
                        .mirror().texOffs(90, 34).addBox(-1.3F, -27.5F, 0.8F, 2.6F, 4.0F, 1.5F),
                PartPose.offsetAndRotation(-3.8F, 24.0F, 3.0F, -0.12F, 0.22F, 0.48F));

        // As with the back blades, the zRot of -0.72 here is replaced each frame by about -0.62,
        // while xRot and yaw stay as given.
        root.addOrReplaceChild("left_shoulder_blade",
                CubeListBuilder.create()
                        .texOffs(34, 47).addBox(-0.6F, -4.0F, -0.6F, 1.2F, 9.0F, 1.2F),
                PartPose.offsetAndRotation(6.2F, -1.5F, 2.8F, -0.36F, -0.18F, -0.72F));

        root.addOrReplaceChild("right_shoulder_blade",
                CubeListBuilder.create()
                        .texOffs(40, 47).addBox(-0.6F, -4.0F, -0.6F, 1.2F, 9.0F, 1.2F),
                PartPose.offsetAndRotation(-6.2F, -1.5F, 2.8F, -0.36F, 0.18F, 0.72F));

        // Every texOffs above, with its box's unwrapped strip, must stay inside this 128 by 128
        // texture.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(DemonSlayerBossRenderState state) {
        // Called first so the explicit assignments below take precedence over anything the base
        // class sets.
        super.setupAnim(state);

        float age = state.ageInTicks;
        float walk = state.walkAnimationPos;
        // Capped at 1 so fast movement cannot widen the limb swing beyond its full amplitude.
        float amount = Math.min(state.walkAnimationSpeed, 1.0F);
        float walkSwingA = Mth.sin(walk * 0.7F) * amount;
        // Adding π flips the sine, so walkSwingB is always -walkSwingA. Pairing them crosswise
        // makes each arm swing against the leg on its side. Example: with amount 0.6 and walk*0.7
        // = π/2, A is 0.6 and B is -0.6, giving right leg 0.204, left leg -0.204 and right arm
        // -0.72 - 0.168 = -0.888.
        float walkSwingB = Mth.sin(walk * 0.7F + (float) Math.PI) * amount;
        // The invulnerable phase swaps the slow sway (rate 0.17, amplitude 0.025 rad) for a
        // faster, larger one (rate 0.72, amplitude 0.08 rad).
        float idlePulse = state.invulnerablePhase ? Mth.sin(age * 0.72F) * 0.08F : Mth.sin(age * 0.17F) * 0.025F;
        // While spinning, the core pitches forward by 0.42 rad, and the same amount is subtracted
        // from both arms, raising them to -1.14 when there is no walk swing.
        float swordStance = state.spinning ? 0.42F : 0.0F;

        // Look angles arrive in degrees. Converting them and scaling by 0.55 and 0.42 turns the
        // head only part of the way; for example, a yaw of 90 gives about 0.86 rad.
        head.yRot = state.yRot * ((float) Math.PI / 180F) * 0.55F;
        head.xRot = state.xRot * ((float) Math.PI / 180F) * 0.42F;
        // The constant 0.05 keeps the jaw slightly open, with a slow ±0.045 motion on top.
        jaw.xRot = 0.05F + Mth.sin(age * 0.15F) * 0.045F;
        crownCrest.xRot = Mth.sin(age * 0.11F) * 0.025F;

        core.zRot = idlePulse + (state.spinning ? Mth.sin(age * 1.8F) * 0.16F : 0.0F);
        core.xRot = swordStance;
        // Must come after the core.zRot assignment, since the blade counter-rolls at 70 percent of
        // the core's current tilt.
        backBlade.zRot = -core.zRot * 0.7F;
        // The side blades hold a ±0.38 spread and sway in opposite directions. Both add 35 percent
        // of the core tilt, so they lean with the body.
        leftBackBlade.zRot = -0.38F + Mth.sin(age * 0.2F) * 0.04F + core.zRot * 0.35F;
        rightBackBlade.zRot = 0.38F - Mth.sin(age * 0.2F) * 0.04F + core.zRot * 0.35F;

        rightArm.xRot = -0.72F + walkSwingB * 0.28F - swordStance;
        leftArm.xRot = -0.72F + walkSwingA * 0.28F - swordStance;
        rightArm.zRot = 0.28F + Mth.sin(age * 0.24F) * 0.05F;
        leftArm.zRot = -0.28F - Mth.sin(age * 0.24F) * 0.05F;

        // Replaces the earlier left arm pitch instead of adding to it, raising the arm to -0.94
        // with a smaller 0.2 swing.
        if (state.swordCount >= 2) {
            leftArm.xRot = -0.94F + walkSwingA * 0.2F - swordStance;
        }
        // These lines adjust values assigned above using -= and +=, so they must stay after the
        // base assignments. The head dips 0.18 and the arms sway in opposite directions at the
        // faster 1.3 rate.
        if (state.swordCount >= 3 || state.spinning) {
            head.xRot -= 0.18F;
            rightArm.zRot += Mth.sin(age * 1.3F) * 0.18F;
            leftArm.zRot -= Mth.sin(age * 1.3F) * 0.18F;
        }

        rightLeg.xRot = walkSwingA * 0.34F;
        leftLeg.xRot = walkSwingB * 0.34F;

        // Opposite signs keep the two shoulder blades mirrored around ±0.62 as they sway.
        leftShoulderBlade.zRot = -0.62F + Mth.sin(age * 0.3F) * 0.05F;
        rightShoulderBlade.zRot = 0.62F - Mth.sin(age * 0.3F) * 0.05F;
    }
}
