/*
 * Builds and animates a plant-shaped colossus. createBodyLayer defines a root crown with eight
 * radial roots, three trunk segments, two leaves and a flower carrying sixteen petals, a hive face
 * with nine brood lights and seven tendrils, all on a 128 by 128 texture. The constructor then
 * fetches those parts by the same generated names, so names and counts must stay in step with the
 * layer. Each frame setupAnim turns the render state's swing progress, hurt flag and death timer
 * into rotations, offsets and scales, restating many of the layer's rest angles before adding
 * motion.
 */
package com.telrenor.ghostworks.client;

import java.util.ArrayList;
import java.util.List;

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

public final class SwarmblossomColossusModel
        extends EntityModel<SwarmblossomColossusRenderState> {
    /**
     * Key that pairs this model with the mesh from createBodyLayer; the renderer bakes the layer
     * through it.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "swarmblossom_colossus"), "main");

    private static final int PETAL_COUNT = 16;
    private static final int ROOT_COUNT = 8;
    private static final int TENDRIL_COUNT = 7;
    /**
     * Gap along z between four petal depth layers, which keeps neighbouring overlapping petals
     * apart.
     */
    private static final float PETAL_DEPTH_LAYER_STEP = 0.24F;

    private final ModelPart rootCrown;
    private final ModelPart lowerTrunk;
    private final ModelPart middleTrunk;
    private final ModelPart upperTrunk;
    private final ModelPart flower;
    private final ModelPart hiveFace;
    private final ModelPart leftLeaf;
    private final ModelPart rightLeaf;
    /**
     * Filled in index order, so list position i matches the part suffix i; setupAnim relies on
     * that to rebuild each petal's base angle and each tendril's fan angle.
     */
    private final List<ModelPart> petals = new ArrayList<>();
    private final List<ModelPart> roots = new ArrayList<>();
    private final List<ModelPart> tendrils = new ArrayList<>();
    private final List<ModelPart> broodLights = new ArrayList<>();

    public SwarmblossomColossusModel(ModelPart root) {
        super(root);
        this.rootCrown = root.getChild("root_crown");
        this.lowerTrunk = root.getChild("lower_trunk");
        this.middleTrunk = root.getChild("middle_trunk");
        this.upperTrunk = root.getChild("upper_trunk");
        this.flower = root.getChild("flower");
        // The hive face is a child of the flower, so it inherits the flower's rotation and scale.
        this.hiveFace = flower.getChild("hive_face");
        this.leftLeaf = root.getChild("left_leaf");
        this.rightLeaf = root.getChild("right_leaf");
        // Each lookup needs the exact name built in createBodyLayer; a count larger than the
        // layer's fails at the missing child.
        for (int i = 0; i < PETAL_COUNT; i++) {
            petals.add(flower.getChild("petal_" + i));
        }
        for (int i = 0; i < ROOT_COUNT; i++) {
            roots.add(rootCrown.getChild("root_" + i));
        }
        for (int i = 0; i < TENDRIL_COUNT; i++) {
            tendrils.add(flower.getChild("tendril_" + i));
        }
        // Nine matches the length of the lights table, which builds brood_0 to brood_8.
        for (int i = 0; i < 9; i++) {
            broodLights.add(hiveFace.getChild("brood_" + i));
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The crown sits at y 24, the ground level of model space, and setupAnim moves it from
        // there.
        PartDefinition rootCrown = root.addOrReplaceChild("root_crown",
                CubeListBuilder.create()
                        .texOffs(0, 64).addBox(-7.0F, -5.0F, -7.0F, 14.0F, 6.0F, 14.0F)
                        .texOffs(0, 84).addBox(-5.0F, -9.0F, -5.0F, 10.0F, 5.0F, 10.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));
        for (int i = 0; i < ROOT_COUNT; i++) {
            addRoot(rootCrown, i);
        }

        // The trunk segments are siblings under root, each placed by its own offset and tilt;
        // setupAnim rewrites their zRot, and yRot of the middle one, so rest values there should
        // agree with these.
        root.addOrReplaceChild("lower_trunk", CubeListBuilder.create()
                .texOffs(48, 64).addBox(-4.5F, -29.0F, -4.5F, 9.0F, 30.0F, 9.0F)
                .texOffs(82, 64).addBox(-5.2F, -20.0F, -3.2F, 3.0F, 15.0F, 6.4F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 0.0F, 0.0F, 0.12F, -0.08F));
        root.addOrReplaceChild("middle_trunk", CubeListBuilder.create()
                .texOffs(48, 64).addBox(-4.0F, -21.0F, -4.0F, 8.0F, 23.0F, 8.0F)
                .texOffs(82, 64).addBox(1.5F, -18.0F, -3.1F, 3.0F, 12.0F, 6.2F),
                PartPose.offsetAndRotation(-1.2F, 0.0F, 0.4F, 0.0F, -0.16F, 0.14F));
        root.addOrReplaceChild("upper_trunk", CubeListBuilder.create()
                .texOffs(48, 64).addBox(-3.5F, -16.0F, -3.5F, 7.0F, 19.0F, 7.0F)
                .texOffs(82, 64).addBox(-4.0F, -12.0F, -2.4F, 2.5F, 9.0F, 4.8F),
                PartPose.offsetAndRotation(1.5F, -19.0F, -0.3F, 0.0F, 0.12F, -0.15F));

        addLeaf(root, "left_leaf", true);
        addLeaf(root, "right_leaf", false);

        // An empty pivot 30 units above the origin; petals, hive face and tendrils hang from it,
        // so its rotation and scale move them together.
        PartDefinition flower = root.addOrReplaceChild("flower", CubeListBuilder.create(),
                PartPose.offset(0.0F, -30.0F, -0.5F));
        for (int i = 0; i < PETAL_COUNT; i++) {
            addPetal(flower, i);
        }

        PartDefinition hiveFace = flower.addOrReplaceChild("hive_face", CubeListBuilder.create()
                .texOffs(64, 0).addBox(-12.0F, -12.0F, -4.0F, 24.0F, 24.0F, 5.0F)
                .texOffs(0, 0).addBox(-14.0F, -8.0F, -3.5F, 4.0F, 16.0F, 4.0F)
                .texOffs(0, 0).addBox(10.0F, -8.0F, -3.5F, 4.0F, 16.0F, 4.0F)
                .texOffs(0, 0).addBox(-8.0F, -14.0F, -3.5F, 16.0F, 4.0F, 4.0F)
                .texOffs(16, 0).addBox(-8.0F, 10.0F, -3.5F, 16.0F, 4.0F, 4.0F)
                .texOffs(16, 0).addBox(-2.0F, -10.0F, -5.1F, 3.0F, 20.0F, 1.2F)
                .texOffs(0, 0).addBox(-10.0F, -2.0F, -5.35F, 20.0F, 3.0F, 1.2F),
                PartPose.ZERO);
        // Face positions of the nine brood lights in three rough rows; they sit at z -5, in front
        // of the face plate whose front is at z -4.
        float[][] lights = {
                { -6.5F, -6.5F }, { 0.5F, -8.0F }, { 7.0F, -5.0F },
                { -8.0F, 0.5F }, { -2.5F, 2.0F }, { 4.0F, 0.0F },
                { -5.5F, 7.0F }, { 1.5F, 7.5F }, { 8.0F, 5.5F }
        };
        for (int i = 0; i < lights.length; i++) {
            hiveFace.addOrReplaceChild("brood_" + i, CubeListBuilder.create()
                    .texOffs(112, 0).addBox(-1.0F, -1.0F, -0.6F, 2.0F, 2.0F, 1.2F),
                    PartPose.offset(lights[i][0], lights[i][1], -5.0F));
        }

        for (int i = 0; i < TENDRIL_COUNT; i++) {
            addTendril(flower, i);
        }
        return LayerDefinition.create(mesh, 128, 128);
    }

    private static void addRoot(PartDefinition parent, int index) {
        // Angle steps by 45 degrees; index 2 gives pi/2, so x is 5 and z about 0. Yaw equals the
        // same angle, turning each root's length along +z away from the crown, and odd indices
        // tilt a little more (0.09 against 0.04).
        float angle = index * ((float) Math.PI * 2.0F) / ROOT_COUNT;
        float x = Mth.sin(angle) * 5.0F;
        float z = Mth.cos(angle) * 5.0F;
        parent.addOrReplaceChild("root_" + index, CubeListBuilder.create()
                .texOffs(48, 96).addBox(-1.4F, -1.5F, -1.5F, 2.8F, 3.0F, 17.0F)
                .texOffs(80, 96).addBox(-0.85F, -1.0F, 14.0F, 1.7F, 2.0F, 9.0F),
                PartPose.offsetAndRotation(x, -1.0F, z, 0.04F + (index % 2) * 0.05F, angle, 0.0F));
    }

    private static void addLeaf(PartDefinition root, String name, boolean left) {
        // Mirrors the leaves: left boxes extend along +x from the pivot and right ones along -x,
        // and zRot gives -0.24 for left and 0.24 for right, the rest values setupAnim applies.
        float side = left ? 1.0F : -1.0F;
        root.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(0, 104).addBox(left ? 0.0F : -19.0F, -2.0F, -2.0F, 19.0F, 4.0F, 4.0F)
                .texOffs(0, 112).addBox(left ? 5.0F : -23.0F, -5.0F, -1.6F, 18.0F, 4.0F, 3.2F)
                .texOffs(48, 112).addBox(left ? 9.0F : -27.0F, 1.0F, -1.4F, 18.0F, 4.0F, 2.8F)
                .texOffs(82, 64).addBox(left ? 16.0F : -18.0F, 3.0F, -0.6F, 2.0F, 11.0F, 1.2F),
                PartPose.offsetAndRotation(left ? 2.2F : -2.2F, 5.5F, 0.5F, 0.12F, 0.0F, -side * 0.24F));
    }

    private static void addPetal(PartDefinition flower, int index) {
        // Index 0 has angle 0 and sits at (0, -10), straight up since -y is up; index 4 gets pi/2
        // and sits at (10, 0). zRot equal to the angle turns each petal to follow the circle.
        float angle = index * ((float) Math.PI * 2.0F) / PETAL_COUNT;
        // Even petals are major: radius 10, length 14, width 8; odd ones sit further out at 11 but
        // are shorter at 11 and narrower at 6.
        boolean major = index % 2 == 0;
        float radius = major ? 10.0F : 11.0F;
        float length = major ? 14.0F : 11.0F;
        float width = major ? 8.0F : 6.0F;
        // Example: index 5 gives 5 & 3 = 1, so (1 - 1.5) * 0.24 = -0.12; the four layers are
        // -0.36, -0.12, 0.12 and 0.36.
        float depthOffset = ((index & 3) - 1.5F) * PETAL_DEPTH_LAYER_STEP;
        // Texture column cycles 0, 16, 32 by index % 3, out of step with the major/minor
        // alternation.
        int textureX = index % 3 == 0 ? 0 : index % 3 == 1 ? 16 : 32;
        flower.addOrReplaceChild("petal_" + index, CubeListBuilder.create()
                .texOffs(textureX, 0).addBox(-width * 0.5F, -length, -1.8F, width, length, 3.6F)
                .texOffs(textureX, 24).addBox(-width * 0.33F, -length - 3.0F, -1.4F, width * 0.66F, 4.0F, 2.8F),
                PartPose.offsetAndRotation(Mth.sin(angle) * radius, -Mth.cos(angle) * radius,
                        depthOffset, 0.0F, 0.0F, angle));
    }

    private static void addTendril(PartDefinition flower, int index) {
        // x runs from -12 at index 0 to 12 at index 6 in steps of 4; length cycles 8, 12, 16.
        // Outer tendrils hang at y 10.08, the centre one at 12, forming a shallow arc, and zRot
        // fans them evenly around index 3.
        float x = -12.0F + index * 4.0F;
        float length = 8.0F + (index % 3) * 4.0F;
        flower.addOrReplaceChild("tendril_" + index, CubeListBuilder.create()
                .texOffs(48, 64).addBox(-0.8F, 0.0F, -0.8F, 1.6F, length, 1.6F)
                .texOffs(82, 64).addBox(-0.55F, length - 1.0F, -0.55F, 1.1F, 4.0F, 1.1F),
                PartPose.offsetAndRotation(x, 12.0F - Math.abs(x) * 0.16F, 0.5F, 0.05F, 0.0F, (index - 3) * 0.055F));
    }

    @Override
    public void setupAnim(SwarmblossomColossusRenderState state) {
        super.setupAnim(state);
        // A non-finite age falls back to 0 so the sine-driven sway stays finite.
        float age = Float.isFinite(state.ageInTicks) ? state.ageInTicks : 0.0F;
        // attackTime 0.5 gives 1 and 0.25 about 0.71, while 0 and 1 give 0, so every attack offset
        // starts and ends a swing at rest.
        float attack = Mth.sin(Mth.clamp(state.attackTime, 0.0F, 1.0F) * (float) Math.PI);
        float hurt = state.hasRedOverlay ? 1.0F : 0.0F;
        // Ramps over the first 20 ticks of dying; deathTime 10 gives 0.5.
        float death = Mth.clamp(state.deathTime / 20.0F, 0.0F, 1.0F);

        // +y points down in model space, so the crown sinks by at most 0.35 at the swing peak.
        rootCrown.y = 24.0F + attack * 0.35F;
        rootCrown.yRot = 0.0F;
        lowerTrunk.zRot = -0.08F - hurt * 0.035F;
        middleTrunk.zRot = 0.14F + attack * 0.055F;
        middleTrunk.yRot = -0.16F;
        upperTrunk.zRot = -0.15F - attack * 0.11F;
        upperTrunk.xRot = death * 0.65F;

        // Death tips the flower forward by up to 0.8 while an attack pulls it back by up to 0.22.
        flower.xRot = -attack * 0.22F + death * 0.8F;
        flower.yRot = 0.0F;
        // The roll sways only while attack is nonzero, and never at rest.
        flower.zRot = Mth.sin(age * 0.19F) * attack * 0.11F;
        float bloomScale = 1.0F + attack * 0.085F;
        flower.xScale = bloomScale;
        flower.yScale = 1.0F + attack * 0.035F;
        flower.zScale = bloomScale;

        // Partly cancels the roll the face inherits from the flower, so it stays steadier than the
        // petals.
        hiveFace.zRot = -flower.zRot * 0.28F;
        hiveFace.z = -attack * 0.65F;
        leftLeaf.zRot = -0.24F - attack * 0.28F;
        rightLeaf.zRot = 0.24F + attack * 0.28F;
        leftLeaf.xRot = 0.12F;
        rightLeaf.xRot = 0.12F;

        for (int i = 0; i < petals.size(); i++) {
            ModelPart petal = petals.get(i);
            // Same angle as addPetal, so with no attack the petal keeps its layer rotation;
            // alternating sends even and odd petals opposite ways.
            float base = i * ((float) Math.PI * 2.0F) / PETAL_COUNT;
            float alternating = i % 2 == 0 ? 1.0F : -1.0F;
            petal.zRot = base + attack * 0.19F * alternating;
            petal.xRot = -0.025F - attack * 0.34F;
            petal.yRot = 0.0F;
            // zScale is left alone, so petals grow in outline but not in thickness.
            float petalScale = 1.0F + attack * (i % 2 == 0 ? 0.11F : 0.07F);
            petal.xScale = petalScale;
            petal.yScale = petalScale;
        }
        for (int i = 0; i < roots.size(); i++) {
            ModelPart root = roots.get(i);
            // Added to rather than assigned, so the result builds on whatever tilt the root holds
            // on entry; the layer gives even roots 0.04 and odd roots 0.09.
            root.xRot += attack * 0.055F;
            root.zRot = 0.0F;
            root.yScale = 1.0F + attack * 0.09F;
        }
        for (int i = 0; i < tendrils.size(); i++) {
            ModelPart tendril = tendrils.get(i);
            // The per-index phase keeps tendrils out of step, and the attack factor holds them at
            // their rest angles between swings.
            tendril.xRot = 0.05F + Mth.sin(age * 0.12F + i * 0.76F) * attack * 0.16F;
            tendril.zRot = (i - 3) * 0.055F + Mth.cos(age * 0.09F + i) * attack * 0.08F;
        }
        for (int i = 0; i < broodLights.size(); i++) {
            ModelPart light = broodLights.get(i);
            // Lights wobble out of phase and swell to 1.24 at the swing peak.
            light.zRot = Mth.sin(age * 0.28F + i * 1.13F) * attack * 0.16F;
            float scale = 1.0F + attack * 0.24F;
            light.xScale = scale;
            light.yScale = scale;
            light.zScale = scale;
        }
    }
}
