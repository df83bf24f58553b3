/*
 * Declares fourteen network payloads as nested records, each with its own fate_tensura_addon Type
 * id and a StreamCodec built by StreamCodec.composite. The codec encodes components in the listed
 * order and decodes them in that order into the canonical constructor. Several carry an int entity
 * reference alongside numbers or JOML vectors. Others carry string lists, packed block positions
 * or flat int lists. Where a cap is set, it lives in the codec itself, so an oversized list or
 * string throws while being encoded or decoded instead of being cut short.
 */
package org.cyvitix.fate_tensura_addon.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class AozakiPayloads {

    private AozakiPayloads() {}

    /**
     * The four ints are sent as VAR_INTs in the order digit, window, chain, result. When each
     * value is in 0 to 127, the body is four bytes.
     */
    public record Numerology(int digit, int window, int chain, int result) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Numerology> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_numerology"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Numerology> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Numerology::digit,
                ByteBufCodecs.VAR_INT, Numerology::window,
                ByteBufCodecs.VAR_INT, Numerology::chain,
                ByteBufCodecs.VAR_INT, Numerology::result, Numerology::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * This record has a separate id from Numerology. The id, not the body, tells the receiver
     * which codec to apply, so this one-int body is never read with the four-int layout.
     */
    public record NumerologyKey(int digit) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<NumerologyKey> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_numerology_key"));
        public static final StreamCodec<RegistryFriendlyByteBuf, NumerologyKey> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, NumerologyKey::digit, NumerologyKey::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * charge is written as a raw 4-byte FLOAT after the two variable-length ints, so its value
     * arrives bit for bit.
     */
    public record BulletPose(int entity, int ticks, float charge) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BulletPose> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_bullet_pose"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BulletPose> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, BulletPose::entity,
                ByteBufCodecs.VAR_INT, BulletPose::ticks,
                ByteBufCodecs.FLOAT, BulletPose::charge, BulletPose::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * VECTOR3F writes three 4-byte floats, so from and to take 24 bytes together. Float precision
     * near 30000 blocks gives steps of about 0.002, since one unit in the last place there is
     * 2^-9.
     */
    public record DrawBeam(int entity, Vector3f from, Vector3f to, float width) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DrawBeam> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_draw_beam"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DrawBeam> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, DrawBeam::entity,
                ByteBufCodecs.VECTOR3F, DrawBeam::from,
                ByteBufCodecs.VECTOR3F, DrawBeam::to,
                ByteBufCodecs.FLOAT, DrawBeam::width, DrawBeam::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** At most 64 names per book. */
    public record PhoneBook(List<String> names) implements CustomPacketPayload {
        /**
         * Each name uses STRING_UTF8, which allows up to 32767 characters per name. list(64)
         * prefixes a VAR_INT count and throws on both write and read when the count is above 64.
         */
        public static final CustomPacketPayload.Type<PhoneBook> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_phone_book"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneBook> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(64)), PhoneBook::names, PhoneBook::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Recipient up to 32 characters, message up to 256. */
    public record PhoneCall(String to, String text) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PhoneCall> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_phone_call"));
        /**
         * stringUtf8(n) writes a VAR_INT byte length followed by UTF-8 bytes, and the caps count
         * characters. A 256-character message made of 3-byte characters therefore takes 768 bytes
         * of data.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PhoneCall> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(32), PhoneCall::to,
                ByteBufCodecs.stringUtf8(256), PhoneCall::text, PhoneCall::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One VAR_INT, so the body is 1 to 5 bytes depending on the entity value.
     */
    public record Overload(int entity) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Overload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_overload"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Overload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Overload::entity, Overload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The layout is the same as Overload. Only the id path keeps the two apart, so both paths must
     * stay distinct.
     */
    public record Redshift(int entity) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Redshift> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_redshift"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Redshift> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Redshift::entity, Redshift::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Starbow(int entity, int stage, Vector3f from, Vector3f to) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Starbow> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_starbow"));
        /**
         * Two VAR_INTs for entity and stage come first, then 24 bytes for the two vectors.
         * Reordering would make the vector floats read as varints.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Starbow> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Starbow::entity,
                ByteBufCodecs.VAR_INT, Starbow::stage,
                ByteBufCodecs.VECTOR3F, Starbow::from,
                ByteBufCodecs.VECTOR3F, Starbow::to, Starbow::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** {@code chunks} are packed chunk positions as longs. */
    public record LandView(BlockPos heart, List<Long> chunks, boolean own, boolean sees) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<LandView> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_land_view"));
        /**
         * The heart is one packed 8-byte long. The chunk list has no count cap, and its elements
         * are VAR_LONGs whose size grows with magnitude, with any negative long taking the full 10
         * bytes. The two BOOL flags come last, one byte each.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LandView> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, LandView::heart,
                ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), LandView::chunks,
                ByteBufCodecs.BOOL, LandView::own,
                ByteBufCodecs.BOOL, LandView::sees, LandView::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record LandWave(List<BlockPos> at) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<LandWave> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_land_wave"));
        /**
         * Each position costs 8 bytes and the list is uncapped. For example, 100 positions take a
         * 1-byte count plus 800 bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LandWave> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), LandWave::at, LandWave::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** {@code kind} selects which cast effect the client plays. */
    public record RogueCast(int entity, int kind) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RogueCast> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "rogue_cast"));
        /**
         * kind follows entity as a plain VAR_INT, and the codec itself accepts any int value for
         * it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RogueCast> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, RogueCast::entity,
                ByteBufCodecs.VAR_INT, RogueCast::kind, RogueCast::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Carries no real data; the field only gives the codec something to write. */
    public record OverloadDash(int unused) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OverloadDash> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aozaki_overload_dash"));
        /**
         * Even a constant value costs a byte: 0 encodes as a single VAR_INT byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OverloadDash> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, OverloadDash::unused, OverloadDash::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Flat list of area bounds, capped at 1536 values. */
    public record RogueAreas(List<Integer> bounds) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RogueAreas> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "rogue_areas"));
        /**
         * list(1536) limits the count, not the values. Each Integer is a VAR_INT, so 1536 negative
         * values take 7680 bytes plus a 2-byte count, because 1536 is above 127.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RogueAreas> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(1536)), RogueAreas::bounds, RogueAreas::new);

        /**
         * Like every payload here, type() hands back the static TYPE, so the id stays fixed per
         * record class.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

}
