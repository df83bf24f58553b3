/*
 * Declares one payload that pairs an entity id with an on/off flag, encoded by
 * StreamCodec.composite in declaration order.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Network payloads for Okita.
 */
public final class OkitaPayloads {

    private OkitaPayloads() {
    }

    /** Turns the coat of entity {@code id} on or off. */
    public record Coat(int id, boolean on) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Coat> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "okita_coat"));
        /**
         * The id goes first as a VarInt and the flag follows as one byte, so an id below 128 gives
         * a two-byte body.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Coat> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Coat::id,
                        ByteBufCodecs.BOOL, Coat::on, Coat::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
