/*
 * Groups the three Consciousness Transfer payloads: State carries a host id, Input carries one
 * batch of movement, look and attack input, and Return carries nothing. Each nested record pairs a
 * TYPE id with its own codec. The codecs range from a mapped fixed-width int, to a hand-written
 * field list, to a unit codec that sends no bytes.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Wire formats for the Consciousness Transfer feature: the state sync, the input batch,
 *  and the return trigger. */
public final class ConsciousnessPayloads {
    private ConsciousnessPayloads() {}

    /** State sync carrying the player's current host id. */
    public record State(int hostId) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "transfer_state"));
        /**
         * The int codec is mapped to and from the record, so hostId always goes out as four fixed
         * bytes, unlike the var-ints used by the other payloads.
         */
        public static final StreamCodec<ByteBuf, State> STREAM_CODEC =
                ByteBufCodecs.INT.map(State::new, State::hostId);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Movement, look and attack input sent during a transfer. */
    public record Input(float forward, float strafe,
                        boolean jump, boolean sneak,
                        float yaw, float pitch,
                        boolean attack)
            implements CustomPacketPayload {
        public static final Type<Input> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "transfer_input"));
        /**
         * The encoder and decoder must list the fields in the same order: forward, strafe, jump,
         * sneak, yaw, pitch, attack. Four floats and three booleans make 19 bytes per message, and
         * a mismatched order would quietly load one float, such as yaw, into another, such as
         * forward.
         */
        public static final StreamCodec<FriendlyByteBuf, Input> STREAM_CODEC =
                StreamCodec.of(
                        (buf, in) -> {
                            buf.writeFloat(in.forward());
                            buf.writeFloat(in.strafe());
                            buf.writeBoolean(in.jump());
                            buf.writeBoolean(in.sneak());
                            buf.writeFloat(in.yaw());
                            buf.writeFloat(in.pitch());
                            buf.writeBoolean(in.attack());
                        },
                        buf -> new Input(
                                buf.readFloat(),
                                buf.readFloat(),
                                buf.readBoolean(),
                                buf.readBoolean(),
                                buf.readFloat(),
                                buf.readFloat(),
                                buf.readBoolean()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Request to return to the own body.  No fields. */
    public record Return() implements CustomPacketPayload {
        public static final Return INSTANCE = new Return();
        public static final Type<Return> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "transfer_return"));
        /**
         * The unit codec writes no bytes and always decodes to INSTANCE. Because a record without
         * components equals every other instance of itself, the receiver gets a value equal to
         * whatever Return was sent.
         */
        public static final StreamCodec<ByteBuf, Return> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
