package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payloads for Van Gogh painting browsing and art-spell handling.
 */
public final class VanGoghArtPayloads {
    private VanGoghArtPayloads() {}

    /**
     * All payloads here share the fate_tensura_addon namespace, so each name must be unique among
     * the mod's payload ids, including those in other files.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> id(String name) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name));
    }

    /** Opens painting {@code paint}; {@code mastered} and {@code size} control how it is shown. */
    public record OpenPainting(int paint, boolean mastered, int size) implements CustomPacketPayload {
        public static final Type<OpenPainting> TYPE = id("open_painting");
        /**
         * Fields go on the wire in the listed order: paint, mastered, size. Changing the order
         * changes the format, so both sides must use the same codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenPainting> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, OpenPainting::paint,
                        ByteBufCodecs.BOOL, OpenPainting::mastered,
                        ByteBufCodecs.VAR_INT, OpenPainting::size,
                        OpenPainting::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Submits a painted artwork: its {@code title} and {@code preset} (each at
     * most 64 characters) and its raw {@code pixels}.
     */
    public record PaintArtwork(String title, String preset, byte[] pixels) implements CustomPacketPayload {
        public static final Type<PaintArtwork> TYPE = id("paint_artwork");
        /**
         * stringUtf8(64) caps title and preset at 64 characters on both encode and decode. A
         * longer string makes encoding or decoding throw; it is never truncated. The pixels array
         * is sent with a VarInt length prefix and carries no dimensions of its own.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PaintArtwork> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.stringUtf8(64), PaintArtwork::title,
                        ByteBufCodecs.stringUtf8(64), PaintArtwork::preset,
                        ByteBufCodecs.BYTE_ARRAY, PaintArtwork::pixels,
                        PaintArtwork::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Opens the art-spell picker for the block at {@code pos}; {@code current} is the current spell. */
    public record OpenArtSpells(BlockPos pos, String current) implements CustomPacketPayload {
        public static final Type<OpenArtSpells> TYPE = id("open_art_spells");
        /**
         * STRING_UTF8 allows up to 32767 characters, far more than the 64-character cap on
         * PaintArtwork.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenArtSpells> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, OpenArtSpells::pos,
                        ByteBufCodecs.STRING_UTF8, OpenArtSpells::current,
                        OpenArtSpells::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Sets art-spell {@code spell} for the block at {@code pos}; {@code mode} selects the operation. */
    public record SetArtSpell(BlockPos pos, String spell, int mode) implements CustomPacketPayload {
        public static final Type<SetArtSpell> TYPE = id("set_art_spell");
        /**
         * mode is a VarInt. Values 0 to 127 take one byte, and negative values take five.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetArtSpell> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, SetArtSpell::pos,
                        ByteBufCodecs.STRING_UTF8, SetArtSpell::spell,
                        ByteBufCodecs.VAR_INT, SetArtSpell::mode,
                        SetArtSpell::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Opens the deification trait picker; {@code current} is the current trait. */
    public record OpenDeify(String current) implements CustomPacketPayload {
        public static final Type<OpenDeify> TYPE = id("open_deify");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenDeify> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, OpenDeify::current,
                        OpenDeify::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Sets the chosen deification trait ({@code trait}). */
    public record SetDeifyTrait(String trait) implements CustomPacketPayload {
        public static final Type<SetDeifyTrait> TYPE = id("set_deify_trait");
        public static final StreamCodec<RegistryFriendlyByteBuf, SetDeifyTrait> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, SetDeifyTrait::trait,
                        SetDeifyTrait::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Uses the art at {@code pos}; {@code travel} selects travelling to it. */
    public record UseArt(BlockPos pos, boolean travel) implements CustomPacketPayload {
        public static final Type<UseArt> TYPE = id("use_art");
        /**
         * BlockPos.STREAM_CODEC packs the position into a single long, and BOOL adds one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, UseArt> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, UseArt::pos,
                        ByteBufCodecs.BOOL, UseArt::travel,
                        UseArt::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
