/*
 * Defines an open payload that carries an entity id with an NBT compound, and an action payload
 * that carries an entity id, an action number and two integer arguments. The meaning of action and
 * of a and b is not fixed here; the codecs only move the numbers.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Jubstacheit's payloads. */
public final class JubstacheitPayloads {

    private JubstacheitPayloads() {
    }

    /** Opens the screen for {@code entity} with the given data. */
    public record Open(int entity, CompoundTag data) implements CustomPacketPayload {

        public static final Type<Open> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "jubstacheit_open"));

        public static final StreamCodec<ByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Open::entity,
                ByteBufCodecs.COMPOUND_TAG, Open::data,
                Open::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Performs {@code action} on {@code entity} with two arguments. */
    public record Action(int entity, int action, int a, int b) implements CustomPacketPayload {

        public static final Type<Action> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "jubstacheit_action"));

        /**
         * entity and action use VarInt, which is compact for small non-negative values, while a
         * and b use a fixed four-byte INT, so a negative argument such as -1 still takes four
         * bytes rather than the five a VarInt would need.
         */
        public static final StreamCodec<ByteBuf, Action> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Action::entity,
                ByteBufCodecs.VAR_INT, Action::action,
                ByteBufCodecs.INT, Action::a,
                ByteBufCodecs.INT, Action::b,
                Action::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
