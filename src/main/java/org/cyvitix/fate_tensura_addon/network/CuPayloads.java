/*
 * Holds the Gae Bolg streak payload, which carries owner and target numbers, left and carnage
 * flags, and a duration in ticks, under the gae_bolg_streak id.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Cu Chulainn packets. */
public final class CuPayloads {
    private CuPayloads() {}

    /** Gae Bolg streak from {@code owner} to {@code target}, lasting {@code ticks}. */
    public record Streak(int owner, int target, boolean left, boolean carnage, int ticks)
            implements CustomPacketPayload {
        public static final Type<Streak> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gae_bolg_streak"));
        /**
         * Fields go on the wire as owner, target, left, carnage, ticks, and Streak::new receives
         * them in that order, so reordering the record components requires reordering these pairs
         * too.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Streak> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Streak::owner, ByteBufCodecs.VAR_INT, Streak::target,
                        ByteBufCodecs.BOOL, Streak::left, ByteBufCodecs.BOOL, Streak::carnage,
                        ByteBufCodecs.VAR_INT, Streak::ticks, Streak::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
