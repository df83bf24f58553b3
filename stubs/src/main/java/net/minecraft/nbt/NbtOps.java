// Stand-in for Minecraft's NbtOps: the DynamicOps that codecs use to write and read NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag createNumeric(Number value) {
        // This picks the tag from the boxed type, whereas Minecraft's createNumeric gives a
        // DoubleTag for any Number and leaves exact types to createInt and the like.
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createString(String value) { return StringTag.valueOf(value); }

    /** Lists of ints or longs become array tags (as the host writes them); anything else a ListTag. */
    @Override
    public Tag createList(List<Tag> values) {
        // Only lists made entirely of ints become an array tag here, whereas Minecraft's NbtOps
        // also turns lists made entirely of longs or bytes into LongArrayTag and ByteArrayTag.
        if (!values.isEmpty() && values.stream().allMatch(t -> t instanceof IntTag)) {
            int[] a = new int[values.size()];
            for (int i = 0; i < a.length; i++) a[i] = ((IntTag) values.get(i)).getAsInt();
            return new IntArrayTag(a);
        }
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        List<Tag> out = new ArrayList<>();
        if (input instanceof ListTag l) out.addAll(l);
        else if (input instanceof IntArrayTag a) for (int v : a.getAsIntArray()) out.add(IntTag.valueOf(v));
        else if (input instanceof LongArrayTag a) for (long v : a.getAsLongArray()) out.add(LongTag.valueOf(v));
        else if (input instanceof ByteArrayTag a) for (byte v : a.getAsByteArray()) out.add(ByteTag.valueOf(v));
        else return DataResult.error(() -> "Not a list: " + input);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new java.util.LinkedHashMap<>();
        for (String key : c.getAllKeys()) out.put(key, c.get(key));
        return DataResult.success(out);
    }
}
