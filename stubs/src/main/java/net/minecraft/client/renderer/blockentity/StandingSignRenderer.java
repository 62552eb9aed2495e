// Stand-in for the game's type net.minecraft.client.renderer.blockentity.StandingSignRenderer: the vanilla sign renderer; a sign's board and text
// would be drawn here, which the stand-in leaves out, so it submits nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class StandingSignRenderer implements BlockEntityRenderer<SignBlockEntity, BlockEntityRenderState> {
    public StandingSignRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
    }
}
