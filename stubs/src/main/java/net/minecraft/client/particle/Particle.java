// Stand-in for the host class net.minecraft.client.particle.Particle: only the members this project calls.
package net.minecraft.client.particle;

public abstract class Particle {
}
