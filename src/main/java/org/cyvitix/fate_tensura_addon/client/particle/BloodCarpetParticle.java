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

/**
 * One stain of Eternal Lament's blood carpet. The server sends them at rest just above the ground,
 * thirty every ten ticks across the zone; each lies flat, spreads a little and stays long enough
 * to overlap the next batches, so the ground reads as one wet carpet while the zone lasts.
 */
public class BloodCarpetParticle extends TextureSheetParticle {

    private final float baseSize;

    BloodCarpetParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        // The stain does not move: no velocity, no pull, no collision.
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;
        this.gravity = 0F;
        this.hasPhysics = false;
        // Batches come every 10 ticks, so 40 to 59 ticks keeps four to six batches on the ground
        // at once.
        this.lifetime = 40 + this.random.nextInt(20);
        this.baseSize = 0.45F + this.random.nextFloat() * 0.4F;
        this.quadSize = this.baseSize * 0.6F;
        // Dark arterial red, some stains nearly black.
        float shade = 0.35F + this.random.nextFloat() * 0.25F;
        this.setColor(shade, shade * 0.05F, shade * 0.08F);
        this.alpha = 0F;
        // A random turn about the vertical, so the stains do not all line up.
        this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing more to update once the life has run out.
        if (!this.isAlive()) return;
        // Spreads from 60% to full size over the first 10 ticks.
        this.quadSize = this.baseSize * Math.min(1F, 0.6F + 0.04F * this.age);
        // Soaks in over 5 ticks and dries away over the last 15.
        int left = this.lifetime - this.age;
        this.alpha = Math.min(Math.min(1F, this.age / 5F), Math.max(0F, left / 15F)) * 0.9F;
    }

    /**
     * Drawn lying flat instead of facing the camera. Two copies turned ±90° about X face up and
     * down, as the Pashupata ring does, so the stain shows from either side; the roll turns it
     * within the ground plane.
     */
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        renderRotatedQuad(buffer, camera, new Quaternionf().rotationX(Mth.HALF_PI).rotateZ(this.roll), partialTick);
        renderRotatedQuad(buffer, camera, new Quaternionf().rotationX(-Mth.HALF_PI).rotateZ(this.roll), partialTick);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            // The velocity slots are ignored: the carpet lies where it is sent.
            return new BloodCarpetParticle(level, x, y, z, this.sprites);
        }
    }
}
