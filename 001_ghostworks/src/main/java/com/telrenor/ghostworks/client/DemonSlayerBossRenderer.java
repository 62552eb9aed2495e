/*
 * Draws the demon slayer boss as a mob model plus up to three separately rendered sword items.
 * extractRenderState copies the sword count and the invulnerable and spinning flags from the
 * entity, and resolves the same sword item into one, two or three item render states; submit then
 * reads only that state. The spin and the pulse are applied inside their own pushed pose, so the
 * swords follow the body yaw but not the spin or pulse, because they are drawn after that pose is
 * popped.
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

public class DemonSlayerBossRenderer extends
        MobRenderer<DemonSlayerBossEntity, DemonSlayerBossRenderState, DemonSlayerBossModel> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/demon_slayer_boss.png");
    /**
     * Taken from the renderer context and used on every extraction to turn the sword stack into
     * hand-specific item render states.
     */
    private final ItemModelResolver itemModelResolver;

    public DemonSlayerBossRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius that MobRenderer takes.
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

        // One stack is built per extraction and reused for every sword slot; only the display
        // context differs between them.
        ItemStack sword = Ghostworks.SANDAI_KITETSU.get().getDefaultInstance();
        itemModelResolver.updateForLiving(
                state.rightSword,
                sword,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                entity);
        // The left and mouth swords are resolved only once the count reaches 2 and 3; submit
        // checks the same thresholds again, together with isEmpty.
        if (state.swordCount >= 2) {
            itemModelResolver.updateForLiving(
                    state.leftSword,
                    sword,
                    ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    entity);
        }
        // The mouth sword reuses the right-hand display context, so its placement comes entirely
        // from the transforms in submit.
        if (state.swordCount >= 3) {
            itemModelResolver.updateForLiving(
                    state.mouthSword,
                    sword,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    entity);
        }
    }

    @Override
    public void submit(DemonSlayerBossRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        poseStack.pushPose();
        if (state.spinning) {
            // Yaw grows by 42 degrees per tick, so one full turn takes about 8.6 ticks; for
            // example, ageInTicks 10 gives 420 degrees.
            poseStack.rotate(Axis.YP.rotationDegrees(state.ageInTicks * 42.0F));
        }
        if (state.invulnerablePhase) {
            // pulse swings between 0.965 and 1.035, and the Y scale uses half that deviation
            // (0.9825 to 1.0175), so the body swells more sideways than upward.
            float pulse = 1.0F + (float) Math.sin(state.ageInTicks * 0.45F) * 0.035F;
            poseStack.scale(pulse, 1.0F + (pulse - 1.0F) * 0.5F, pulse);
        }
        super.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();

        // Right sword placement; the left call below mirrors it by negating x, yRot and zRot.
        submitSword(state.rightSword, state, poseStack, submitNodeCollector,
                -0.64F, 0.56F, -0.06F, -82.0F, -22.0F, 138.0F, 1.25F);
        if (state.swordCount >= 2 && !state.leftSword.isEmpty()) {
            submitSword(state.leftSword, state, poseStack, submitNodeCollector,
                    0.64F, 0.56F, -0.06F, -82.0F, 22.0F, -138.0F, 1.25F);
        }
        if (state.swordCount >= 3 && !state.mouthSword.isEmpty()) {
            poseStack.pushPose();
            // Follows the same transform order as submitSword: face the body yaw, apply the
            // offset, then orient and scale the item.
            poseStack.rotate(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
            poseStack.translate(0.0F, 1.22F, -0.56F);
            poseStack.rotate(Axis.XP.rotationDegrees(86.0F));
            poseStack.rotate(Axis.YP.rotationDegrees(90.0F));
            poseStack.rotate(Axis.ZP.rotationDegrees(0.0F));
            poseStack.scale(1.12F, 1.12F, 1.12F);
            state.mouthSword.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    private void submitSword(ItemStackRenderState sword, DemonSlayerBossRenderState state, PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector, float x, float y, float z, float xRot, float yRot, float zRot,
            float scale) {
        // Empty item states are skipped, so an unresolved slot draws nothing.
        if (sword.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Rotating by 180 minus bodyRot turns the offset frame with the body, so the fixed x/y/z
        // offsets stay put relative to the body as it turns.
        poseStack.rotate(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        poseStack.translate(x, y, z);
        poseStack.rotate(Axis.XP.rotationDegrees(xRot));
        poseStack.rotate(Axis.YP.rotationDegrees(yRot));
        poseStack.rotate(Axis.ZP.rotationDegrees(zRot));
        poseStack.scale(scale, scale, scale);
        sword.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
