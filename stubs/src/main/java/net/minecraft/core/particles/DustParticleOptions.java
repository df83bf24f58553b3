// Stand-in for the host class net.minecraft.core.particles.DustParticleOptions: only the members this project calls.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
