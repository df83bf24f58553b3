/*
 * Groups two payloads. OpenArmy carries a CompoundTag whole, and ChooseArmy carries a choice, a
 * count and a raise flag. Both use plain ByteBuf codecs, so neither needs registry access to
 * encode or decode.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class MedbPayloads {
    private MedbPayloads() {}

    /** The army data, carried as opaque NBT. */
    public record OpenArmy(CompoundTag data) implements CustomPacketPayload {
        public static final Type<OpenArmy> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "medb_army_open"));

        /**
         * COMPOUND_TAG writes the tag in NBT binary form. The payload's size grows with the tag's
         * contents, and the receiver gets back whatever structure the sender put in.
         */
        public static final StreamCodec<ByteBuf, OpenArmy> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, OpenArmy::data, OpenArmy::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Three fields travel together: which entry is chosen, how many, and whether to raise.
     */
    public record ChooseArmy(int choice, int count, boolean raise) implements CustomPacketPayload {
        public static final Type<ChooseArmy> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "medb_army_choose"));

        /**
         * Wire order is choice, count, raise. With choice 3 and count 10 the body is three bytes:
         * one per var-int and one for the flag.
         */
        public static final StreamCodec<ByteBuf, ChooseArmy> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ChooseArmy::choice,
                ByteBufCodecs.VAR_INT, ChooseArmy::count,
                ByteBufCodecs.BOOL, ChooseArmy::raise,
                ChooseArmy::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
