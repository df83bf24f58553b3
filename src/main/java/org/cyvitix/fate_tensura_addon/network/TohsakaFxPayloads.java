/*
 * Defines five visual-effect payloads. Wall, SpiralFx and Sight use hand-written codecs whose
 * writer and reader must emit and consume fields in exactly the same order. SpiralFx and Sight
 * send parallel arrays as an int count followed by one entry per index, and readCount checks that
 * count on decode before any array is allocated. FlameMark and Reinforce use StreamCodec.composite
 * instead.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Visual effect payloads.
 */
public final class TohsakaFxPayloads {

    private TohsakaFxPayloads() {
    }

    /**
     * Reads the four-byte count and throws a DecoderException if it is negative or larger than the
     * remaining bytes could hold at entryBytes per entry. With 20 bytes left and entryBytes 9, the
     * largest accepted count is 20 / 9 = 2, so a count of 1000 fails here instead of sizing arrays
     * from it.
     */
    private static int readCount(ByteBuf buf, int entryBytes) {
        int n = buf.readInt();
        if (n < 0 || n > buf.readableBytes() / entryBytes) {
            throw new DecoderException("Invalid entry count: " + n);
        }
        return n;
    }

    /**
     * A wall at a position, facing {@code yaw}, with a size and a lifetime in ticks.
     */
    public record Wall(float x, float y, float z, float yaw,
                       float width, float height, int ticks) implements CustomPacketPayload {
        public static final Type<Wall> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "tohsaka_wall"));
        /**
         * Fixed layout of six four-byte floats and then a four-byte int, 28 bytes in all, read
         * back into the constructor in field order.
         */
        public static final StreamCodec<ByteBuf, Wall> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeFloat(p.x);
                    buf.writeFloat(p.y);
                    buf.writeFloat(p.z);
                    buf.writeFloat(p.yaw);
                    buf.writeFloat(p.width);
                    buf.writeFloat(p.height);
                    buf.writeInt(p.ticks);
                },
                buf -> new Wall(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        buf.readFloat(), buf.readFloat(), buf.readInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A spiral over an entity; each entry pairs a kind with a tier, both sent as bytes.
     */
    public record SpiralFx(int entity, int[] kinds, int[] tiers, int ticks) implements CustomPacketPayload {
        public static final Type<SpiralFx> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "tohsaka_spiral"));
        public static final StreamCodec<ByteBuf, SpiralFx> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeInt(p.entity);
                    // The count comes from kinds alone and the loop indexes tiers with it, so
                    // tiers must be at least as long as kinds.
                    buf.writeInt(p.kinds.length);
                    for (int i = 0; i < p.kinds.length; i++) {
                        // Each entry takes two bytes, which matches the 2 passed to readCount;
                        // only values from -128 to 127 survive the signed readByte.
                        buf.writeByte(p.kinds[i]);
                        buf.writeByte(p.tiers[i]);
                    }
                    buf.writeInt(p.ticks);
                },
                buf -> {
                    int entity = buf.readInt();
                    int n = readCount(buf, 2);
                    int[] kinds = new int[n];
                    int[] tiers = new int[n];
                    for (int i = 0; i < n; i++) {
                        kinds[i] = buf.readByte();
                        tiers[i] = buf.readByte();
                    }
                    // ticks follows the entries, so it is read last, after the loop.
                    return new SpiralFx(entity, kinds, tiers, buf.readInt());
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sight over target entities: each entry is {entity, colour, flags}.
     */
    public record Sight(int[] ids, int[] colours, int[] flags, int ticks) implements CustomPacketPayload {
        public static final Type<Sight> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "tohsaka_sight"));
        public static final StreamCodec<ByteBuf, Sight> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    // The count is taken from ids, and colours and flags are indexed by the same
                    // i, so both must be at least as long as ids.
                    buf.writeInt(p.ids.length);
                    for (int i = 0; i < p.ids.length; i++) {
                        buf.writeInt(p.ids[i]);
                        buf.writeInt(p.colours[i]);
                        buf.writeByte(p.flags[i]);
                    }
                    buf.writeInt(p.ticks);
                },
                buf -> {
                    // Nine bytes per entry: two four-byte ints and one byte.
                    int n = readCount(buf, 9);
                    int[] ids = new int[n];
                    int[] colours = new int[n];
                    int[] flags = new int[n];
                    for (int i = 0; i < n; i++) {
                        ids[i] = buf.readInt();
                        colours[i] = buf.readInt();
                        // readByte is signed, so a flag value above 127 comes back negative; 0x80
                        // reads as -128.
                        flags[i] = buf.readByte();
                    }
                    return new Sight(ids, colours, flags, buf.readInt());
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A flame mark on an entity at a position.
     */
    public record FlameMark(int entity, float x, float y, float z, int ticks) implements CustomPacketPayload {
        public static final Type<FlameMark> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "tohsaka_flame_mark"));
        /**
         * The entity id here is a fixed four-byte INT rather than a VarInt, while ticks is a
         * VarInt.
         */
        public static final StreamCodec<ByteBuf, FlameMark> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, FlameMark::entity,
                ByteBufCodecs.FLOAT, FlameMark::x,
                ByteBufCodecs.FLOAT, FlameMark::y,
                ByteBufCodecs.FLOAT, FlameMark::z,
                ByteBufCodecs.VAR_INT, FlameMark::ticks,
                FlameMark::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Reinforcement on an entity, described by a bit mask.
     */
    public record Reinforce(int entity, int mask, int ticks) implements CustomPacketPayload {
        public static final Type<Reinforce> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "tohsaka_reinforce"));
        /**
         * Entity, mask and ticks are three VarInts; a mask with the top bit set is negative and
         * takes five bytes.
         */
        public static final StreamCodec<ByteBuf, Reinforce> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Reinforce::entity,
                ByteBufCodecs.VAR_INT, Reinforce::mask,
                ByteBufCodecs.VAR_INT, Reinforce::ticks,
                Reinforce::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
