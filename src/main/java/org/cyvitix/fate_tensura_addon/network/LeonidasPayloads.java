/*
 * Defines two Phalanx payloads keyed by entity network id: Phalanx carries a world position, a yaw
 * and a start time, and PhalanxState carries a broken count and a charge time. Both time values go
 * out as VarLong, so long values cross without being cut down to int.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Leonidas's Phalanx payloads. */
public final class LeonidasPayloads {

    private LeonidasPayloads() {
    }

    /** Places a Phalanx for entity {@code id} at a position and yaw;
     *  {@code start} is its start time. */
    public record Phalanx(int id, double x, double y, double z, float yaw, long start) implements CustomPacketPayload {

        public static final Type<Phalanx> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "leonidas_phalanx"));

        /**
         * The position is three full eight-byte doubles and the yaw a four-byte float, so exact
         * coordinates are sent rather than block positions; with the VarInt id and VarLong start
         * the body is at least 30 bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Phalanx> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Phalanx::id,
                ByteBufCodecs.DOUBLE, Phalanx::x,
                ByteBufCodecs.DOUBLE, Phalanx::y,
                ByteBufCodecs.DOUBLE, Phalanx::z,
                ByteBufCodecs.FLOAT, Phalanx::yaw,
                ByteBufCodecs.VAR_LONG, Phalanx::start,
                Phalanx::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The Phalanx state of entity {@code id}: its broken count and charge time. */
    public record PhalanxState(int id, int broken, long chargeAt) implements CustomPacketPayload {

        public static final Type<PhalanxState> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "leonidas_phalanx_state"));

        /**
         * Fields decode in the order id, broken, chargeAt, which matches the record components
         * handed to the constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PhalanxState> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PhalanxState::id,
                ByteBufCodecs.VAR_INT, PhalanxState::broken,
                ByteBufCodecs.VAR_LONG, PhalanxState::chargeAt,
                PhalanxState::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
