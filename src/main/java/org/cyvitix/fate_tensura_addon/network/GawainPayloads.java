/*
 * Sends a single on/off flag for the nightless effect of one entity, which is identified by its
 * numeric network id rather than a UUID.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Gawain's payloads. */
public final class GawainPayloads {

    private GawainPayloads() {
    }

    /** Turns the nightless effect of entity {@code id} on or off. */
    public record Nightless(int id, boolean on) implements CustomPacketPayload {

        public static final Type<Nightless> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gawain_nightless"));

        /**
         * Writes the id as a VarInt and then the flag as one byte, so a small id such as 42 gives
         * a two-byte payload.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Nightless> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Nightless::id, ByteBufCodecs.BOOL, Nightless::on, Nightless::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
