/*
 * Defines four Kaleidoscope payloads that share a mode number drawn from the SIGHT, GATE and
 * SELVES constants. Open carries the mode, an inRoom flag, three string lists and a marks count;
 * Choose carries the mode, a player name, a dimension name and integer coordinates; SightState
 * carries one flag; and Mark carries the mode, a name and an int remove value. The mode is sent as
 * a plain VarInt, so nothing in these codecs rejects a value outside 1 to 3.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Kaleidoscope payloads. */
public final class KaleidoscopePayloads {

    private KaleidoscopePayloads() {
    }

    /** Kaleidoscope modes. */
    public static final int SIGHT = 1;
    /**
     * GATE and SELVES continue the mode numbering after SIGHT; these values cross the wire, so
     * changing one changes how both sides read every mode number already in use.
     */
    public static final int GATE = 2;
    public static final int SELVES = 3;

    /** Opens the Kaleidoscope in {@code mode} with the given lists. */
    public record Open(int mode, boolean inRoom, List<String> players,
                       List<String> dimensions, List<String> places,
                       int marks) implements CustomPacketPayload {

        public static final Type<Open> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "kaleidoscope_open"));

        /**
         * Fields decode in the listed order: mode, flag, players, dimensions, places, then marks,
         * and each list is a VarInt count followed by length-prefixed strings.
         */
        public static final StreamCodec<ByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Open::mode,
                ByteBufCodecs.BOOL, Open::inRoom,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Open::players,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Open::dimensions,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Open::places,
                ByteBufCodecs.VAR_INT, Open::marks,
                Open::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A choice in {@code mode}: a player, a dimension and a position. */
    public record Choose(int mode, String player, String dimension, int x, int y, int z) implements CustomPacketPayload {

        public static final Type<Choose> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "kaleidoscope_choose"));

        /**
         * Coordinates are VarInts, so small positive values are compact, but any negative
         * coordinate, for example x = -100, takes the full five bytes.
         */
        public static final StreamCodec<ByteBuf, Choose> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Choose::mode,
                ByteBufCodecs.STRING_UTF8, Choose::player,
                ByteBufCodecs.STRING_UTF8, Choose::dimension,
                ByteBufCodecs.VAR_INT, Choose::x,
                ByteBufCodecs.VAR_INT, Choose::y,
                ByteBufCodecs.VAR_INT, Choose::z,
                Choose::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Whether the sight view is on. */
    public record SightState(boolean on) implements CustomPacketPayload {

        public static final Type<SightState> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "kaleidoscope_sight_state"));

        /**
         * map wraps the bare BOOL codec, so the payload is exactly one byte with no composite
         * layer around it.
         */
        public static final StreamCodec<ByteBuf, SightState> STREAM_CODEC = ByteBufCodecs.BOOL
                .map(SightState::new, SightState::on);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Sets or removes the mark {@code name} in {@code mode}. */
    public record Mark(int mode, String name, int remove) implements CustomPacketPayload {

        public static final Type<Mark> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "kaleidoscope_mark"));

        public static final StreamCodec<ByteBuf, Mark> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Mark::mode,
                ByteBufCodecs.STRING_UTF8, Mark::name,
                ByteBufCodecs.VAR_INT, Mark::remove,
                Mark::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
