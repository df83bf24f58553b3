/*
 * Groups two effect payloads with helpers that send them from the server to nearby players. Whip
 * packs two vectors and three floats, and Gaze packs an entity id and a tick count as var-ints. A
 * shared Vec3 codec writes each vector as three doubles. gaze builds a Gaze from the target's id
 * and sends it from the target's position through sendNear, which fixes the radius for every
 * caller.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MagecraftFxPayloads {
    private MagecraftFxPayloads() {}

    /**
     * Writes x, y and z as doubles in that order, so one encoded vector always takes 24 bytes and
     * Whip's two vectors take 48.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Vec3> VEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, Vec3::x, ByteBufCodecs.DOUBLE, Vec3::y, ByteBufCodecs.DOUBLE, Vec3::z, Vec3::new);

    public record Whip(Vec3 origin, Vec3 flat, float lookY, float range, float degrees)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Whip> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "whip_fx"));
        /**
         * Field order here is the wire order: origin, flat, lookY, range, degrees. With 48 bytes
         * of vectors and three 4-byte floats, every Whip body is 60 bytes whatever the values.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Whip> STREAM_CODEC = StreamCodec.composite(
                VEC, Whip::origin, VEC, Whip::flat,
                ByteBufCodecs.FLOAT, Whip::lookY,
                ByteBufCodecs.FLOAT, Whip::range,
                ByteBufCodecs.FLOAT, Whip::degrees,
                Whip::new);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Gaze(int entityId, int ticks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Gaze> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gaze_fx"));
        /**
         * Var-ints take one byte for 0 to 127, so entity id 90 with 40 ticks encodes as two bytes,
         * while any negative value takes five.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Gaze> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Gaze::entityId, ByteBufCodecs.VAR_INT, Gaze::ticks, Gaze::new);
        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Sends the payload to every player within 96 blocks of {@code at}. */
    public static void sendNear(ServerLevel level, Vec3 at, CustomPacketPayload payload) {
        // The null second argument excludes no player, so every player in this level within the
        // radius receives the payload.
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, 96, payload);
    }

    public static void gaze(ServerLevel level, Entity target, int ticks) {
        // The radius is measured from where the target is now, and the payload carries its numeric
        // network id from getId.
        sendNear(level, target.position(), new Gaze(target.getId(), ticks));
    }
}
