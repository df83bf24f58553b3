/*
 * Defines five network payloads and one nested element record, each as a record with a static
 * StreamCodec that fixes its byte layout. Every codec is built with StreamCodec.composite, which
 * writes the listed components in order and reads them back in the same order into the canonical
 * constructor, so moving one codec line changes the layout for sender and receiver at once. Each
 * payload pairs its codec with a Type id under the fate_tensura_addon namespace. WallInfo has no
 * Type, so it cannot be sent alone and travels as a list element inside Walls.
 */
package org.cyvitix.fate_tensura_addon.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class AltriaCasterPayloads {

    /**
     * The private constructor keeps the outer class as a holder for the nested records only.
     */
    private AltriaCasterPayloads() {}

    public record OpenConstruction(boolean mastered) implements CustomPacketPayload {
        /**
         * The id path has to differ from every other payload path in the namespace, because the id
         * is what matches a received packet to this codec.
         */
        public static final CustomPacketPayload.Type<OpenConstruction> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "altria_construction_open"));
        /**
         * A single BOOL component, so the whole payload body is one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenConstruction> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, OpenConstruction::mastered, OpenConstruction::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Construct(int index) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Construct> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "altria_construct"));
        /**
         * VAR_INT writes the index in 1 byte up to 127 and in 2 bytes up to 16383, while any
         * negative index always takes 5 bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Construct> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Construct::index, Construct::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The centre goes as BlockPos.STREAM_CODEC, which packs x, y and z into one 8-byte long. The
     * three long fields use VAR_LONG, which takes 1 byte below 128 and up to 10 bytes, with any
     * negative value taking all 10.
     */
    public record HopeSky(ResourceLocation dim, BlockPos center, int radius,
                          long start, long spread, long end) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<HopeSky> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "hope_sky"));
        /**
         * The constructor reference receives dim, center, radius, start, spread and end in this
         * order, which matches the record header; the layout is defined by the codec order, not by
         * the header.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, HopeSky> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, HopeSky::dim,
                BlockPos.STREAM_CODEC, HopeSky::center,
                ByteBufCodecs.VAR_INT, HopeSky::radius,
                ByteBufCodecs.VAR_LONG, HopeSky::start,
                ByteBufCodecs.VAR_LONG, HopeSky::spread,
                ByteBufCodecs.VAR_LONG, HopeSky::end, HopeSky::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record RoundShow(ResourceLocation dim, BlockPos center, BlockPos crown,
                            long start, int toll, long end) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RoundShow> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "round_show"));
        /**
         * The int toll sits between two longs, so it must stay VAR_INT here; giving it VAR_LONG
         * would still compile against an int-typed field only after a type change, and any
         * mismatch shifts every later byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RoundShow> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, RoundShow::dim,
                BlockPos.STREAM_CODEC, RoundShow::center,
                BlockPos.STREAM_CODEC, RoundShow::crown,
                ByteBufCodecs.VAR_LONG, RoundShow::start,
                ByteBufCodecs.VAR_INT, RoundShow::toll,
                ByteBufCodecs.VAR_LONG, RoundShow::end, RoundShow::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** One wall entry carried inside {@link Walls}; {@code passers} are the players allowed through. */
    public record WallInfo(ResourceLocation dim, BlockPos center, int radius, List<UUID> passers) {
        /**
         * The passers list is UUIDUtil.STREAM_CODEC lifted by list(): a VAR_INT count, then 16
         * bytes per UUID. Three passers cost 1 + 48 bytes, and no count cap is set.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WallInfo> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, WallInfo::dim,
                BlockPos.STREAM_CODEC, WallInfo::center,
                ByteBufCodecs.VAR_INT, WallInfo::radius,
                UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), WallInfo::passers,
                WallInfo::new);
    }

    public record Walls(List<WallInfo> walls) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Walls> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "camelot_walls"));
        /**
         * The lists nest: an outer count, then for each wall its dim, packed centre, radius and
         * its own passers count and UUIDs. Two walls with empty passer lists cost 1 count byte
         * plus, per wall, the dim string, 8 position bytes, the radius and 1 byte of zero count.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Walls> STREAM_CODEC = StreamCodec.composite(
                WallInfo.STREAM_CODEC.apply(ByteBufCodecs.list()), Walls::walls, Walls::new);

        /**
         * type() returns the shared constant, so every instance reports the same id that this
         * record's codec is paired with.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
