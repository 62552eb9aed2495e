/*
 * Draws four cursed farm animals from one shared mesh, with a variant number choosing which parts
 * show. createBodyLayer builds every part any variant needs on a 64 by 64 texture, and the
 * constructor looks each part up by the same names. Every frame setupAnim hides the parts the
 * variant lacks, then sets a diagonal leg gait, head turn, idle sways and an attack motion that
 * rises to a peak at the variant's impact point and falls back. Chicken and cow thrust the head,
 * panda swings one front paw, and every other value winds the head back before jolting it forward.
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

public class CursedAnimalModel extends EntityModel<CursedAnimalRenderState> {
    /**
     * Variant ids compared with the render state's variant field; any other value animates like
     * the pig.
     */
    public static final int CHICKEN = 0;
    public static final int COW = 1;
    public static final int PIG = 2;
    public static final int PANDA = 3;

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "cursed_animals"), "main");

    private final ModelPart body, head, snout, beak, wattle, comb, leftHorn, rightHorn;
    private final ModelPart leftEar, rightEar, leftWing, rightWing;
    private final ModelPart frontLeft, frontRight, backLeft, backRight, tail;
    private final ModelPart exposedRib, moldGrowth;

    /**
     * Each name looked up here must match a part created in createBodyLayer, and head children are
     * found under head, not the root.
     */
    public CursedAnimalModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = root.getChild("head");
        snout = head.getChild("snout");
        beak = head.getChild("beak");
        wattle = head.getChild("wattle");
        comb = head.getChild("comb");
        leftHorn = head.getChild("left_horn");
        rightHorn = head.getChild("right_horn");
        leftEar = head.getChild("left_ear");
        rightEar = head.getChild("right_ear");
        leftWing = root.getChild("left_wing");
        rightWing = root.getChild("right_wing");
        frontLeft = root.getChild("front_left");
        frontRight = root.getChild("front_right");
        backLeft = root.getChild("back_left");
        backRight = root.getChild("back_right");
        tail = root.getChild("tail");
        exposedRib = body.getChild("exposed_rib");
        moldGrowth = body.getChild("mold_growth");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Body is an 8 by 8 by 12 box centred at height 15, with two small lumps on its top and
        // side.
        PartDefinition body = root.addOrReplaceChild("body",
            CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4, -4, -6, 8, 8, 12)
                .texOffs(0, 20).addBox(-4.25F, -4.25F, -1, 3, 2, 4)
                .texOffs(14, 20).addBox(1.2F, 1.8F, -3, 3, 2, 4),
            PartPose.offset(0, 15, 1));
        // A flat slab with three bars reaching out in +x; at offset 3.7 the bars end at 6.4, past
        // the body's side at 4, so the ribs stick out of the right flank.
        body.addOrReplaceChild("exposed_rib",
            CubeListBuilder.create()
                .texOffs(0, 48).addBox(-0.4F, -2.7F, -3.2F, 0.8F, 5.4F, 6.4F)
                .texOffs(15, 48).addBox(-0.5F, -2.8F, -3.1F, 3.2F, 0.7F, 0.7F)
                .texOffs(15, 51).addBox(-0.5F, -0.4F, -3.1F, 3.2F, 0.7F, 0.7F)
                .texOffs(15, 54).addBox(-0.5F, 2.0F, -3.1F, 3.2F, 0.7F, 0.7F, new CubeDeformation(0.02F)),
            PartPose.offset(3.7F, 0, 0));
        // Sits at y -4, the body's top face, so the growth rests on its back.
        body.addOrReplaceChild("mold_growth",
            CubeListBuilder.create()
                .texOffs(30, 48).addBox(-1.5F, -1, -1.5F, 3, 1.2F, 3)
                .texOffs(42, 48).addBox(-0.8F, -2, -0.8F, 1.6F, 1.3F, 1.6F),
            PartPose.offset(-2.2F, -4, 1.5F));

        PartDefinition head = root.addOrReplaceChild("head",
            CubeListBuilder.create()
                .texOffs(32, 0).addBox(-3.5F, -3.5F, -5, 7, 7, 6)
                .texOffs(32, 13).addBox(-3.6F, -1.5F, -5.2F, 2, 2, 0.5F),
            PartPose.offset(0, 13, -5));
        head.addOrReplaceChild("snout",
            CubeListBuilder.create().texOffs(28, 20).addBox(-2.5F, -1, -2.5F, 5, 3, 3),
            PartPose.offset(0, 1, -4.5F));
        head.addOrReplaceChild("beak",
            CubeListBuilder.create().texOffs(44, 30).addBox(-2, -0.7F, -2.8F, 4, 1.4F, 3),
            PartPose.offset(0, 0.5F, -4.8F));
        head.addOrReplaceChild("wattle",
            CubeListBuilder.create().texOffs(44, 35).addBox(-0.8F, 0, -0.8F, 1.6F, 2.4F, 1.2F),
            PartPose.offset(0, 2.4F, -4.2F));
        head.addOrReplaceChild("comb",
            CubeListBuilder.create().texOffs(51, 35).addBox(-0.65F, -2.7F, -1.4F, 1.3F, 3, 3),
            PartPose.offset(0, -3.3F, -1.8F));
        head.addOrReplaceChild("left_horn",
            CubeListBuilder.create().texOffs(52, 0).addBox(-0.5F, -3, -0.5F, 1, 3, 1),
            PartPose.offset(2.2F, -3, -1));
        head.addOrReplaceChild("right_horn",
            CubeListBuilder.create().texOffs(56, 0).addBox(-0.5F, -3, -0.5F, 1, 3, 1),
            PartPose.offset(-2.2F, -3, -1));
        head.addOrReplaceChild("left_ear",
            CubeListBuilder.create().texOffs(48, 16).addBox(0, -1, -1, 3, 2, 2),
            PartPose.offset(3, -2, -1));
        head.addOrReplaceChild("right_ear",
            CubeListBuilder.create().texOffs(48, 20).addBox(-3, -1, -1, 3, 2, 2),
            PartPose.offset(-3, -2, -1));

        root.addOrReplaceChild("left_wing",
            CubeListBuilder.create().texOffs(0, 28).addBox(0, -1, -3, 1, 6, 7),
            PartPose.offset(4, 13, 0));
        root.addOrReplaceChild("right_wing",
            CubeListBuilder.create().texOffs(16, 28).addBox(-1, -1, -3, 1, 6, 7),
            PartPose.offset(-4, 13, 0));

        // One leg shape is reused for all four legs, placed 2.7 to each side and at -3 or 4 along
        // the body.
        CubeListBuilder leg = CubeListBuilder.create().texOffs(34, 28).addBox(-1, 0, -1, 2, 7, 2);
        root.addOrReplaceChild("front_left", leg, PartPose.offset(2.7F, 17, -3));
        root.addOrReplaceChild("front_right", leg, PartPose.offset(-2.7F, 17, -3));
        root.addOrReplaceChild("back_left", leg, PartPose.offset(2.7F, 17, 4));
        root.addOrReplaceChild("back_right", leg, PartPose.offset(-2.7F, 17, 4));
        root.addOrReplaceChild("tail",
            CubeListBuilder.create().texOffs(44, 28).addBox(-0.7F, -0.7F, 0, 1.4F, 1.4F, 4),
            PartPose.offsetAndRotation(0, 14, 7, 0.6F, 0, 0));
        // Every texOffs above must fit inside this 64 by 64 texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(CursedAnimalRenderState state) {
        // The parent call resets the pose each frame, which the += and -= on head and body below
        // depend on.
        super.setupAnim(state);
        boolean chicken = state.variant == CHICKEN;
        boolean cow = state.variant == COW;
        boolean panda = state.variant == PANDA;
        leftWing.visible = chicken; rightWing.visible = chicken;
        leftHorn.visible = cow; rightHorn.visible = cow;
        // Chicken swaps the snout for beak, wattle and comb, and with its back legs, tail and ears
        // hidden it stands on the two front legs.
        snout.visible = !chicken; beak.visible = chicken; wattle.visible = chicken; comb.visible = chicken;
        tail.visible = !chicken;
        leftEar.visible = !chicken; rightEar.visible = !chicken;
        backLeft.visible = !chicken; backRight.visible = !chicken;
        exposedRib.visible = state.variant != CHICKEN;
        moldGrowth.visible = true;

        // Legs swing in diagonal pairs, front-left with back-right, reaching 1.15 radians at full
        // walk speed and none when still.
        float walk = Mth.cos(state.walkAnimationPos * 0.72F) * 1.15F * state.walkAnimationSpeed;
        frontLeft.xRot = walk;
        backRight.xRot = walk;
        frontRight.xRot = -walk;
        backLeft.xRot = -walk;
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        body.xRot = chicken ? 0.08F : 0;
        leftWing.zRot = 0.25F + Mth.sin(state.ageInTicks * 0.45F) * 0.18F;
        rightWing.zRot = -0.25F - Mth.sin(state.ageInTicks * 0.45F) * 0.18F;
        tail.yRot = Mth.sin(state.ageInTicks * 0.2F) * 0.25F;
        moldGrowth.yRot = Mth.sin(state.ageInTicks * 0.08F) * 0.06F;

        // A positive attackTicks counts down toward zero, so progress runs from 0 at the start of
        // the attack to 1 at its end.
        float attackProgress = state.attackTicks <= 0 ? 0 : 1 - Mth.clamp(state.attackTicks / state.attackTotalTicks, 0, 1);
        // Point of the attack at which the hit lands, as a fraction of its length
        float impact = switch (state.variant) {
            case CHICKEN -> 4 / 12F;
            case COW -> 8 / 14F;
            case PIG -> 5 / 10F;
            default -> 7 / 13F;
        };
        // A triangle that peaks at impact: for the chicken (impact 1/3), progress 1/6 gives 0.5,
        // 1/3 gives 1, and 2/3 gives 1 - (1/3)/(2/3) = 0.5.
        float attack = attackProgress <= 0 ? 0 : attackProgress < impact
            ? attackProgress / impact
            : 1 - (attackProgress - impact) / (1 - impact);
        attack = Mth.clamp(attack, 0, 1);
        if (chicken) {
            head.xRot += attack * 0.85F;
            // Moving z negative shifts the head toward the front of the model, a peck of up to 1.8
            // units.
            head.z -= attack * 1.8F;
        } else if (cow) {
            head.xRot += attack * 0.7F;
            head.z -= attack * 2.2F;
        } else if (panda) { // one forceful paw, no spine-twisting sway
            // Only overrides the walk swing while an attack is running, so the leg walks normally
            // otherwise.
            frontRight.xRot = attack > 0 ? -attack * 2.1F : frontRight.xRot;
            body.xRot = -attack * 0.18F;
        } else { // wind up, then jolt forward into the target
            // A sine bump that is 0 at the start and at impact and 1.1 halfway between, pushing
            // the head back before the attack term pulls it up to 2 units forward.
            float wind = attackProgress < impact ? Mth.sin(attackProgress / impact * Mth.PI) * 1.1F : 0;
            head.z += wind - attack * 2;
            head.xRot += attack * 0.35F;
        }
    }
}
