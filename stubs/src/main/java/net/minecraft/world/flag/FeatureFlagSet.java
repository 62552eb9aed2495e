// Stand-in for the game's type net.minecraft.world.flag.FeatureFlagSet: the experimental features a world enables
// (the stand-in world enables the vanilla set).
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet(Set.of("minecraft:vanilla"));

    public boolean contains(String flag) {
        return flags.contains(flag);
    }
}
