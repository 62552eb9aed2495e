/*
 * Draws a mob-killing machine block entity: a small dragon head always, and a held sword that
 * thrusts and swings while the block is both powered and fueled. extractRenderState copies
 * block-entity data and item models into the render state each frame. submit reads only that state
 * and places each item with its own pushed pose.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.block.MobKillingMachineBlock;
import com.telrenor.ghostworks.blockentity.MobKillingMachineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class MobKillingMachineRenderer implements BlockEntityRenderer<MobKillingMachineBlockEntity, MobKillingMachineRenderState> {
    private final ItemModelResolver itemModelResolver;

    public MobKillingMachineRenderer(BlockEntityRendererProvider.Context context) {
        // The resolver is kept so that extractRenderState can rebuild the item models every frame.
        itemModelResolver = context.itemModelResolver();
    }

    @Override
    public MobKillingMachineRenderState createRenderState() {
        return new MobKillingMachineRenderState();
    }

    @Override
    public void extractRenderState(
            MobKillingMachineBlockEntity blockEntity,
            MobKillingMachineRenderState renderState,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTicks, cameraPosition, crumblingOverlay);
        var level = blockEntity.getLevel();
        renderState.facing = blockEntity.getBlockState().getValue(MobKillingMachineBlock.FACING);
        // Powered means any redstone signal reaches the block; with no level the machine counts as
        // unpowered.
        renderState.powered = level != null && level.hasNeighborSignal(blockEntity.getBlockPos());
        renderState.fueled = blockEntity.hasFuelAvailable();
        // Game time, wrapped to 1200 ticks (a whole number of strike cycles), plus the partial tick
        // keeps the animation smooth between ticks; with no level only the partial tick is used.
        renderState.animationTicks = level == null ? partialTicks : (level.getGameTime() % 1200L) + partialTicks;
        renderState.speedPercent = blockEntity.getSpeedMultiplierPercent();
        // The sword model comes from the block entity's stack, seeded with the packed position
        // truncated to an int.
        itemModelResolver.updateForTopItem(
                renderState.sword,
                blockEntity.getSwordStack(),
                ItemDisplayContext.FIXED,
                level,
                null,
                (int) blockEntity.getBlockPos().asLong()
        );
        // A new dragon-head stack is resolved every frame, so the head is drawn even without a
        // sword; its seed is the sword's plus 31.
        itemModelResolver.updateForTopItem(
                renderState.cursedHead,
                new ItemStack(Items.DRAGON_HEAD),
                ItemDisplayContext.FIXED,
                level,
                null,
                (int) blockEntity.getBlockPos().asLong() + 31
        );
    }

    @Override
    public void submit(
            MobKillingMachineRenderState renderState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraRenderState
    ) {
        Direction facing = renderState.facing;
        poseStack.pushPose();
        // The head sits 0.12 blocks forward of centre along the facing, 0.48 blocks up, turned to
        // the facing and scaled to 0.28.
        poseStack.translate(0.5F + facing.getStepX() * 0.12F, 0.48F, 0.5F + facing.getStepZ() * 0.12F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        poseStack.scale(0.28F, 0.28F, 0.28F);
        renderState.cursedHead.submit(poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
        // With no sword only the head is drawn.
        if (renderState.sword.isEmpty()) return;
        float thrust = 0.0F;
        float swing = 0.0F;
        if (renderState.powered && renderState.fueled) {
            // Cycle length in ticks is 1200 divided by the speed percent, but at least 4: 100
            // percent gives 12 and 200 percent gives 6. At 300 percent or more it is 4.
            float cycle = Math.max(4.0F, 1200.0F / renderState.speedPercent);
            // Phase runs 0 to 1 within a cycle; at 100 percent with animationTicks 15, it is 3 /
            // 12 = 0.25.
            float phase = (renderState.animationTicks % cycle) / cycle;
            // A triangle wave rising from 0 to 1 at mid-cycle and back to 0; at phase 0.25 strike
            // is 0.5, so thrust is 0.105 blocks. Squaring makes the thrust sharper near the peak.
            float strike = 1.0F - Math.abs(phase * 2.0F - 1.0F);
            thrust = strike * strike * 0.42F;
            // Swing is a full sine over the cycle, up to 34 degrees each way; at phase 0.25 it is
            // 34.
            swing = Mth.sin(phase * (float) (Math.PI * 2.0D)) * 34.0F;
        }
        poseStack.pushPose();
        // The sword sits 0.9 blocks forward of centre along the facing plus the thrust, up to
        // 1.32, at 0.66 blocks up.
        poseStack.translate(0.5F + facing.getStepX() * (0.9F + thrust), 0.66F, 0.5F + facing.getStepZ() * (0.9F + thrust));
        poseStack.mulPose(Axis.YP.rotationDegrees(270.0F - facing.toYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        // The fixed 225-degree roll sets the sword's resting angle, and the swing is added on top
        // of it.
        poseStack.mulPose(Axis.ZP.rotationDegrees(225.0F + swing));
        poseStack.scale(0.6F, 0.6F, 0.6F);
        renderState.sword.submit(poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Returning true stops the renderer from being culled when the block is off screen, since
        // the sword can reach 1.32 blocks from the block centre.
        return true;
    }
}
