// Stand-in for the game's type net.minecraft.world.entity.decoration.painting.PaintingVariant: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A painting's motif, by its size in blocks. */
public record PaintingVariant(int width, int height) {
    /** A new registry of the game's motifs that the mod names (a server's data-driven registries hold it). */
    public static Registry<PaintingVariant> createRegistry() {
        MappedRegistry<PaintingVariant> registry = new MappedRegistry<>(Registries.PAINTING_VARIANT);
        for (String name : new String[] {"baroque", "bouquet"}) {
            registry.register(ResourceKey.create(Registries.PAINTING_VARIANT, Identifier.withDefaultNamespace(name)),
                    new PaintingVariant(2, 2));
        }
        return registry;
    }
}
