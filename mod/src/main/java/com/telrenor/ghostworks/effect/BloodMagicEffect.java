/*
 * A harmful mob effect tinted dark red, adding no behaviour beyond MobEffect's defaults.
 */
package com.telrenor.ghostworks.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class BloodMagicEffect extends MobEffect {
    public BloodMagicEffect() {
        super(MobEffectCategory.HARMFUL, 0x8B1018);
    }
}
