// Stand-in for the game's type net.minecraft.tags.DamageTypeTags (the game's damage type tags that the mod reads): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

public class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create(Identifier.withDefaultNamespace("bypasses_invulnerability"));
    public static final TagKey<DamageType> IS_FIRE = create(Identifier.withDefaultNamespace("is_fire"));

    protected DamageTypeTags() {}

    private static TagKey<DamageType> create(Identifier id) {
        return TagKey.create(Registries.DAMAGE_TYPE, id);
    }
}
