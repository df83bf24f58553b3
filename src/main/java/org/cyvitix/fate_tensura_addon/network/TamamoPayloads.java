/*
 * Defines the payloads for the Tamamo features, all encoded with StreamCodec.composite, so fields
 * are written and read in the order they are listed. Area is not a payload itself; here it serves
 * as the element codec for the list in Territories. Type ids come from id() in the
 * fate_tensura_addon namespace. Int fields go out as VarInts, positions as BlockPos, and
 * fractional values as fixed-width floats or doubles.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class TamamoPayloads {

    /**
     * Three public int constants 0, 1 and 2; no codec in this class checks any value against them.
     */
    public static final int RIBBON_BIND = 0;
    public static final int RIBBON_LASH = 1;
    public static final int RIBBON_DEVOUR = 2;

    private TamamoPayloads() {}

    /**
     * Builds each type id from a path under the fate_tensura_addon namespace, so each path must be
     * distinct or two payloads would share an id.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    public record Area(String dimension, BlockPos centre, int radius) {
        /**
         * The dimension is written as a UTF-8 string, the centre as a BlockPos and the radius as a
         * VarInt. Because the codec is typed on ByteBuf, it can be nested inside codecs for
         * RegistryFriendlyByteBuf.
         */
        public static final StreamCodec<ByteBuf, Area> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Area::dimension,
                BlockPos.STREAM_CODEC, Area::centre,
                ByteBufCodecs.VAR_INT, Area::radius,
                Area::new);
    }

    public record Territories(List<Area> areas) implements CustomPacketPayload {
        public static final Type<Territories> TYPE = new Type<>(id("tamamo_territories"));
        /**
         * list() writes the element count as a VarInt and then encodes each Area in turn, so an
         * empty list is just the count 0.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Territories> STREAM_CODEC = StreamCodec.composite(
                Area.STREAM_CODEC.apply(ByteBufCodecs.list()), Territories::areas,
                Territories::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record OpenTable(BlockPos pos) implements CustomPacketPayload {
        public static final Type<OpenTable> TYPE = new Type<>(id("tamamo_open_table"));
        /**
         * A single BlockPos, which its codec packs into one long.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenTable> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, OpenTable::pos,
                OpenTable::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Write(BlockPos pos, int rank) implements CustomPacketPayload {
        public static final Type<Write> TYPE = new Type<>(id("tamamo_write"));
        /**
         * The position is written first and then the rank as a VarInt; the decoder passes them to
         * the constructor in that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Write> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Write::pos,
                ByteBufCodecs.VAR_INT, Write::rank,
                Write::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record OpenRaces(List<String> races) implements CustomPacketPayload {
        public static final Type<OpenRaces> TYPE = new Type<>(id("tamamo_open_races"));
        /**
         * A VarInt count, followed by each race name as a UTF-8 string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenRaces> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), OpenRaces::races,
                OpenRaces::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ChooseRace(String race) implements CustomPacketPayload {
        public static final Type<ChooseRace> TYPE = new Type<>(id("tamamo_choose_race"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ChooseRace> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ChooseRace::race,
                ChooseRace::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ShadowPool(int casterId, float radius) implements CustomPacketPayload {
        public static final Type<ShadowPool> TYPE = new Type<>(id("tamamo_shadow_pool"));
        /**
         * The caster id is a VarInt and the radius a four-byte float, so a fractional radius such
         * as 2.5 arrives unchanged.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShadowPool> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ShadowPool::casterId,
                ByteBufCodecs.FLOAT, ShadowPool::radius,
                ShadowPool::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Ribbon(int casterId, int targetId, int kind, int ticks) implements CustomPacketPayload {
        public static final Type<Ribbon> TYPE = new Type<>(id("tamamo_ribbon"));
        /**
         * All four fields are VarInts, written in the order caster, target, kind, ticks. kind is
         * an unchecked int on the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Ribbon> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Ribbon::casterId,
                ByteBufCodecs.VAR_INT, Ribbon::targetId,
                ByteBufCodecs.VAR_INT, Ribbon::kind,
                ByteBufCodecs.VAR_INT, Ribbon::ticks,
                Ribbon::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Mirror(int entityId) implements CustomPacketPayload {
        public static final Type<Mirror> TYPE = new Type<>(id("tamamo_mirror"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Mirror> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Mirror::entityId,
                Mirror::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record MirrorStrike(int entityId, int targetId) implements CustomPacketPayload {
        public static final Type<MirrorStrike> TYPE = new Type<>(id("tamamo_mirror_strike"));
        /**
         * Two VarInts, entity then target; swapping their order in the codec would swap them on
         * decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MirrorStrike> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, MirrorStrike::entityId,
                ByteBufCodecs.VAR_INT, MirrorStrike::targetId,
                MirrorStrike::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Ritual(int entityId, double x, double y, double z, float radius,
                         int ticks) implements CustomPacketPayload {
        public static final Type<Ritual> TYPE = new Type<>(id("tamamo_ritual"));
        /**
         * The id is a VarInt, the position is three eight-byte doubles (24 bytes) that keep full
         * coordinate precision, the radius is a four-byte float, and ticks is a VarInt.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Ritual> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Ritual::entityId,
                ByteBufCodecs.DOUBLE, Ritual::x,
                ByteBufCodecs.DOUBLE, Ritual::y,
                ByteBufCodecs.DOUBLE, Ritual::z,
                ByteBufCodecs.FLOAT, Ritual::radius,
                ByteBufCodecs.VAR_INT, Ritual::ticks,
                Ritual::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Stuck(int entityId, List<Integer> ranks) implements CustomPacketPayload {
        public static final Type<Stuck> TYPE = new Type<>(id("tamamo_stuck"));
        /**
         * The ranks list is a VarInt count followed by one VarInt per element, boxed as Integer on
         * decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Stuck> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Stuck::entityId,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Stuck::ranks,
                Stuck::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
