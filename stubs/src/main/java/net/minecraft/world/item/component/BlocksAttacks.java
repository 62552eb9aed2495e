// Stand-in for the game's type net.minecraft.world.item.component.BlocksAttacks: an item that blocks damage while
// used (a shield), and how it is disabled.
package net.minecraft.world.item.component;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, float maxBlockAngleDegrees) {
    /** A shield's blocking: everything from in front. */
    public static final BlocksAttacks SHIELD = new BlocksAttacks(0.25F, 1.0F, 90.0F);

    /** The damage the block stops: all of it from within the blocking angle (in radians from the view), else none. */
    public float resolveBlockedDamage(DamageSource source, float damage, double angle) {
        return Math.abs(Math.toDegrees(angle)) <= maxBlockAngleDegrees ? damage : 0.0F;
    }

    /** Knocks the block down: the user stops using the item and it cools down for the given seconds. */
    public void disable(ServerLevel level, LivingEntity user, float seconds, ItemStack stack) {
        int ticks = Math.round(seconds * disableCooldownScale * 20.0F);
        if (ticks <= 0) {
            return;
        }
        user.stopUsingItem();
        if (user instanceof Player player) {
            player.getCooldowns().addCooldown(stack, ticks);
        }
    }
}
