// Stand-in for Minecraft's ParticleOptions: what to spawn (a particle type plus its data).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
