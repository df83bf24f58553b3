/*
 * Defines the wire formats of fourteen custom payloads plus two element records: each payload
 * record pairs a Type id in the fate_tensura_addon namespace with a StreamCodec that writes its
 * components in a fixed order and reads them back in that same order to rebuild the record.
 * MirrorEntry and WallEntry are not payloads; their codecs are wrapped with ByteBufCodecs.list()
 * inside MirrorMenu, Walls and Storms. Most codecs come from StreamCodec.composite, NorwichMap and
 * NorwichFx pair hand-written encode and decode lambdas, and StopWatching and NextMirror carry no
 * bytes. No state is shared, and both sides must register every Type with its matching codec for a
 * packet to decode.
 */
package org.cyvitix.fate_tensura_addon.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Network payloads for Morgan's works, mirrors and Norwich map.
 */
public final class MorganPayloads {

    /**
     * The private constructor keeps this holder of nested records from being instantiated outside
     * the class.
     */
    private MorganPayloads() {
    }

    /**
     * Single-flag payload whose whole packet body is the one byte written by ByteBufCodecs.BOOL.
     */
    public record OpenWorks(boolean mastered) implements CustomPacketPayload {

        /**
         * The id must be unique among registered payloads, since the network layer picks the codec
         * for an incoming packet by this id.
         */
        public static final CustomPacketPayload.Type<OpenWorks> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_works_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenWorks> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, OpenWorks::mastered, OpenWorks::new);

        /**
         * Returning the static TYPE lets the network layer find this record's registered codec
         * when the packet is sent.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The index goes over the wire as a VarInt, so values 0 to 127 fit in one byte while any
     * negative index takes five; the codec itself checks no range.
     */
    public record MakeWork(int index) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<MakeWork> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_works_make"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MakeWork> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, MakeWork::index, MakeWork::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** One mirror in the list carried by {@link MirrorMenu}. */
    public record MirrorEntry(String name, ResourceLocation dim, BlockPos pos, boolean current) {

