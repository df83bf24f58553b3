/*
 * Client-side glowing particle that takes its tint and size from FateColoredParticleOptions and
 * draws with the FATE_GLOW render type. The nested Factory holds the sprite set and builds one
 * particle per spawn request. Each tick, the particle moves by its velocity without collision,
 * slows down, shrinks toward zero and fades out late in its life.
 */
package org.cyvitix.fate_tensura_addon.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

public class FateGlowParticle extends TextureSheetParticle {

	private final float baseScale;

	protected FateGlowParticle(ClientLevel level, double x, double y, double z,
							   double dx, double dy, double dz,
							   SpriteSet sprites, FateColoredParticleOptions options) {
		super(level, x, y, z);
		pickSprite(sprites);
		// The options scale is multiplied by a random factor in [0.85, 1.15), so a scale of 0.5
		// gives 0.425 to 0.575. The result is kept so that tick() can shrink the particle from it.
		this.baseScale = options.getScale() * (0.85f + this.random.nextFloat() * 0.3f);
		this.quadSize = this.baseScale;
		// Gives a lifetime of 12 to 21 ticks.
		this.lifetime = 12 + this.random.nextInt(10);
		this.hasPhysics = false;
		this.gravity = 0f;
		this.xd = dx;
		this.yd = dy;
		this.zd = dz;

		Vector3f c = options.getColor();
		this.setColor(c.x(), c.y(), c.z());
		this.alpha = 1f;
	}

	@Override
	public void tick() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		// The previous position is saved before moving so rendering can interpolate. Because age
		// is post-incremented, the particle is removed on the tick after age has reached lifetime.
		if (this.age++ >= this.lifetime) { this.remove(); return; }

		this.move(this.xd, this.yd, this.zd);
		// Speed shrinks by 8% per tick, so after 10 ticks about 43% of it is left.
		this.xd *= 0.92; this.yd *= 0.92; this.zd *= 0.92;

		float t = (float) this.age / (float) this.lifetime;
		this.quadSize = this.baseScale * (1f - t);
		// Alpha stays full for the first 40% of life, then falls linearly to 0; at t = 0.7 it is
		// 0.5.
		this.alpha = t <= 0.4f ? 1f : 1f - ((t - 0.4f) / 0.6f);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return FateParticleRenderTypes.FATE_GLOW;
	}

	public static class Factory implements ParticleProvider<FateColoredParticleOptions> {
		private final SpriteSet sprites;
		public Factory(SpriteSet sprites) { this.sprites = sprites; }
		@Override
		public Particle createParticle(FateColoredParticleOptions type, ClientLevel level,
									   double x, double y, double z,
									   double dx, double dy, double dz) {
			return new FateGlowParticle(level, x, y, z, dx, dy, dz, this.sprites, type);
		}
	}
}
