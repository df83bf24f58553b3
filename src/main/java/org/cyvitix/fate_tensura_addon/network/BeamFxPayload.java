package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server → client: a brief beam line between two points. Carries the endpoints directly so
 * the animation needs no entity lookup.
 *
 * <p>{@code core} and {@code halo} are the beam's colours; {@code ticks} is its life on screen.
 */
public record BeamFxPayload(Vec3 from, Vec3 to, int core, int halo, float width,
                            int ticks) implements CustomPacketPayload {

    public static final Type<BeamFxPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "beam_fx"));

    /**
     * Full double precision on each axis, 24 bytes per endpoint, so the beam ends sit on exact
     * world positions.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Vec3> VEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, Vec3::x,
                    ByteBufCodecs.DOUBLE, Vec3::y,
                    ByteBufCodecs.DOUBLE, Vec3::z,
                    Vec3::new);

    /**
     * Colours go as fixed 4-byte ints, since the high colour bits would make a var-int longer.
     * ticks is small and goes as a var-int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BeamFxPayload> STREAM_CODEC =
            StreamCodec.composite(
                    VEC, BeamFxPayload::from,
                    VEC, BeamFxPayload::to,
                    ByteBufCodecs.INT, BeamFxPayload::core,
                    ByteBufCodecs.INT, BeamFxPayload::halo,
                    ByteBufCodecs.FLOAT, BeamFxPayload::width,
                    ByteBufCodecs.VAR_INT, BeamFxPayload::ticks,
                    BeamFxPayload::new);

    /** Broadcast a beam to every player near the midpoint of {@code from} and {@code to}. */
    public static void zahre(net.minecraft.server.level.ServerLevel level, Vec3 from, Vec3 to,
                             float width) {
        // Life on screen is fixed at 10 ticks here; only the width changes from call to call.
        BeamFxPayload p = new BeamFxPayload(from, to,
                0xFFFFFF,   // white core
                0x6FCBFF,   // azure halo
                width, 10);
        // Midpoint of the two ends: (0,64,0) and (10,64,20) give (5,64,10).
        Vec3 pulse = from.add(to).scale(0.5);
        // Null excludes nobody. Players within 96 blocks of the midpoint receive the beam, so on a
        // very long beam a player near only one end can be out of range.
        PacketDistributor.sendToPlayersNear(level, null, pulse.x, pulse.y, pulse.z, 96,
                p);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
