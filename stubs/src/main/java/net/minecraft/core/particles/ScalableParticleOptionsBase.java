// Stand-in for Minecraft's ScalableParticleOptionsBase: particle options with a size (kept in [0.01, 4]).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import net.minecraft.util.Mth;

public abstract class ScalableParticleOptionsBase implements ParticleOptions {
    protected static final Codec<Float> SCALE = Codec.FLOAT.xmap(f -> Mth.clamp(f, 0.01F, 4.0F), f -> f);

    private final float scale;

    public ScalableParticleOptionsBase(float scale) {
        this.scale = Mth.clamp(scale, 0.01F, 4.0F);
    }

    public float getScale() { return scale; }
}
