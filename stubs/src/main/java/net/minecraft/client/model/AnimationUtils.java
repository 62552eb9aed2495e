// Stand-in for the game's type net.minecraft.client.model.AnimationUtils: small pose helpers. Written from the mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;

public class AnimationUtils {
    /** Swings the weapon arm down through the attack and lets both arms sway with age. */
    public static void swingWeaponDown(ModelPart rightArm, ModelPart leftArm, HumanoidArm mainArm, float attackTime,
                                       float ageInTicks) {
        float swing = (float) Math.sin(attackTime * Math.PI);
        float lift = (float) Math.sin((1.0F - (1.0F - attackTime) * (1.0F - attackTime)) * Math.PI);
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightArm.yRot = 0.15707964F;
        leftArm.yRot = -0.15707964F;
        ModelPart weapon = mainArm == HumanoidArm.RIGHT ? rightArm : leftArm;
        ModelPart other = weapon == rightArm ? leftArm : rightArm;
        weapon.xRot = -1.8849558F + (float) Math.cos(ageInTicks * 0.09F) * 0.15F;
        other.xRot = -0.0F + (float) Math.cos(ageInTicks * 0.19F) * 0.5F;
        weapon.xRot += swing * 2.2F - lift * 0.4F;
        other.xRot += swing * 1.2F - lift * 0.4F;
        rightArm.zRot += (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        leftArm.zRot -= (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
    }
}
