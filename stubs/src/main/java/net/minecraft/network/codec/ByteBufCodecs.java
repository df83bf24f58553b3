// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs this project composes.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of(FriendlyByteBuf::writeByteArray, FriendlyByteBuf::readByteArray);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);
    public static final StreamCodec<ByteBuf, Vector3f> VECTOR3F = StreamCodec.of(
            (buf, v) -> { buf.writeFloat(v.x()); buf.writeFloat(v.y()); buf.writeFloat(v.z()); },
            buf -> new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()));

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength), buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A list as a VarInt count followed by the elements; refuses more than maxSize elements. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of(
                (buf, list) -> {
                    // Too many elements throws IllegalStateException in this stub, both here and
                    // on reading; Minecraft's codec throws an EncoderException when writing and a
                    // DecoderException when reading.
                    if (list.size() > maxSize) throw new IllegalStateException("List too long: " + list.size() + " > " + maxSize);
                    FriendlyByteBuf.writeVarInt(buf, list.size());
                    for (V v : list) element.encode(buf, v);
                },
                buf -> {
                    int n = FriendlyByteBuf.readVarInt(buf);
                    if (n < 0 || n > maxSize) throw new IllegalStateException("List too long: " + n + " > " + maxSize);
                    List<V> out = new ArrayList<>(Math.min(n, 65536));
                    for (int i = 0; i < n; i++) out.add(element.decode(buf));
                    return out;
                });
    }
}
