/*
 * Declares three custom payloads, each a record whose StreamCodec.composite codec writes its
 * components in declaration order and rebuilds the record by reading them back in that order;
 * Lunge and Stains both lead with an entity id written as a VarInt.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Network payloads for Mori.
 */
public final class MoriPayloads {

    private MoriPayloads() {
    }

    /**
     * Single-flag payload whose body is one boolean byte.
     */
    public record Charge(boolean released) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Charge> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mori_charge"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Charge> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, Charge::released, Charge::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A lunge by entity {@code id}, lasting {@code ticks}. */
    public record Lunge(int id, int ticks) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Lunge> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mori_lunge"));
        /**
         * Both id and ticks are VarInts: an id of 300 takes two bytes and ticks of 20 takes one,
         * while any negative value takes five.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Lunge> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Lunge::id,
                        ByteBufCodecs.VAR_INT, Lunge::ticks, Lunge::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** {@code count} stains on entity {@code id}. */
    public record Stains(int id, int count) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Stains> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mori_stains"));
        /**
         * Same two-VarInt layout as Lunge, so the two payloads differ on the wire only by their
         * TYPE id; count is not range-checked.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Stains> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Stains::id,
                        ByteBufCodecs.VAR_INT, Stains::count, Stains::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
