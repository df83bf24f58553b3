/*
 * Holds a particle's color vector and scale, together with the particle type it belongs to, so one
 * options class can serve several colored particle types. The codec and stream-codec factories
 * take the type as an argument because the type is not serialized. Only color and scale are
 * written, and the type is reattached from the factory argument when decoding.
 */
package org.cyvitix.fate_tensura_addon.registry.particle;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ScalableParticleOptionsBase;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;

import org.joml.Vector3f;

// Particle options carrying an RGB color and a scale, so one particle type can be spawned in any color.
public class FateColoredParticleOptions extends ScalableParticleOptionsBase {
    private final ParticleType<FateColoredParticleOptions> particleType;
    private final Vector3f color;

    /**
     * Used for the map form, such as command or data input. It reads "color" as a three-float
     * vector and "scale" through the base class's SCALE codec.
     */
    public static MapCodec<FateColoredParticleOptions> codec(ParticleType<FateColoredParticleOptions> particleType) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                ExtraCodecs.VECTOR3F.fieldOf("color").forGetter(FateColoredParticleOptions::getColor),
                SCALE.fieldOf("scale").forGetter(ScalableParticleOptionsBase::getScale)
        ).apply(instance, (color, scale) -> new FateColoredParticleOptions(particleType, color, scale)));
    }

    /**
     * The network form writes the color vector and then the scale as a float, and reads them back
     * in that same order.
     */
    public static StreamCodec<RegistryFriendlyByteBuf, FateColoredParticleOptions> streamCodec(ParticleType<FateColoredParticleOptions> particleType) {
        return StreamCodec.composite(
                ByteBufCodecs.VECTOR3F, FateColoredParticleOptions::getColor,
                ByteBufCodecs.FLOAT, ScalableParticleOptionsBase::getScale,
                (color, scale) -> new FateColoredParticleOptions(particleType, color, scale)
        );
    }

    public FateColoredParticleOptions(ParticleType<FateColoredParticleOptions> particleType, Vector3f color, float scale) {
        super(scale);
        this.particleType = particleType;
        this.color = color;
    }

    @Override
    public ParticleType<FateColoredParticleOptions> getType() {
        return this.particleType;
    }

    /**
     * Returns the stored vector itself, not a copy, so changes made by a caller affect these
     * options.
     */
    public Vector3f getColor() {
        return this.color;
    }
}
