/*
 * Declares two payloads in the fate_tensura_addon namespace: Open carries no data, and Craft
 * carries one int index.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class SteamWorkshopPayloads {

    private SteamWorkshopPayloads() {
    }

    public record Open() implements CustomPacketPayload {

        /**
         * Open has no components, so every instance is equal to this shared one.
         */
        public static final Open INSTANCE = new Open();

        public static final Type<Open> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "steam_workshop_open"));

        /**
         * A unit codec writes no bytes and decodes to INSTANCE, so the packet consists of its type
         * id alone.
         */
        public static final StreamCodec<ByteBuf, Open> STREAM_CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Craft(int index) implements CustomPacketPayload {

        public static final Type<Craft> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "steam_workshop_craft"));

        /**
         * One VarInt, so an index from 0 to 127 fits in a single byte.
         */
        public static final StreamCodec<ByteBuf, Craft> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Craft::index,
                Craft::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
