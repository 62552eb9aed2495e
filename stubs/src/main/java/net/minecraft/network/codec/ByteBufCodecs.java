// Stand-in for the game's type net.minecraft.network.codec.ByteBufCodecs (stream codecs of plain values): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public class ByteBufCodecs {
    /** An int in 1 to 5 bytes, 7 bits each. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);

    protected ByteBufCodecs() {}
}
