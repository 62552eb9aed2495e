/*
 * Builds a static model of a bone spike with a skull-shaped guard, barbs, a grip and a tapering
 * grooved blade. Every part is a root child with a zero pose, so nothing in it animates. submit
 * draws a cutout base pass, then a full-bright pass with the glow texture, then an enchantment
 * glint pass only when foil is true. Glow-only cubes all take their texture from the region at (0,
 * 48).
 */
package com.telrenor.ghostworks.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

public final class CarversLastSpikeModel extends Model<Unit> {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/carvers_last_spike.png");
    public static final Identifier GLOW = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/carvers_last_spike_glow.png");

    public CarversLastSpikeModel() {
        // The layer is rebuilt and baked for each new instance.
        super(layer().bakeRoot(), RenderTypes::entityCutout);
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The handle runs toward +y; the blade built below extends toward -y.
        box(root, "shaft", 0, -0.5F, 5.0F, -0.5F, 1.0F, 15.0F, 1.0F);
        box(root, "grip", 32, -0.8F, 19.5F, -0.8F, 1.6F, 5.5F, 1.6F);
        box(root, "pommel", 0, -1.0F, 25.0F, -1.0F, 2.0F, 1.6F, 2.0F);
        box(root, "grip_collar", 0, -0.85F, 18.5F, -0.85F, 1.7F, 1.0F, 1.7F);
        box(root, "shaft_joint", 48, -0.65F, 11.0F, -0.65F, 1.3F, 1.5F, 1.3F);

        box(root, "skull", 0, -1.9F, 2.0F, -0.8F, 3.8F, 2.8F, 1.8F);
        box(root, "brow", 0, -2.0F, 1.7F, -1.15F, 4.0F, 0.6F, 2.25F);
        box(root, "jaw", 0, -1.2F, 4.8F, -0.85F, 2.4F, 0.8F, 1.5F);
        box(root, "nose", 32, -0.25F, 3.8F, -0.94F, 0.5F, 0.6F, 0.14F);
        // The sockets span x -1.4..-0.45 and 0.45..1.4, which are mirror images. Each glowing eye
        // is inset 0.22 inside its socket. The barbs step 0.55 outward and 0.85 down per step.
        for (int side : new int[] {-1, 1}) {
            float eyeX = side < 0 ? -1.4F : 0.45F;
            box(root, "socket_" + side, 32, eyeX, 2.65F, -1.03F, 0.95F, 1.0F, 0.23F);
            glow(root, "eye_" + side, eyeX + 0.22F, 2.85F, -1.10F, 0.48F, 0.52F, 0.07F);
            for (int step = 0; step < 3; step++) {
                float x = side < 0 ? -2.6F - step * 0.55F : 1.8F + step * 0.55F;
                box(root, "barb_" + side + "_" + step, 0, x, 4.3F + step * 0.85F, -0.30F + step * 0.04F,
                        0.8F, 1.15F, 0.80F - step * 0.08F);
            }
        }

        // Segments run from y -0.2 (width 2.9) down to -11.6 (width 0.74). The channel is the
        // smaller of 0.45 and 40% of the width, about 0.30 at step 6. The two side walls take the
        // rest equally, so wall + channel + wall equals the width. The marrow glow fills the
        // channel on every segment except the tip.
        for (int step = 0; step < 7; step++) {
            float y = 1.7F - (step + 1) * 1.9F;
            float width = 2.9F - step * 0.36F;
            float depth = 1.1F - step * 0.10F;
            box(root, "blade_back_" + step, 0, -width / 2.0F, y, -depth / 2.0F + 0.2F, width, 1.9F, depth - 0.2F);
            float channel = Math.min(0.45F, width * 0.40F);
            float sideWidth = (width - channel) / 2.0F;
            box(root, "blade_left_" + step, 0, -width / 2.0F, y, -depth / 2.0F, sideWidth, 1.9F, 0.2F);
            box(root, "blade_right_" + step, 0, channel / 2.0F, y, -depth / 2.0F, sideWidth, 1.9F, 0.2F);
            if (step < 6) {
                glow(root, "marrow_" + step, -channel / 2.0F, y + 0.05F, -depth / 2.0F + 0.04F, channel, 1.8F, 0.12F);
            }
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Only u varies, and v is always 0.
     */
    private static void box(PartDefinition root, String name, int u, float x, float y, float z, float w, float h, float d) {
        root.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, 0).addBox(x, y, z, w, h, d), PartPose.ZERO);
    }

    private static void glow(PartDefinition root, String name, float x, float y, float z, float w, float h, float d) {
        root.addOrReplaceChild(name, CubeListBuilder.create().texOffs(0, 48).addBox(x, y, z, w, h, d), PartPose.ZERO);
    }

    /**
     * Passes are submitted in order 0, 1 and 2, so the glow and glint draw over the base. The glow
     * pass ignores the light argument.
     */
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outline, boolean foil) {
        collector.order(0).submitModel(this, Unit.INSTANCE, pose, RenderTypes.entityCutout(TEXTURE), light, overlay, outline, null);
        // Packed light 0xF00000 for the emissive glow pass
        collector.order(1).submitModel(this, Unit.INSTANCE, pose, RenderTypes.eyes(GLOW), 15728640, overlay, outline, null);
        if (foil) {
            collector.order(2).submitModel(this, Unit.INSTANCE, pose, RenderTypes.entityGlint(), light, overlay, outline, null);
        }
    }
}
