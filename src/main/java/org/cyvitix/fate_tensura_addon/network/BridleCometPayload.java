/*
 * Starts the Bridle comet effect on the client with a single duration value, encoded by
 * STREAM_CODEC as one var-int and identified by TYPE.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: starts the Bridle comet effect; {@code ticks} is its duration.
 */
public record BridleCometPayload(int ticks) implements CustomPacketPayload {

    public static final Type<BridleCometPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bridle_comet"));
    /**
     * A var-int grows with its value: 100 ticks fits in one byte, 200 takes two, and a negative
     * count would take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BridleCometPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, BridleCometPayload::ticks,
                    BridleCometPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
