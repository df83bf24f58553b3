// Stand-in for Tensura's SimpleGustParticleOptions: a tinted wind gust particle of some size.
package io.github.manasmods.tensura.particle.option;

import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public record SimpleGustParticleOptions(float red, float green, float blue, float alpha, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() { return TensuraParticleTypes.SIMPLE_GUST.get(); }
}
