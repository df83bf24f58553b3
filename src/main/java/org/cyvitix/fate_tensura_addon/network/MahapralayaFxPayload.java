/*
 * Carries a kind, a ticks count and a strength as one payload, encoded as two var-ints followed by
 * a float.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MahapralayaFxPayload(int kind, int ticks, float strength) implements CustomPacketPayload {
    public static final Type<MahapralayaFxPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mahapralaya_fx"));

    /**
     * A plain ByteBuf codec is enough because none of the three fields needs registry access. The
     * reader takes kind, ticks and strength in the order they were written. Strength is always
     * four bytes, while kind and ticks grow with their size.
     */
    public static final StreamCodec<ByteBuf, MahapralayaFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MahapralayaFxPayload::kind,
            ByteBufCodecs.VAR_INT, MahapralayaFxPayload::ticks,
            ByteBufCodecs.FLOAT, MahapralayaFxPayload::strength,
            MahapralayaFxPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
