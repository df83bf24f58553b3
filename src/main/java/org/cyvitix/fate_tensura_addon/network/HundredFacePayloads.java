/*
 * Defines three persona payloads. PersonaOpen carries persona data as one NBT compound,
 * PersonaAction pairs an action code with an NBT compound of its fields, and PersonaLook names the
 * form shown on one entity. Each record's TYPE gives its wire id and its STREAM_CODEC writes the
 * fields in the order of the record components.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Persona packets: open, action and look. */
public final class HundredFacePayloads {
    private HundredFacePayloads() {}

    /** Persona data as NBT. */
    public record PersonaOpen(CompoundTag data) implements CustomPacketPayload {
        public static final Type<PersonaOpen> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_open"));
        /**
         * Carries the whole compound as one field, so any keys inside it are up to sender and
         * receiver.
         */
        public static final StreamCodec<ByteBuf, PersonaOpen> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, PersonaOpen::data, PersonaOpen::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** One persona action: an {@code action} code and its fields in {@code data}. */
    public record PersonaAction(int action, CompoundTag data) implements CustomPacketPayload {
        public static final Type<PersonaAction> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_action"));
        /**
         * The action code is written first as a VarInt, then the compound; codes from 0 to 127
         * take one byte.
         */
        public static final StreamCodec<ByteBuf, PersonaAction> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PersonaAction::action, ByteBufCodecs.COMPOUND_TAG,
                PersonaAction::data, PersonaAction::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** The persona form shown on one entity. */
    public record PersonaLook(int entity, String form) implements CustomPacketPayload {
        public static final Type<PersonaLook> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_look"));
        /**
         * The entity number goes first, then the form as a length-prefixed UTF-8 string; an empty
         * string is a valid form value on the wire.
         */
        public static final StreamCodec<ByteBuf, PersonaLook> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PersonaLook::entity, ByteBufCodecs.STRING_UTF8, PersonaLook::form,
                PersonaLook::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
