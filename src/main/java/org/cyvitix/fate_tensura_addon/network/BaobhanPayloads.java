/*
 * Holds two payload records, each with its own fate_tensura_addon id and a composite StreamCodec.
 * That codec writes the components in the listed order and rebuilds the record through its
 * canonical constructor. Bones pairs a float-precision point and size with three ints, while Taint
 * carries just two ints.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class BaobhanPayloads {

    private BaobhanPayloads() {}

    public record Bones(int entity, Vector3f centre, float size, int seed, int count) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Bones> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lament_bones"));
        /**
         * The centre takes 12 bytes as three floats and size takes 4 more. seed is a VAR_INT, so a
         * seed drawn from the full int range, negatives included, can cost 5 bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Bones> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Bones::entity,
                ByteBufCodecs.VECTOR3F, Bones::centre,
                ByteBufCodecs.FLOAT, Bones::size,
                ByteBufCodecs.VAR_INT, Bones::seed,
                ByteBufCodecs.VAR_INT, Bones::count,
                Bones::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Taint(int entity, int taint) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Taint> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "baobhan_taint"));
        /**
         * Two VAR_INTs. When entity and taint are both in 0 to 127, the body is two bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Taint> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Taint::entity,
                ByteBufCodecs.VAR_INT, Taint::taint,
                Taint::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
