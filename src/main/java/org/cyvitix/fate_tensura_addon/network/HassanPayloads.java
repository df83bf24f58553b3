/*
 * Defines two graft payloads: OpenGrafts carries one NBT compound of screen data, and Graft pairs
 * two strings, a skill and a position. Neither codec validates content, so the meaning of the
 * compound and of both strings is set by the code that produces and consumes them.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Hassan's graft payloads. */
public final class HassanPayloads {

    private HassanPayloads() {
    }

    /** Opens the graft screen with the given data. */
    public record OpenGrafts(CompoundTag data) implements CustomPacketPayload {

        public static final Type<OpenGrafts> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "hassan_grafts_open"));

        public static final StreamCodec<ByteBuf, OpenGrafts> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, OpenGrafts::data, OpenGrafts::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Grafts {@code skill} at {@code position}. */
    public record Graft(String skill, String position) implements CustomPacketPayload {

        public static final Type<Graft> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "hassan_graft"));

        /**
         * Skill is written before position to match the constructor's parameter order; swapping
         * the two codec-and-getter pairs would hand the decoded values to the wrong components.
         */
        public static final StreamCodec<ByteBuf, Graft> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Graft::skill,
                ByteBufCodecs.STRING_UTF8, Graft::position,
                Graft::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
