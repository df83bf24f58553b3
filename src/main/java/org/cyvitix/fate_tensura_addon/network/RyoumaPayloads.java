/*
 * Groups two payloads. Overlay carries a square area's corner, side length and a byte array of
 * codes. Breath carries a position and a direction. Both encode with StreamCodec.composite, in the
 * order the fields are listed there.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class RyoumaPayloads {
    private RyoumaPayloads() {}

    /** A square area starting at block {@code x0}/{@code z0}, {@code size} blocks a side, with its codes as bytes. */
    public record Overlay(int x0, int z0, int size, byte[] codes) implements CustomPacketPayload {
        public static final Type<Overlay> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ryouma_overlay"));

        /**
         * x0 and z0 are var-ints, so a negative block coordinate such as -100 takes five bytes
         * while 100 takes one. BYTE_ARRAY writes its own length prefix before the codes, apart
         * from size, so the receiver learns the array length from that prefix.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Overlay> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Overlay::x0,
                ByteBufCodecs.VAR_INT, Overlay::z0,
                ByteBufCodecs.VAR_INT, Overlay::size,
                ByteBufCodecs.BYTE_ARRAY, Overlay::codes,
                Overlay::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A breath from position {@code x,y,z} along direction {@code dx,dy,dz}. */
    public record Breath(double x, double y, double z, float dx, float dy, float dz)
            implements CustomPacketPayload {
        public static final Type<Breath> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "oryou_breath"));

        /**
         * Position is three doubles and direction three floats, so every Breath body is 3 × 8 + 3
         * × 4 = 36 bytes. The direction is sent exactly as given, with no normalising here.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Breath> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, Breath::x, ByteBufCodecs.DOUBLE, Breath::y, ByteBufCodecs.DOUBLE, Breath::z,
                ByteBufCodecs.FLOAT, Breath::dx, ByteBufCodecs.FLOAT, Breath::dy, ByteBufCodecs.FLOAT, Breath::dz,
                Breath::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
