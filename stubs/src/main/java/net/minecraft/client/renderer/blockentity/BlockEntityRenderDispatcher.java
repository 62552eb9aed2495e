// Stand-in for the game's type net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: the renderer of each block entity type,
// made from the registered providers, and the extract and submit steps of a frame.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    public BlockEntityRenderDispatcher(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers,
                                       BlockEntityRendererProvider.Context context) {
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T, ?> getRenderer(T blockEntity) {
        return (BlockEntityRenderer<T, ?>) renderers.get(blockEntity.getType());
    }

    /** Extracts the block entity's state and submits it at its block, relative to the camera; null when it has no renderer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockEntityRenderState submit(BlockEntity blockEntity, float partialTick, PoseStack poseStack,
                                         SubmitNodeCollector collector, CameraRenderState camera) {
        BlockEntityRenderer renderer = getRenderer(blockEntity);
        if (renderer == null) {
            return null;
        }
        BlockEntityRenderState state = renderer.createRenderState();
        Vec3 cameraPos = camera.pos == null ? Vec3.ZERO : camera.pos;
        renderer.extractRenderState(blockEntity, state, partialTick, cameraPos, null);
        poseStack.pushPose();
        poseStack.translate(state.blockPos.getX() - cameraPos.x, state.blockPos.getY() - cameraPos.y,
                state.blockPos.getZ() - cameraPos.z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
        return state;
    }
}
