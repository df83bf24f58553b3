// Stand-in for Minecraft's FriendlyByteBuf: a Netty buffer wrapper with the Minecraft read/write helpers this project uses.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.util.ByteProcessor;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // ---- VarInt / VarLong (7 bits per byte, high bit = more), usable on any ByteBuf ----

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    /** UTF-8 string with a VarInt byte length; refuses strings longer than maxLength characters. */
    public static String readUtf(ByteBuf buf, int maxLength) {
        int bytes = readVarInt(buf);
        // Bad input throws IllegalStateException here, whereas Minecraft's FriendlyByteBuf throws
        // Netty's DecoderException or EncoderException for bad strings, arrays and NBT, so
        // handlers that catch only those exceptions do not catch these.
        if (bytes < 0 || bytes > maxLength * 3) throw new IllegalStateException("String too long: " + bytes + " bytes");
        if (bytes > buf.readableBytes()) throw new IllegalStateException("Not enough bytes for string: " + bytes);
        String s = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.skipBytes(bytes);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static byte[] readByteArray(ByteBuf buf) {
        int n = readVarInt(buf);
        if (n < 0 || n > buf.readableBytes()) throw new IllegalStateException("Byte array too long: " + n);
        byte[] out = new byte[n];
        buf.readBytes(out);
        return out;
    }

    public static void writeByteArray(ByteBuf buf, byte[] bytes) {
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static CompoundTag readNbt(ByteBuf buf) {
        try {
            // NBT size is not limited here, whereas Minecraft's readNbt sets a 2 MiB NbtAccounter
            // quota on network NBT and throws when it is exceeded.
            return NbtIo.read(new DataInputStream(new ByteBufInputStream(buf)));
        } catch (IOException e) {
            throw new IllegalStateException("Bad NBT in buffer", e);
        }
    }

    public static void writeNbt(ByteBuf buf, CompoundTag tag) {
        try {
            NbtIo.write(tag, new DataOutputStream(new ByteBufOutputStream(buf)));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write NBT", e);
        }
    }

    // ---- instance helpers ----

    public int readVarInt() { return readVarInt(source); }

    public FriendlyByteBuf writeVarInt(int value) { writeVarInt(source, value); return this; }

    public String readUtf(int maxLength) { return readUtf(source, maxLength); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) { writeUtf(source, s, maxLength); return this; }

    public byte[] readByteArray() { return readByteArray(source); }

    public FriendlyByteBuf writeByteArray(byte[] bytes) { writeByteArray(source, bytes); return this; }

    public long[] readLongArray() {
        int n = readVarInt();
        if (n < 0 || n > source.readableBytes() / 8) throw new IllegalStateException("Long array too long: " + n);
        long[] out = new long[n];
        for (int i = 0; i < n; i++) out[i] = source.readLong();
        return out;
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long v : values) source.writeLong(v);
        return this;
    }

    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { source.writeLong(pos.asLong()); return this; }

    // ---- plain ByteBuf behaviour, forwarded to the wrapped buffer ----

    private ByteBuf wrap(ByteBuf result) { return result == source ? this : result; }

    @Override public int capacity() { return source.capacity(); }
    /**
     * These methods return this wrapper typed as ByteBuf, whereas Minecraft's FriendlyByteBuf
     * declares them to return FriendlyByteBuf, which lets its own helpers be chained without a
     * cast.
     */
    @Override public ByteBuf capacity(int a0) { return wrap(source.capacity(a0)); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public ByteBufAllocator alloc() { return source.alloc(); }
    @Override public ByteOrder order() { return source.order(); }
    @Override public ByteBuf order(ByteOrder a0) { return wrap(source.order(a0)); }
    @Override public ByteBuf unwrap() { return wrap(source.unwrap()); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public ByteBuf asReadOnly() { return wrap(source.asReadOnly()); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int a0) { return wrap(source.readerIndex(a0)); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int a0) { return wrap(source.writerIndex(a0)); }
    @Override public ByteBuf setIndex(int a0, int a1) { return wrap(source.setIndex(a0, a1)); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a0) { return source.isReadable(a0); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a0) { return source.isWritable(a0); }
    @Override public ByteBuf clear() { return wrap(source.clear()); }
    @Override public ByteBuf markReaderIndex() { return wrap(source.markReaderIndex()); }
    @Override public ByteBuf resetReaderIndex() { return wrap(source.resetReaderIndex()); }
    @Override public ByteBuf markWriterIndex() { return wrap(source.markWriterIndex()); }
    @Override public ByteBuf resetWriterIndex() { return wrap(source.resetWriterIndex()); }
    @Override public ByteBuf discardReadBytes() { return wrap(source.discardReadBytes()); }
    @Override public ByteBuf discardSomeReadBytes() { return wrap(source.discardSomeReadBytes()); }
    @Override public ByteBuf ensureWritable(int a0) { return wrap(source.ensureWritable(a0)); }
    @Override public int ensureWritable(int a0, boolean a1) { return source.ensureWritable(a0, a1); }
    @Override public boolean getBoolean(int a0) { return source.getBoolean(a0); }
    @Override public byte getByte(int a0) { return source.getByte(a0); }
    @Override public short getUnsignedByte(int a0) { return source.getUnsignedByte(a0); }
    @Override public short getShort(int a0) { return source.getShort(a0); }
    @Override public short getShortLE(int a0) { return source.getShortLE(a0); }
    @Override public int getUnsignedShort(int a0) { return source.getUnsignedShort(a0); }
    @Override public int getUnsignedShortLE(int a0) { return source.getUnsignedShortLE(a0); }
    @Override public int getMedium(int a0) { return source.getMedium(a0); }
    @Override public int getMediumLE(int a0) { return source.getMediumLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return source.getUnsignedMedium(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return source.getUnsignedMediumLE(a0); }
    @Override public int getInt(int a0) { return source.getInt(a0); }
    @Override public int getIntLE(int a0) { return source.getIntLE(a0); }
    @Override public long getUnsignedInt(int a0) { return source.getUnsignedInt(a0); }
    @Override public long getUnsignedIntLE(int a0) { return source.getUnsignedIntLE(a0); }
    @Override public long getLong(int a0) { return source.getLong(a0); }
    @Override public long getLongLE(int a0) { return source.getLongLE(a0); }
    @Override public char getChar(int a0) { return source.getChar(a0); }
    @Override public float getFloat(int a0) { return source.getFloat(a0); }
    @Override public double getDouble(int a0) { return source.getDouble(a0); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1) { return wrap(source.getBytes(a0, a1)); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2) { return wrap(source.getBytes(a0, a1, a2)); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) { return wrap(source.getBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf getBytes(int a0, byte[] a1) { return wrap(source.getBytes(a0, a1)); }
    @Override public ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { return wrap(source.getBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf getBytes(int a0, ByteBuffer a1) { return wrap(source.getBytes(a0, a1)); }
    @Override public ByteBuf getBytes(int a0, OutputStream a1, int a2) throws IOException { return wrap(source.getBytes(a0, a1, a2)); }
    @Override public int getBytes(int a0, GatheringByteChannel a1, int a2) throws IOException { return source.getBytes(a0, a1, a2); }
    @Override public int getBytes(int a0, FileChannel a1, long a2, int a3) throws IOException { return source.getBytes(a0, a1, a2, a3); }
    @Override public CharSequence getCharSequence(int a0, int a1, Charset a2) { return source.getCharSequence(a0, a1, a2); }
    @Override public ByteBuf setBoolean(int a0, boolean a1) { return wrap(source.setBoolean(a0, a1)); }
    @Override public ByteBuf setByte(int a0, int a1) { return wrap(source.setByte(a0, a1)); }
    @Override public ByteBuf setShort(int a0, int a1) { return wrap(source.setShort(a0, a1)); }
    @Override public ByteBuf setShortLE(int a0, int a1) { return wrap(source.setShortLE(a0, a1)); }
    @Override public ByteBuf setMedium(int a0, int a1) { return wrap(source.setMedium(a0, a1)); }
    @Override public ByteBuf setMediumLE(int a0, int a1) { return wrap(source.setMediumLE(a0, a1)); }
    @Override public ByteBuf setInt(int a0, int a1) { return wrap(source.setInt(a0, a1)); }
    @Override public ByteBuf setIntLE(int a0, int a1) { return wrap(source.setIntLE(a0, a1)); }
    @Override public ByteBuf setLong(int a0, long a1) { return wrap(source.setLong(a0, a1)); }
    @Override public ByteBuf setLongLE(int a0, long a1) { return wrap(source.setLongLE(a0, a1)); }
    @Override public ByteBuf setChar(int a0, int a1) { return wrap(source.setChar(a0, a1)); }
    @Override public ByteBuf setFloat(int a0, float a1) { return wrap(source.setFloat(a0, a1)); }
    @Override public ByteBuf setDouble(int a0, double a1) { return wrap(source.setDouble(a0, a1)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1) { return wrap(source.setBytes(a0, a1)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2) { return wrap(source.setBytes(a0, a1, a2)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) { return wrap(source.setBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf setBytes(int a0, byte[] a1) { return wrap(source.setBytes(a0, a1)); }
    @Override public ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { return wrap(source.setBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf setBytes(int a0, ByteBuffer a1) { return wrap(source.setBytes(a0, a1)); }
    @Override public int setBytes(int a0, InputStream a1, int a2) throws IOException { return source.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, ScatteringByteChannel a1, int a2) throws IOException { return source.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, FileChannel a1, long a2, int a3) throws IOException { return source.setBytes(a0, a1, a2, a3); }
    @Override public ByteBuf setZero(int a0, int a1) { return wrap(source.setZero(a0, a1)); }
    @Override public int setCharSequence(int a0, CharSequence a1, Charset a2) { return source.setCharSequence(a0, a1, a2); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public char readChar() { return source.readChar(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public ByteBuf readBytes(int a0) { return wrap(source.readBytes(a0)); }
    @Override public ByteBuf readSlice(int a0) { return wrap(source.readSlice(a0)); }
    @Override public ByteBuf readRetainedSlice(int a0) { return wrap(source.readRetainedSlice(a0)); }
    @Override public ByteBuf readBytes(ByteBuf a0) { return wrap(source.readBytes(a0)); }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1) { return wrap(source.readBytes(a0, a1)); }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1, int a2) { return wrap(source.readBytes(a0, a1, a2)); }
    @Override public ByteBuf readBytes(byte[] a0) { return wrap(source.readBytes(a0)); }
    @Override public ByteBuf readBytes(byte[] a0, int a1, int a2) { return wrap(source.readBytes(a0, a1, a2)); }
    @Override public ByteBuf readBytes(ByteBuffer a0) { return wrap(source.readBytes(a0)); }
    @Override public ByteBuf readBytes(OutputStream a0, int a1) throws IOException { return wrap(source.readBytes(a0, a1)); }
    @Override public int readBytes(GatheringByteChannel a0, int a1) throws IOException { return source.readBytes(a0, a1); }
    @Override public CharSequence readCharSequence(int a0, Charset a1) { return source.readCharSequence(a0, a1); }
    @Override public int readBytes(FileChannel a0, long a1, int a2) throws IOException { return source.readBytes(a0, a1, a2); }
    @Override public ByteBuf skipBytes(int a0) { return wrap(source.skipBytes(a0)); }
    @Override public ByteBuf writeBoolean(boolean a0) { return wrap(source.writeBoolean(a0)); }
    @Override public ByteBuf writeByte(int a0) { return wrap(source.writeByte(a0)); }
    @Override public ByteBuf writeShort(int a0) { return wrap(source.writeShort(a0)); }
    @Override public ByteBuf writeShortLE(int a0) { return wrap(source.writeShortLE(a0)); }
    @Override public ByteBuf writeMedium(int a0) { return wrap(source.writeMedium(a0)); }
    @Override public ByteBuf writeMediumLE(int a0) { return wrap(source.writeMediumLE(a0)); }
    @Override public ByteBuf writeInt(int a0) { return wrap(source.writeInt(a0)); }
    @Override public ByteBuf writeIntLE(int a0) { return wrap(source.writeIntLE(a0)); }
    @Override public ByteBuf writeLong(long a0) { return wrap(source.writeLong(a0)); }
    @Override public ByteBuf writeLongLE(long a0) { return wrap(source.writeLongLE(a0)); }
    @Override public ByteBuf writeChar(int a0) { return wrap(source.writeChar(a0)); }
    @Override public ByteBuf writeFloat(float a0) { return wrap(source.writeFloat(a0)); }
    @Override public ByteBuf writeDouble(double a0) { return wrap(source.writeDouble(a0)); }
    @Override public ByteBuf writeBytes(ByteBuf a0) { return wrap(source.writeBytes(a0)); }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1) { return wrap(source.writeBytes(a0, a1)); }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) { return wrap(source.writeBytes(a0, a1, a2)); }
    @Override public ByteBuf writeBytes(byte[] a0) { return wrap(source.writeBytes(a0)); }
    @Override public ByteBuf writeBytes(byte[] a0, int a1, int a2) { return wrap(source.writeBytes(a0, a1, a2)); }
    @Override public ByteBuf writeBytes(ByteBuffer a0) { return wrap(source.writeBytes(a0)); }
    @Override public int writeBytes(InputStream a0, int a1) throws IOException { return source.writeBytes(a0, a1); }
    @Override public int writeBytes(ScatteringByteChannel a0, int a1) throws IOException { return source.writeBytes(a0, a1); }
    @Override public int writeBytes(FileChannel a0, long a1, int a2) throws IOException { return source.writeBytes(a0, a1, a2); }
    @Override public ByteBuf writeZero(int a0) { return wrap(source.writeZero(a0)); }
    @Override public int writeCharSequence(CharSequence a0, Charset a1) { return source.writeCharSequence(a0, a1); }
    @Override public int indexOf(int a0, int a1, byte a2) { return source.indexOf(a0, a1, a2); }
    @Override public int bytesBefore(byte a0) { return source.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return source.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return source.bytesBefore(a0, a1, a2); }
    @Override public int forEachByte(ByteProcessor a0) { return source.forEachByte(a0); }
    @Override public int forEachByte(int a0, int a1, ByteProcessor a2) { return source.forEachByte(a0, a1, a2); }
    @Override public int forEachByteDesc(ByteProcessor a0) { return source.forEachByteDesc(a0); }
    @Override public int forEachByteDesc(int a0, int a1, ByteProcessor a2) { return source.forEachByteDesc(a0, a1, a2); }
    @Override public ByteBuf copy() { return wrap(source.copy()); }
    @Override public ByteBuf copy(int a0, int a1) { return wrap(source.copy(a0, a1)); }
    @Override public ByteBuf slice() { return wrap(source.slice()); }
    @Override public ByteBuf retainedSlice() { return wrap(source.retainedSlice()); }
    @Override public ByteBuf slice(int a0, int a1) { return wrap(source.slice(a0, a1)); }
    @Override public ByteBuf retainedSlice(int a0, int a1) { return wrap(source.retainedSlice(a0, a1)); }
    @Override public ByteBuf duplicate() { return wrap(source.duplicate()); }
    @Override public ByteBuf retainedDuplicate() { return wrap(source.retainedDuplicate()); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a0, int a1) { return source.nioBuffer(a0, a1); }
    @Override public ByteBuffer internalNioBuffer(int a0, int a1) { return source.internalNioBuffer(a0, a1); }
    @Override public ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a0, int a1) { return source.nioBuffers(a0, a1); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public String toString(Charset a0) { return source.toString(a0); }
    @Override public String toString(int a0, int a1, Charset a2) { return source.toString(a0, a1, a2); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public boolean equals(Object a0) { return source.equals(a0); }
    @Override public int compareTo(ByteBuf a0) { return source.compareTo(a0); }
    @Override public String toString() { return source.toString(); }
    @Override public ByteBuf retain(int a0) { return wrap(source.retain(a0)); }
    @Override public ByteBuf retain() { return wrap(source.retain()); }
    @Override public ByteBuf touch() { return wrap(source.touch()); }
    @Override public ByteBuf touch(Object a0) { return wrap(source.touch(a0)); }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int a0) { return source.release(a0); }

}
