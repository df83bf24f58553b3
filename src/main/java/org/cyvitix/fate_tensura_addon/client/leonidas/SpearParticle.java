package org.cyvitix.fate_tensura_addon.client.leonidas;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.client.particle.FateParticleRenderTypes;

/**
 * Fully lit particles for a thrown spear, in four kinds:
 *
 *  - {@link Kind#TRAIL} — a larger puff that shrinks, reddens and fades.
 *  - {@link Kind#EMBER} — small sparks that sink slowly and dim.
 *  - {@link Kind#FLASH} — a stationary flash that grows while it fades; its
 *    size comes from the x velocity argument.
 *  - {@link Kind#SHARD} — a falling, spinning glint with collision that fades
 *    out over the last part of its life.
 */
public class SpearParticle extends TextureSheetParticle {

    public enum Kind { TRAIL, EMBER, FLASH, SHARD }

    private final Kind kind;
    private final SpriteSet sprites;
    private final float baseSize;
    private float spin;

    /**
     * Velocities are set on the fields below rather than passed up, so they are used exactly as
     * given.
     */
    SpearParticle(ClientLevel level, double x, double y, double z,
                  double vx, double vy, double vz, SpriteSet sprites, Kind kind) {
        super(level, x, y, z, 0, 0, 0);
        this.kind = kind;
        this.sprites = sprites;
        xd = vx;
        yd = vy;
        zd = vz;
        hasPhysics = false;
        gravity = 0;
        friction = 0.86F;

        switch (kind) {
            case TRAIL -> {
                lifetime = 12 + random.nextInt(6);
                quadSize = 0.35F + random.nextFloat() * 0.2F;
            }
            case EMBER -> {
                lifetime = 18 + random.nextInt(14);
                quadSize = 0.07F + random.nextFloat() * 0.07F;
                gravity = 0.03F;
                friction = 0.94F;
            }
            case FLASH -> {
                // The x velocity argument carries the size; the flash itself stays put.
                lifetime = 9;
                // Sizes below 0.6 are raised to 0.6, so a zero x velocity still gives a visible
                // flash.
                quadSize = (float) Math.max(0.6D, vx);
                // The x velocity has been spent on the size, so all motion is cleared.
                xd = yd = zd = 0;
            }
            case SHARD -> {
                // Falls with collision and spins; fades over the last 30% of its life.
                lifetime = 26 + random.nextInt(16);
                quadSize = 0.1F + random.nextFloat() * 0.1F;
                gravity = 0.05F;
                friction = 0.97F;
                hasPhysics = true;
            }
        }
        // Taken after the switch, so each kind scales from its own randomised starting size.
        baseSize = quadSize;
        // A turn of -0.25 to 0.25 radians per tick. Only shards use it.
        spin = (random.nextFloat() - 0.5F) * 0.5F;
        roll = oRoll = random.nextFloat() * Mth.TWO_PI;
        setSpriteFromAge(sprites);
        // A shard keeps one random sprite for its whole life. tick() skips the age-based sprite
        // for shards, so this choice stands.
        if (kind == Kind.SHARD) pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs from 0 toward 1 over the particle's life and drives every fade and resize below.
        float t = (float) age / lifetime;
        if (kind != Kind.SHARD) setSpriteFromAge(sprites);
        switch (kind) {
            case TRAIL -> {
                rCol = 1F;
                gCol = Mth.lerp(t, 0.9F, 0.12F);
                bCol = Mth.lerp(t, 0.55F, 0.1F);
                // Shrinks to 30% of its starting size by the end.
                quadSize = baseSize * (1F - 0.7F * t);
                // A squared fade holds brightness early: alpha is 0.75 at half life and 0 at the
                // end.
                alpha = 1F - t * t;
            }
            case EMBER -> {
                rCol = 1F;
                gCol = 0.85F - 0.65F * t;
                bCol = 0.4F - 0.35F * t;
                alpha = 1F - t * 0.7F;
            }
            case FLASH -> {
                rCol = 1F;
                gCol = 0.8F - 0.4F * t;
                bCol = 0.45F - 0.3F * t;
                // Grows from 0.4 to 2 times its base size while alpha falls linearly.
                quadSize = baseSize * (0.4F + 1.6F * t);
                alpha = 1F - t;
            }
            case SHARD -> {
                oRoll = roll;
                roll += spin;
                rCol = 1F;
                gCol = 0.82F;
                bCol = 0.42F;
                // Fully opaque for the first 70% of life, then linear to 0. At t = 0.85, alpha is
                // 0.5.
                alpha = t < 0.7F ? 1F : (1F - t) / 0.3F;
                // Once landed, the spin drops to 60% each tick, so the shard settles instead of
                // spinning forever.
                if (onGround) spin *= 0.6F;
            }
        }
    }

    @Override
    protected int getLightColor(float partialTicks) {
        // Full block and sky light, so these particles glow regardless of world lighting.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return FateParticleRenderTypes.FATE_GLOW;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            return new SpearParticle(level, x, y, z, dx, dy, dz, sprites, kind);
        }
    }
}
