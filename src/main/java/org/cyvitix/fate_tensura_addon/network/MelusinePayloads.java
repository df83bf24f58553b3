/*
 * Holds the Melusine form payload, an entity number and a form number sent under the melusine_form
 * id.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Melusine packets. */
public final class MelusinePayloads {
    private MelusinePayloads() {}

    /** The form id shown on one entity. */
    public record Form(int entity, int form) implements CustomPacketPayload {
        public static final Type<Form> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "melusine_form"));
        /**
         * The codec is typed for RegistryFriendlyByteBuf but uses only plain VarInt fields, so an
         * entity and form both below 128 take two bytes in all.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Form> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Form::entity, ByteBufCodecs.VAR_INT, Form::form, Form::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
