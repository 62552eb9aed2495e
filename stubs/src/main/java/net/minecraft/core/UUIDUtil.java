// Stand-in for the game's type net.minecraft.core.UUIDUtil (UUID codecs): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.UUID;

public class UUIDUtil {
    /** Written as the UUID's text form. */
    public static final Codec<UUID> CODEC = Codec.STRING.comapFlatMap(text -> {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a UUID: " + text);
        }
    }, UUID::toString);

    protected UUIDUtil() {}
}
