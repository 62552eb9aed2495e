/*
 * Animates a small press rig above the press block. extractRenderState copies elapsed ticks, the
 * last-press success flag, redstone power and one item model per part from the block entity into
 * the render state. submit then turns the elapsed ticks into a vertical drop and a sideways shake,
 * and submits scaled item models at fixed offsets above the block. The render state is the only
 * link between the two phases, so anything submit reads must be filled during extraction.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedDiamondPressBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class CursedDiamondPressRenderer
        implements BlockEntityRenderer<CursedDiamondPressBlockEntity, CursedDiamondPressRenderState> {
    /**
     * Taken from the provider context so every frame can refresh the per-part item models.
     */
    private final ItemModelResolver itemModelResolver;

    public CursedDiamondPressRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public CursedDiamondPressRenderState createRenderState() {
        return new CursedDiamondPressRenderState();
    }

    @Override
    public void extractRenderState(
            CursedDiamondPressBlockEntity blockEntity,
            CursedDiamondPressRenderState renderState,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The default extraction fills the shared state fields, including the lightCoords that
        // every part submitted below reads.
        BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTicks, cameraPosition, breakProgress);
        Level level = blockEntity.getLevel();
        // Ticks since the last press plus the partial tick: game time 1040, last press 1000 and
        // partialTicks 0.5 give 40.5. Without a level the value is partialTicks minus the stored
        // press time.
        renderState.animationTicks = level == null
                ? partialTicks - blockEntity.getLastPressGameTime()
                : (float) (level.getGameTime() - blockEntity.getLastPressGameTime()) + partialTicks;
        renderState.lastPressGameTime = blockEntity.getLastPressGameTime();
        renderState.lastPressSuccessful = blockEntity.wasLastPressSuccessful();
        renderState.powered = level != null && level.hasNeighborSignal(blockEntity.getBlockPos());

        // Each part passes a different seed offset, so parts that share one item, such as the
        // three iron-block parts, still get their own model seeds.
        updateBlockItem(renderState.piston, Blocks.PISTON, level, blockEntity, 11);
        updateBlockItem(renderState.pistonHead, Blocks.IRON_BLOCK, level, blockEntity, 17);
        updateBlockItem(renderState.housing, Ghostworks.CURSED_INCINERATOR_CASING.get(), level, blockEntity, 19);
        updateBlockItem(renderState.ram, Blocks.IRON_BLOCK, level, blockEntity, 23);
        updateBlockItem(renderState.striker, Blocks.IRON_BLOCK, level, blockEntity, 37);
        updateBlockItem(renderState.redstoneCore, Items.WITHER_SKELETON_SKULL, level, blockEntity, 53);
    }

    private void updateBlockItem(
            ItemStackRenderState renderState,
            ItemLike itemLike,
            Level level,
            CursedDiamondPressBlockEntity blockEntity,
            int seedOffset) {
        // A fresh one-item stack is resolved in the FIXED display context with no entity. The seed
        // is the packed block position cut to an int, plus the part's offset.
        itemModelResolver.updateForTopItem(
                renderState,
                new ItemStack(itemLike),
                ItemDisplayContext.FIXED,
                level,
                null,
                (int) blockEntity.getBlockPos().asLong() + seedOffset);
    }

    @Override
    public void submit(CursedDiamondPressRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        float age = renderState.animationTicks;
        // All three moving parts get the same strike and shake, so they drop and jitter as one
        // unit.
        float strike = strikeOffset(age, renderState.lastPressSuccessful);
        float shake = impactShake(age, renderState.lastPressSuccessful);

        renderMovingPistonHead(renderState, poseStack, submitNodeCollector, strike, shake);
        renderRam(renderState, poseStack, submitNodeCollector, strike, shake);
        renderStriker(renderState, poseStack, submitNodeCollector, strike, shake);
        renderRedstoneCore(renderState, poseStack, submitNodeCollector, age);
    }

    private void renderMovingPistonHead(CursedDiamondPressRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, float strike, float shake) {
        // Each part pushes and pops its own pose, so its translate and scale never reach the next
        // part.
        poseStack.pushPose();
        poseStack.translate(0.5F + shake, 1.46F - strike, 0.5F);
        poseStack.scale(0.24F, 0.14F, 0.24F);
        renderState.pistonHead.submit(poseStack, submitNodeCollector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private void renderRam(CursedDiamondPressRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, float strike, float shake) {
        poseStack.pushPose();
        poseStack.translate(0.5F + shake, 1.42F - strike, 0.5F);
        poseStack.scale(0.12F, 0.26F, 0.12F);
        renderState.ram.submit(poseStack, submitNodeCollector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private void renderStriker(CursedDiamondPressRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, float strike, float shake) {
        poseStack.pushPose();
        poseStack.translate(0.5F + shake, 1.28F - strike, 0.5F);
        poseStack.scale(0.34F, 0.08F, 0.34F);
        renderState.striker.submit(poseStack, submitNodeCollector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private void renderRedstoneCore(CursedDiamondPressRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, float age) {
        // The core shows only from tick 18 to tick 72. Its scale pulses between 0.145 and 0.215,
        // and it turns 4 degrees per tick, so at age 36 it has turned 144 degrees.
        if (age < 18.0F || age > 72.0F) {
            return;
        }

        float pulse = 0.18F + 0.035F * Mth.sin(age * 0.55F);
        poseStack.pushPose();
        poseStack.translate(0.5F, 1.21F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 4.0F));
        poseStack.scale(pulse, pulse, pulse);
        renderState.redstoneCore.submit(poseStack, submitNodeCollector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * The drop is 0 before tick 28. It eases out to maxDrop over ticks 28 to 54, holds until tick
     * 66, then eases back to 0 by tick 94. At age 41 on a successful press, t is 0.5 and the drop
     * is 0.18 × 0.75 = 0.135.
     */
    private float strikeOffset(float age, boolean successful) {
        if (age < 0.0F || age > 94.0F) {
            return 0.0F;
        }

        float maxDrop = successful ? 0.18F : 0.10F;
        if (age < 28.0F) {
            return 0.0F;
        }
        if (age < 54.0F) {
            float t = (age - 28.0F) / 26.0F;
            return maxDrop * (1.0F - (1.0F - t) * (1.0F - t));
        }
        if (age < 66.0F) {
            return maxDrop;
        }

        // The clamp keeps t at or below 1, so the drop reaches exactly 0 at tick 94 and never goes
        // negative.
        float t = Math.min(1.0F, (age - 66.0F) / 28.0F);
        return maxDrop * (1.0F - t * t);
    }

    private float impactShake(float age, boolean successful) {
        // Only successful presses shake, from tick 52 to tick 68, overlapping the end of the drop.
        // The 0.018 amplitude fades linearly, so at age 60 it is 0.009.
        if (!successful || age < 52.0F || age > 68.0F) {
            return 0.0F;
        }

        float fade = 1.0F - (age - 52.0F) / 16.0F;
        return Mth.sin(age * 8.0F) * 0.018F * fade;
    }

    /**
     * Returning true keeps the rig from being culled with the block's own bounds, which the parts
     * above y 1.0 extend past.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
