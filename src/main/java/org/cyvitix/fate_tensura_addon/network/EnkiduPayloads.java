/*
 * Carries transfiguration data as a single NBT compound in both payloads, one tied to opening the
 * screen and one to sending the chosen result. Both codecs write only the compound, so the tag's
 * structure is agreed between the code that builds it and the code that reads it, and is not
 * checked here.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Enkidu's transfiguration payloads. */
public final class EnkiduPayloads {

    private EnkiduPayloads() {
    }

    /** Opens the transfiguration screen with the given data. */
    public record OpenTransfiguration(CompoundTag data) implements CustomPacketPayload {

        public static final Type<OpenTransfiguration> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "enkidu_transfiguration_open"));

        /**
         * A plain ByteBuf codec is enough because an NBT compound needs no registry access;
         * ChooseTransfiguration reuses the same shape under its own channel id.
         */
        public static final StreamCodec<ByteBuf, OpenTransfiguration> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, OpenTransfiguration::data, OpenTransfiguration::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Sends the chosen transfiguration. */
    public record ChooseTransfiguration(CompoundTag data) implements CustomPacketPayload {

        public static final Type<ChooseTransfiguration> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "enkidu_transfiguration_choose"));

        public static final StreamCodec<ByteBuf, ChooseTransfiguration> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, ChooseTransfiguration::data, ChooseTransfiguration::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
