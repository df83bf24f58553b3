// Stand-in for the host class net.minecraft.core.particles.ParticleType: only the members this project calls.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
