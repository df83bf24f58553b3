/*
 * Defines three glow particle kinds that share a base class: full-bright, translucent, no
 * collision and no gravity. Mote drifts at its spawn velocity and fades in and out. Star and Ring
 * read their own settings from the spawn velocity arguments. Star takes its size from the first
 * slot, and its lifetime and fading depend on that size. Ring takes a radius and a lifetime and
 * draws as a flat, two-sided disc that grows outward. Whatever spawns these particles must put
 * those values in the velocity slots that the providers pass on.
 */
package org.cyvitix.fate_tensura_addon.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

public final class PashupataParticles {

    public static final int MOTE_LIFE = 8;

    private PashupataParticles() {}

    private abstract static class Glow extends TextureSheetParticle {
        Glow(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
            super(level, x, y, z);
            pickSprite(sprites);
            this.hasPhysics = false;
            this.gravity = 0.0F;
        }

        @Override
        public int getLightColor(float partialTick) {
            // Packs the maximum block and sky light, so the glow draws at full brightness whatever
            // the surrounding light.
            return 0xF000F0;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    public static class Mote extends Glow {
        Mote(ClientLevel level, double x, double y, double z,
             double vx, double vy, double vz, SpriteSet sprites) {
            super(level, x, y, z, sprites);
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
            // Gives a lifetime of 8 to 10 ticks.
            this.lifetime = MOTE_LIFE + random.nextInt(3);
            this.quadSize = 0.08F + random.nextFloat() * 0.06F;
            // A friction of 1.0 means the base tick never slows the velocity, so motes keep a
            // constant speed.
            this.friction = 1.0F;
        }

        @Override
        public void tick() {
            super.tick();
            float t = (float) age / (float) lifetime;
            // Alpha rises from 0 to 1 over the first 20% of life, holds, then falls to 0 over the
            // last 30%; at t = 0.85 it is 1 - 0.15/0.3 = 0.5.
            this.alpha = t < 0.2F ? t / 0.2F : 1.0F - Math.max(0.0F, t - 0.7F) / 0.3F;
        }
    }

    public static class Star extends Glow {
        private final float size;

        Star(ClientLevel level, double x, double y, double z,
             double size, double vy, SpriteSet sprites) {
            super(level, x, y, z, sprites);
            this.size = (float) size;
            this.yd = vy;
            // A size above 10 gives a 14-tick burst that grows and fades. Smaller stars live 3
            // ticks with constant size and alpha.
            this.lifetime = size > 10.0 ? 14 : 3;
            this.quadSize = this.size;
            this.friction = 1.0F;
            // Starts at a random roll in [0, 2π), and oRoll matches it so the first frame does not
            // jump.
            this.roll = this.oRoll = random.nextFloat() * 6.2831855F;
        }

        @Override
        public void tick() {
            super.tick();
            // oRoll is set before roll advances so rendering can interpolate the spin of 0.05
            // radians per tick.
            this.oRoll = this.roll;
            this.roll += 0.05F;
            if (size > 10.0F) {
                float t = (float) age / (float) lifetime;
                // The star grows from 60% to 100% of its size while fading linearly; size 12 at t
                // = 0.5 gives 9.6.
                this.quadSize = size * (0.6F + 0.4F * t);
                this.alpha = 1.0F - t;
            }
        }
    }

    public static class Ring extends Glow {
        private final float radius;

        Ring(ClientLevel level, double x, double y, double z,
             double radius, double lifetime, SpriteSet sprites) {
            super(level, x, y, z, sprites);
            this.radius = (float) radius;
            // The lifetime is truncated to an int with a floor of 2 ticks, so the growth curve
            // always spans more than one tick.
            this.lifetime = Math.max(2, (int) lifetime);
            this.quadSize = 0.1F;
        }

        @Override
        public void tick() {
            super.tick();
            float t = (float) age / (float) lifetime;
            // The square root makes the ring grow fast at first and then slow down; radius 4 at t
            // = 0.25 gives 2.
            this.quadSize = radius * Mth.sqrt(t);
            this.alpha = 1.0F - t;
        }

        public float getQuadSize(float partialTick) {
            // Size is recomputed per frame with the partial tick so growth is smooth between
            // ticks. The clamp keeps t in [0, 1], and the 0.1 floor matches the starting size.
            float t = Mth.clamp((age + partialTick) / (float) lifetime, 0.0F, 1.0F);
            return Math.max(0.1F, radius * Mth.sqrt(t));
        }

        @Override
        public void render(VertexConsumer buffer,
                           Camera camera, float partialTick) {
            // Two quads turned ±90° about X lie flat and face up and down, so the ring is visible
            // from above and below instead of facing the camera.
            renderRotatedQuad(buffer, camera, new Quaternionf().rotationX(Mth.HALF_PI), partialTick);
            renderRotatedQuad(buffer, camera, new Quaternionf().rotationX(-Mth.HALF_PI), partialTick);
        }
    }

    public record MoteProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new Mote(level, x, y, z, vx, vy, vz, sprites);
        }
    }

    public record StarProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double size, double vy, double vz) {
            // The first velocity slot carries the star size and vy its vertical speed; vz is
            // ignored.
            return new Star(level, x, y, z, size, vy, sprites);
        }
    }

    public record RingProvider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double radius, double lifetime, double h2) {
            // The first velocity slot carries the radius and the second the lifetime in ticks; the
            // third slot is ignored.
            return new Ring(level, x, y, z, radius, lifetime, sprites);
        }
    }
}
