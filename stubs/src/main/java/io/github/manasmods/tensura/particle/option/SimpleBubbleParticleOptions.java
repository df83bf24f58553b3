// Stand-in for Tensura's SimpleBubbleParticleOptions: a tinted bubble particle of some size.
package io.github.manasmods.tensura.particle.option;

import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public record SimpleBubbleParticleOptions(float red, float green, float blue, float alpha, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() { return TensuraParticleTypes.SIMPLE_BUBBLE.get(); }
}
