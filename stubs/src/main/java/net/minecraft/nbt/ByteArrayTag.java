// Stand-in for Minecraft's ByteArrayTag: an array-of-byte NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsByteArray() { return data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }

    @Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }

    /**
     * Prints plain Arrays.toString text such as [1, 2], where Minecraft's SNBT gives [B;1B,2B].
     */
    @Override public String getAsString() { return Arrays.toString(data); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte v : data) out.writeByte(v);
    }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override public String toString() { return getAsString(); }
}
