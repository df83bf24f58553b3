/*
 * Defines the False Construction payloads: OpenFalseConstruction carries a list of items with MP
 * prices, and MakeItem names one item by registry id together with a count. Priced is not a
 * payload itself and has no TYPE; it exists only as the element codec inside the open list.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Gilgamesh's False Construction payloads. */
public final class GilgameshPayloads {

    private GilgameshPayloads() {
    }

    /** An item with its MP price. */
    public record Priced(ResourceLocation item, long mp) {

        /**
         * The item is written as its ResourceLocation string and the price as a VarLong, so a
         * small price such as 100 takes one byte, while the long range still allows prices beyond
         * the int limit.
         */
        public static final StreamCodec<ByteBuf, Priced> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, Priced::item,
                ByteBufCodecs.VAR_LONG, Priced::mp,
                Priced::new);
    }

    /** Opens the False Construction screen with this list. */
    public record OpenFalseConstruction(List<Priced> items) implements CustomPacketPayload {

        public static final Type<OpenFalseConstruction> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "false_construction_open"));

        /**
         * The list codec prefixes the element count as a VarInt, so an empty list encodes as a
         * single zero byte.
         */
        public static final StreamCodec<ByteBuf, OpenFalseConstruction> STREAM_CODEC = StreamCodec.composite(
                Priced.STREAM_CODEC.apply(ByteBufCodecs.list()), OpenFalseConstruction::items,
                OpenFalseConstruction::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Requests {@code count} of {@code item}. */
    public record MakeItem(ResourceLocation item, int count) implements CustomPacketPayload {

        public static final Type<MakeItem> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "false_construction_make"));

        public static final StreamCodec<ByteBuf, MakeItem> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, MakeItem::item,
                ByteBufCodecs.VAR_INT, MakeItem::count,
                MakeItem::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
