// Stand-in for Minecraft's LongArrayTag: an array-of-long NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Each valueOf call makes a new tag, whereas Minecraft's LongTag.valueOf returns cached instances
 * for small values.
 */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public LongArrayTag(List<Long> data) {
        this.data = new long[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public long[] getAsLongArray() { return data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }

    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }

    /**
     * This gives the form [1, 2], whereas Minecraft's getAsString gives the SNBT form [L;1L,2L].
     */
    @Override public String getAsString() { return Arrays.toString(data); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override public String toString() { return getAsString(); }
}
