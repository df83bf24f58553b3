// Stand-in for the host class net.minecraft.client.particle.TextureSheetParticle: only the members this project calls.
package net.minecraft.client.particle;

public abstract class TextureSheetParticle extends Particle {
}
