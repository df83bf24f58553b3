/*
 * Declares two payloads. Shot carries owner and target ids, a Vector3f point, a duration, a seed
 * and a style code drawn from the int constants above it; Cage carries a target id and a duration.
 * Both codecs write components in declaration order and read them back the same way.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Network payloads for Tristan.
 */
public final class TristanPayloads {

    /** Values for {@link Shot#style()}. */
    public static final int ARROW = 0;
    public static final int STRING = 1;
    public static final int FINAL = 2;
    public static final int FETCH = 3;

    private TristanPayloads() {
    }

    /**
     * @param style {@link #ARROW}, {@link #STRING}, {@link #FINAL} or {@link #FETCH}
     */
    public record Shot(int owner, int target, Vector3f point, int ticks, int seed, int style)
            implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Shot> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "vacuum_shot"));
        /**
         * point is written as three floats by VECTOR3F and the other five fields as VarInts; style
         * is not checked against ARROW through FETCH, so any int decodes unchanged.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Shot> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Shot::owner,
                        ByteBufCodecs.VAR_INT, Shot::target,
                        ByteBufCodecs.VECTOR3F, Shot::point,
                        ByteBufCodecs.VAR_INT, Shot::ticks,
                        ByteBufCodecs.VAR_INT, Shot::seed,
                        ByteBufCodecs.VAR_INT, Shot::style, Shot::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A cage over {@code target}, lasting {@code ticks}. */
    public record Cage(int target, int ticks) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Cage> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lament_cage"));
        /**
         * Two VarInts, target then ticks, so an id and ticks both below 128 make a two-byte body.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Cage> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Cage::target,
                        ByteBufCodecs.VAR_INT, Cage::ticks, Cage::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
