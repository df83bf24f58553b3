/*
 * Groups three payloads keyed by an int entity or owner reference: a form value, an area given by
 * a float centre, radius and on flag, and a bare owner signal. Each record's StreamCodec.composite
 * writes its components in the listed order and reads them back the same way into the constructor.
 * Each record also carries its own fate_tensura_addon id.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class BarghestPayloads {

    private BarghestPayloads() {}

    public record Form(int entityId, int form) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Form> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "barghest_form"));
        /**
         * form follows entityId as a VAR_INT, and the codec places no limit on its range.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Form> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Form::entityId,
                ByteBufCodecs.VAR_INT, Form::form, Form::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Weather(int ownerId, Vector3f center, float radius, boolean on) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Weather> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "foul_weather"));
        /**
         * The owner VAR_INT is followed by a 12-byte centre, a 4-byte radius and a 1-byte flag.
         * With an owner under 128 the body is 18 bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Weather> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Weather::ownerId,
                ByteBufCodecs.VECTOR3F, Weather::center,
                ByteBufCodecs.FLOAT, Weather::radius,
                ByteBufCodecs.BOOL, Weather::on, Weather::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Transform(int ownerId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Transform> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "barghest_transform"));
        /**
         * Only the owner int is sent, 1 to 5 bytes, so the id alone says what kind of event this
         * is.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Transform> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Transform::ownerId, Transform::new);

        /**
         * type() returns TYPE, the id paired with this record's codec.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
