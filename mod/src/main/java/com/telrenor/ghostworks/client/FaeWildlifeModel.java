/*
 * Builds and animates one cuboid model that holds six separate creatures (wisp, moth, nixie, fox,
 * firefly, dragonfly) as sibling subtrees under a shared root, all textured from one 128 by 128
 * sheet. createBodyLayer defines the mesh, and the constructor takes the animated parts back out
 * of the baked tree by child name. setupAnim runs with a FaeWildlifeRenderState and hides every
 * subtree except the one matching state.kind. It then writes bob, sway, flap and gait angles for
 * all six creatures, driven mostly by ageInTicks and, for the fox, by head angles and walk
 * animation values.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.FaeWildlifeEntity;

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

/**
 * The generic parameter ties setupAnim to FaeWildlifeRenderState, so the kind, age, head angles
 * and walk values it reads must already be filled into that state before the model is posed.
 */
public final class FaeWildlifeModel extends EntityModel<FaeWildlifeRenderState> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        Identifier.fromNamespaceAndPath("ghostworks", "fae_wildlife"), "main");

    /**
     * Only parts that setupAnim moves are kept as fields; the crown, antennae, brow and the fixed
     * body boxes move only with their parent parts.
     */
    private final ModelPart wisp;
    private final ModelPart wispStreamers;
    private final ModelPart moth;
    private final ModelPart mothLeftWing;
    private final ModelPart mothRightWing;
    private final ModelPart nixie;
    private final ModelPart nixieTail;
    private final ModelPart nixieHair;
    private final ModelPart fox;
    private final ModelPart foxHead;
    private final ModelPart foxFrontLeftLeg;
    private final ModelPart foxFrontRightLeg;
    private final ModelPart foxBackLeftLeg;
    private final ModelPart foxBackRightLeg;
    private final ModelPart foxTails;
    private final ModelPart firefly;
    private final ModelPart fireflyLeftWings;
    private final ModelPart fireflyRightWings;
    private final ModelPart dragonfly;
    private final ModelPart dragonflyLeftWings;
    private final ModelPart dragonflyRightWings;

    /**
     * The root must be baked from createBodyLayer's mesh, because each lookup uses a child name
     * and parent from there; renaming or re-parenting a part there means changing its string here
     * too, and nested parts such as wings are fetched from their creature's part, not from root.
     */
    public FaeWildlifeModel(ModelPart root) {
        super(root);
        this.wisp = root.getChild("wisp");
        this.wispStreamers = this.wisp.getChild("streamers");
        this.moth = root.getChild("moth");
        this.mothLeftWing = this.moth.getChild("left_wing");
        this.mothRightWing = this.moth.getChild("right_wing");
        this.nixie = root.getChild("nixie");
        this.nixieTail = this.nixie.getChild("tail");
        this.nixieHair = this.nixie.getChild("hair");
        this.fox = root.getChild("fox");
        this.foxHead = this.fox.getChild("head");
        this.foxFrontLeftLeg = this.fox.getChild("front_left_leg");
        this.foxFrontRightLeg = this.fox.getChild("front_right_leg");
        this.foxBackLeftLeg = this.fox.getChild("back_left_leg");
        this.foxBackRightLeg = this.fox.getChild("back_right_leg");
        this.foxTails = this.fox.getChild("tails");
        this.firefly = root.getChild("firefly");
        this.fireflyLeftWings = this.firefly.getChild("left_wings");
        this.fireflyRightWings = this.firefly.getChild("right_wings");
        this.dragonfly = root.getChild("dragonfly");
        this.dragonflyLeftWings = this.dragonfly.getChild("left_wings");
        this.dragonflyRightWings = this.dragonfly.getChild("right_wings");
    }

    /**
     * Each creature is a direct child of root with its pivot set by PartPose.offset; setupAnim
     * rewrites y for the wisp, moth, firefly and dragonfly using these same base values (13, 14,
     * 13 and 13.5), so moving a creature here needs the matching constant changed there.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition wisp = root.addOrReplaceChild("wisp", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-1.55F, -1.55F, -1.55F, 3.1F, 3.1F, 3.1F)
            .texOffs(14, 0).addBox(-2.2F, -0.28F, -2.2F, 4.4F, 0.56F, 4.4F)
            .texOffs(14, 6).addBox(-0.28F, -2.2F, -2.2F, 0.56F, 4.4F, 4.4F, new CubeDeformation(0.02F))
            .texOffs(32, 0).addBox(-2.15F, -2.15F, -0.22F, 0.44F, 4.3F, 0.44F)
            .texOffs(36, 0).addBox(1.71F, -2.15F, -0.22F, 0.44F, 4.3F, 0.44F)
            .texOffs(40, 0).addBox(-0.22F, -2.15F, -2.15F, 0.44F, 4.3F, 0.44F)
            .texOffs(44, 0).addBox(-0.22F, -2.15F, 1.71F, 0.44F, 4.3F, 0.44F),
            PartPose.offset(0.0F, 13.0F, 0.0F));
        wisp.addOrReplaceChild("crown", CubeListBuilder.create()
            .texOffs(48, 0).addBox(-0.35F, -4.6F, -0.35F, 0.7F, 2.7F, 0.7F)
            .texOffs(54, 0).addBox(-2.25F, -3.55F, -0.3F, 1.95F, 0.55F, 0.6F)
            .texOffs(54, 3).addBox(0.3F, -3.55F, -0.3F, 1.95F, 0.55F, 0.6F)
            .texOffs(62, 0).addBox(-1.75F, -4.15F, -0.25F, 0.55F, 1.35F, 0.5F)
            .texOffs(66, 0).addBox(1.2F, -4.15F, -0.25F, 0.55F, 1.35F, 0.5F),
            PartPose.ZERO);
        // Streamers use PartPose.ZERO and so share the wisp's pivot, which means their xRot and
        // zRot sway in setupAnim swings them about the center of the orb rather than about their
        // top ends.
        wisp.addOrReplaceChild("streamers", CubeListBuilder.create()
            .texOffs(70, 0).addBox(-1.75F, 1.7F, -0.28F, 0.55F, 5.2F, 0.55F)
            .texOffs(74, 0).addBox(-0.28F, 1.8F, -0.28F, 0.56F, 7.4F, 0.56F)
            .texOffs(78, 0).addBox(1.2F, 1.7F, -0.28F, 0.55F, 4.6F, 0.55F)
            .texOffs(82, 0).addBox(-1.5F, 6.5F, -0.22F, 1.3F, 0.45F, 0.45F)
            .texOffs(88, 0).addBox(0.15F, 8.7F, -0.22F, 1.25F, 0.45F, 0.45F),
            PartPose.ZERO);

        PartDefinition moth = root.addOrReplaceChild("moth", CubeListBuilder.create()
            .texOffs(0, 32).addBox(-1.45F, -1.4F, -2.7F, 2.9F, 2.8F, 4.4F)
            .texOffs(16, 32).addBox(-1.7F, -1.65F, -4.25F, 3.4F, 3.25F, 1.8F)
            .texOffs(30, 32).addBox(-1.05F, -1.0F, 1.35F, 2.1F, 2.0F, 2.4F)
            .texOffs(42, 32).addBox(-0.72F, -0.7F, 3.45F, 1.44F, 1.4F, 2.15F)
            .texOffs(52, 32).addBox(-1.85F, -0.7F, -4.55F, 0.75F, 0.9F, 0.38F)
            .texOffs(58, 32).addBox(1.1F, -0.7F, -4.55F, 0.75F, 0.9F, 0.38F),
            PartPose.offset(0.0F, 14.0F, 0.0F));
        // Left wing boxes start at x 0 and extend toward positive x from a pivot 1.2 off the body
        // center, so a zRot on this part hinges the wing at its root; the right wing mirrors this
        // with boxes reaching toward negative x from x -1.2.
        moth.addOrReplaceChild("left_wing", CubeListBuilder.create()
            .texOffs(0, 48).addBox(0.0F, -0.28F, -3.8F, 8.4F, 0.56F, 4.4F)
            .texOffs(0, 54).addBox(1.2F, -0.24F, 0.2F, 7.0F, 0.48F, 4.2F)
            .texOffs(0, 60).addBox(3.3F, -0.2F, 3.9F, 4.2F, 0.4F, 2.8F),
            PartPose.offset(1.2F, -0.4F, 0.0F));
        moth.addOrReplaceChild("right_wing", CubeListBuilder.create()
            .texOffs(36, 48).addBox(-8.4F, -0.28F, -3.8F, 8.4F, 0.56F, 4.4F)
            .texOffs(36, 54).addBox(-8.2F, -0.24F, 0.2F, 7.0F, 0.48F, 4.2F)
            .texOffs(48, 60).addBox(-7.5F, -0.2F, 3.9F, 4.2F, 0.4F, 2.8F),
            PartPose.offset(-1.2F, -0.4F, 0.0F));
        moth.addOrReplaceChild("antennae", CubeListBuilder.create()
            .texOffs(64, 32).addBox(-1.3F, -3.65F, -4.8F, 0.38F, 3.0F, 0.38F)
            .texOffs(68, 32).addBox(0.92F, -3.65F, -4.8F, 0.38F, 3.0F, 0.38F)
            .texOffs(72, 32).addBox(-1.65F, -4.05F, -4.95F, 0.7F, 0.65F, 0.5F)
            .texOffs(76, 32).addBox(0.95F, -4.05F, -4.95F, 0.7F, 0.65F, 0.5F),
            PartPose.ZERO);

        PartDefinition nixie = root.addOrReplaceChild("nixie", CubeListBuilder.create()
            .texOffs(64, 0).addBox(-2.35F, -7.8F, -1.75F, 4.7F, 4.8F, 3.5F)
            .texOffs(64, 10).addBox(-1.9F, -3.2F, -1.15F, 3.8F, 4.9F, 2.3F)
            .texOffs(80, 10).addBox(-2.15F, -2.75F, -1.35F, 4.3F, 1.0F, 2.7F)
            .texOffs(92, 10).addBox(-4.7F, -2.55F, -0.55F, 2.8F, 0.7F, 1.1F)
            .texOffs(92, 14).addBox(1.9F, -2.55F, -0.55F, 2.8F, 0.7F, 1.1F)
            .texOffs(104, 10).addBox(-1.65F, -5.75F, -1.98F, 0.8F, 0.95F, 0.28F)
            .texOffs(110, 10).addBox(0.85F, -5.75F, -1.98F, 0.8F, 0.95F, 0.28F)
            .texOffs(116, 10).addBox(-0.5F, -4.55F, -2.02F, 1.0F, 0.25F, 0.25F),
            PartPose.offset(0.0F, 17.0F, 0.0F));
        nixie.addOrReplaceChild("hair", CubeListBuilder.create()
            .texOffs(80, 0).addBox(-2.85F, -8.45F, 1.2F, 5.7F, 6.4F, 1.15F)
            .texOffs(94, 0).addBox(-3.1F, -8.25F, -2.15F, 6.2F, 1.0F, 4.1F)
            .texOffs(112, 0).addBox(-3.55F, -7.2F, -0.6F, 0.8F, 4.8F, 1.0F)
            .texOffs(118, 0).addBox(2.75F, -7.2F, -0.6F, 0.8F, 4.8F, 1.0F),
            PartPose.ZERO);
        nixie.addOrReplaceChild("tail", CubeListBuilder.create()
            .texOffs(64, 18).addBox(-1.45F, 1.2F, -1.0F, 2.9F, 5.8F, 2.0F)
            .texOffs(76, 18).addBox(-1.1F, 6.5F, -0.75F, 2.2F, 3.3F, 1.5F)
            .texOffs(86, 18).addBox(-4.4F, 8.5F, -0.55F, 4.4F, 2.8F, 1.1F)
            .texOffs(98, 18).addBox(0.0F, 8.5F, -0.55F, 4.4F, 2.8F, 1.1F)
            .texOffs(112, 18).addBox(-3.0F, 3.5F, -0.45F, 1.7F, 2.6F, 0.9F)
            .texOffs(120, 18).addBox(1.3F, 3.5F, -0.45F, 1.7F, 2.6F, 0.9F),
            PartPose.ZERO);

        // The head, legs and tails are children of this body part, so their offsets and rotations
        // are taken relative to its pivot at z 1.0; unlike the flyers, the fox gets no y bob in
        // setupAnim.
        PartDefinition fox = root.addOrReplaceChild("fox", CubeListBuilder.create()
            .texOffs(0, 72).addBox(-2.7F, -2.6F, -4.5F, 5.4F, 5.2F, 9.0F)
            .texOffs(30, 72).addBox(-3.05F, -2.8F, -4.7F, 6.1F, 5.0F, 2.7F),
            PartPose.offset(0.0F, 17.0F, 1.0F));
        // The head pivot sits at y -1.0 and z -5.0 from the body pivot, so the yaw and pitch set
        // in setupAnim turn the muzzle, eyes and ears together about that neck point.
        PartDefinition foxHead = fox.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(48, 72).addBox(-3.0F, -3.35F, -4.5F, 6.0F, 5.7F, 5.0F)
            .texOffs(48, 84).addBox(-1.8F, -0.45F, -6.55F, 3.6F, 2.4F, 2.4F)
            .texOffs(68, 84).addBox(-0.7F, 0.15F, -6.9F, 1.4F, 1.0F, 0.55F)
            .texOffs(76, 72).addBox(-3.0F, -6.35F, -2.8F, 1.75F, 3.4F, 1.7F, new CubeDeformation(0.02F))
            .texOffs(84, 72).addBox(1.25F, -6.35F, -2.8F, 1.75F, 3.4F, 1.7F, new CubeDeformation(0.02F))
            .texOffs(92, 72).addBox(-2.58F, -5.75F, -2.93F, 0.85F, 1.65F, 0.35F)
            .texOffs(98, 72).addBox(1.73F, -5.75F, -2.93F, 0.85F, 1.65F, 0.35F)
            .texOffs(104, 72).addBox(-2.2F, -1.7F, -4.78F, 1.0F, 0.85F, 0.3F)
            .texOffs(110, 72).addBox(1.2F, -1.7F, -4.78F, 1.0F, 0.85F, 0.3F),
            PartPose.offset(0.0F, -1.0F, -5.0F));
        foxHead.addOrReplaceChild("brow", CubeListBuilder.create()
            .texOffs(70, 72).addBox(-2.6F, -2.7F, -4.95F, 5.2F, 0.55F, 0.55F),
            PartPose.ZERO);
        // Each leg box starts at its pivot (y 0) and runs 5.3 along +y, so the xRot written in
        // setupAnim swings the leg about its top end.
        fox.addOrReplaceChild("front_left_leg", CubeListBuilder.create()
            .texOffs(0, 90).addBox(-0.72F, 0.0F, -0.72F, 1.44F, 5.3F, 1.44F),
            PartPose.offset(2.0F, 1.8F, -3.45F));
        fox.addOrReplaceChild("front_right_leg", CubeListBuilder.create()
            .texOffs(8, 90).addBox(-0.72F, 0.0F, -0.72F, 1.44F, 5.3F, 1.44F),
            PartPose.offset(-2.0F, 1.8F, -3.45F));
        fox.addOrReplaceChild("back_left_leg", CubeListBuilder.create()
            .texOffs(16, 90).addBox(-0.78F, 0.0F, -0.78F, 1.56F, 5.3F, 1.56F),
            PartPose.offset(2.0F, 1.8F, 3.25F));
        fox.addOrReplaceChild("back_right_leg", CubeListBuilder.create()
            .texOffs(24, 90).addBox(-0.78F, 0.0F, -0.78F, 1.56F, 5.3F, 1.56F),
            PartPose.offset(-2.0F, 1.8F, 3.25F));
        // The tails part is the only one built with a rotation: it keeps its 0.35 radian xRot tilt
        // from this pose because setupAnim writes only its yRot and zRot.
        fox.addOrReplaceChild("tails", CubeListBuilder.create()
            .texOffs(34, 92).addBox(-1.5F, -1.5F, 2.5F, 3.0F, 3.0F, 10.5F)
            .texOffs(62, 92).addBox(-3.0F, -0.8F, 2.0F, 2.5F, 2.5F, 9.2F)
            .texOffs(86, 92).addBox(0.5F, -0.8F, 2.0F, 2.5F, 2.5F, 9.2F)
            .texOffs(110, 92).addBox(-1.15F, -1.2F, 11.2F, 2.3F, 2.3F, 3.0F),
            PartPose.offsetAndRotation(0.0F, -0.5F, 4.5F, 0.35F, 0.0F, 0.0F));

        PartDefinition firefly = root.addOrReplaceChild("firefly", CubeListBuilder.create()
            .texOffs(88, 72).addBox(-0.9F, -0.8F, -1.25F, 1.8F, 1.6F, 2.3F)
            .texOffs(98, 72).addBox(-0.75F, -0.72F, 0.72F, 1.5F, 1.44F, 1.35F)
            .texOffs(108, 72).addBox(-0.62F, -0.6F, 1.82F, 1.24F, 1.2F, 1.15F)
            .texOffs(88, 82).addBox(-1.05F, -0.9F, -2.15F, 2.1F, 1.8F, 1.15F)
            .texOffs(100, 82).addBox(-1.12F, -0.45F, -2.42F, 0.52F, 0.65F, 0.35F)
            .texOffs(104, 82).addBox(0.6F, -0.45F, -2.42F, 0.52F, 0.65F, 0.35F)
            .texOffs(108, 82).addBox(-0.78F, -1.35F, -2.4F, 0.24F, 0.85F, 0.24F)
            .texOffs(112, 82).addBox(0.54F, -1.35F, -2.4F, 0.24F, 0.85F, 0.24F),
            PartPose.offset(0.0F, 13.0F, 0.0F));
        firefly.addOrReplaceChild("left_wings", CubeListBuilder.create()
            .texOffs(88, 88).addBox(0.0F, -0.12F, -1.2F, 3.3F, 0.24F, 1.45F)
            .texOffs(88, 91).addBox(0.2F, -0.1F, 0.15F, 2.65F, 0.2F, 1.25F),
            PartPose.offset(0.55F, -0.55F, 0.0F));
        firefly.addOrReplaceChild("right_wings", CubeListBuilder.create()
            .texOffs(102, 88).addBox(-3.3F, -0.12F, -1.2F, 3.3F, 0.24F, 1.45F)
            .texOffs(104, 91).addBox(-2.85F, -0.1F, 0.15F, 2.65F, 0.2F, 1.25F),
            PartPose.offset(-0.55F, -0.55F, 0.0F));

        PartDefinition dragonfly = root.addOrReplaceChild("dragonfly", CubeListBuilder.create()
            .texOffs(0, 104).addBox(-1.05F, -0.95F, -2.75F, 2.1F, 1.9F, 3.8F)
            .texOffs(14, 104).addBox(-1.5F, -1.3F, -4.35F, 3.0F, 2.6F, 1.85F)
            .texOffs(26, 104).addBox(-1.65F, -0.75F, -4.62F, 0.72F, 1.15F, 0.38F)
            .texOffs(30, 104).addBox(0.93F, -0.75F, -4.62F, 0.72F, 1.15F, 0.38F)
            .texOffs(36, 104).addBox(-0.68F, -0.65F, 0.65F, 1.36F, 1.3F, 2.0F)
            .texOffs(46, 104).addBox(-0.58F, -0.56F, 2.4F, 1.16F, 1.12F, 2.15F)
            .texOffs(56, 104).addBox(-0.48F, -0.47F, 4.3F, 0.96F, 0.94F, 2.2F)
            .texOffs(66, 104).addBox(-0.36F, -0.36F, 6.25F, 0.72F, 0.72F, 1.8F)
            .texOffs(74, 104).addBox(-2.2F, 0.55F, -2.0F, 0.32F, 0.32F, 3.1F)
            .texOffs(80, 104).addBox(1.88F, 0.55F, -2.0F, 0.32F, 0.32F, 3.1F),
            PartPose.offset(0.0F, 13.5F, 0.0F));
        dragonfly.addOrReplaceChild("left_wings", CubeListBuilder.create()
            .texOffs(0, 114).addBox(0.0F, -0.16F, -2.45F, 7.4F, 0.32F, 2.45F)
            .texOffs(0, 118).addBox(0.1F, -0.14F, 0.25F, 6.25F, 0.28F, 2.2F)
            .texOffs(32, 114).addBox(5.7F, -0.2F, -2.15F, 1.9F, 0.4F, 1.85F),
            PartPose.offset(0.5F, -0.5F, 0.0F));
        dragonfly.addOrReplaceChild("right_wings", CubeListBuilder.create()
            .texOffs(48, 114).addBox(-7.4F, -0.16F, -2.45F, 7.4F, 0.32F, 2.45F)
            .texOffs(48, 118).addBox(-6.35F, -0.14F, 0.25F, 6.25F, 0.28F, 2.2F)
            .texOffs(80, 114).addBox(-7.6F, -0.2F, -2.15F, 1.9F, 0.4F, 1.85F),
            PartPose.offset(-0.5F, -0.5F, 0.0F));

        // 128 by 128 is the texture sheet size that every texOffs above indexes into, so any new
        // box needs an offset that keeps its UV area inside it.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(FaeWildlifeRenderState state) {
        // The superclass call comes first so that every assignment below overrides whatever it
        // sets for this frame.
        super.setupAnim(state);
        // Since kind is compared against six distinct enum values, at most one subtree is visible;
        // a hidden part is skipped together with its children, and a kind outside these six, or
        // null, leaves all of them hidden.
        this.wisp.visible = state.kind == FaeWildlifeEntity.Kind.WISP;
        this.moth.visible = state.kind == FaeWildlifeEntity.Kind.MOTH;
        this.nixie.visible = state.kind == FaeWildlifeEntity.Kind.NIXIE;
        this.fox.visible = state.kind == FaeWildlifeEntity.Kind.FOX;
        this.firefly.visible = state.kind == FaeWildlifeEntity.Kind.FIREFLY;
        this.dragonfly.visible = state.kind == FaeWildlifeEntity.Kind.DRAGONFLY;

        // Every age-driven value below is a sine of ageInTicks times a rate, so the cycle length
        // in ticks is 2π divided by that rate; for example the wisp bob at 0.11 repeats about
        // every 57 ticks and the dragonfly wings at 2.35 about every 2.7 ticks.
        float t = state.ageInTicks;
        // The bob adds up to ±0.7 to the same 13.0 base used in createBodyLayer, so wisp.y stays
        // between 12.3 and 13.7.
        this.wisp.y = 13.0F + Mth.sin(t * 0.11F) * 0.7F;
        // The spin angle grows with age instead of wrapping; at 0.025 radians per tick one full
        // turn takes about 251 ticks.
        this.wisp.yRot = t * 0.025F;
        this.wispStreamers.xRot = Mth.sin(t * 0.12F) * 0.10F;
        this.wispStreamers.zRot = Mth.sin(t * 0.08F) * 0.08F;

        this.moth.y = 14.0F + Mth.sin(t * 0.18F) * 0.45F;
        // The flap swings around a 0.20 radian bias: 0.20 plus or minus 0.75 keeps the left wing
        // between -0.55 and 0.95 radians, and the right wing gets the exact negation so both move
        // as a mirrored pair.
        this.mothLeftWing.zRot = 0.20F + Mth.sin(t * 0.85F) * 0.75F;
        this.mothRightWing.zRot = -0.20F - Mth.sin(t * 0.85F) * 0.75F;

        this.nixieTail.xRot = Mth.sin(t * 0.16F) * 0.22F;
        this.nixieTail.yRot = Mth.sin(t * 0.12F) * 0.18F;
        // Hair sway amplitude is only 0.025 radians, so it reads as a slight drift; the nixie body
        // itself gets no bob or turn here.
        this.nixieHair.zRot = Mth.sin(t * 0.08F) * 0.025F;

        // degrees to radians
        this.foxHead.yRot = state.yRot * 0.017453292F;
        // Pitch is damped to 65 percent of the state value: a 30 degree xRot becomes 0.5236
        // radians times 0.65, about 0.34 radians.
        this.foxHead.xRot = state.xRot * 0.017453292F * 0.65F;
        // walkAnimationSpeed scales the swing, so a fox with zero speed has its legs at 0 whatever
        // walkAnimationPos is; at speed 1 the legs reach ±0.65 radians.
        float walk = Mth.cos(state.walkAnimationPos * 0.7F) * state.walkAnimationSpeed * 0.65F;
        // Diagonal legs share one sign, front left with back right and front right with back left,
        // so opposite corners swing together in a trotting gait.
        this.foxFrontLeftLeg.xRot = walk;
        this.foxBackRightLeg.xRot = walk;
        this.foxFrontRightLeg.xRot = -walk;
        this.foxBackLeftLeg.xRot = -walk;
        // Tail yaw and roll run at different rates (0.09 and 0.07), so the wag and the roll drift
        // in and out of step instead of repeating together.
        this.foxTails.yRot = Mth.sin(t * 0.09F) * 0.34F;
        this.foxTails.zRot = Mth.sin(t * 0.07F) * 0.08F;

        // Like the wisp, the firefly reuses its createBodyLayer base of 13.0 and bobs ±0.40 around
        // it, while xRot tips the whole body, wings included.
        this.firefly.y = 13.0F + Mth.sin(t * 0.16F) * 0.40F;
        this.firefly.xRot = Mth.sin(t * 0.11F) * 0.08F;
        // Firefly wings use a 0.25 bias and a ±0.72 swing at rate 1.65, about a 3.8 tick cycle;
        // the right side again takes the negated value to stay mirrored.
        this.fireflyLeftWings.zRot = 0.25F + Mth.sin(t * 1.65F) * 0.72F;
        this.fireflyRightWings.zRot = -0.25F - Mth.sin(t * 1.65F) * 0.72F;

        // The dragonfly bobs ±0.25 around 13.5 and rolls its whole body by at most 0.045 radians;
        // its wings, at ±0.40 around a 0.12 bias, have the smallest swing but the fastest rate of
        // the three winged creatures.
        this.dragonfly.y = 13.5F + Mth.sin(t * 0.20F) * 0.25F;
        this.dragonfly.zRot = Mth.sin(t * 0.12F) * 0.045F;
        this.dragonflyLeftWings.zRot = 0.12F + Mth.sin(t * 2.35F) * 0.40F;
        this.dragonflyRightWings.zRot = -0.12F - Mth.sin(t * 2.35F) * 0.40F;
    }
}
