// Stand-in for Minecraft's ByteTag: a byte NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * New tag each call; Minecraft hands out one cached tag per byte.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override public byte getId() { return TAG_BYTE; }

    @Override public ByteTag copy() { return this; }

    @Override public long getAsLong() { return data; }

    @Override public double getAsDouble() { return data; }

    @Override public Number getAsNumber() { return data; }

    @Override public void write(DataOutput out) throws IOException { out.writeByte(data); }
}
