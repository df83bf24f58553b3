// Stand-in for Minecraft's StringTag: a text NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag valueOf(String data) {
        if (data == null) throw new NullPointerException("Null string not allowed");
        return new StringTag(data);
    }

    @Override public byte getId() { return TAG_STRING; }

    @Override public StringTag copy() { return this; }

    @Override public String getAsString() { return data; }

    @Override public void write(DataOutput out) throws IOException { out.writeUTF(data); }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && data.equals(s.data); }

    @Override public int hashCode() { return data.hashCode(); }

    /**
     * Double quotes are always used here, whereas Minecraft's SNBT quoting uses single quotes when
     * a double quote comes first in the text.
     */
    @Override public String toString() { return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
