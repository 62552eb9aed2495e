/*
 * Builds and animates a small mushroom-creature entity model. createBodyLayer lays out a body, a
 * cap with two child parts, two angled arms, and two legs that each carry a foot, all on a 128×128
 * texture. The constructor looks those parts up again by the same string names. On each frame,
 * setupAnim reads the render state and poses the held parts, either in a seated pose or in a walk
 * cycle driven by walk position and speed, with small sine-based idle motion added on top. The
 * rest offsets used in createBodyLayer (17.4, 12.45, 16.0, 20.25) are repeated in setupAnim, so
 * changing one means changing the other.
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

public final class DuscapMushlingModel extends EntityModel<DuscapMushlingRenderState> {
    /**
     * Layer key that pairs the ghostworks:duscap_mushling id with the "main" layer. The root
     * handed to the constructor has to be baked from the definition registered under this key.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("ghostworks", "duscap_mushling"),
            "main"
    );

    /**
     * Only these parts are held for posing. The gills and feet are not kept as fields and move
     * only through their parents' transforms.
     */
    private final ModelPart body;
    private final ModelPart cap;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    /**
     * This part is a child of the cap, so it inherits every cap offset and rotation. setupAnim
     * only switches its visibility.
     */
    private final ModelPart verdantDetails;

    /**
     * Each lookup depends on the exact child name used in createBodyLayer, so renaming a part
     * there means renaming it here too.
     */
    public DuscapMushlingModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.cap = root.getChild("cap");
        this.leftArm = root.getChild("left_arm");
        this.rightArm = root.getChild("right_arm");
        this.leftLeg = root.getChild("left_leg");
        this.rightLeg = root.getChild("right_leg");
        // This part is fetched from the cap rather than the root because createBodyLayer attaches
        // it under the cap.
        this.verdantDetails = this.cap.getChild("verdant_details");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot sits at y 17.4, and setupAnim reuses that value. The thin boxes start at
        // z between -2.12 and -2.3, just in front of the torso's front face at -1.8, so they sit
        // layered over that face.
        root.addOrReplaceChild(
                "body",
                CubeListBuilder.create()
                        .texOffs(0, 40)
                        .addBox(-2.3F, -3.1F, -1.8F, 4.6F, 6.2F, 3.6F)
                        .texOffs(20, 40)
                        .addBox(-1.75F, -2.5F, -2.12F, 3.5F, 4.8F, 0.55F)
                        .texOffs(60, 40)
                        .addBox(-1.55F, -1.2F, -2.22F, 0.95F, 1.05F, 0.32F)
                        .texOffs(66, 40)
                        .addBox(0.6F, -1.2F, -2.22F, 0.95F, 1.05F, 0.32F)
                        .texOffs(72, 40)
                        .addBox(-1.28F, -0.98F, -2.3F, 0.32F, 0.38F, 0.22F)
                        .texOffs(76, 40)
                        .addBox(0.96F, -0.98F, -2.3F, 0.32F, 0.38F, 0.22F)
                        .texOffs(80, 40)
                        .addBox(-2.0F, 0.25F, -2.18F, 0.7F, 0.38F, 0.2F)
                        .texOffs(86, 40)
                        .addBox(1.3F, 0.25F, -2.18F, 0.7F, 0.38F, 0.2F)
                        .texOffs(92, 40)
                        .addBox(-0.55F, 0.68F, -2.2F, 1.1F, 0.28F, 0.22F),
                PartPose.offset(0.0F, 17.4F, 0.0F)
        );

        // The cap is kept as a PartDefinition so the gills and detail parts can hang from it. Its
        // first three boxes stack flush and narrow upward: the widths 10, 7.8 and 5 span y from
        // -0.6 to 1.0, from -2.3 to -0.6, and from -3.55 to -2.3.
        PartDefinition cap = root.addOrReplaceChild(
                "cap",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-5.0F, -0.6F, -4.15F, 10.0F, 1.6F, 8.3F)
                        .texOffs(0, 12)
                        .addBox(-3.9F, -2.3F, -3.35F, 7.8F, 1.7F, 6.7F)
                        .texOffs(0, 22)
                        .addBox(-2.5F, -3.55F, -2.3F, 5.0F, 1.25F, 4.6F)
                        .texOffs(70, 0)
                        .addBox(-4.35F, 1.02F, -3.55F, 8.7F, 0.16F, 7.1F)
                        .texOffs(50, 0)
                        .addBox(-2.8F, -2.9F, -3.4F, 1.35F, 0.48F, 1.35F)
                        .texOffs(58, 0)
                        .addBox(2.65F, -2.82F, -2.7F, 1.15F, 0.38F, 1.15F)
                        .texOffs(50, 8)
                        .addBox(-0.5F, -3.98F, -0.8F, 1.25F, 0.38F, 1.25F)
                        .texOffs(58, 8)
                        .addBox(2.65F, -2.82F, 0.55F, 0.95F, 0.38F, 0.95F)
                        .texOffs(64, 8)
                        .addBox(-3.6F, -2.88F, 0.8F, 0.95F, 0.38F, 1.0F),
                PartPose.offset(0.0F, 12.45F, 0.0F)
        );

        // The gills hang 1.28 below the cap pivot as five strips 0.2 thick, spaced 1.3 apart along
        // z from -2.65 to 2.55. The two outer strips are narrower (7.6 instead of 8.2).
        cap.addOrReplaceChild(
                "gills",
                CubeListBuilder.create()
                        .texOffs(70, 20)
                        .addBox(-3.8F, -0.1F, -2.65F, 7.6F, 0.2F, 0.42F)
                        .texOffs(70, 22)
                        .addBox(-4.1F, -0.1F, -1.35F, 8.2F, 0.2F, 0.42F)
                        .texOffs(70, 24)
                        .addBox(-4.1F, -0.1F, -0.05F, 8.2F, 0.2F, 0.42F)
                        .texOffs(70, 26)
                        .addBox(-4.1F, -0.1F, 1.25F, 8.2F, 0.2F, 0.42F)
                        .texOffs(70, 28)
                        .addBox(-3.8F, -0.1F, 2.55F, 7.6F, 0.2F, 0.42F),
                PartPose.offset(0.0F, 1.28F, 0.0F)
        );

        // PartPose.ZERO keeps these boxes in the cap's own coordinates. Some of them reach above
        // the cap's top tier, up to y -5.8, and some reach below its rim, down to y 4.08.
        cap.addOrReplaceChild(
                "verdant_details",
                CubeListBuilder.create()
                        .texOffs(96, 52)
                        .addBox(-0.25F, -5.8F, -0.25F, 0.5F, 2.5F, 0.5F)
                        .texOffs(100, 52)
                        .addBox(0.05F, -5.75F, -0.2F, 2.1F, 0.35F, 1.25F)
                        .texOffs(108, 52)
                        .addBox(-1.95F, -5.05F, -0.15F, 1.85F, 0.32F, 1.1F)
                        .texOffs(96, 58)
                        .addBox(-4.7F, -1.02F, -4.02F, 2.5F, 0.36F, 0.52F)
                        .texOffs(106, 58)
                        .addBox(2.7F, -2.72F, 1.7F, 1.1F, 0.34F, 1.35F)
                        .texOffs(96, 63)
                        .addBox(-3.2F, -1.0F, 3.55F, 1.45F, 0.32F, 0.5F)
                        .texOffs(96, 68)
                        .addBox(-5.15F, -0.4F, 1.8F, 0.38F, 4.8F, 0.38F)
                        .texOffs(100, 68)
                        .addBox(4.77F, -0.45F, -1.6F, 0.38F, 3.7F, 0.38F)
                        .texOffs(104, 68)
                        .addBox(-2.15F, 3.7F, -2.05F, 4.3F, 0.38F, 0.38F),
                PartPose.ZERO
        );

        // Both arms use identical boxes and texture offsets. They are mirrored only by their pose,
        // with x at ±2.3 and zRot at ∓0.32. setupAnim overwrites y, xRot and zRot on every frame,
        // and its walking branch reuses -0.10 and ±0.32 as its base values.
        root.addOrReplaceChild(
                "left_arm",
                CubeListBuilder.create()
                        .texOffs(34, 40)
                        .addBox(-0.45F, -0.35F, -0.45F, 0.9F, 3.0F, 0.9F)
                        .texOffs(40, 40)
                        .addBox(-0.62F, 2.25F, -0.65F, 1.24F, 0.75F, 1.3F),
                PartPose.offsetAndRotation(2.3F, 16.0F, -0.1F, -0.1F, 0.0F, -0.32F)
        );
        root.addOrReplaceChild(
                "right_arm",
                CubeListBuilder.create()
                        .texOffs(34, 40)
                        .addBox(-0.45F, -0.35F, -0.45F, 0.9F, 3.0F, 0.9F)
                        .texOffs(40, 40)
                        .addBox(-0.62F, 2.25F, -0.65F, 1.24F, 0.75F, 1.3F),
                PartPose.offsetAndRotation(-2.3F, 16.0F, -0.1F, -0.1F, 0.0F, 0.32F)
        );

        // Each leg carries its foot 2.35 lower and 0.1 toward -z, so the foot turns with the leg's
        // xRot. The foot box reaches 1.85 toward -z but only 0.95 toward +z.
        PartDefinition leftLeg = root.addOrReplaceChild(
                "left_leg",
                CubeListBuilder.create()
                        .texOffs(30, 70)
                        .addBox(-0.72F, -0.25F, -0.68F, 1.44F, 2.75F, 1.36F),
                PartPose.offset(1.15F, 20.25F, 0.0F)
        );
        leftLeg.addOrReplaceChild(
                "foot",
                CubeListBuilder.create()
                        .texOffs(0, 70)
                        .addBox(-1.2F, -0.45F, -1.85F, 2.4F, 1.15F, 2.8F),
                PartPose.offset(0.0F, 2.35F, -0.1F)
        );

        // Unlike the arms, the right leg and right foot use their own texture offsets (36,70 and
        // 12,70), so each side can be painted separately.
        PartDefinition rightLeg = root.addOrReplaceChild(
                "right_leg",
                CubeListBuilder.create()
                        .texOffs(36, 70)
                        .addBox(-0.72F, -0.25F, -0.68F, 1.44F, 2.75F, 1.36F),
                PartPose.offset(-1.15F, 20.25F, 0.0F)
        );
        rightLeg.addOrReplaceChild(
                "foot",
                CubeListBuilder.create()
                        .texOffs(12, 70)
                        .addBox(-1.2F, -0.45F, -1.85F, 2.4F, 1.15F, 2.8F),
                PartPose.offset(0.0F, 2.35F, -0.1F)
        );

        // Every texOffs above, up to 108 in x, has to fit inside this 128×128 texture size.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(DuscapMushlingRenderState state) {
        super.setupAnim(state);

        // Speed is capped at 1 so very fast movement cannot push the swing amplitudes past their
        // set maximums.
        float speed = Math.min(state.walkAnimationSpeed, 1.0F);
        // Multiplying by 1.4 completes one full leg cycle (2π) for about every 4.49 units of
        // walkAnimationPos.
        float stride = state.walkAnimationPos * 1.4F;
        // The idle wave repeats roughly every 52 ticks (2π/0.12), and tinyWiggle roughly every 22
        // ticks (2π/0.28).
        float idle = Mth.sin(state.ageInTicks * 0.12F);
        float tinyWiggle = Mth.sin(state.ageInTicks * 0.28F);
        // The bob ranges from 0 to 0.55 and peaks twice per stride cycle. For example, speed 1 at
        // stride π/2 gives 0.55. It is 0 while the creature stands still.
        float bob = Math.abs(Mth.sin(stride)) * speed * 0.55F;
        // Positive y points down in model space, so this offset lowers the parts when seated.
        float sitOffset = state.sitting ? 1.15F : 0.0F;

        // The detail part shows whenever either flag is set and is hidden when both are false.
        this.verdantDetails.visible = state.verdant || state.end;

        // Subtracting the bob raises the body above its rest height of 17.4. Sitting with no
        // movement puts it at 18.55.
        this.body.y = 17.4F - bob + sitOffset;
        // The degrees are converted to radians, and only 35% is applied. For example, 40° becomes
        // about 0.244 rad.
        this.body.yRot = state.yRot * ((float)Math.PI / 180.0F) * 0.35F;
        // Only 20% of the pitch reaches the body, and sitting adds a fixed 0.08 rad.
        this.body.xRot = state.xRot * ((float)Math.PI / 180.0F) * 0.2F + (state.sitting ? 0.08F : 0.0F);
        // While sitting, the sway follows the idle wave. While walking, it follows the stride
        // scaled by speed, so it is 0 when standing still.
        this.body.zRot = state.sitting ? idle * 0.018F : Mth.sin(stride) * speed * 0.035F;

        // The cap is a root child, not a body child, so it has to repeat the body's offsets
        // itself. It follows only 75% of the bob and adds ±0.1 of idle motion. With a bob of 0.55
        // and idle at 0, this gives 12.0375. The full sitOffset keeps it aligned with the seated
        // body.
        this.cap.y = 12.45F - bob * 0.75F + idle * 0.1F + sitOffset;
        // The cap copies 70% of the body's yaw, which already holds only 35% of the head yaw, so
        // the cap turns with about 24.5% of it.
        this.cap.yRot = this.body.yRot * 0.7F;
        // Both cases assign a value, so a seated tilt never carries over into walking.
        this.cap.xRot = state.sitting ? -0.055F + idle * 0.02F : 0.0F;
        this.cap.zRot = idle * 0.028F + Mth.sin(stride) * speed * 0.055F;

        // Arms drop 0.92 and legs drop about 0.713 when sitting, less than the body's 1.15.
        this.leftArm.y = 16.0F + sitOffset * 0.8F;
        this.rightArm.y = 16.0F + sitOffset * 0.8F;
        this.leftLeg.y = 20.25F + sitOffset * 0.62F;
        this.rightLeg.y = 20.25F + sitOffset * 0.62F;

        // Both branches set the same eight rotations, so nothing from the other pose persists from
        // one frame to the next.
        if (state.sitting) {
            // The legs swing forward to -1.12 rad, about -64°, and the wiggle moves them in
            // opposite directions.
            this.leftLeg.xRot = -1.12F + tinyWiggle * 0.045F;
            this.rightLeg.xRot = -1.12F - tinyWiggle * 0.045F;
            this.leftLeg.zRot = -0.1F;
            this.rightLeg.zRot = 0.1F;

            this.leftArm.xRot = -0.48F + idle * 0.06F;
            this.rightArm.xRot = -0.48F - idle * 0.06F;
            this.leftArm.zRot = -0.46F + tinyWiggle * 0.035F;
            this.rightArm.zRot = 0.46F - tinyWiggle * 0.035F;
        } else {
            // The π phase shift keeps the legs swinging opposite each other, up to ±0.72 rad at
            // full speed.
            this.leftLeg.xRot = Mth.cos(stride) * speed * 0.72F;
            this.rightLeg.xRot = Mth.cos(stride + (float)Math.PI) * speed * 0.72F;
            // The legs splay further as speed rises. At speed 1 they reach ±0.085.
            this.leftLeg.zRot = -0.035F - speed * 0.05F;
            this.rightLeg.zRot = 0.035F + speed * 0.05F;

            // Each arm runs in phase with the leg on the opposite side: the left arm uses stride+π
            // like the right leg. The swing is centered on -0.10.
            this.leftArm.xRot = -0.10F + Mth.cos(stride + (float)Math.PI) * speed * 0.55F;
            this.rightArm.xRot = -0.10F + Mth.cos(stride) * speed * 0.55F;
            this.leftArm.zRot = -0.32F - idle * 0.07F;
            this.rightArm.zRot = 0.32F + idle * 0.07F;
        }
    }
}
