package org.cyvitix.fate_tensura_addon.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Networking for bounded fields: a sync of the known fields, and a one-shot pulse fired on
 *  cast so the effect itself is visible. */
public final class BoundedFieldPayloads {
    /**
     * Holder for the nested records only; it is never instantiated.
     */
    private BoundedFieldPayloads() {}

    /** Packed {@code long} position, {@code radius}, {@code type}, {@code element} (sent offset by one
     *  so -1 fits a var-int), {@code charge}, {@code charged}, and {@code own}. */
    public record Entry(long pos, int radius, int type, int element, float charge,
                        boolean charged, boolean own) {
    }

    /**
     * The whole list is sent with a var-int count first. A count of zero is valid and decodes to
     * an empty list.
     */
    public record Sync(List<Entry> fields) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bounded_fields"));
        public static final StreamCodec<FriendlyByteBuf, Sync> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeVarInt(p.fields.size());
                    for (Entry e : p.fields) {
                        buf.writeLong(e.pos);
                        buf.writeVarInt(e.radius);
                        buf.writeVarInt(e.type);
                        // Adding one maps -1 to 0 on the wire and the reader subtracts it again,
                        // so both sides must change together.
                        buf.writeVarInt(e.element + 1);
                        buf.writeFloat(e.charge);
                        buf.writeBoolean(e.charged);
                        buf.writeBoolean(e.own);
                    }
                },
                buf -> {
                    int n = buf.readVarInt();
                    List<Entry> list = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        // Java evaluates the arguments left to right, which keeps them in the
                        // write order: pos, radius, type, element, charge, charged, own.
                        list.add(new Entry(buf.readLong(), buf.readVarInt(), buf.readVarInt(),
                                buf.readVarInt() - 1, buf.readFloat(), buf.readBoolean(),
                                buf.readBoolean()));
                    }
                    return new Sync(list);
                });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** A short burst drawn at the moment a bounded field is cast. */
    public record Pulse(double x, double y, double z, float radius, int colour)
            implements CustomPacketPayload {
        public static final Type<Pulse> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bounded_field_pulse"));
        /**
         * Hand-written codec, so the write and read order must stay in step: x, y, z, radius,
         * colour.
         */
        public static final StreamCodec<FriendlyByteBuf, Pulse> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeDouble(p.x); buf.writeDouble(p.y); buf.writeDouble(p.z);
                    buf.writeFloat(p.radius); buf.writeInt(p.colour);
                },
                buf -> new Pulse(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readFloat(), buf.readInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Broadcast a pulse to every player near {@code at}. */
    public static void pulse(net.minecraft.server.level.ServerLevel level, Vec3 at,
                             float radius, int colour) {
        // Players within 64 blocks of the cast point receive the pulse; null excludes nobody.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersNear(level, null,
                at.x, at.y, at.z, 64,
                new Pulse(at.x, at.y, at.z, radius, colour));
    }
}
