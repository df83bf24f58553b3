/*
 * Declares two payloads that move CompoundTag data: Open carries a single tag, and Save pairs a
 * slot number with an inscription tag; both encode their components in declaration order through
 * StreamCodec.composite.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Network payloads for runes.
 */
public final class RunePayloads {

    private RunePayloads() {
    }

    public record Open(CompoundTag data) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Open> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "rune_open"));
        /**
         * The whole packet body is the encoded NBT tag, so its size grows with whatever the sender
         * puts into it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, Open::data, Open::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Saves one slot's inscription. */
    public record Save(int slot, CompoundTag inscription) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Save> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "rune_save"));
        /**
         * The slot VarInt is written before the tag and read back first; the codec accepts any
         * int, including negatives.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Save> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Save::slot,
                        ByteBufCodecs.COMPOUND_TAG, Save::inscription, Save::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
