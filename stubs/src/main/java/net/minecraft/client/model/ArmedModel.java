// Stand-in for the game's type net.minecraft.client.model.ArmedModel: a model that can move a pose stack to a hand.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel<T> {
    void translateToHand(T state, HumanoidArm arm, PoseStack poseStack);
}
