/*
 * Builds and animates a four-legged guardian model with a large front eye, a ring of spines, side
 * gills and a two-part tail. `layer()` defines the mesh, and the constructor looks up parts by the
 * child names that `layer()` gives them, so renaming a part in one place breaks the other. A
 * `glowOnly` instance hides every part except the iris, pupil and shin runes. `setupAnim` first
 * applies idle and walk motion from the render state, then adds offsets for actions 1 to 3 on top
 * of it.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class AbyssalGuardianModel extends EntityModel<RegionalBossRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "abyssal_guardian"), "main");

    private final ModelPart body;
    private final ModelPart eye;
    private final ModelPart iris;
    private final ModelPart tail;
    private final ModelPart tailTip;
    /**
     * Leg, shin and foot arrays share an index; index parity gives the side (even is left) and
     * indices 0 and 1 are the front pair, matching the placement in `layer()`.
     */
    private final ModelPart[] legs = new ModelPart[4];
    private final ModelPart[] shins = new ModelPart[4];
    private final ModelPart[] feet = new ModelPart[4];
    private final ModelPart[] spines = new ModelPart[8];
    /**
     * Gills 0 to 2 sit on the left side and 3 to 5 on the right, which `setupAnim` relies on when
     * it picks each gill's swing sign.
     */
    private final ModelPart[] gills = new ModelPart[6];

    public AbyssalGuardianModel(ModelPart root) {
        this(root, false);
    }

    public AbyssalGuardianModel(ModelPart root, boolean glowOnly) {
        super(root);
        this.body = root.getChild("body");
        this.eye = body.getChild("eye");
        this.iris = eye.getChild("iris");
        this.tail = body.getChild("tail");
        this.tailTip = tail.getChild("tail_tip");
        for (int i = 0; i < 4; i++) {
            legs[i] = root.getChild("leg_" + i);
            shins[i] = legs[i].getChild("shin");
            feet[i] = shins[i].getChild("foot");
        }
        for (int i = 0; i < 8; i++) spines[i] = body.getChild("spine_" + i);
        for (int i = 0; i < 6; i++) gills[i] = body.getChild("gill_" + i);
        // `skipDraw` lives on the part itself, so a glow-only model must be its own instance; the
        // hiding pass runs first and the glowing parts are then re-enabled, so their descendants
        // stay hidden unless named here.
        if (glowOnly) {
            root.getAllParts().forEach(part -> part.skipDraw = true);
            iris.skipDraw = false;
            iris.getChild("pupil").skipDraw = false;
            for (ModelPart shin : shins) shin.getChild("rune").skipDraw = false;
        }
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", RegionalBossMaterials.box(
                8, -12, -8, -10, 24, 16, 20), PartPose.offset(0, 7, 0));
        body.addOrReplaceChild("crown", RegionalBossMaterials.add(RegionalBossMaterials.add(
                RegionalBossMaterials.box(10, -10, -11, -8, 20, 4, 16),
                9, -8, -13, -6, 16, 3, 12), 8, -5, -14, -4, 10, 2, 8), PartPose.ZERO);
        body.addOrReplaceChild("keel", RegionalBossMaterials.add(RegionalBossMaterials.box(
                9, -9, 6, -8, 18, 4, 16),
                11, -8, 8, -8.5F, 16, 1, 1), PartPose.ZERO);

        PartDefinition eye = body.addOrReplaceChild("eye", RegionalBossMaterials.box(
                14, -7, -6, -11, 14, 12, 2, -0.02F), PartPose.offset(0, 0, 0));
        eye.addOrReplaceChild("rim", RegionalBossMaterials.add(RegionalBossMaterials.add(RegionalBossMaterials.add(
                RegionalBossMaterials.box(11, -8, -7, -12, 16, 2, 3),
                11, -8, 5, -12, 16, 2, 3), 10, -8, -5, -12, 2, 10, 3),
                10, 6, -5, -12, 2, 10, 3), PartPose.ZERO);
        PartDefinition iris = eye.addOrReplaceChild("iris", RegionalBossMaterials.box(
                15, -3.5F, -3.5F, -0.5F, 7, 7, 1), PartPose.offset(0, 0, -11.3F));
        iris.addOrReplaceChild("pupil", RegionalBossMaterials.add(RegionalBossMaterials.box(
                14, -1.2F, -2.8F, -0.7F, 2.4F, 5.6F, 1),
                12, -0.65F, -2.2F, -0.8F, 1.3F, 4.4F, 0.4F), PartPose.ZERO);

        // s is -1 for the left side and +1 for the right; it mirrors offsets and rotation signs
        // and yields the child names "cheek_-1" and "cheek_1".
        for (int s : new int[]{-1, 1}) {
            body.addOrReplaceChild("cheek_" + s, RegionalBossMaterials.box(
                    10, -2.5F, -5, -2, 5, 10, 4), PartPose.offsetAndRotation(s * 10, 0, -9, 0, s * -0.18F, s * -0.12F));
            for (int j = 0; j < 3; j++) {
                // Left gills take indices 0 to 2 and right gills take 3 to 5, for example s = 1
                // with j = 2 gives gill_5.
                int i = (s < 0 ? 0 : 3) + j;
                body.addOrReplaceChild("gill_" + i, RegionalBossMaterials.add(RegionalBossMaterials.box(
                        9, -1, -6, -2.4F, 2, 12, 4.8F),
                        14, -1.2F, -4, -2.6F, 2.4F, 8, 1), PartPose.offsetAndRotation(s * 12, 0, -3 + j * 5, 0, s * 0.12F, 0));
            }
        }

        // Spines sit on an ellipse that is 11 units wide and 8 tall around the body, 45 degrees
        // apart; rotating each one by angle + π/2 turns its -y length outward, so i = 0 sits at
        // (11, 0, 3) and points along +x.
        for (int i = 0; i < 8; i++) {
            float angle = i * (float) Math.PI / 4.0F;
            float dx = Mth.cos(angle);
            float dy = Mth.sin(angle);
            PartDefinition spine = body.addOrReplaceChild("spine_" + i, RegionalBossMaterials.add(RegionalBossMaterials.box(
                    11, -2, -2, -2, 4, 4, 4),
                    10, -1.6F, -7, -1.6F, 3.2F, 6, 3.2F), PartPose.offsetAndRotation(dx * 11, dy * 8, 3, 0, 0, angle + (float) Math.PI / 2.0F));
            spine.addOrReplaceChild("tip", RegionalBossMaterials.box(
                    10, -0.8F, -4, -0.8F, 1.6F, 4, 1.6F), PartPose.offset(0, -7, 0));
        }

        // i % 3 and i % 2 vary the height and placement of the five ridges, and the z rotation
        // fans them from -0.3 to +0.3 radians about the middle one.
        for (int i = 0; i < 5; i++) {
            body.addOrReplaceChild("reef_" + i, RegionalBossMaterials.box(
                    13, -1, 0, -1, 2, 3 + i % 3, 2, 0.02F), PartPose.offsetAndRotation(-7 + i * 3, -13 - i % 2, 4 + i % 2, 0, 0, (i - 2) * 0.15F));
        }

        PartDefinition tail = body.addOrReplaceChild("tail", RegionalBossMaterials.add(RegionalBossMaterials.box(
                8, -3, -3, 0, 6, 6, 10),
                10, -3.5F, -3.5F, 3, 7, 7, 2), PartPose.offset(0, 1, 9));
        PartDefinition tip = tail.addOrReplaceChild("tail_tip", RegionalBossMaterials.box(
                9, -2, -2, 0, 4, 4, 9), PartPose.offset(0, 0, 9));
        tip.addOrReplaceChild("fin", RegionalBossMaterials.add(RegionalBossMaterials.add(
                RegionalBossMaterials.box(8, -1, -7, 5, 2, 14, 5),
                10, -1.5F, -8, 8, 3, 3, 4),
                10, -1.5F, 5, 8, 3, 3, 4), PartPose.rotation(0.1F, 0, 0));

        // Legs are parented to root rather than body, so body sway and rotation do not carry them;
        // each shin is pushed 7 units further outward by s.
        for (int i = 0; i < 4; i++) {
            int s = i % 2 == 0 ? -1 : 1;
            float z = i < 2 ? -7 : 7;
            PartDefinition leg = root.addOrReplaceChild("leg_" + i, RegionalBossMaterials.add(RegionalBossMaterials.box(
                    8, s < 0 ? -8 : 0, -2, -3, 8, 5, 6),
                    10, s < 0 ? -6 : 1, -3, -3.5F, 5, 3, 7), PartPose.offset(s * 10, 13, z));
            PartDefinition shin = leg.addOrReplaceChild("shin", RegionalBossMaterials.add(RegionalBossMaterials.add(RegionalBossMaterials.box(
                    9, -3, 0, -3, 6, 8, 6),
                    11, -3.3F, 0, -3.3F, 6.6F, 2, 6.6F, 0.02F),
                    8, -2, 2, -3.4F, 4, 5, 1), PartPose.offset(s * 7, 3, 0));
            shin.addOrReplaceChild("rune", RegionalBossMaterials.box(
                    12, -0.5F, 2, -3.6F, 1, 3, 0.5F, 0.02F), PartPose.ZERO);
            PartDefinition foot = shin.addOrReplaceChild("foot", RegionalBossMaterials.add(RegionalBossMaterials.box(
                    8, -4, -2, -5, 8, 2, 9, -0.02F),
                    10, -4, -3, -5.5F, 8, 1, 2), PartPose.offset(0, 8, 0));
            for (int t = 0; t < 3; t++) {
                foot.addOrReplaceChild("talon_" + t, RegionalBossMaterials.box(
                        10, -0.6F, -1, -2, 1.2F, 1, 3), PartPose.offset(-2.6F + t * 2.6F, 0, -5));
            }
        }
        return LayerDefinition.create(mesh, 512, 512);
    }

    @Override
    public void setupAnim(RegionalBossRenderState state) {
        // The += adjustments below add to whatever pose each part has after this call.
        super.setupAnim(state);
        float speed = Mth.clamp(state.walkAnimationSpeed, 0.0F, 1.0F);
        float walk = state.walkAnimationPos * 0.42F;
        // During any action the walk cycle is scaled to a tenth of its strength.
        if (state.action != 0) speed *= 0.1F;

        // The leg phases are quarter-cycle offsets, so the legs step in the order 0, 3, 1, 2.
        float[] phase = {0.0F, (float) Math.PI, (float) Math.PI * 1.5F, (float) Math.PI * 0.5F};
        float sink = Mth.sin(state.ageInTicks * 0.055F) * 0.16F;
        // The spines at indices 1 to 3 have positive sine, so they sit below the body centre,
        // since model y grows downward; they are set rather than added to, so the value holds
        // every frame.
        for (int i = 1; i <= 3; i++) spines[i].yScale = 0.55F;
        // The legs sink with the body, and each shin subtracts the same amount, so the feet stay
        // where they are.
        body.y += sink;
        body.zRot = Mth.sin(walk) * 0.025F * speed;
        for (int i = 0; i < 4; i++) {
            float p = (walk + phase[i]) % (Mth.TWO_PI);
            // Lift is positive only while p lies in its first quarter, so only one leg lifts at a
            // time; it peaks at p = π/4, giving 0.707 × 0.707 × 3.5 ≈ 1.75 at full speed.
            // Subtracting it from shin y raises the shin.
            float lift = Math.max(0.0F, Mth.sin(p)) * Math.max(0.0F, Mth.cos(p)) * 3.5F * speed;
            legs[i].y += sink;
            shins[i].y -= sink + lift;
            legs[i].yRot = Mth.cos(p) * 0.14F * speed;
            feet[i].xRot = -lift * 0.1F;
        }

        // The iris slides at most 2 units sideways and 1.4 vertically; for example yRot 30 gives
        // 30/60 × 2 = 1.0.
        iris.x = Mth.clamp(state.yRot / 60.0F, -1.0F, 1.0F) * 2.0F;
        iris.y = Mth.clamp(state.xRot / 45.0F, -1.0F, 1.0F) * 1.4F;
        tail.yRot = Mth.sin(state.ageInTicks * 0.07F) * 0.13F;
        tailTip.yRot = Mth.sin(state.ageInTicks * 0.07F - 0.7F) * 0.2F;
        // The sign sends left and right gills in opposite directions, and the -0.4 per index
        // staggers the flutter along each side.
        for (int i = 0; i < 6; i++) gills[i].yRot += (i < 3 ? -1 : 1) * (0.03F + 0.025F * Mth.sin(state.ageInTicks * 0.09F - i * 0.4F));
        // The action-specific offsets below run only for a nonzero action with a positive
        // duration.
        if (state.action == 0 || state.actionDuration <= 0.0F) return;

        float f = RegionalBossAnimation.frame(state);
        float c = state.actionContact;
        float d = state.actionDuration;
        // load is shared by the default spine extension and the gill flare after the action
        // branches, so actions 1 and 2 also move spines and gills.
        float load = RegionalBossAnimation.pose(f, c, d, 1.0F, 0.65F);

        if (state.action == 1) {
            body.xRot = RegionalBossAnimation.pose(f, c, d, -0.08F, -0.18F);
            body.z += RegionalBossAnimation.pose(f, c, d, -0.7F, 1.6F);
            iris.xScale = 1.0F + RegionalBossAnimation.pose(f, c, d, -0.25F, 0.3F);
            iris.yScale = 1.0F + RegionalBossAnimation.pose(f, c, d, 0.2F, 0.35F);
            iris.z -= RegionalBossAnimation.pose(f, c, d, 0.1F, 0.7F);
            for (int i = 0; i < 4; i++) legs[i].yRot += (i % 2 == 0 ? -1 : 1) * RegionalBossAnimation.pose(f, c, d, 0.1F, 0.16F);
        } else if (state.action == 2) {
            float crouch = RegionalBossAnimation.pose(f, c, d, 1.6F, 1.1F);
            float lift = RegionalBossAnimation.pose(f, c, d, 5.0F, 0.0F);
            body.y += crouch;
            body.xRot = RegionalBossAnimation.pose(f, c, d, -0.2F, 0.12F);
            for (int i = 0; i < 4; i++) {
                legs[i].y += crouch;
                // Only the front shins (i < 2) take the extra lift, so the forelegs rise while all
                // four legs crouch.
                shins[i].y -= crouch + (i < 2 ? lift : 0.0F);
                feet[i].xRot += i < 2 ? RegionalBossAnimation.pose(f, c, d, -0.3F, 0.0F) : 0.0F;
            }
        } else if (state.action == 3) {
            body.xRot = RegionalBossAnimation.pose(f, c, d, 0.12F, -0.15F);
            body.yRot = RegionalBossAnimation.pose(f, c, d, -0.16F, 0.2F);
            tail.yRot += RegionalBossAnimation.pose(f, c, d, -0.6F, 0.75F);
            tailTip.yRot += RegionalBossAnimation.pose(f, c, d, -0.45F, 0.85F);
        }

        for (int i = 0; i < 8; i++) {
            float a = i * (float) Math.PI / 4.0F;
            // Action 3 uses its own extension curve, and other actions use load × 0.85; cos/sin of
            // each spine's placement angle push it outward along the line it was placed on.
            float extension = state.action == 3 ? RegionalBossAnimation.pose(f, c, d, 2.8F, -0.7F) : load * 0.85F;
            spines[i].x += Mth.cos(a) * extension;
            spines[i].y += Mth.sin(a) * extension;
        }
        for (int i = 0; i < 6; i++) gills[i].yRot += (i < 3 ? -1 : 1) * load * 0.35F;
    }
}
