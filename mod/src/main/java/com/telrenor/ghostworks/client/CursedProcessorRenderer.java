/*
 * Draws the moving parts on top of the cursed sawmill, grinder and furnace blocks.
 * extractRenderState copies everything it needs from the block entity into a
 * CursedProcessorRenderState: animation time, progress, active and input flags, facing, machine
 * kind, and resolved item models for the input and the decorative parts. submit then rotates into
 * the block's facing and dispatches on the kind, so each per-machine method works from the
 * snapshot alone and never touches the block entity. Every nested transform is wrapped in a push
 * and a matching pop so that one part's transform cannot leak into the next.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.HorizontalFacingEntityBlock;
import com.telrenor.ghostworks.blockentity.AbstractCursedProcessorBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedFurnaceBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedGrinderBlockEntity;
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class CursedProcessorRenderer<T extends AbstractCursedProcessorBlockEntity>
                implements BlockEntityRenderer<T, CursedProcessorRenderState> {
    /**
     * Packed light with both block and sky light at the maximum of 240, so whatever uses it looks
     * lit whatever the surroundings.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private final ItemModelResolver itemModelResolver;

    public CursedProcessorRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public CursedProcessorRenderState createRenderState() {
        return new CursedProcessorRenderState();
    }

    @Override
    public void extractRenderState(
                    T blockEntity,
                    CursedProcessorRenderState state,
                    float partialTick,
                    Vec3 cameraPosition,
                    ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        // The default extraction runs first, filling the base state fields before the
        // machine-specific ones are set.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
        Level level = blockEntity.getLevel();
        // A block entity with no level yet animates from tick 0 rather than failing. Game time is
        // wrapped to 72000 ticks (a whole number of turns of every spinning part), so adding
        // partialTick in a float keeps motion smooth between ticks.
        state.animationTicks = (level == null ? 0L : level.getGameTime() % 72000L) + partialTick;
        // The float cast keeps the ratio fractional: 30 of 200 gives 0.15 where integer division
        // would give 0.
        state.progress = (float) blockEntity.getProgress() / blockEntity.getMaxProgress();
        state.active = blockEntity.isActive();
        state.hasInput = !blockEntity.getInputStack().isEmpty();
        state.facing = blockEntity.getBlockState().getValue(HorizontalFacingEntityBlock.FACING);
        // A block entity that is neither a furnace nor a grinder is drawn as a sawmill.
        state.kind = blockEntity instanceof CursedFurnaceBlockEntity
                        ? CursedProcessorRenderState.Kind.FURNACE
                        : blockEntity instanceof CursedGrinderBlockEntity
                                        ? CursedProcessorRenderState.Kind.GRINDER
                                        : CursedProcessorRenderState.Kind.SAWMILL;
        // Each item gets its own seed offset (1, 7, 11, 23), so the four models at one block
        // receive different seeds.
        update(state.input, blockEntity.getInputStack(), level, blockEntity, 1);
        update(state.sawBlade, Ghostworks.MACHINE_SAW_BLADE.get(), level, blockEntity, 7);
        update(state.grindWheel, Ghostworks.MACHINE_GRINDING_WHEEL.get(), level, blockEntity, 11);
        update(state.driveCore, Ghostworks.CURSED_CARBON.get(), level, blockEntity, 23);
    }

    /**
     * Wraps the item in a new one-item stack each time it is called, so the decorative parts
     * always resolve from a plain default stack.
     */
    private void update(ItemStackRenderState target, ItemLike item, Level level, T blockEntity, int seed) {
        update(target, new ItemStack(item), level, blockEntity, seed);
    }

    /**
     * The seed is the block position's long form cast to int plus the offset, so it stays the same
     * from frame to frame at the same block.
     */
    private void update(ItemStackRenderState target, ItemStack stack, Level level, T blockEntity, int seed) {
        itemModelResolver.updateForTopItem(
                        target,
                        stack,
                        ItemDisplayContext.FIXED,
                        level,
                        null,
                        (int) blockEntity.getBlockPos().asLong() + seed
        );
    }

    @Override
    public void submit(
                    CursedProcessorRenderState state,
                    PoseStack poseStack,
                    SubmitNodeCollector submitNodeCollector,
                    CameraRenderState cameraState
    ) {
        // Translate, rotate, translate back turns the model about the block's vertical centre line
        // rather than its corner; for a north-facing block (yaw 180) the turn is -360, which is
        // the same as no turn.
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.facing.toYRot() - 180.0F));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        switch (state.kind) {
            case SAWMILL -> submitSawmill(state, poseStack, submitNodeCollector);
            case GRINDER -> submitGrinder(state, poseStack, submitNodeCollector);
            case FURNACE -> submitFurnace(state, poseStack, submitNodeCollector);
        }
        poseStack.popPose();
    }

    private void submitSawmill(CursedProcessorRenderState state, PoseStack poseStack, SubmitNodeCollector nodes) {
        // Active blades turn 28 degrees per tick; an idle blade holds still at 18 degrees instead
        // of snapping back to 0.
        float bladeSpin = state.active ? state.animationTicks * 28.0F : 18.0F;
        // While active the blade bobs up and down by up to 0.018 blocks.
        float pulse = state.active ? Mth.sin(state.animationTicks * 1.8F) * 0.018F : 0.0F;
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.75F + pulse, 0.53F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(bladeSpin));
        poseStack.scale(0.72F, 0.72F, 0.72F);
        state.sawBlade.submit(poseStack, nodes, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
        renderSawmillLog(state, poseStack, nodes);
        renderDriveCore(state, poseStack, nodes, 0.17F, 0.62F, 0.50F, state.active ? state.animationTicks * 5.0F : 0.0F);
    }

    private void renderSawmillLog(CursedProcessorRenderState state, PoseStack poseStack, SubmitNodeCollector nodes) {
        // Skips drawing when the block entity reports no input, and also when the model resolved
        // for it is empty.
        if (!state.hasInput || state.input.isEmpty()) return;
        // The log slides from z 0.82 toward 0.28 as progress runs from 0 to 1; at progress 0.5 it
        // sits at 0.82 - 0.27 = 0.55.
        float feedZ = state.active ? 0.82F - 0.54F * state.progress : 0.82F;
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.54F, feedZ);
        // Turns the input 90 degrees about x before its slight side-to-side sway and its scaling.
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(state.active ? Mth.sin(state.animationTicks * 0.35F) * 2.0F : 0.0F));
        poseStack.scale(0.34F, 0.55F, 0.24F);
        state.input.submit(poseStack, nodes, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private void submitGrinder(CursedProcessorRenderState state, PoseStack poseStack, SubmitNodeCollector nodes) {
        // Both wheels share one angle of 22 degrees per tick, and they stop when the machine is
        // idle.
        float spin = state.active ? state.animationTicks * 22.0F : 0.0F;
        // Mirrored positions and opposite spin signs make the two wheels turn against each other
        // across the centre.
        renderWheel(state.grindWheel, state, poseStack, nodes, 0.31F, 0.445F, spin);
        renderWheel(state.grindWheel, state, poseStack, nodes, 0.69F, 0.555F, -spin);
        // The input shrinks as grinding progresses, with a slight wobble while active.
        float scale = state.active
                        ? 0.34F - 0.12F * state.progress + Mth.sin(state.animationTicks * 1.4F) * 0.018F
                        : 0.34F;
        // The input tumbles at fractions of the wheel angle, a quarter for yaw and 0.15 for roll,
        // and keeps no rotation when idle.
        renderInput(state, poseStack, nodes, 0.50F, 0.93F, 0.50F, scale, state.active ? spin * 0.25F : 0.0F,
                state.active ? spin * 0.15F : 0.0F);
        // The drive core turns at half the wheel speed, so it also stops when the wheels stop.
        renderDriveCore(state, poseStack, nodes, 0.50F, 0.42F, 0.82F, spin * 0.5F);
    }

    private void renderWheel(
                    ItemStackRenderState wheel,
                    CursedProcessorRenderState state,
                    PoseStack poseStack,
                    SubmitNodeCollector nodes,
                    float x,
                    float z,
                    float spin
    ) {
        // Both wheels sit at height 0.82 and spin about z, so only the x and z passed in tell them
        // apart.
        poseStack.pushPose();
        poseStack.translate(x, 0.82F, z);
        poseStack.mulPose(Axis.ZP.rotationDegrees(spin));
        poseStack.scale(0.62F, 0.62F, 0.62F);
        wheel.submit(poseStack, nodes, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private void submitFurnace(CursedProcessorRenderState state, PoseStack poseStack, SubmitNodeCollector nodes) {
        // Without input the furnace draws nothing at all; unlike the other two kinds, it never
        // draws a drive core.
        if (!state.hasInput) return;
        float melt = state.active ? state.progress : 0.0F;
        // The input shrinks to 38% of its size as melt reaches 1: 0.34 × 0.38 ≈ 0.13.
        float scale = 0.34F * (1.0F - 0.62F * melt);
        // The input sinks from 0.87 to 0.62 as it melts, with a small bob while active.
        float sink = 0.87F - 0.25F * melt + (state.active ? Mth.sin(state.animationTicks * 0.7F) * 0.018F : 0.0F);
        renderInput(state, poseStack, nodes, 0.50F, sink, 0.50F, scale,
                        state.active ? state.animationTicks * 3.2F : 0.0F, melt * 25.0F);
    }

    private void renderInput(
                    CursedProcessorRenderState state,
                    PoseStack poseStack,
                    SubmitNodeCollector nodes,
                    float x,
                    float y,
                    float z,
                    float scale,
                    float yaw,
                    float roll
    ) {
        // Repeats the input check because the grinder calls this without checking first.
        if (!state.hasInput || state.input.isEmpty()) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.ZP.rotationDegrees(roll));
        poseStack.scale(scale, scale, scale);
        // An active furnace's input is drawn at full brightness; in every other case it uses the
        // block's own light.
        state.input.submit(poseStack, nodes,
                        state.active && state.kind == CursedProcessorRenderState.Kind.FURNACE ? FULL_BRIGHT : state.lightCoords,
                        OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    private void renderDriveCore(
                    CursedProcessorRenderState state,
                    PoseStack poseStack,
                    SubmitNodeCollector nodes,
                    float x,
                    float y,
                    float z,
                    float spin
    ) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        // Active cores pulse between a scale of 0.155 and 0.205; idle cores stay at 0.14.
        float pulse = state.active ? 0.18F + Mth.sin(state.animationTicks * 0.7F) * 0.025F : 0.14F;
        poseStack.scale(pulse, pulse, pulse);
        // An active core is drawn at full brightness whatever the light level.
        state.driveCore.submit(poseStack, nodes,
                        state.active ? FULL_BRIGHT : state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * Returning true asks for this block entity to be drawn even when its block is outside the
     * view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
