// Stand-in for Minecraft's NumericTag: a number tag readable as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract double getAsDouble();

    public int getAsInt() { return (int) getAsLong(); }

    public short getAsShort() { return (short) getAsLong(); }

    public byte getAsByte() { return (byte) getAsLong(); }

    public float getAsFloat() { return (float) getAsDouble(); }

    public abstract Number getAsNumber();

    @Override
    public String getAsString() { return getAsNumber().toString(); }

    /**
     * This uses boxed Number.equals, so NaN equals NaN and 0.0 differs from -0.0, unlike
     * Minecraft's tags, which compare their values with ==.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getAsNumber().equals(((NumericTag) o).getAsNumber());
    }

    @Override
    public int hashCode() { return getAsNumber().hashCode(); }

    @Override
    public String toString() { return getAsString(); }
}
