// Stand-in for Tensura's TensuraParticleTypes: Tensura's particle types, registered when Tensura loads.
package io.github.manasmods.tensura.registry.particle;

import com.mojang.serialization.MapCodec;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.particle.option.CloudParticleOptions;
import io.github.manasmods.tensura.particle.option.SimpleBubbleParticleOptions;
import io.github.manasmods.tensura.particle.option.SimpleGustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class TensuraParticleTypes {
    private TensuraParticleTypes() {}

    public static final RegistrySupplier<SimpleParticleType> BLACK_FIRE = register("black_fire");
    public static final RegistrySupplier<SimpleParticleType> RED_FIRE = register("red_fire");
    public static final RegistrySupplier<SimpleParticleType> LIGHTNING_SPARK = register("lightning_spark");
    public static final RegistrySupplier<SimpleParticleType> LIGHTNING_EFFECT = register("lightning_effect");
    public static final RegistrySupplier<SimpleParticleType> SNOWFLAKE = register("snowflake");

    public static final RegistrySupplier<OptionsType<SimpleBubbleParticleOptions>> SIMPLE_BUBBLE = options("simple_bubble");
    public static final RegistrySupplier<OptionsType<SimpleGustParticleOptions>> SIMPLE_GUST = options("simple_gust");
    public static final RegistrySupplier<OptionsType<CloudParticleOptions>> CLOUD = options("cloud");

    /** A particle type whose options carry colours and sizes; they never leave the process here, so it has no codecs. */
    public static final class OptionsType<T extends ParticleOptions> extends ParticleType<T> {
        OptionsType() {
            super(false);
        }

        /**
         * Minecraft encodes particle options through these two codecs to send a particle to
         * clients or to read one from a command. Unlike Tensura's types, which support that, both
         * codecs throw in this stub.
         */
        @Override
        public MapCodec<T> codec() {
            throw new UnsupportedOperationException("Tensura particle options are not encoded in the stand-in");
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
            throw new UnsupportedOperationException("Tensura particle options are not sent in the stand-in");
        }
    }

    private static <T extends ParticleOptions> RegistrySupplier<OptionsType<T>> options(String name) {
        return RegistrySupplier.registered(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name), new OptionsType<>());
    }

    private static RegistrySupplier<SimpleParticleType> register(String name) {
        return RegistrySupplier.registered(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name),
                new SimpleParticleType(false));
    }
}
