// Stand-in for Minecraft's ParticleEngine: the particle providers by type, and the live particles it ticks.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(new Frames()));
    }

    /** Makes the particle for the options with its type's provider and starts it; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, ClientLevel level, double x, double y,
                                                               double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) particles.add(particle);
        return particle;
    }

    /** Ticks every live particle and drops the ones that ended. */
    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A sprite set; no textures are loaded here, so it holds one frame. */
    private static final class Frames implements SpriteSet {
        private final List<TextureAtlasSprite> frames = List.of(new TextureAtlasSprite());

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            int last = frames.size() - 1;
            return frames.get(lifetime <= 0 ? last : Math.min(last, age * last / lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return frames.get(random.nextInt(frames.size()));
        }
    }
}
