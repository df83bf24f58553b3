/*
 * Defines start and stop payloads for a ritual circle, plus server-side helpers that send them.
 * start and stop each put the caster's network id into the payload, so a Start and a Stop for one
 * caster carry the same id. Start adds a centre, radius, colour, duration and style; Stop adds a
 * done flag. Both codecs are written by hand, so each writer and its reader must keep the same
 * field order.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ritual circle fx, sent to the caster and every player tracking them.
 */
public final class RitualCirclePayloads {
    private RitualCirclePayloads() {}

    public static final int GREAT_RITUAL = 0;
    public static final int SUMMONING = 1;

    public record Start(int caster, double x, double y, double z, float radius, int colour,
                        int duration, int style) implements CustomPacketPayload {
        public static final Type<Start> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ritual_circle_start"));

        /**
         * Writes caster, x, y, z, radius, colour, duration and style in that order, and the reader
         * pulls them in the same order. For caster id 5, duration 100 and style 1, the body is 1 +
         * 24 + 4 + 4 + 1 + 1 = 35 bytes.
         */
        public static final StreamCodec<FriendlyByteBuf, Start> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.caster);
                    buf.writeDouble(p.x);
                    buf.writeDouble(p.y);
                    buf.writeDouble(p.z);
                    buf.writeFloat(p.radius);
                    // Colour is a fixed four-byte int rather than a var-int, so negative values,
                    // which a var-int would write as five bytes, stay at four.
                    buf.writeInt(p.colour);
                    buf.writeVarInt(p.duration);
                    buf.writeVarInt(p.style);
                },
                buf -> new Start(
                        buf.readVarInt(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readFloat(),
                        buf.readInt(),
                        buf.readVarInt(),
                        buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Stop(int caster, boolean done) implements CustomPacketPayload {
        public static final Type<Stop> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ritual_circle_stop"));

        /**
         * Caster, then done, so a Stop body is the caster's var-int plus one byte.
         */
        public static final StreamCodec<FriendlyByteBuf, Stop> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.caster);
                    buf.writeBoolean(p.done);
                },
                buf -> new Stop(buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void start(ServerPlayer caster, double x, double y, double z, float radius, int colour,
            int duration, int style) {
        // The caster receives the payload as well as every player tracking them, so the caster
        // sees their own circle too.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(caster,
                new Start(caster.getId(), x, y, z, radius, colour, duration, style));
    }

    public static void stop(ServerPlayer caster, boolean done) {
        // Uses the same recipients as start, so every player who got the Start for this caster
        // also gets this Stop, as long as they still track the caster.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(caster, new Stop(caster.getId(), done));
    }
}
