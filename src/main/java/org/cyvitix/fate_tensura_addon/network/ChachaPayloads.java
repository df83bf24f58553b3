package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Networking for the Golden Rule shop: opening it with its data, and buying an entry. */
public final class ChachaPayloads {
    /**
     * Holder for the nested payload records only; it is never instantiated.
     */
    private ChachaPayloads() {}

    /** server → client: open the Golden Rule shop. */
    public record OpenGoldenRule(CompoundTag data) implements CustomPacketPayload {
        public static final Type<OpenGoldenRule> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "golden_rule_open"));
        /**
         * The shop data travels as one whole CompoundTag in a single packet.
         */
        public static final StreamCodec<ByteBuf, OpenGoldenRule> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, OpenGoldenRule::data,
                OpenGoldenRule::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client → server: buy the entry {@code id}; {@code skill} tells which kind of entry it is. */
    public record Buy(boolean skill, String id) implements CustomPacketPayload {
        public static final Type<Buy> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "golden_rule_buy"));
        /**
         * The wire order is skill then id. STRING_UTF8 caps id at 32767 characters, and a longer
         * id fails to encode or decode.
         */
        public static final StreamCodec<ByteBuf, Buy> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Buy::skill,
                ByteBufCodecs.STRING_UTF8, Buy::id,
                Buy::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
