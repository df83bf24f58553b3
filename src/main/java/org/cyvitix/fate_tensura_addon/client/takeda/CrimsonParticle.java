package org.cyvitix.fate_tensura_addon.client.takeda;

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
 * A single billboarded, full-bright particle that is either a rising flame, a drifting ember, or a
 * diamond mote. Each kind animates over its own age curve.
 */
public class CrimsonParticle extends TextureSheetParticle {

    /** FLAME rises and billows, EMBER drifts and fades, DIAMOND either flashes in place or drifts. */
    public enum Kind {FLAME, EMBER, DIAMOND}

    private final Kind kind;
    private final SpriteSet sprites;
    private final float baseSize;
    private final boolean flash;

    CrimsonParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                    SpriteSet sprites, Kind kind) {
        // Velocity is assigned directly below, replacing whatever the base constructor set.
        super(level, x, y, z, 0, 0, 0);
        this.kind = kind;
        this.sprites = sprites;
        // move() ignores block collisions.
        this.hasPhysics = false;
        // A DIAMOND with vx > 0.5 is a flash: it stays where it spawned and uses vx as its size;
        // otherwise the velocity is a real drift.
        this.flash = kind == Kind.DIAMOND && vx > 0.5D;
        this.xd = this.flash ? 0 : vx;
        this.yd = this.flash ? 0 : vy;
        this.zd = this.flash ? 0 : vz;

        switch (kind) {
            case FLAME -> {
                this.lifetime = 10 + this.random.nextInt(8);
                this.quadSize = 0.25F + this.random.nextFloat() * 0.2F;
                this.roll = this.oRoll = (this.random.nextFloat() - 0.5F) * 0.4F;
            }
            case EMBER -> {
                this.lifetime = 14 + this.random.nextInt(10);
                this.quadSize = 0.05F + this.random.nextFloat() * 0.05F;
            }
            case DIAMOND -> {
                this.lifetime = this.flash ? 10 : 20 + this.random.nextInt(10);
                this.quadSize = this.flash ? (float) vx : 0.12F + this.random.nextFloat() * 0.06F;
            }
        }
        // Kept so the per-tick animation scales from the spawn size rather than compounding.
        this.baseSize = this.quadSize;
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The check uses the age before the increment, so t below lies in (0, 1].
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }

        // Flashing diamond motes stay in place; everything else drifts upward.
        if (!(this.kind == Kind.DIAMOND && this.flash)) {
            // Rise plus 0.9 damping approaches 9× the rise per tick: about 0.108 for flames and
            // 0.018 for embers.
            this.yd += this.kind == Kind.EMBER ? 0.002F : 0.012F;
        }
        this.move(this.xd, this.yd, this.zd);
        this.xd *= 0.9F;
        this.yd *= 0.9F;
        this.zd *= 0.9F;

        float t = (float) this.age / this.lifetime;
        setSpriteFromAge(this.sprites);
        switch (this.kind) {
            case FLAME -> {
                // Size goes from 0.7× at birth to 1.3× at mid-life and back. Alpha is 0.75 at
                // mid-life.
                this.quadSize = this.baseSize * (0.7F + 0.6F * Mth.sin(t * (float) Math.PI));
                this.alpha = 1.0F - t * t;
            }
            case EMBER -> this.alpha = 1.0F - t;
            case DIAMOND -> {
                // Flashes grow to full size over the first quarter of their life; drifting motes keep their size.
                this.quadSize = this.flash ? this.baseSize * (t < 0.25F ? 0.4F + t * 2.4F : 1.0F) : this.baseSize;
                this.alpha = 1.0F - t * t;
            }
        }
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0; // full brightness
    }

    @Override
    public ParticleRenderType getRenderType() {
        return FateParticleRenderTypes.FATE_GLOW;
    }

    /** Shared provider factory; only the kind (and its sprite set) differs per registered type. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new CrimsonParticle(level, x, y, z, vx, vy, vz, this.sprites, this.kind);
        }
    }
}
