/*
 * Defines two Working Station messages. Open carries a block position with a compound NBT tag.
 * Action names a block position, a worker UUID and an action number. Both codecs work on a plain
 * ByteBuf, so they need no registry access.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payloads for the Working Station UI.
 */
public final class WorkingStationPayloads {
    /**
     * Private constructor, since the class only groups the nested payload records.
     */
    private WorkingStationPayloads() {}

    /**
     * Pairs the station's block position with an arbitrary NBT compound describing its state.
     */
    public record Open(BlockPos pos, CompoundTag data) implements CustomPacketPayload {
        public static final Type<Open> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "working_station_open"));
        /**
         * The position is encoded first, then the whole tag. Decoding rebuilds Open from those two
         * values in the same order.
         */
        public static final StreamCodec<ByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Open::pos,
                ByteBufCodecs.COMPOUND_TAG, Open::data,
                Open::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The action field is a plain int code whose meaning depends on the receiving handler.
     */
    public record Action(BlockPos pos, UUID worker, int action) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "working_station_action"));
        /**
         * The UUID is written as two fixed 8-byte longs, so Action spans a packed position, 16
         * bytes and a var-int.
         */
        public static final StreamCodec<ByteBuf, Action> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Action::pos,
                UUIDUtil.STREAM_CODEC, Action::worker,
                ByteBufCodecs.VAR_INT, Action::action,
                Action::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
