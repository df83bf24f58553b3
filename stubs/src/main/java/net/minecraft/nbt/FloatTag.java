// Stand-in for Minecraft's FloatTag: a float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte getId() { return TAG_FLOAT; }

    @Override public FloatTag copy() { return this; }

    @Override public long getAsLong() { return (long) Math.floor(data); }

    @Override public int getAsInt() { return (int) Math.floor(data); }

    @Override public double getAsDouble() { return data; }

    @Override public float getAsFloat() { return data; }

    /**
     * This also gives the text form, so 1.5 reads "1.5" here, where Minecraft's FloatTag writes
     * "1.5f".
     */
    @Override public Number getAsNumber() { return data; }

    @Override public void write(DataOutput out) throws IOException { out.writeFloat(data); }
}
