/*
 * Builds three baked detail layers on one humanoid skeleton, and a model that shows or hides their
 * shell parts by armour slot. pieces creates empty head, body, arm and leg parts carrying the
 * helmet, chestplate, belt, sleeve, legging and boot shells. Each create method then adds its
 * set's decorations under the helmet and chestplate and bakes the mesh against a 64 by 64 texture.
 * The constructor finds the shells by the child names pieces gives them, so both must change
 * together, and the visibility set by setArmorVisibility stays on the parts until the next call.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;

/**
 * Detail shell of one pixie armour set (holy, leaf or starlight) over the player model. Each
 * armour piece is its own child part, so RelicArmorLayer shows only the pieces that are worn.
 */
public class RelicArmorModel extends HumanoidModel<AvatarRenderState> {
    public static final ModelLayerLocation HOLY_LAYER = layer("holy_armor_details");
    public static final ModelLayerLocation LEAF_LAYER = layer("leaf_armor_details");
    public static final ModelLayerLocation STARLIGHT_LAYER = layer("starlight_pixie_armor_details");
    /**
     * Shells grow 0.6 on every side, so the 8-wide chest box becomes 9.2; the belt and leggings
     * grow only 0.5, which keeps them inside the chestplate and boots where they overlap.
     */
    private static final CubeDeformation SHELL = new CubeDeformation(0.6F);

    private final ModelPart helmet;
    private final ModelPart chestplate;
    private final ModelPart rightSleeve;
    private final ModelPart leftSleeve;
    private final ModelPart belt;
    private final ModelPart rightLegging;
    private final ModelPart leftLegging;
    private final ModelPart rightBoot;
    private final ModelPart leftBoot;

    public RelicArmorModel(ModelPart root) {
        super(root);
        // head, body and the limbs are the parts HumanoidModel takes from root, and each shell is
        // looked up under them by the child name pieces gave it.
        this.helmet = head.getChild("helmet");
        this.chestplate = body.getChild("chestplate");
        this.belt = body.getChild("belt");
        this.rightSleeve = rightArm.getChild("sleeve");
        this.leftSleeve = leftArm.getChild("sleeve");
        this.rightLegging = rightLeg.getChild("legging");
        this.leftLegging = leftLeg.getChild("legging");
        this.rightBoot = rightLeg.getChild("boot");
        this.leftBoot = leftLeg.getChild("boot");
    }

    private static ModelLayerLocation layer(String name) {
        // Every location uses the layer name main, so the path alone tells the three sets apart.
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main");
    }

