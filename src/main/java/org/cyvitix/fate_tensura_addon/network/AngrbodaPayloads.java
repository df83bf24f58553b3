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

/** Networking for the Angrboda Runestave UI: opening the panel, assigning an id to it, and
 *  cycling its grade. */
public final class AngrbodaPayloads {
    /**
     * Holder for the nested payload records only; it is never instantiated.
     */
    private AngrbodaPayloads() {}

    /** server → client: open the UI for a stored runestave. */
    public record Open(BlockPos pos, CompoundTag data) implements CustomPacketPayload {
        /**
         * The ids "angrboda_open", "angrboda_assign" and "angrboda_grade" must stay distinct,
         * because each Type is what the registered handler is matched on.
         */
        public static final Type<Open> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "angrboda_open"));
        /**
         * These codecs are typed on plain ByteBuf, so they need no registry access and work on any
         * buffer.
         */
        public static final StreamCodec<ByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Open::pos,
                ByteBufCodecs.COMPOUND_TAG, Open::data,
                Open::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client → server: assign {@code id} to the runestave at {@code pos}. */
    public record Assign(BlockPos pos, UUID id) implements CustomPacketPayload {
        public static final Type<Assign> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "angrboda_assign"));
        /**
         * The UUID is written after the position as two longs, 16 bytes.
         */
        public static final StreamCodec<ByteBuf, Assign> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Assign::pos,
                UUIDUtil.STREAM_CODEC, Assign::id,
                Assign::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** client → server: cycle the grade of the runestave at {@code pos}. */
    public record CycleGrade(BlockPos pos) implements CustomPacketPayload {
        public static final Type<CycleGrade> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "angrboda_grade"));
        /**
         * No grade value is carried, so the client can only ask for the next step and never for a
         * particular grade.
         */
        public static final StreamCodec<ByteBuf, CycleGrade> STREAM_CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, CycleGrade::pos, CycleGrade::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

}
