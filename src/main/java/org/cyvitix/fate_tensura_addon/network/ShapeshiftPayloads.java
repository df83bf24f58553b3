/*
 * Groups three payloads for the shapeshift menu, each with a type id built by id(). OpenMenu
 * carries one flag, Choose carries a player UUID, and Sync carries an entity id with a compound
 * tag. The holder class is never instantiated; only its nested records are used.
 */
package org.cyvitix.fate_tensura_addon.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Payloads for the shapeshift menu. */
public final class ShapeshiftPayloads {

    private ShapeshiftPayloads() {}

    /**
     * Every type id in this class comes from here and differs only by path, so two payloads given
     * the same path would share an id.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /** Opens the disguise selection menu. */
    public record OpenMenu(boolean disguised) implements CustomPacketPayload {
        public static final Type<OpenMenu> TYPE = new Type<>(id("shapeshift_open"));
        /**
         * The boolean goes out as a single byte; map takes the decoder (the constructor) first and
         * the encoder (the accessor) second.
         */
        public static final StreamCodec<ByteBuf, OpenMenu> STREAM_CODEC =
                ByteBufCodecs.BOOL.map(OpenMenu::new, OpenMenu::disguised);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Picks the player to copy. */
    public record Choose(UUID player) implements CustomPacketPayload {
        public static final Type<Choose> TYPE = new Type<>(id("shapeshift_choose"));
        /**
         * UUIDUtil's codec writes the UUID as two longs, sixteen bytes in all.
         */
        public static final StreamCodec<ByteBuf, Choose> STREAM_CODEC =
                UUIDUtil.STREAM_CODEC.map(Choose::new, Choose::player);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Syncs an entity's disguise compound tag. */
    public record Sync(int entityId, CompoundTag disguise) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(id("shapeshift_sync"));
        /**
         * The entity id is written as a VarInt and then the tag, and both are read back in that
         * order into the constructor, so swapping the two lines would break decoding.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Sync::entityId,
                        ByteBufCodecs.COMPOUND_TAG, Sync::disguise,
                        Sync::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
