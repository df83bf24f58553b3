/*
 * Defines two body-feature payloads, each bound to a wire id under the fate_tensura_addon
 * namespace by the shared key helper. Action carries one integer code. Look carries an entity
 * number, face, arm and trinket strings, a raised flag and an eye pick. Each record's STREAM_CODEC
 * fixes the order of its fields on the wire, and type() returns the TYPE that pairs the record
 * with that codec.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class BodyPayloads {
    private BodyPayloads() {}

    /**
     * Both records get their Type here, so the ids body_action and body_look must stay distinct
     * from every other payload id in the namespace.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> key(String id) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", id));
    }

    /** A single action code; see the constants for the known values. */
    public record Action(int action) implements CustomPacketPayload {
        /**
         * The codec accepts any int, not only these constants, so codes 3 to 9 or negative values
         * still decode.
         */
        public static final int OPEN = 0;
        public static final int GLASSES = 1;
        public static final int GRIP = 2;
        public static final int PICK_EYE = 10;

        public static final Type<Action> TYPE = key("body_action");
        public static final StreamCodec<ByteBuf, Action> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Action::action, Action::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Look(int entity, String face, boolean raised, String armR, String armL, int eyePick,
                       String trinkets) implements CustomPacketPayload {
        public static final Type<Look> TYPE = key("body_look");
        /**
         * Decode passes its reads as constructor arguments, which Java evaluates left to right, so
         * they must stay in the same order as these writes; otherwise a string would be read from
         * another field's bytes.
         */
        public static final StreamCodec<ByteBuf, Look> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    ByteBufCodecs.VAR_INT.encode(buf, p.entity);
                    ByteBufCodecs.STRING_UTF8.encode(buf, p.face);
                    ByteBufCodecs.BOOL.encode(buf, p.raised);
                    ByteBufCodecs.STRING_UTF8.encode(buf, p.armR);
                    ByteBufCodecs.STRING_UTF8.encode(buf, p.armL);
                    ByteBufCodecs.VAR_INT.encode(buf, p.eyePick);
                    ByteBufCodecs.STRING_UTF8.encode(buf, p.trinkets);
                },
                buf -> new Look(ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf)));

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
