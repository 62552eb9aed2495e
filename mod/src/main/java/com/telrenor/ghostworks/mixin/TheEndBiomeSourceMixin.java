/*
 * After TheEndBiomeSource creates its resolver, this mixin swaps the returned resolver for a
 * lambda that lets GhostworksBiomes.selectEndBiome pick each End biome from x, z and the vanilla
 * choice.
 */
package com.telrenor.ghostworks.mixin;

import com.telrenor.ghostworks.worldgen.GhostworksBiomes;

import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.TheEndBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TheEndBiomeSource.class)
abstract class TheEndBiomeSourceMixin {
    @Inject(method = "createResolver", at = @At("RETURN"), cancellable = true)
    private void ghostworks$wrapResolver(
            final Climate.Sampler sampler,
            final CallbackInfoReturnable<BiomeResolver> callback) {
        // Captured before replacing, since the lambda asks it on every lookup; y reaches only this
        // vanilla call, never selectEndBiome.
        final BiomeResolver vanilla = callback.getReturnValue();
        callback.setReturnValue((x, y, z) -> GhostworksBiomes.selectEndBiome(x, z, vanilla.getNoiseBiome(x, y, z)));
    }
}
