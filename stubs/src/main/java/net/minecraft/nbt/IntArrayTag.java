// Stand-in for Minecraft's IntArrayTag: an array-of-int NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public IntArrayTag(List<Integer> data) {
        this.data = new int[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public int[] getAsIntArray() { return data; }

    public int size() { return data.length; }

    @Override public byte getId() { return TAG_INT_ARRAY; }

    @Override public IntArrayTag copy() { return new IntArrayTag(data.clone()); }

    /**
     * Prints plain Arrays.toString text such as [1, 2], where Minecraft's SNBT gives [I;1,2].
     */
    @Override public String getAsString() { return Arrays.toString(data); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override public String toString() { return getAsString(); }
}
