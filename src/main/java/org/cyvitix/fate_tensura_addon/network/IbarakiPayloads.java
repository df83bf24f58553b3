/*
 * Sends a concealment request for one entity, named by its network id, paired with a race string
 * that the receiving code interprets.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Ibaraki's payloads. */
public final class IbarakiPayloads {

    private IbarakiPayloads() {
    }

    /** Conceals entity {@code entityId} as {@code race}. */
    public record Conceal(int entityId, String race) implements CustomPacketPayload {

        public static final Type<Conceal> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ibaraki_conceal"));

        /**
         * The id goes out as a VarInt followed by the race as a length-prefixed UTF-8 string; the
         * codec accepts any string, including an empty one.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Conceal> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Conceal::entityId, ByteBufCodecs.STRING_UTF8, Conceal::race, Conceal::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
