// Stand-in for Tensura's TensuraParticleUtils: ready-made particle options.
package io.github.manasmods.tensura.particle;

import io.github.manasmods.tensura.particle.option.SimpleGustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;

public final class TensuraParticleUtils {
    private TensuraParticleUtils() {}

    /** A plain white gust. */
    public static ParticleOptions getGust() {
        return new SimpleGustParticleOptions(1.0F, 1.0F, 1.0F, 0.8F, 1.0F);
    }
}
