// Stand-in for the host class net.minecraft.core.particles.ParticleOptions: only the members this project calls.
package net.minecraft.core.particles;

public class ParticleOptions {
}