    /** A halo ring over the helmet and wing plates on the back. */
    public static LayerDefinition createHolyLayer() {
        MeshDefinition mesh = pieces();
        PartDefinition root = mesh.getRoot();
        // The halo spans y -11.5 to -10.5, about 1.9 above the helmet top that SHELL lifts to
        // -8.6; as a helmet child it is hidden along with the helmet.
        root.getChild("head").getChild("helmet").addOrReplaceChild("halo", CubeListBuilder.create()
                .texOffs(0, 48).addBox(-4.0F, -11.5F, -4.0F, 8.0F, 1.0F, 8.0F), PartPose.ZERO);
        // The wings start at z 2.8, 0.2 behind the chestplate's inflated back face at 2.6; mirror
        // flips the texture of the second plate, on the +x side.
        root.getChild("body").getChild("chestplate").addOrReplaceChild("wings", CubeListBuilder.create()
                .texOffs(32, 48).addBox(-6.0F, 1.0F, 2.8F, 4.0F, 8.0F, 1.0F)
                .texOffs(32, 48).mirror().addBox(2.0F, 1.0F, 2.8F, 4.0F, 8.0F, 1.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Leaf crests on the helmet and leaves on the shoulders. */
    public static LayerDefinition createLeafLayer() {
        MeshDefinition mesh = pieces();
        PartDefinition root = mesh.getRoot();
        root.getChild("head").getChild("helmet").addOrReplaceChild("crest", CubeListBuilder.create()
                .texOffs(0, 48).addBox(-0.5F, -12.0F, -3.0F, 1.0F, 3.0F, 7.0F), PartPose.ZERO);
        // The leaves span x 4.5 to 7.5 on each side, just past the chestplate's inflated
        // half-width of 4.6, over the arms pivoted at x 5.
        root.getChild("body").getChild("chestplate").addOrReplaceChild("shoulder_leaves", CubeListBuilder.create()
                .texOffs(32, 48).addBox(-7.5F, -1.0F, -2.5F, 3.0F, 1.0F, 5.0F)
                .texOffs(32, 48).mirror().addBox(4.5F, -1.0F, -2.5F, 3.0F, 1.0F, 5.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Star points on the helmet and a star clasp on the chest. */
    public static LayerDefinition createStarlightLayer() {
        MeshDefinition mesh = pieces();
        PartDefinition root = mesh.getRoot();
        root.getChild("head").getChild("helmet").addOrReplaceChild("star_points", CubeListBuilder.create()
                .texOffs(0, 48).addBox(-3.5F, -11.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(0, 48).addBox(1.5F, -11.0F, -1.0F, 2.0F, 2.0F, 2.0F), PartPose.ZERO);
        // The clasp spans z -3.6 to -2.6, touching the chestplate's inflated front face at -2.6.
        root.getChild("body").getChild("chestplate").addOrReplaceChild("star_clasp", CubeListBuilder.create()
                .texOffs(32, 48).addBox(-1.5F, 3.0F, -3.6F, 3.0F, 3.0F, 1.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** The humanoid parts with one shell child for each armour piece. */
    private static MeshDefinition pieces() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        // The empty hat child gives the head the hat part that HumanoidModel reads.
        head.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        head.addOrReplaceChild("helmet", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, SHELL), PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        body.addOrReplaceChild("chestplate", CubeListBuilder.create()
                .texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, SHELL), PartPose.ZERO);
        // The belt covers the lowest 3 of the chest's 12 units but is switched with the leggings,
        // not the chestplate.
        body.addOrReplaceChild("belt", CubeListBuilder.create()
                .texOffs(16, 32).addBox(-4.0F, 9.0F, -2.0F, 8.0F, 3.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.ZERO);
        // The arms pivot at x -5 and 5, y 2, and the left sleeve repeats the right one as a
        // mirrored box.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.0F, 2.0F, 0.0F))
                .addOrReplaceChild("sleeve", CubeListBuilder.create()
                        .texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, SHELL), PartPose.ZERO);
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5.0F, 2.0F, 0.0F))
                .addOrReplaceChild("sleeve", CubeListBuilder.create()
                        .texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, SHELL), PartPose.ZERO);
        for (String side : new String[] {"right", "left"}) {
            PartDefinition leg = root.addOrReplaceChild(side + "_leg", CubeListBuilder.create(),
                    PartPose.offset(side.equals("right") ? -1.9F : 1.9F, 12.0F, 0.0F));
            // Leggings cover y 0 to 8 of the 12-unit leg and boots cover 8 to 12, so the two
            // pieces can be shown apart; the right leg pivots at x -1.9 and the left at 1.9.
            leg.addOrReplaceChild("legging", CubeListBuilder.create()
                    .texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.ZERO);
            leg.addOrReplaceChild("boot", CubeListBuilder.create()
                    .texOffs(0, 32).addBox(-2.0F, 8.0F, -2.0F, 4.0F, 4.0F, 4.0F, SHELL), PartPose.ZERO);
        }
        return mesh;
    }

    /** Shows the shell pieces of the worn armour pieces and hides the rest. */
    public void setArmorVisibility(boolean helmet, boolean chestplate, boolean leggings, boolean boots) {
        // The chestplate flag also drives both sleeves, and the leggings flag drives the belt and
        // both leggings; decorations under a hidden helmet or chestplate are hidden with it.
        this.helmet.visible = helmet;
        this.chestplate.visible = chestplate;
        this.rightSleeve.visible = chestplate;
        this.leftSleeve.visible = chestplate;
        this.belt.visible = leggings;
        this.rightLegging.visible = leggings;
        this.leftLegging.visible = leggings;
        this.rightBoot.visible = boots;
        this.leftBoot.visible = boots;
    }
}
