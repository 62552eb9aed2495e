// Stand-in for the game's type net.minecraft.tags.EntityTypeTags (the game's entity type tags that the mod reads): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.tags;

import net.minecraft.world.entity.EntityType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

public class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = create(Identifier.withDefaultNamespace("undead"));

    protected EntityTypeTags() {}

    private static TagKey<EntityType<?>> create(Identifier id) {
        return TagKey.create(Registries.ENTITY_TYPE, id);
    }
}
