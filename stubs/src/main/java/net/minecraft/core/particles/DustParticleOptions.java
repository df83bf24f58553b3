// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions extends ScalableParticleOptionsBase {
    private final Vector3f color;

    public DustParticleOptions(Vector3f color, float scale) {
        super(scale);
        this.color = color;
    }

    public Vector3f getColor() { return color; }

    @Override
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
