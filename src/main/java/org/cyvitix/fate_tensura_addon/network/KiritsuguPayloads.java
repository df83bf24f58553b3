/*
 * Defines two gun payloads: Reload carries no data at all, while OffTrigger carries one flag for
 * the off-hand trigger. Pressing and releasing are sent as separate messages with down set to true
 * and to false.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Kiritsugu's gun payloads: reload and off-hand trigger. */
public final class KiritsuguPayloads {

    private KiritsuguPayloads() {
    }

    /** Requests a gun reload; carries no data. */
    public record Reload() implements CustomPacketPayload {

        public static final Type<Reload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gun_reload"));

        /**
         * unit writes zero bytes and decodes to this one shared instance; all field-less Reload
         * records are equal, so encoding any of them passes unit's equality check.
         */
        public static final StreamCodec<ByteBuf, Reload> STREAM_CODEC = StreamCodec.unit(new Reload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Off-hand trigger pressed ({@code down}) or released. */
    public record OffTrigger(boolean down) implements CustomPacketPayload {

        public static final Type<OffTrigger> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gun_off_trigger"));

        public static final StreamCodec<ByteBuf, OffTrigger> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, OffTrigger::down, OffTrigger::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
