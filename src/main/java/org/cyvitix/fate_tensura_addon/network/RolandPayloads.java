/*
 * Groups two payloads, Sanctuary and Shatter, both carrying a position as three doubles and a
 * float radius. Sanctuary adds an id ahead of the position and a ticks count after the radius;
 * Shatter has neither. Both codecs use StreamCodec.composite, so fields are encoded in the order
 * listed there, which matches the record components.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class RolandPayloads {
    private RolandPayloads() {}

    public static final double SHATTER_SEEN = 48;

    public record Sanctuary(int id, double x, double y, double z, float radius, int ticks)
            implements CustomPacketPayload {
        public static final Type<Sanctuary> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "roland_sanctuary"));

        /**
         * Wire order is id, x, y, z, radius, ticks. With id 7 and ticks 200 the body is 1 + 24 + 4
         * + 2 = 31 bytes, since 200 needs two var-int bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Sanctuary> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Sanctuary::id,
                        ByteBufCodecs.DOUBLE, Sanctuary::x,
                        ByteBufCodecs.DOUBLE, Sanctuary::y,
                        ByteBufCodecs.DOUBLE, Sanctuary::z,
                        ByteBufCodecs.FLOAT, Sanctuary::radius,
                        ByteBufCodecs.VAR_INT, Sanctuary::ticks,
                        Sanctuary::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Shatter(double x, double y, double z, float radius) implements CustomPacketPayload {
        public static final Type<Shatter> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "roland_shatter"));

        /**
         * Shatter has only fixed-width fields, so every body is 3 × 8 + 4 = 28 bytes whatever the
         * values.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Shatter> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.DOUBLE, Shatter::x,
                        ByteBufCodecs.DOUBLE, Shatter::y,
                        ByteBufCodecs.DOUBLE, Shatter::z,
                        ByteBufCodecs.FLOAT, Shatter::radius,
                        Shatter::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