        /**
         * Components are written in record order (name, dim, pos, current) and read back the same
         * way; STRING_UTF8 refuses names longer than 32767 characters, and BlockPos.STREAM_CODEC
         * packs the position into one 8-byte long.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MirrorEntry> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, MirrorEntry::name,
                        ResourceLocation.STREAM_CODEC, MirrorEntry::dim,
                        BlockPos.STREAM_CODEC, MirrorEntry::pos,
                        ByteBufCodecs.BOOL, MirrorEntry::current, MirrorEntry::new);
    }

    /**
     * Describes one mirror by dim and pos, with its name and open flag, and carries a list of
     * MirrorEntry elements.
     */
    public record MirrorMenu(ResourceLocation dim, BlockPos pos, String name, boolean open, List<MirrorEntry> others) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<MirrorMenu> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_mirror_menu"));
        /**
         * The list is written as a VarInt count followed by each MirrorEntry, so an empty list
         * costs one byte, and two entries are the count 2 followed by two encoded entries back to
         * back.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MirrorMenu> STREAM_CODEC =
                StreamCodec.composite(ResourceLocation.STREAM_CODEC, MirrorMenu::dim,
                        BlockPos.STREAM_CODEC, MirrorMenu::pos,
                        ByteBufCodecs.STRING_UTF8, MirrorMenu::name,
                        ByteBufCodecs.BOOL, MirrorMenu::open,
                        MirrorEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), MirrorMenu::others,
                        MirrorMenu::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * All six components are written for every action value, so a sender must supply name, toDim
     * and toPos on each packet; the codec does not interpret action.
     */
    public record MirrorCommand(ResourceLocation dim, BlockPos pos, int action, String name, ResourceLocation toDim, BlockPos toPos) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<MirrorCommand> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_mirror_command"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MirrorCommand> STREAM_CODEC =
                StreamCodec.composite(ResourceLocation.STREAM_CODEC, MirrorCommand::dim,
                        BlockPos.STREAM_CODEC, MirrorCommand::pos,
                        ByteBufCodecs.VAR_INT, MirrorCommand::action,
                        ByteBufCodecs.STRING_UTF8, MirrorCommand::name,
                        ResourceLocation.STREAM_CODEC, MirrorCommand::toDim,
                        BlockPos.STREAM_CODEC, MirrorCommand::toPos,
                        MirrorCommand::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Watching(boolean on) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Watching> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_watching"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Watching> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, Watching::on, Watching::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record StopWatching() implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<StopWatching> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_stop_watching"));
        /**
         * StreamCodec.unit writes no bytes and decodes to this one shared instance; its encoder
         * checks that the value equals that instance, which every StopWatching does because
         * field-less records are all equal.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StopWatching> STREAM_CODEC = StreamCodec.unit(new StopWatching());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record NextMirror() implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<NextMirror> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_next_mirror"));
        /**
         * Same zero-byte unit codec as StopWatching; only the TYPE id tells the two packets apart.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, NextMirror> STREAM_CODEC = StreamCodec.unit(new NextMirror());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries one dimension, seat and radius; the layout matches WallEntry, but this is a
     * standalone payload with its own id.
     */
    public record Empire(ResourceLocation dim, BlockPos seat, int radius) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Empire> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_empire"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Empire> STREAM_CODEC =
                StreamCodec.composite(ResourceLocation.STREAM_CODEC, Empire::dim,
                        BlockPos.STREAM_CODEC, Empire::seat,
                        ByteBufCodecs.VAR_INT, Empire::radius, Empire::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** One entry of {@link Walls} or {@link Storms}: dimension, seat block and radius. */
    public record WallEntry(ResourceLocation dim, BlockPos seat, int radius) {

        /**
         * Wire layout is the ResourceLocation, then the seat as an 8-byte long, then the radius as
         * a VarInt, so a radius of 16 adds one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WallEntry> STREAM_CODEC =
                StreamCodec.composite(ResourceLocation.STREAM_CODEC, WallEntry::dim,
                        BlockPos.STREAM_CODEC, WallEntry::seat,
                        ByteBufCodecs.VAR_INT, WallEntry::radius, WallEntry::new);
    }

    public record Walls(List<WallEntry> walls) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Walls> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_walls"));
        /**
         * Written as a VarInt count followed by each WallEntry; decoding builds a new list from
         * those entries.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Walls> STREAM_CODEC =
                StreamCodec.composite(WallEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), Walls::walls, Walls::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Lakes(List<BlockPos> lakes) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Lakes> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_lakes"));
        /**
         * Each position is 8 bytes after the VarInt count, so three lakes take 1 + 3 × 8 = 25
         * bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Lakes> STREAM_CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), Lakes::lakes, Lakes::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record NorwichMap(BlockPos mirror, int cx, int cz, int scale, byte[] colours, boolean hasLake, int lx, int lz)
            implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<NorwichMap> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_norwich_map"));
        /**
         * Hand-written codec: the decoder must read fields in exactly the order the encoder writes
         * them, and it relies on Java evaluating constructor arguments left to right so that each
         * read lines up with its matching write; reordering either side would shift every later
         * field.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, NorwichMap> STREAM_CODEC = StreamCodec.of(
                (buf, m) -> {
                    buf.writeBlockPos(m.mirror());
                    buf.writeVarInt(m.cx());
                    buf.writeVarInt(m.cz());
                    buf.writeVarInt(m.scale());
                    // writeByteArray prefixes the length as a VarInt, so the array may have any
                    // length, including zero, and readByteArray gets back exactly that many bytes.
                    buf.writeByteArray(m.colours());
                    buf.writeBoolean(m.hasLake());
                    // lx and lz are written even when hasLake is false, which keeps the byte
                    // layout fixed so the reader never has to branch on the flag.
                    buf.writeVarInt(m.lx());
                    buf.writeVarInt(m.lz());
                },
                buf -> new NorwichMap(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(),
                        buf.readVarInt(), buf.readByteArray(), buf.readBoolean(),
                        buf.readVarInt(), buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record NorwichAsk(BlockPos mirror, int action, int x, int z, int scale) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<NorwichAsk> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_norwich_ask"));
        /**
         * x and z are VarInts, so a negative value such as -200 takes five bytes, while a value
         * from 0 to 127 takes one.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, NorwichAsk> STREAM_CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, NorwichAsk::mirror,
                        ByteBufCodecs.VAR_INT, NorwichAsk::action,
                        ByteBufCodecs.VAR_INT, NorwichAsk::x,
                        ByteBufCodecs.VAR_INT, NorwichAsk::z,
                        ByteBufCodecs.VAR_INT, NorwichAsk::scale, NorwichAsk::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** An effect of the given {@code kind} from (fx, fy, fz) to (tx, ty, tz). */
    public record NorwichFx(int kind, double fx, double fy, double fz, double tx, double ty, double tz)
            implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<NorwichFx> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_norwich_fx"));
        /**
         * Each coordinate is a full 8-byte double, so after the kind VarInt the packet body is 48
         * bytes and positions keep double precision.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, NorwichFx> STREAM_CODEC = StreamCodec.of(
                (buf, m) -> {
                    buf.writeVarInt(m.kind());
                    buf.writeDouble(m.fx());
                    buf.writeDouble(m.fy());
                    buf.writeDouble(m.fz());
                    buf.writeDouble(m.tx());
                    buf.writeDouble(m.ty());
                    buf.writeDouble(m.tz());
                },
                buf -> new NorwichFx(buf.readVarInt(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Reuses WallEntry, so its bytes are laid out exactly like Walls; only the TYPE id
     * distinguishes the two on the wire.
     */
    public record Storms(List<WallEntry> storms) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Storms> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "morgan_storms"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Storms> STREAM_CODEC =
                StreamCodec.composite(WallEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), Storms::storms, Storms::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
