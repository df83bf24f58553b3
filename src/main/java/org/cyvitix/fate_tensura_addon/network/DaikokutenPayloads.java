/*
 * Defines the Daikokuten payloads: KingdomOpen carries kingdom data as one NBT compound,
 * KingdomEdit pairs an action code with an NBT compound of its fields, and Folk links a servant
 * UUID to a master UUID. Each record's TYPE fixes its wire id, and its STREAM_CODEC writes the
 * fields in component order. Changing an id string, not the record name, is what changes the
 * channel that sender and receiver must agree on.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Daikokuten: kingdom open/edit packets and the servant/master link. */
public final class DaikokutenPayloads {
    private DaikokutenPayloads() {}

    /** Kingdom data as NBT. */
    public record KingdomOpen(CompoundTag data) implements CustomPacketPayload {
        public static final Type<KingdomOpen> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "kingdom_open"));
        /**
         * The whole tag is written as NBT in one field, so any layout inside it is a matter for
         * sender and receiver alone.
         */
        public static final StreamCodec<ByteBuf, KingdomOpen> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, KingdomOpen::data, KingdomOpen::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** A servant and its master, by UUID. */
    public record Folk(UUID servant, UUID master)
            implements CustomPacketPayload {
        public static final Type<Folk> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "burrow_folk"));
        /**
         * The servant is written before the master, and UUIDUtil.STREAM_CODEC writes each one as
         * two longs, 16 bytes per UUID; swapping the two pairs would reverse the link.
         */
        public static final StreamCodec<ByteBuf, Folk> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, Folk::servant,
                UUIDUtil.STREAM_CODEC, Folk::master,
                Folk::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** A kingdom edit: an {@code action} code and its fields in {@code data}. */
    public record KingdomEdit(int action, CompoundTag data) implements CustomPacketPayload {
        public static final Type<KingdomEdit> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "kingdom_edit"));
        /**
         * The action code comes first as a VarInt, then the compound, so a receiver knows the code
         * before reading the fields.
         */
        public static final StreamCodec<ByteBuf, KingdomEdit> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, KingdomEdit::action, ByteBufCodecs.COMPOUND_TAG, KingdomEdit::data,
                KingdomEdit::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
