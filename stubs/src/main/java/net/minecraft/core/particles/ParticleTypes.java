// Stand-in for Minecraft's ParticleTypes: the vanilla particle types this project spawns, registered in BuiltInRegistries.PARTICLE_TYPE.
package net.minecraft.core.particles;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", new SimpleParticleType(false));
    public static final SimpleParticleType ASH = register("ash", new SimpleParticleType(false));
    public static final SimpleParticleType BUBBLE_COLUMN_UP = register("bubble_column_up", new SimpleParticleType(false));
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType CHERRY_LEAVES = register("cherry_leaves", new SimpleParticleType(false));
    public static final SimpleParticleType CLOUD = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType CRIMSON_SPORE = register("crimson_spore", new SimpleParticleType(false));
    public static final SimpleParticleType CRIT = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", new SimpleParticleType(false));
    public static final SimpleParticleType DRIPPING_DRIPSTONE_LAVA = register("dripping_dripstone_lava", new SimpleParticleType(false));
    public static final SimpleParticleType DRIPPING_WATER = register("dripping_water", new SimpleParticleType(false));
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", new SimpleParticleType(false));
    public static final SimpleParticleType ENCHANT = register("enchant", new SimpleParticleType(false));
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit", new SimpleParticleType(false));
    public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType EXPLOSION = register("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", new SimpleParticleType(true));
    public static final SimpleParticleType FALLING_HONEY = register("falling_honey", new SimpleParticleType(false));
    public static final SimpleParticleType FALLING_NECTAR = register("falling_nectar", new SimpleParticleType(false));
    public static final SimpleParticleType FALLING_WATER = register("falling_water", new SimpleParticleType(false));
    public static final SimpleParticleType FLAME = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType FLASH = register("flash", new SimpleParticleType(false));
    public static final SimpleParticleType GLOW = register("glow", new SimpleParticleType(false));
    public static final SimpleParticleType GUST_EMITTER_SMALL = register("gust_emitter_small", new SimpleParticleType(false));
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType HEART = register("heart", new SimpleParticleType(false));
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType LAVA = register("lava", new SimpleParticleType(false));
    public static final SimpleParticleType NOTE = register("note", new SimpleParticleType(false));
    public static final SimpleParticleType POOF = register("poof", new SimpleParticleType(false));
    public static final SimpleParticleType PORTAL = register("portal", new SimpleParticleType(false));
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", new SimpleParticleType(false));
    public static final SimpleParticleType SCULK_SOUL = register("sculk_soul", new SimpleParticleType(false));
    public static final SimpleParticleType SMALL_FLAME = register("small_flame", new SimpleParticleType(false));
    public static final SimpleParticleType SMOKE = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType SNEEZE = register("sneeze", new SimpleParticleType(false));
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", new SimpleParticleType(false));
    public static final SimpleParticleType SONIC_BOOM = register("sonic_boom", new SimpleParticleType(false));
    public static final SimpleParticleType SOUL = register("soul", new SimpleParticleType(false));
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", new SimpleParticleType(false));
    public static final SimpleParticleType SPLASH = register("splash", new SimpleParticleType(false));
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = register("spore_blossom_air", new SimpleParticleType(false));
    public static final SimpleParticleType SQUID_INK = register("squid_ink", new SimpleParticleType(false));
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", new SimpleParticleType(false));
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying", new SimpleParticleType(false));
    public static final SimpleParticleType WAX_OFF = register("wax_off", new SimpleParticleType(false));
    public static final SimpleParticleType WAX_ON = register("wax_on", new SimpleParticleType(false));
    public static final SimpleParticleType WITCH = register("witch", new SimpleParticleType(false));

    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>(false) {
        private final MapCodec<DustParticleOptions> codec = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(i -> i.group(
                ExtraCodecs.VECTOR3F.fieldOf("color").forGetter(DustParticleOptions::getColor),
                ScalableParticleOptionsBase.SCALE.fieldOf("scale").forGetter(ScalableParticleOptionsBase::getScale)
        ).apply(i, DustParticleOptions::new));
        private final StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> streamCodec = StreamCodec.composite(
                ByteBufCodecs.VECTOR3F, DustParticleOptions::getColor,
                ByteBufCodecs.FLOAT, ScalableParticleOptionsBase::getScale,
                DustParticleOptions::new);

        @Override public MapCodec<DustParticleOptions> codec() { return codec; }

        @Override public StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> streamCodec() { return streamCodec; }
    });

    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new Unserialized<>());
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new Unserialized<>());

    /**
     * A particle type whose options (a block state or an item stack) the stand-in cannot serialise:
     * its codecs report an error instead of pretending to write or read anything.
     */
    private static final class Unserialized<T extends ParticleOptions> extends ParticleType<T> {
        Unserialized() { super(false); }

        @Override
        public MapCodec<T> codec() {
            return new MapCodec<>() {
                @Override
                public <O> DataResult<Void> encode(T value, DynamicOps<O> ops, Map<String, O> out) {
                    return DataResult.error(() -> "Block/item particle options are not serialisable in the stand-in");
                }

                @Override
                public <O> DataResult<T> decode(DynamicOps<O> ops, Map<String, O> in) {
                    return DataResult.error(() -> "Block/item particle options are not serialisable in the stand-in");
                }
            };
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
            // Unlike the map codec's error result, writing or reading throws
            // UnsupportedOperationException, so any packet with a block or item particle fails;
            // the real types send the block state or the item stack.
            return StreamCodec.of(
                    (buf, value) -> { throw new UnsupportedOperationException("Block/item particle options are not sent in the stand-in"); },
                    buf -> { throw new UnsupportedOperationException("Block/item particle options are not sent in the stand-in"); });
        }
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
