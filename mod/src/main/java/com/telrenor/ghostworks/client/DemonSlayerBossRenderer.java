/*
 * Renders the boss mob with its model, a fixed texture, and up to three copies of one sword item.
 * extractRenderState copies the sword count and the invulnerable-phase and spinning flags from the
 * entity, then resolves item render states for the right, left and mouth swords according to that
 * count. submit draws the body inside a pushed pose with an optional spin and pulse, then pops it
 * before placing each non-empty sword with its own transform aligned to the body rotation. Because
 * of that pop, the swords neither spin nor pulse with the body.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.DemonSlayerBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class DemonSlayerBossRenderer extends MobRenderer<DemonSlayerBossEntity, DemonSlayerBossRenderState, DemonSlayerBossModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/demon_slayer_boss.png");
    private final ItemModelResolver itemModelResolver;

    public DemonSlayerBossRenderer(EntityRendererProvider.Context context) {
        // The 0.72F passed to MobRenderer is the shadow radius.
        super(context, new DemonSlayerBossModel(context.bakeLayer(DemonSlayerBossModel.LAYER_LOCATION)), 0.72F);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public Identifier getTextureLocation(DemonSlayerBossRenderState state) {
        return TEXTURE;
    }

    @Override
    public DemonSlayerBossRenderState createRenderState() {
        return new DemonSlayerBossRenderState();
    }

    @Override
    public void extractRenderState(DemonSlayerBossEntity entity, DemonSlayerBossRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.swordCount = entity.getSwordCount();
        state.invulnerablePhase = entity.isInInvulnerablePhase();
        state.spinning = entity.isSpinningAttack();
        // Every slot shows the default instance of this one item, whatever the entity actually
        // holds.
        ItemStack displayedSword = Ghostworks.SANDAI_KITETSU.get().getDefaultInstance();
        this.itemModelResolver.updateForLiving(state.rightSword, displayedSword, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        // A count of 1 resolves only the right sword, 2 adds the left, and 3 or more adds the
        // mouth sword.
        if (state.swordCount >= 2) {
            this.itemModelResolver.updateForLiving(state.leftSword, displayedSword, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
        }
        if (state.swordCount >= 3) {
            this.itemModelResolver.updateForLiving(state.mouthSword, displayedSword, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        }
    }

    @Override
    public void submit(
            DemonSlayerBossRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera
    ) {
        // The push/pop pair limits the spin and pulse to the body model alone.
        poseStack.pushPose();
        if (state.spinning) {
            // At 42° per tick, the body completes a full turn about every 8.6 ticks.
            poseStack.mulPose(Axis.YP.rotationDegrees(state.ageInTicks * 42.0F));
        }
        if (state.invulnerablePhase) {
            // The pulse runs between 0.965 and 1.035, and y changes half as much. For example, a
            // pulse of 1.035 scales y by 1.0175.
            float pulse = 1.0F + (float)Math.sin(state.ageInTicks * 0.45F) * 0.035F;
            poseStack.scale(pulse, 1.0F + (pulse - 1.0F) * 0.5F, pulse);
        }
        super.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();

        // The left sword below mirrors this placement by flipping the signs of x, yaw and roll.
        submitSword(
                state.rightSword,
                state,
                poseStack,
                submitNodeCollector,
                -0.64F,
                0.56F,
                -0.06F,
                -82.0F,
                -22.0F,
                138.0F,
                1.25F
        );

        if (state.swordCount >= 2 && !state.leftSword.isEmpty()) {
            submitSword(
                    state.leftSword,
                    state,
                    poseStack,
                    submitNodeCollector,
                    0.64F,
                    0.56F,
                    -0.06F,
                    -82.0F,
                    22.0F,
                    -138.0F,
                    1.25F
            );
        }

        if (state.swordCount >= 3 && !state.mouthSword.isEmpty()) {
            poseStack.pushPose();
            // The mouth sword uses the same body-yaw alignment as submitSword, then its own
            // offset, 86° pitch, 90° yaw, and scale 1.12.
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
            poseStack.translate(0.0F, 1.22F, -0.56F);
            poseStack.mulPose(Axis.XP.rotationDegrees(86.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(0.0F));
            poseStack.scale(1.12F, 1.12F, 1.12F);
            state.mouthSword.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    /**
     * The body yaw is applied before the translate, so the x/y/z offsets move with the body's
     * facing. Pitch, yaw and roll are then applied in that order, and reordering them changes the
     * final pose.
     */
    private void submitSword(
            ItemStackRenderState sword,
            DemonSlayerBossRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            float x,
            float y,
            float z,
            float pitch,
            float yaw,
            float roll,
            float scale
    ) {
        // Returning before pushPose keeps the pose stack balanced for empty swords.
        if (sword.isEmpty()) {
            return;
        }

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.ZP.rotationDegrees(roll));
        poseStack.scale(scale, scale, scale);
        sword.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
