/*
 * Groups two payloads. Open carries the linked and mastered flags, and Craft carries a tab, an
 * index and a count. Both encode their fields in declaration order with plain ByteBuf codecs.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ParacelsusPayloads {
    private ParacelsusPayloads() {}

    public record Open(boolean linked, boolean mastered) implements CustomPacketPayload {
        public static final Type<Open> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "paracelsus_construction_open"));
        /**
         * Two one-byte booleans, linked then mastered, so every Open body is exactly two bytes.
         */
        public static final StreamCodec<ByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Open::linked, ByteBufCodecs.BOOL, Open::mastered, Open::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Craft(int tab, int index, int count) implements CustomPacketPayload {
        public static final Type<Craft> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "paracelsus_construction_craft"));
        /**
         * Each of tab, index and count is a var-int. Tab 1, index 200 and count 64 encode as 1 + 2
         * + 1 = 4 bytes, because 200 is above 127 and needs a second byte.
         */
        public static final StreamCodec<ByteBuf, Craft> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Craft::tab, ByteBufCodecs.VAR_INT, Craft::index, ByteBufCodecs.VAR_INT, Craft::count, Craft::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
