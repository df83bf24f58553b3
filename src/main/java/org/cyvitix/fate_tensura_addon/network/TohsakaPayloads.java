/*
 * Defines two payloads for choosing an element per level. OpenElements carries a level with a list
 * of element names, and ChooseElement carries a level with one name. Both use composite codecs
 * typed on ByteBuf, with ids in the fate_tensura_addon namespace.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class TohsakaPayloads {

    private TohsakaPayloads() {
    }

    /**
     * Opens the element menu for a level with the given elements.
     */
    public record OpenElements(int level, List<String> elements) implements CustomPacketPayload {
        public static final Type<OpenElements> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "tohsaka_elements_open"));
        /**
         * The level is written as a VarInt, then a VarInt count and each name as a UTF-8 string;
         * an empty list encodes as the count 0.
         */
        public static final StreamCodec<ByteBuf, OpenElements> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, OpenElements::level,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), OpenElements::elements,
                OpenElements::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The element chosen for a level.
     */
    public record ChooseElement(int level, String element) implements CustomPacketPayload {
        public static final Type<ChooseElement> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "tohsaka_elements_choose"));
        /**
         * The level is written first and then the single name; decoding reads them in this same
         * order into the constructor.
         */
        public static final StreamCodec<ByteBuf, ChooseElement> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ChooseElement::level,
                ByteBufCodecs.STRING_UTF8, ChooseElement::element,
                ChooseElement::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
