/*
 * Declares a single payload that ships a whole CompoundTag, so its contents are whatever NBT the
 * sender builds rather than fixed fields.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Network payloads for Nobukatsu.
 */
public final class NobukatsuPayloads {

    private NobukatsuPayloads() {
    }

    public record Fields(CompoundTag data) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Fields> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "manjusaka_fields"));
        /**
         * Typed on plain ByteBuf, which works because COMPOUND_TAG needs no registry access; a
         * codec on the wider buffer type still serves where a registry-aware one is expected.
         */
        public static final StreamCodec<ByteBuf, Fields> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, Fields::data, Fields::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
