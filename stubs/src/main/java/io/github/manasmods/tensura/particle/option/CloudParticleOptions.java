// Stand-in for Tensura's CloudParticleOptions: a tinted cloud puff that drifts for a lifetime.
package io.github.manasmods.tensura.particle.option;

import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public record CloudParticleOptions(float red, float green, float blue, float alpha, float drift, float scale, float gravity,
                                   int lifetime) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() { return TensuraParticleTypes.CLOUD.get(); }
}
