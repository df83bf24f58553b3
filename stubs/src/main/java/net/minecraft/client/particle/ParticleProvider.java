// Stand-in for the host class net.minecraft.client.particle.ParticleProvider: only the members this project calls.
package net.minecraft.client.particle;

public interface ParticleProvider<T extends net.minecraft.core.particles.ParticleOptions> {
}
