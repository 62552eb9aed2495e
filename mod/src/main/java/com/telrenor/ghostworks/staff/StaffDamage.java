/*
 * Scales a spell's base damage by its element against the target's kind. Players always take the
 * base damage. Fire-immune targets are checked first for fire and for cold or water, then the
 * undead tag applies, and cold against targets that cannot freeze is halved. For example, base 8
 * fire damage against a non-fire-immune undead gives 8 × 1.5 = 12.
 */
package com.telrenor.ghostworks.staff;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class StaffDamage {
    public static final float UNDEAD_COLD = 0.65F;
    public static final float UNDEAD_FIRE = 1.5F;
    public static final float UNDEAD_RADIANT = 1.35F;
    public static final float UNDEAD_DECAY = 0.7F;
    public static final float UNDEAD_SPECTRAL = 0.85F;
    public static final float FIREPROOF_FIRE = 0.35F;
    public static final float FIREPROOF_COLD_WATER = 1.5F;
    public static final float FREEZEPROOF_COLD = 0.5F;

    public static float multiplier(StaffSpell spell, LivingEntity target) {
        if (target instanceof Player) return 1.0F;
        var element = spell.element();
        // A fire-immune undead hit by fire gets 0.35 because this check comes first; for its other
        // elements, the undead table still applies.
        if (target.fireImmune()) {
            if (element == StaffSpell.Element.FIRE) return FIREPROOF_FIRE;
            if (element == StaffSpell.Element.COLD || element == StaffSpell.Element.WATER) return FIREPROOF_COLD_WATER;
        }
        if (target.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
            return switch (element) {
                case COLD -> UNDEAD_COLD;
                case FIRE -> UNDEAD_FIRE;
                case RADIANT -> UNDEAD_RADIANT;
                case DECAY -> UNDEAD_DECAY;
                case SPECTRAL -> UNDEAD_SPECTRAL;
                default -> 1.0F;
            };
        }
        return element == StaffSpell.Element.COLD && !target.canFreeze() ? FREEZEPROOF_COLD : 1.0F;
    }

    public static float damage(StaffSpell spell, LivingEntity target) {
        return spell.damage * multiplier(spell, target);
    }
}
