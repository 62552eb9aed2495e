/*
 * Builds and animates one shared blocky mesh for several cursed animal variants. createBodyLayer
 * defines every part on a 64x64 texture grid, and the constructor looks each part up again by the
 * same names. Each frame, setupAnim reads a CursedAnimalRenderState and does four things. It shows
 * or hides parts by variant number, swings the legs from walk data and turns the head. It moves
 * the wings, tail and mushrooms over time from ageInTicks. Last, it adds a per-variant attack
 * motion on top.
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

public class CursedAnimalModel extends EntityModel<CursedAnimalRenderState> {
    /**
     * These variant ids are compared against CursedAnimalRenderState.variant. Any other value
     * falls to the default branches in setupAnim.
     */
    public static final int CHICKEN = 0;
    public static final int COW = 1;
    public static final int PIG = 2;
    public static final int PANDA = 3;

    /**
     * Renderers bake this model from this layer key.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "cursed_animals"), "main"
    );

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart snout;
    private final ModelPart beak;
    private final ModelPart wattle;
    private final ModelPart comb;
    private final ModelPart leftHorn;
    private final ModelPart rightHorn;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart frontLeft;
    private final ModelPart frontRight;
    private final ModelPart backLeft;
    private final ModelPart backRight;
    private final ModelPart tail;
    private final ModelPart exposedRib;
    private final ModelPart moldGrowth;

    /**
     * Each name must match one given in createBodyLayer. Snout, beak, wattle, comb, horns and ears
     * are children of head, and rib and mold are children of body, so they are fetched from those
     * parents and move with them.
     */
    public CursedAnimalModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.snout = this.head.getChild("snout");
        this.beak = this.head.getChild("beak");
        this.wattle = this.head.getChild("wattle");
        this.comb = this.head.getChild("comb");
        this.leftHorn = this.head.getChild("left_horn");
        this.rightHorn = this.head.getChild("right_horn");
        this.leftEar = this.head.getChild("left_ear");
        this.rightEar = this.head.getChild("right_ear");
        this.leftWing = root.getChild("left_wing");
        this.rightWing = root.getChild("right_wing");
        this.frontLeft = root.getChild("front_left");
        this.frontRight = root.getChild("front_right");
        this.backLeft = root.getChild("back_left");
        this.backRight = root.getChild("back_right");
        this.tail = root.getChild("tail");
        this.exposedRib = this.body.getChild("exposed_rib");
        this.moldGrowth = this.body.getChild("mold_growth");
    }

    /**
     * Every part for every variant is in one mesh. setupAnim hides what a variant lacks instead of
     * using separate meshes.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        // Texture x=0, y=0 torso (8x8x12).
                        .texOffs(0, 0).addBox(-4.0f, -4.0f, -6.0f, 8.0f, 8.0f, 12.0f)
                        // Two patchwork additions:
                        // Texture x=0, y=20 patch (3x2x4) on the upper left side.
                        .texOffs(0, 20).addBox(-4.25f, -4.25f, -1.0f, 3.0f, 2.0f, 4.0f)
                        // Texture x=14 y=20 patch (3x2x4) on the lower right side.
                        .texOffs(14, 20).addBox(1.2f, 1.8f, -3.0f, 3.0f, 2.0f, 4.0f),
                PartPose.offset(0.0f, 15.0f, 1.0f));
        // The rib is a child of body, so its offset is relative to the torso pivot. The torso
        // spans x -4 to 4, so x 3.7 places the plank at its +x side.
        body.addOrReplaceChild("exposed_rib", CubeListBuilder.create()
                        // Texture x=0, y=48 side plank.
                        .texOffs(0, 48).addBox(-0.4f, -2.7f, -3.2f, 0.8f, 5.4f, 6.4f)
                        // Texture x=15, y=48 top rib
                        .texOffs(15, 48).addBox(-0.5f, -2.8f, -3.1f, 3.2f, 0.7f, 0.7f)
                        // Texture x=15, y=51 middle rib
                        .texOffs(15, 51).addBox(-0.5f, -0.4f, -3.1f, 3.2f, 0.7f, 0.7f)
                        // Texture x=15, y=54 bottom rib
                        .texOffs(15, 54).addBox(-0.5f, 2.0f, -3.1f, 3.2f, 0.7f, 0.7f),
                PartPose.offset(3.7f, 0.0f, 0.0f));
        // Mushroom clusters on top of the torso.
        body.addOrReplaceChild("mold_growth", CubeListBuilder.create()
                        // Texture x=30 y=48, cap A.
                        .texOffs(30, 48).addBox(-1.5f, -1.0f, -1.5f, 3.0f, 1.2f, 3.0f)
                        // Texture x=42 y=48, cap B.
                        .texOffs(42, 48).addBox(-0.8f, -2.0f, -0.8f, 1.6f, 1.3f, 1.6f),
                PartPose.offset(-2.2f, -4.0f, 1.5f));

        // The head pivot is at y 13, z -5, above the torso's front end. setupAnim rotates the head
        // around this point and shifts its z during attacks.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        // Texture x=32 y=0 blocky skull (7x7x6).
                        .texOffs(32, 0).addBox(-3.5f, -3.5f, -5.0f, 7.0f, 7.0f, 6.0f)
                // Small patch on the left cheek.
                        .texOffs(32, 13).addBox(-3.6f, -1.5f, -5.2f, 2.0f, 2.0f, 0.5f),
                PartPose.offset(0.0f, 13.0f, -5.0f));
        head.addOrReplaceChild("snout", CubeListBuilder.create()
                        // Texture x=28 y=20 snout (5x3x3).
                        .texOffs(28, 20).addBox(-2.5f, -1.0f, -2.5f, 5.0f, 3.0f, 3.0f),
                PartPose.offset(0.0f, 1.0f, -4.5f));
        // Beak, wattle and comb are shown only for CHICKEN.
        head.addOrReplaceChild("beak", CubeListBuilder.create()
                        .texOffs(44, 30).addBox(-2.0f, -0.7f, -2.8f, 4.0f, 1.4f, 3.0f),
                PartPose.offset(0.0f, 0.5f, -4.8f));
        head.addOrReplaceChild("wattle", CubeListBuilder.create()
                        .texOffs(44, 35).addBox(-0.8f, 0.0f, -0.8f, 1.6f, 2.4f, 1.2f),
                PartPose.offset(0.0f, 2.4f, -4.2f));
        head.addOrReplaceChild("comb", CubeListBuilder.create()
                        .texOffs(51, 35).addBox(-0.65f, -2.7f, -1.4f, 1.3f, 3.0f, 3.0f),
                PartPose.offset(0.0f, -3.3f, -1.8f));
        head.addOrReplaceChild("left_horn", CubeListBuilder.create()
                        // Texture x=52 y=0 horn left.
                        .texOffs(52, 0).addBox(-0.5f, -3.0f, -0.5f, 1.0f, 3.0f, 1.0f),
                PartPose.offset(2.2f, -3.0f, -1.0f));
        head.addOrReplaceChild("right_horn", CubeListBuilder.create()
                        // Texture x=56 y=0 horn right.
                        .texOffs(56, 0).addBox(-0.5f, -3.0f, -0.5f, 1.0f, 3.0f, 1.0f),
                PartPose.offset(-2.2f, -3.0f, -1.0f));
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
                        // Texture x=48 y=16 blocky ear stub.
                        .texOffs(48, 16).addBox(0.0f, -1.0f, -1.0f, 3.0f, 2.0f, 2.0f),
                PartPose.offset(3.0f, -2.0f, -1.0f));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
                        // Texture x=48 y=20 blocky ear stub.
                        .texOffs(48, 20).addBox(-3.0f, -1.0f, -1.0f, 3.0f, 2.0f, 2.0f),
                PartPose.offset(-3.0f, -2.0f, -1.0f));

        root.addOrReplaceChild("left_wing", CubeListBuilder.create()
                        // Texture x=0 y=28 slab wing panel.
                        .texOffs(0, 28).addBox(0.0f, -1.0f, -3.0f, 1.0f, 6.0f, 7.0f),
                PartPose.offset(4.0f, 13.0f, 0.0f));
        root.addOrReplaceChild("right_wing", CubeListBuilder.create()
                        // Texture x=16 y=28 slab wing panel.
                        .texOffs(16, 28).addBox(-1.0f, -1.0f, -3.0f, 1.0f, 6.0f, 7.0f),
                PartPose.offset(-4.0f, 13.0f, 0.0f));

        // One builder is reused for all four legs. Each box hangs 7 units down from its pivot, so
        // xRot swings it like a hip joint.
        CubeListBuilder leg = CubeListBuilder.create()
                // Texture x=34 y=28 short blocky leg shared by all four legs.
                .texOffs(34, 28).addBox(-1.0f, 0.0f, -1.0f, 2.0f, 7.0f, 2.0f);
        root.addOrReplaceChild("front_left", leg, PartPose.offset(2.7f, 17.0f, -3.0f));
        root.addOrReplaceChild("front_right", leg, PartPose.offset(-2.7f, 17.0f, -3.0f));
        root.addOrReplaceChild("back_left", leg, PartPose.offset(2.7f, 17.0f, 4.0f));
        root.addOrReplaceChild("back_right", leg, PartPose.offset(-2.7f, 17.0f, 4.0f));
        // The tail starts tilted 0.6 radians about x. setupAnim only sets its yRot, so the tilt
        // stays.
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                        // Texture x=44 y=28 thin tail (1.4x1.4x4).
                        .texOffs(44, 28).addBox(-0.7f, -0.7f, 0.0f, 1.4f, 1.4f, 4.0f),
                PartPose.offsetAndRotation(0.0f, 14.0f, 7.0f, 0.6f, 0.0f, 0.0f));

        // All texOffs above fall within this 64x64 texture space.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(CursedAnimalRenderState state) {
        // The base call resets every part to its initial pose. Because of that, the += and -=
        // changes below start fresh each frame instead of adding up.
        super.setupAnim(state);
        boolean chicken = state.variant == CHICKEN;
        boolean cow = state.variant == COW;
        boolean panda = state.variant == PANDA;

        // Chicken is two-legged and winged: it shows wings, beak, wattle and comb and hides snout,
        // tail, ears and back legs. Only COW shows horns, so PIG and PANDA have neither horns nor
        // wings.
        this.leftWing.visible = chicken;
        this.rightWing.visible = chicken;
        this.leftHorn.visible = cow;
        this.rightHorn.visible = cow;
        this.snout.visible = !chicken;
        this.beak.visible = chicken;
        this.wattle.visible = chicken;
        this.comb.visible = chicken;
        this.tail.visible = !chicken;
        this.leftEar.visible = !chicken;
        this.rightEar.visible = !chicken;
        this.backLeft.visible = !chicken;
        this.backRight.visible = !chicken;
        this.exposedRib.visible = state.variant != CHICKEN;
        this.moldGrowth.visible = true;

        // Diagonal legs move together: front-left with back-right, and front-right with back-left
        // in the opposite direction. Example: walkAnimationPos 0 at speed 1 gives 1.15 radians,
        // and speed 0 keeps the legs still.
        float swing = Mth.cos(state.walkAnimationPos * 0.72F) * 1.15F * state.walkAnimationSpeed;
        this.frontLeft.xRot = swing;
        this.backRight.xRot = swing;
        this.frontRight.xRot = -swing;
        this.backLeft.xRot = -swing;
        // Render-state angles are in degrees, and multiplying by pi/180 converts them, so 30
        // degrees becomes about 0.524 radians.
        this.head.yRot = state.yRot * ((float) Math.PI / 180F);
        this.head.xRot = state.xRot * ((float) Math.PI / 180F);
        this.body.xRot = chicken ? 0.08F : 0.0F;
        // The wings swing between 0.07 and 0.43 radians with opposite signs, so both flap outward
        // together.
        this.leftWing.zRot = 0.25F + Mth.sin(state.ageInTicks * 0.45F) * 0.18F;
        this.rightWing.zRot = -0.25F - Mth.sin(state.ageInTicks * 0.45F) * 0.18F;
        this.tail.yRot = Mth.sin(state.ageInTicks * 0.2F) * 0.25F;
        this.moldGrowth.yRot = Mth.sin(state.ageInTicks * 0.08F) * 0.06F;

        // attackTicks counts down, so progress goes from 0 at the start of an attack to 1 at its
        // end. For example, 6 of 12 ticks left gives 0.5, and no active attack gives 0.
        float attackProgress = state.attackTicks <= 0.0F ? 0.0F : 1.0F - Mth.clamp(state.attackTicks / state.attackTotalTicks, 0.0F, 1.0F);
        // Fraction of the attack animation at which the hit lands, per variant.
        float impact = switch (state.variant) {
            case CHICKEN -> 1f / 3f;
            case COW -> 4f / 7f;
            case PIG -> 0.5f;
            default -> 7f / 13f;
        };
        // Strike climbs in a straight line to 1 at impact, then falls back to 0 by the end. With
        // COW's 4/7 (about 0.571), progress 0.5 gives about 0.875, and progress 0.8 gives 1 -
        // 0.229/0.429, about 0.47.
        float strike = attackProgress <= 0.0F ? 0.0F
                : attackProgress < impact ? attackProgress / impact
                : 1.0F - (attackProgress - impact) / (1.0f - impact);
        // The clamp keeps strike between 0 and 1 before it scales the rotations and offsets below.
        strike = Mth.clamp(strike, 0.0F, 1.0F);

        // Chicken and cow pitch the head down and push it forward (toward negative z), and the cow
        // pushes further.
        if (chicken) {
            this.head.xRot += strike * 0.85F;
            this.head.z -= strike * 1.8F;
        } else if (cow) {
            this.head.xRot += strike * 0.70F;
            this.head.z -= strike * 2.2F;
        } else if (panda) {
            // Panda swipes with its front-right leg, replacing the walk swing only while strike is
            // positive, and leans its body back.
            this.frontRight.xRot = strike > 0.0F ? -strike * 2.1F : this.frontRight.xRot;
            this.body.xRot = -strike * 0.18F;
        } else {
            // The remaining variants, including PIG, first pull the head back (toward +z) with a
            // sine bump, then the strike drives it forward. With impact 0.5 at progress 0.25,
            // shove is 1.1 and strike is 0.5, so head.z changes by 1.1 - 1.0 = 0.1.
            float shove = attackProgress < impact ? Mth.sin(attackProgress / impact * (float) Math.PI) * 1.1F : 0.0F;
            this.head.z += shove - strike * 2.0F;
            this.head.xRot += strike * 0.35F;
        }
    }
}
