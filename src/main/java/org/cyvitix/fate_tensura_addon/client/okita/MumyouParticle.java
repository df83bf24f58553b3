package org.cyvitix.fate_tensura_addon.client.okita;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.particle.FateParticleRenderTypes;
import org.joml.Vector3f;

/**
 * Full-bright particle of three kinds: a {@link Kind#SLASH} is a strip drawn by
 * hand along a stroke, a {@link Kind#STAR} a rotating sprite that flares and
 * shrinks, and {@link Kind#GLINT}s small sprites that drift and fade.
 * <p>
 * Drawn through the {@link FateParticleRenderTypes#FATE_GLOW} render type.
 */
public class MumyouParticle extends TextureSheetParticle {

	/** Which kind of particle this is; see the class comment. */
	public enum Kind {
		SLASH,
		STAR,
		GLINT
	}

	private final Kind kind;
	/**
	 * The values passed as velocity: the stroke's span for a slash, the size for a
	 * star. The particle itself is not moved by them.
	 */
	private final Vec3 span;
	/**
	 * Size after the kind-specific setup; tick scales quadSize from it.
	 */
	private final float baseSize;

	MumyouParticle(ClientLevel level, double x, double y, double z,
				   double spanX, double spanY, double spanZ, SpriteSet sprites, Kind kind) {
		// The velocity arguments carry span or size data, not motion. Zero is passed here, and the
		// velocity that the superclass constructor sets is cleared again below.
		super(level, x, y, z, 0.0, 0.0, 0.0);
		this.kind = kind;
		this.span = new Vec3(spanX, spanY, spanZ);

		// No collision, so the particle passes through blocks.
		this.hasPhysics = false;
		this.gravity = 0.0f;
		this.xd = 0.0;
		this.yd = 0.0;
		this.zd = 0.0;

		switch (kind) {
			case SLASH -> {
				this.lifetime = 10;
				this.quadSize = 0.22f;
				// The strip is drawn by hand between two points, so the box must cover
				// the whole segment, inflated for the width, or it would be culled.
				setBoundingBox(new AABB(x, y, z, x + spanX, y + spanY, z + spanZ).inflate(0.5));
			}
			case STAR -> {
				this.lifetime = 12;
				// Star size comes from the first velocity component, never less than 0.8.
				this.quadSize = (float) Math.max(0.8, spanX);
				// Upright or turned by 45 degrees.
				this.oRoll = this.roll = 0.7853982f * this.random.nextInt(2);
			}
			case GLINT -> {
				// Glints last 14 to 23 ticks and are 0.08 to 0.16 in size. They drift up to 0.02
				// sideways and 0 to 0.03 upward per tick, slowed by friction.
				this.lifetime = 14 + this.random.nextInt(10);
				this.quadSize = 0.08f + this.random.nextFloat() * 0.08f;
				this.xd = (this.random.nextDouble() - 0.5) * 0.04;
				this.yd = this.random.nextDouble() * 0.03;
				this.zd = (this.random.nextDouble() - 0.5) * 0.04;
				this.friction = 0.9f;
			}
		}
		this.baseSize = this.quadSize;
		this.pickSprite(sprites);

		// Cold bluish white.
		this.rCol = 0.85f;
		this.gCol = 0.95f;
		this.bCol = 1.0f;
	}

	@Override
	public void tick() {
		super.tick();
		// t runs from 0 toward 1 over the particle's lifetime.
		float t = (float) this.age / (float) this.lifetime;
		switch (this.kind) {
			case SLASH -> {
				// Grows quickly for the first fifth of its life, then shrinks away.
				this.quadSize = this.baseSize * (t < 0.2f ? 1.0f + 2.5f * t : 1.5f * (1.0f - (t - 0.2f) / 0.8f));
				// Alpha falls slowly, then quickly: t = 0.5 gives 0.75.
				this.alpha = 1.0f - t * t;
				// Green drops to 0.8 by the end, shifting the colour toward blue.
				this.gCol = 0.95f - 0.15f * t;
			}
			case STAR -> {
				// Snaps in over the first quarter, then shrinks slowly while turning.
				this.quadSize = this.baseSize * (t < 0.25f ? 0.3f + 4.0f * t : 1.3f - 0.6f * t);
				this.alpha = 1.0f - t * t;
				// The previous roll is kept so rendering can interpolate between ticks.
				this.oRoll = this.roll;
				this.roll += 0.02f;
			}
			case GLINT -> this.alpha = 1.0f - t;
		}
	}

	@Override
	public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
		// Only the slash is built by hand, as a strip along its span in camera
		// space; the other kinds are ordinary billboards.
		if (this.kind != Kind.SLASH) {
			super.render(buffer, camera, partialTicks);
			return;
		}
		Vec3 cam = camera.getPosition();
		// Vertices are placed relative to the camera position.
		Vector3f origin = new Vector3f((float) (this.x - cam.x), (float) (this.y - cam.y), (float) (this.z - cam.z));
		Vector3f s = new Vector3f((float) this.span.x, (float) this.span.y, (float) this.span.z);
		Vector3f end = new Vector3f(origin).add(s);
		Vector3f eye = new Vector3f(origin).add(new Vector3f(s).mul(0.5f));
		// Perpendicular to both the stroke and the line of sight, so the strip faces the camera.
		Vector3f side = new Vector3f(s).cross(eye);
		// A zero span, or a stroke pointing straight at the camera, gives no usable side vector,
		// so nothing is drawn.
		if (side.lengthSquared() < 1.0e-6f) {
			return;
		}
		// The side vector is a half-width, so the strip is twice the quad size wide.
		side.normalize().mul(this.getQuadSize(partialTicks));
		int light = this.getLightColor(partialTicks);
		float u0 = this.getU0();
		float u1 = this.getU1();
		float v0 = this.getV0();
		float v1 = this.getV1();
		Vector3f[] corners = {
				new Vector3f(origin).sub(side),
				new Vector3f(origin).add(side),
				new Vector3f(end).add(side),
				new Vector3f(end).sub(side)
		};
		// u runs along the stroke and v across it, matching the corner order.
		float[][] uvs = {{u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}};
		// Both windings, so the strip is visible from either side.
		for (int i = 0; i < 4; i++) {
			this.vertex(buffer, corners[i], uvs[i], light);
		}
		for (int i = 3; i >= 0; i--) {
			this.vertex(buffer, corners[i], uvs[i], light);
		}
	}

	private void vertex(VertexConsumer buffer, Vector3f p, float[] uv, int light) {
		buffer.addVertex(p.x, p.y, p.z)
				.setUv(uv[0], uv[1])
				.setColor(this.rCol, this.gCol, this.bCol, this.alpha)
				.setLight(light);
	}

	@Override
	protected int getLightColor(float partialTick) {
		// Full-bright.
		return 15728880;
	}

	@Override
	public ParticleRenderType getRenderType() {
		return FateParticleRenderTypes.FATE_GLOW;
	}

	/**
	 * Creates particles of one kind with the given sprites.
	 */
	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;
		private final Kind kind;

		public Provider(SpriteSet sprites, Kind kind) {
			this.sprites = sprites;
			this.kind = kind;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel level,
									   double x, double y, double z, double dx, double dy, double dz) {
			// dx, dy and dz become the span or size, not a velocity.
			return new MumyouParticle(level, x, y, z, dx, dy, dz, this.sprites, this.kind);
		}
	}
}
