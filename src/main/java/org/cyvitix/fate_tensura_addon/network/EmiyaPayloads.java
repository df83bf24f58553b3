/*
 * Defines three projection payloads, each a record whose TYPE names its channel and whose
 * STREAM_CODEC writes the fields in declaration order and reads them back in that same order. Open
 * carries five lists and a flag, Assign carries a slot number and an id string, and OffhandBlow
 * carries nothing. Both sides must use identical codecs, because reordering or retyping one field
 * makes every later byte misread.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Emiya's projection payloads. */
public final class EmiyaPayloads {

    /**
     * Private so the holder class is never instantiated; only its nested records are used.
     */
    private EmiyaPayloads() {
    }

    /**
     * Opens the projection screen with parallel lists of ids, stacks,
     * progress, costs and slots.
     *
     * @param lesser whether the lesser projection flag is set
     */
    public record Open(List<String> ids, List<ItemStack> stacks, List<Float> progress, List<Integer> costs,
                       List<String> slots, boolean lesser) implements CustomPacketPayload {

        public static final Type<Open> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "projection_open"));

        /**
         * Each list is written as a VarInt count followed by its elements, and the five lists are
         * coded independently, so nothing here checks that their lengths match; keeping index i
         * aligned across them is the job of whoever builds the record. The optional stack codec
         * allows empty stacks and needs registry access, which is why this codec is bound to
         * RegistryFriendlyByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Open::ids,
                ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), Open::stacks,
                ByteBufCodecs.FLOAT.apply(ByteBufCodecs.list()), Open::progress,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Open::costs,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Open::slots,
                ByteBufCodecs.BOOL, Open::lesser,
                Open::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Assigns the projection {@code id} to {@code slot}. */
    public record Assign(int slot, String id) implements CustomPacketPayload {

        public static final Type<Assign> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "projection_assign"));

        public static final StreamCodec<ByteBuf, Assign> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Assign::slot,
                ByteBufCodecs.STRING_UTF8, Assign::id,
                Assign::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** An offhand blow request; carries no data. */
    public record OffhandBlow() implements CustomPacketPayload {

        public static final Type<OffhandBlow> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "offhand_blow"));

        /**
         * unit writes zero bytes and decodes to this one shared instance; all field-less records
         * are equal, so encoding any OffhandBlow passes unit's equality check.
         */
        public static final StreamCodec<ByteBuf, OffhandBlow> STREAM_CODEC = StreamCodec.unit(new OffhandBlow());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
