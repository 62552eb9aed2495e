/*
 * Mob effect taking category and colour from its caller, adding no behaviour beyond MobEffect's.
 */
package com.telrenor.ghostworks.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class SoulTravelEffect extends MobEffect {
    public SoulTravelEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
