// Stand-in for the game's type net.minecraft.world.entity.decoration.painting.PaintingVariant: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.decoration.painting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A painting's motif, by its size in blocks. */
public record PaintingVariant(int width, int height) {
    public static final Codec<PaintingVariant> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("width").forGetter(PaintingVariant::width),
            Codec.INT.fieldOf("height").forGetter(PaintingVariant::height)).apply(i, PaintingVariant::new));
}
