// Stand-in for Minecraft's DoubleTag: a double NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }

    @Override public DoubleTag copy() { return this; }

    @Override public long getAsLong() { return (long) Math.floor(data); }

    @Override public int getAsInt() { return (int) Math.floor(data); }

    @Override public double getAsDouble() { return data; }

    @Override public float getAsFloat() { return (float) data; }

    /**
     * This also gives the text form, so 1.5 reads "1.5" here, where Minecraft's DoubleTag writes
     * "1.5d".
     */
    @Override public Number getAsNumber() { return data; }

    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
}
