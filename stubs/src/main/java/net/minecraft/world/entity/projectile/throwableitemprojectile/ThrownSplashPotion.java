// Stand-in for the game's type net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** A thrown splash potion: where it lands, living entities within four blocks get its effects. */
public class ThrownSplashPotion extends ThrowableItemProjectile {
    public ThrownSplashPotion(EntityType<? extends ThrownSplashPotion> type, Level level) {
        super(type, level);
    }

    public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack stack) {
        super(EntityTypes.SPLASH_POTION, owner, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SPLASH_POTION;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (this.level().isClientSide()) {
            return;
        }
        PotionContents contents = this.getItem().get(DataComponents.POTION_CONTENTS);
        if (contents != null) {
            // Each living entity in the box gets every effect at full duration. The game scales
            // the duration down with distance from the impact and skips entities more than four
            // blocks away.
            for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(4.0, 2.0, 4.0), LivingEntity::isAlive)) {
                for (MobEffectInstance effect : contents.getAllEffects()) {
                    living.addEffect(new MobEffectInstance(effect), this.getOwner());
                }
            }
        }
        // No splash particles or sound come from this stub. In the game, a splash shows them.
        this.discard();
    }
}
