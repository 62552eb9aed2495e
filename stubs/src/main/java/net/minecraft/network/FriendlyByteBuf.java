// Stand-in for the game's type net.minecraft.network.FriendlyByteBuf (a netty buffer with the game's value encodings): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * A view of a netty ByteBuf: reads and writes go to the source buffer and share its indices. Adds var-ints,
 * UTF-8 strings, UUIDs, block positions, identifiers and enums.
 */
public class FriendlyByteBuf extends ByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    /**
     * The game's FriendlyByteBuf has only the constructor that wraps a given buffer; this extra
     * one wraps a fresh unpooled heap buffer.
     */
    protected FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Writes the value in groups of 7 bits, low first; the high bit marks that more follow. */
    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) {
                throw new IllegalStateException("Variable-length number is too big");
            }
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        writeVarLong(buf, value & 0xFFFFFFFFL);
    }

    public static int readVarInt(ByteBuf buf) {
        return (int) readVarLong(buf, 5);
    }

    public static void writeUtf(ByteBuf buf, String text, int maxLength) {
        if (text.length() > maxLength) {
            // The game throws netty's EncoderException for a string that is too long; this stub
            // throws IllegalArgumentException, so a catch written for the game's type will not see
            // it.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        // The game throws netty's DecoderException for an out-of-range length and also checks that
        // enough bytes are readable first; here the length fails with IllegalStateException, and a
        // short buffer fails inside readBytes with netty's IndexOutOfBoundsException.
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("String length " + length + " is out of bounds (max " + maxLength + ")");
        }
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            // The game reports a decoded string with too many characters as a DecoderException;
            // this stub throws IllegalStateException.
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(source, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(source);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        writeVarLong(source, value);
        return this;
    }

    public long readVarLong() {
        return readVarLong(source, 10);
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        writeUtf(source, text, maxLength);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return readUtf(source, maxLength);
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    public FriendlyByteBuf writeIdentifier(Identifier id) {
        return writeUtf(id.toString());
    }

    public Identifier readIdentifier() {
        return Identifier.parse(readUtf());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    private ByteBuf self(ByteBuf result) {
        // The source methods return the source itself for chaining, so this swaps that back to the
        // wrapper; for example writeInt hands back this, while copy or slice return the new buffer
        // as it is. The game declares its write and index overrides to return FriendlyByteBuf, so
        // calls chain straight into writeVarInt or writeUtf; here they are declared as ByteBuf, so
        // such chains need a cast.
        return result == source ? this : result;
    }

    // Everything below hands the call on to the source buffer.

    @Override
    public int capacity() {
        return source.capacity();
    }

    @Override
    public ByteBuf capacity(int a0) {
        return self(source.capacity(a0));
    }

    @Override
    public int maxCapacity() {
        return source.maxCapacity();
    }

    @Override
    public io.netty.buffer.ByteBufAllocator alloc() {
        return source.alloc();
    }

    @Override
    public java.nio.ByteOrder order() {
        return source.order();
    }

    @Override
    public ByteBuf order(java.nio.ByteOrder a0) {
        return self(source.order(a0));
    }

    @Override
    public ByteBuf unwrap() {
        return source;
    }

    @Override
    public boolean isDirect() {
        return source.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return source.isReadOnly();
    }

    @Override
    public ByteBuf asReadOnly() {
        return self(source.asReadOnly());
    }

    @Override
    public int readerIndex() {
        return source.readerIndex();
    }

    @Override
    public ByteBuf readerIndex(int a0) {
        return self(source.readerIndex(a0));
    }

    @Override
    public int writerIndex() {
        return source.writerIndex();
    }

    @Override
    public ByteBuf writerIndex(int a0) {
        return self(source.writerIndex(a0));
    }

    @Override
    public ByteBuf setIndex(int a0, int a1) {
        return self(source.setIndex(a0, a1));
    }

    @Override
    public int readableBytes() {
        return source.readableBytes();
    }

    @Override
    public int writableBytes() {
        return source.writableBytes();
    }

    @Override
    public int maxWritableBytes() {
        return source.maxWritableBytes();
    }

    @Override
    public boolean isReadable() {
        return source.isReadable();
    }

    @Override
    public boolean isReadable(int a0) {
        return source.isReadable(a0);
    }

    @Override
    public boolean isWritable() {
        return source.isWritable();
    }

    @Override
    public boolean isWritable(int a0) {
        return source.isWritable(a0);
    }

    @Override
    public ByteBuf clear() {
        return self(source.clear());
    }

    @Override
    public ByteBuf markReaderIndex() {
        return self(source.markReaderIndex());
    }

    @Override
    public ByteBuf resetReaderIndex() {
        return self(source.resetReaderIndex());
    }

    @Override
    public ByteBuf markWriterIndex() {
        return self(source.markWriterIndex());
    }

    @Override
    public ByteBuf resetWriterIndex() {
        return self(source.resetWriterIndex());
    }

    @Override
    public ByteBuf discardReadBytes() {
        return self(source.discardReadBytes());
    }

    @Override
    public ByteBuf discardSomeReadBytes() {
        return self(source.discardSomeReadBytes());
    }

    @Override
    public ByteBuf ensureWritable(int a0) {
        return self(source.ensureWritable(a0));
    }

    @Override
    public int ensureWritable(int a0, boolean a1) {
        return source.ensureWritable(a0, a1);
    }

    @Override
    public boolean getBoolean(int a0) {
        return source.getBoolean(a0);
    }

    @Override
    public byte getByte(int a0) {
        return source.getByte(a0);
    }

    @Override
    public short getUnsignedByte(int a0) {
        return source.getUnsignedByte(a0);
    }

    @Override
    public short getShort(int a0) {
        return source.getShort(a0);
    }

    @Override
    public short getShortLE(int a0) {
        return source.getShortLE(a0);
    }

    @Override
    public int getUnsignedShort(int a0) {
        return source.getUnsignedShort(a0);
    }

    @Override
    public int getUnsignedShortLE(int a0) {
        return source.getUnsignedShortLE(a0);
    }

    @Override
    public int getMedium(int a0) {
        return source.getMedium(a0);
    }

    @Override
    public int getMediumLE(int a0) {
        return source.getMediumLE(a0);
    }

    @Override
    public int getUnsignedMedium(int a0) {
        return source.getUnsignedMedium(a0);
    }

    @Override
    public int getUnsignedMediumLE(int a0) {
        return source.getUnsignedMediumLE(a0);
    }

    @Override
    public int getInt(int a0) {
        return source.getInt(a0);
    }

    @Override
    public int getIntLE(int a0) {
        return source.getIntLE(a0);
    }

    @Override
    public long getUnsignedInt(int a0) {
        return source.getUnsignedInt(a0);
    }

    @Override
    public long getUnsignedIntLE(int a0) {
        return source.getUnsignedIntLE(a0);
    }

    @Override
    public long getLong(int a0) {
        return source.getLong(a0);
    }

    @Override
    public long getLongLE(int a0) {
        return source.getLongLE(a0);
    }

    @Override
    public char getChar(int a0) {
        return source.getChar(a0);
    }

    @Override
    public float getFloat(int a0) {
        return source.getFloat(a0);
    }

    @Override
    public double getDouble(int a0) {
        return source.getDouble(a0);
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1) {
        return self(source.getBytes(a0, a1));
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1, int a2) {
        return self(source.getBytes(a0, a1, a2));
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) {
        return self(source.getBytes(a0, a1, a2, a3));
    }

    @Override
    public ByteBuf getBytes(int a0, byte[] a1) {
        return self(source.getBytes(a0, a1));
    }

    @Override
    public ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) {
        return self(source.getBytes(a0, a1, a2, a3));
    }

    @Override
    public ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) {
        return self(source.getBytes(a0, a1));
    }

    @Override
    public ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException {
        return self(source.getBytes(a0, a1, a2));
    }

    @Override
    public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException {
        return source.getBytes(a0, a1, a2);
    }

    @Override
    public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
        return source.getBytes(a0, a1, a2, a3);
    }

    @Override
    public CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) {
        return source.getCharSequence(a0, a1, a2);
    }

    @Override
    public ByteBuf setBoolean(int a0, boolean a1) {
        return self(source.setBoolean(a0, a1));
    }

    @Override
    public ByteBuf setByte(int a0, int a1) {
        return self(source.setByte(a0, a1));
    }

    @Override
    public ByteBuf setShort(int a0, int a1) {
        return self(source.setShort(a0, a1));
    }

    @Override
    public ByteBuf setShortLE(int a0, int a1) {
        return self(source.setShortLE(a0, a1));
    }

    @Override
    public ByteBuf setMedium(int a0, int a1) {
        return self(source.setMedium(a0, a1));
    }

    @Override
    public ByteBuf setMediumLE(int a0, int a1) {
        return self(source.setMediumLE(a0, a1));
    }

    @Override
    public ByteBuf setInt(int a0, int a1) {
        return self(source.setInt(a0, a1));
    }

    @Override
    public ByteBuf setIntLE(int a0, int a1) {
        return self(source.setIntLE(a0, a1));
    }

    @Override
    public ByteBuf setLong(int a0, long a1) {
        return self(source.setLong(a0, a1));
    }

    @Override
    public ByteBuf setLongLE(int a0, long a1) {
        return self(source.setLongLE(a0, a1));
    }

    @Override
    public ByteBuf setChar(int a0, int a1) {
        return self(source.setChar(a0, a1));
    }

    @Override
    public ByteBuf setFloat(int a0, float a1) {
        return self(source.setFloat(a0, a1));
    }

    @Override
    public ByteBuf setDouble(int a0, double a1) {
        return self(source.setDouble(a0, a1));
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1) {
        return self(source.setBytes(a0, a1));
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1, int a2) {
        return self(source.setBytes(a0, a1, a2));
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) {
        return self(source.setBytes(a0, a1, a2, a3));
    }

    @Override
    public ByteBuf setBytes(int a0, byte[] a1) {
        return self(source.setBytes(a0, a1));
    }

    @Override
    public ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) {
        return self(source.setBytes(a0, a1, a2, a3));
    }

    @Override
    public ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) {
        return self(source.setBytes(a0, a1));
    }

    @Override
    public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException {
        return source.setBytes(a0, a1, a2);
    }

    @Override
    public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException {
        return source.setBytes(a0, a1, a2);
    }

    @Override
    public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
        return source.setBytes(a0, a1, a2, a3);
    }

    @Override
    public ByteBuf setZero(int a0, int a1) {
        return self(source.setZero(a0, a1));
    }

    @Override
    public int setCharSequence(int a0, CharSequence a1, java.nio.charset.Charset a2) {
        return source.setCharSequence(a0, a1, a2);
    }

    @Override
    public boolean readBoolean() {
        return source.readBoolean();
    }

    @Override
    public byte readByte() {
        return source.readByte();
    }

    @Override
    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    @Override
    public short readShort() {
        return source.readShort();
    }

    @Override
    public short readShortLE() {
        return source.readShortLE();
    }

    @Override
    public int readUnsignedShort() {
        return source.readUnsignedShort();
    }

    @Override
    public int readUnsignedShortLE() {
        return source.readUnsignedShortLE();
    }

    @Override
    public int readMedium() {
        return source.readMedium();
    }

    @Override
    public int readMediumLE() {
        return source.readMediumLE();
    }

    @Override
    public int readUnsignedMedium() {
        return source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return source.readUnsignedMediumLE();
    }

    @Override
    public int readInt() {
        return source.readInt();
    }

    @Override
    public int readIntLE() {
        return source.readIntLE();
    }

    @Override
    public long readUnsignedInt() {
        return source.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return source.readUnsignedIntLE();
    }

    @Override
    public long readLong() {
        return source.readLong();
    }

    @Override
    public long readLongLE() {
        return source.readLongLE();
    }

    @Override
    public char readChar() {
        return source.readChar();
    }

    @Override
    public float readFloat() {
        return source.readFloat();
    }

    @Override
    public double readDouble() {
        return source.readDouble();
    }

    @Override
    public ByteBuf readBytes(int a0) {
        return self(source.readBytes(a0));
    }

    @Override
    public ByteBuf readSlice(int a0) {
        return self(source.readSlice(a0));
    }

    @Override
    public ByteBuf readRetainedSlice(int a0) {
        return self(source.readRetainedSlice(a0));
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0) {
        return self(source.readBytes(a0));
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0, int a1) {
        return self(source.readBytes(a0, a1));
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0, int a1, int a2) {
        return self(source.readBytes(a0, a1, a2));
    }

    @Override
    public ByteBuf readBytes(byte[] a0) {
        return self(source.readBytes(a0));
    }

    @Override
    public ByteBuf readBytes(byte[] a0, int a1, int a2) {
        return self(source.readBytes(a0, a1, a2));
    }

    @Override
    public ByteBuf readBytes(java.nio.ByteBuffer a0) {
        return self(source.readBytes(a0));
    }

    @Override
    public ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException {
        return self(source.readBytes(a0, a1));
    }

    @Override
    public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException {
        return source.readBytes(a0, a1);
    }

    @Override
    public CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) {
        return source.readCharSequence(a0, a1);
    }

    @Override
    public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
        return source.readBytes(a0, a1, a2);
    }

    @Override
    public ByteBuf skipBytes(int a0) {
        return self(source.skipBytes(a0));
    }

    @Override
    public ByteBuf writeBoolean(boolean a0) {
        return self(source.writeBoolean(a0));
    }

    @Override
    public ByteBuf writeByte(int a0) {
        return self(source.writeByte(a0));
    }

    @Override
    public ByteBuf writeShort(int a0) {
        return self(source.writeShort(a0));
    }

    @Override
    public ByteBuf writeShortLE(int a0) {
        return self(source.writeShortLE(a0));
    }

    @Override
    public ByteBuf writeMedium(int a0) {
        return self(source.writeMedium(a0));
    }

    @Override
    public ByteBuf writeMediumLE(int a0) {
        return self(source.writeMediumLE(a0));
    }

    @Override
    public ByteBuf writeInt(int a0) {
        return self(source.writeInt(a0));
    }

    @Override
    public ByteBuf writeIntLE(int a0) {
        return self(source.writeIntLE(a0));
    }

    @Override
    public ByteBuf writeLong(long a0) {
        return self(source.writeLong(a0));
    }

    @Override
    public ByteBuf writeLongLE(long a0) {
        return self(source.writeLongLE(a0));
    }

    @Override
    public ByteBuf writeChar(int a0) {
        return self(source.writeChar(a0));
    }

    @Override
    public ByteBuf writeFloat(float a0) {
        return self(source.writeFloat(a0));
    }

    @Override
    public ByteBuf writeDouble(double a0) {
        return self(source.writeDouble(a0));
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0) {
        return self(source.writeBytes(a0));
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0, int a1) {
        return self(source.writeBytes(a0, a1));
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) {
        return self(source.writeBytes(a0, a1, a2));
    }

    @Override
    public ByteBuf writeBytes(byte[] a0) {
        return self(source.writeBytes(a0));
    }

    @Override
    public ByteBuf writeBytes(byte[] a0, int a1, int a2) {
        return self(source.writeBytes(a0, a1, a2));
    }

    @Override
    public ByteBuf writeBytes(java.nio.ByteBuffer a0) {
        return self(source.writeBytes(a0));
    }

    @Override
    public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException {
        return source.writeBytes(a0, a1);
    }

    @Override
    public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException {
        return source.writeBytes(a0, a1);
    }

    @Override
    public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
        return source.writeBytes(a0, a1, a2);
    }

    @Override
    public ByteBuf writeZero(int a0) {
        return self(source.writeZero(a0));
    }

    @Override
    public int writeCharSequence(CharSequence a0, java.nio.charset.Charset a1) {
        return source.writeCharSequence(a0, a1);
    }

    @Override
    public int indexOf(int a0, int a1, byte a2) {
        return source.indexOf(a0, a1, a2);
    }

    @Override
    public int bytesBefore(byte a0) {
        return source.bytesBefore(a0);
    }

    @Override
    public int bytesBefore(int a0, byte a1) {
        return source.bytesBefore(a0, a1);
    }

    @Override
    public int bytesBefore(int a0, int a1, byte a2) {
        return source.bytesBefore(a0, a1, a2);
    }

    @Override
    public int forEachByte(io.netty.util.ByteProcessor a0) {
        return source.forEachByte(a0);
    }

    @Override
    public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) {
        return source.forEachByte(a0, a1, a2);
    }

    @Override
    public int forEachByteDesc(io.netty.util.ByteProcessor a0) {
        return source.forEachByteDesc(a0);
    }

    @Override
    public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) {
        return source.forEachByteDesc(a0, a1, a2);
    }

    @Override
    public ByteBuf copy() {
        return self(source.copy());
    }

    @Override
    public ByteBuf copy(int a0, int a1) {
        return self(source.copy(a0, a1));
    }

    @Override
    public ByteBuf slice() {
        return self(source.slice());
    }

    @Override
    public ByteBuf retainedSlice() {
        return self(source.retainedSlice());
    }

    @Override
    public ByteBuf slice(int a0, int a1) {
        return self(source.slice(a0, a1));
    }

    @Override
    public ByteBuf retainedSlice(int a0, int a1) {
        return self(source.retainedSlice(a0, a1));
    }

    @Override
    public ByteBuf duplicate() {
        return self(source.duplicate());
    }

    @Override
    public ByteBuf retainedDuplicate() {
        return self(source.retainedDuplicate());
    }

    @Override
    public int nioBufferCount() {
        return source.nioBufferCount();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer() {
        return source.nioBuffer();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer(int a0, int a1) {
        return source.nioBuffer(a0, a1);
    }

    @Override
    public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) {
        return source.internalNioBuffer(a0, a1);
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers() {
        return source.nioBuffers();
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) {
        return source.nioBuffers(a0, a1);
    }

    @Override
    public boolean hasArray() {
        return source.hasArray();
    }

    @Override
    public byte[] array() {
        return source.array();
    }

    @Override
    public int arrayOffset() {
        return source.arrayOffset();
    }

    @Override
    public boolean hasMemoryAddress() {
        return source.hasMemoryAddress();
    }

    @Override
    public long memoryAddress() {
        return source.memoryAddress();
    }

    @Override
    public String toString(java.nio.charset.Charset a0) {
        return source.toString(a0);
    }

    @Override
    public String toString(int a0, int a1, java.nio.charset.Charset a2) {
        return source.toString(a0, a1, a2);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public boolean equals(Object a0) {
        return this == a0 || source.equals(a0);
    }

    @Override
    public int compareTo(ByteBuf a0) {
        return source.compareTo(a0);
    }

    @Override
    public String toString() {
        return source.toString();
    }

    @Override
    public ByteBuf retain(int a0) {
        return self(source.retain(a0));
    }

    @Override
    public ByteBuf retain() {
        return self(source.retain());
    }

    @Override
    public ByteBuf touch() {
        return self(source.touch());
    }

    @Override
    public ByteBuf touch(Object a0) {
        return self(source.touch(a0));
    }

    @Override
    public int refCnt() {
        return source.refCnt();
    }

    @Override
    public boolean release() {
        return source.release();
    }

    @Override
    public boolean release(int a0) {
        return source.release(a0);
    }
}
