// Stand-in for the host class net.minecraft.core.particles.SimpleParticleType: only the members this project calls.
package net.minecraft.core.particles;

public interface SimpleParticleType {
}
