/*
 * Client-only handlers that act only while inside() holds: the player is in the reality marble
 * dimension and stands in the Unlimited Blade Works biome. Each client tick stops vanilla music
 * and keeps one looping Music instance playing, creating a new one when the sound manager no
 * longer reports the old one active; the instance fades itself out after the player leaves. Each
 * frame, after solid blocks, nine gears are drawn around the centre of the marble slot the player
 * is in, with a fixed seed giving the layout and game time giving the spin. The geometry goes gear
 * → slab → quad/side → v, all into one entitySolid buffer flushed at the end of onRender.
 */
package org.cyvitix.fate_tensura_addon.client.emiya;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.UbwBuilder;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Client-side of the Unlimited Blade Works: the battle music and the rotating gears.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class UbwClient {

	/**
	 * The colour comes from vertex tint; every vertex samples this texture's centre.
	 */
	private static final ResourceLocation WHITE =
			ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/misc/white.png");
	private static final int GEARS = 9;

	/**
	 * The one track instance; null until the first tick inside.
	 */
	private static Music music;

	private UbwClient() {}

	public static boolean inside() {
		Minecraft mc = Minecraft.getInstance();
		// The null checks come first so the dimension and biome lookups never run without a player
		// and level.
		return mc.player != null && mc.level != null
				&& mc.level.dimension() == RealityMarble.DIMENSION
				&& mc.level.getBiome(mc.player.blockPosition()).is(UbwBuilder.BIOME);
	}

	/**
	 * While inside, silences the vanilla music and restarts the looping track whenever it is
	 * not playing.
	 */
	@SubscribeEvent
	public static void onTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		// Outside the biome the vanilla music manager is left alone.
		if (!inside()) return;
		mc.getMusicManager().stopPlaying();
		// Replaces the track when it has finished or faded out and stopped, for example when the
		// player comes back after leaving; a new instance starts at full volume.
		if (music == null || !mc.getSoundManager().isActive(music)) {
			music = new Music();
			mc.getSoundManager().play(music);
		}
	}

	/**
	 * Looping music that fades out over 20 ticks once the player is no longer inside.
	 */
	static final class Music extends AbstractTickableSoundInstance {
		private int fade = 20;

		Music() {
			super(AllSounds.UBW_MUSIC.get(), SoundSource.MUSIC, RandomSource.create());
			this.looping = true;
			this.delay = 0;
			// Relative with no attenuation, so the music is heard at the same level wherever the
			// player stands.
			this.relative = true;
			this.attenuation = Attenuation.NONE;
			this.volume = 0.8f;
		}

		@Override
		public void tick() {
			// Coming back inside during the fade resets it to full volume.
			if (inside()) { this.fade = 20; this.volume = 0.8f; return; }
			// Fades linearly: the first tick outside gives fade 19 and volume 0.76, and after 20
			// ticks the volume reaches 0 and the sound stops.
			this.volume = 0.8f * (--this.fade) / 20f;
			if (this.fade <= 0) this.stop();
		}
	}

	@SubscribeEvent
	public static void onRender(RenderLevelStageEvent event) {
		// The event fires once per stage, so this keeps the gears to a single pass per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS || !inside()) return;
		Minecraft mc = Minecraft.getInstance();
		// The gears are centred on the marble slot found from the player's X position.
		BlockPos centre = RealityMarble.slotCenter(RealityMarble.slotAt(mc.player.getX()));
		// Time in seconds, with the partial tick added so the spin stays smooth between ticks.
		double time = (mc.level.getGameTime() + (double) event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 20.0;
		Vec3 cam = event.getCamera().getPosition();

		PoseStack pose = new PoseStack();
		pose.mulPose(event.getModelViewMatrix());
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		VertexConsumer c = buffers.getBuffer(RenderType.entitySolid(WHITE));

		// The gears are anchored to the marble's slot centre rather than the player; the fixed
		// seed keeps their layout the same every frame.
		RandomSource random = RandomSource.create(453157L);
		pose.pushPose();
		// Positions are given relative to the camera, matching the model-view matrix from the
		// event.
		pose.translate(centre.getX() + 0.5 - cam.x, centre.getY() - cam.y, centre.getZ() + 0.5 - cam.z);
		for (int i = 0; i < GEARS; i++) {
			// Evenly spaced angles with up to 0.5 rad of jitter; distance 75–120, height 30–85 and
			// radius 14–36 blocks. Every gear draws from one seeded sequence, so adding or
			// reordering a random call changes the whole layout.
			double a = i * Math.PI * 2 / GEARS + random.nextDouble() * 0.5;
			float dist = 75 + random.nextFloat() * 45;
			float height = 30 + random.nextFloat() * 55;
			float radius = 14 + random.nextFloat() * 22;
			// About 1.1 teeth per block of radius, e.g. radius 20 gives 22 teeth.
			int teeth = Math.round(radius * 1.1f);
			// Degrees per second, alternating direction from gear to gear and scaled by 18 /
			// radius so larger gears turn slower; a base of 7 gives 7°/s at radius 18 and 3.5°/s
			// at radius 36.
			float speed = (5 + random.nextFloat() * 4) * (i % 2 == 0 ? 1 : -1) * 18 / radius;
			float tint = 0.85f + random.nextFloat() * 0.25f;
			pose.pushPose();
			pose.translate(Math.cos(a) * dist, height, Math.sin(a) * dist);
			// Turned towards the centre, tilted slightly, then spun about the gear's own axis.
			pose.mulPose(Axis.YP.rotation((float) (-a - Math.PI / 2)));
			pose.mulPose(Axis.XP.rotationDegrees((random.nextFloat() - 0.5f) * 30));
			// The modulo keeps the angle small as game time grows.
			pose.mulPose(Axis.ZP.rotationDegrees((float) (time * speed % 360)));
			gear(pose.last(), c, radius, teeth, tint);
			pose.popPose();
		}
		pose.popPose();
		// Flushes the buffer so the gears are drawn during this stage.
		buffers.endBatch(RenderType.entitySolid(WHITE));
	}

	/** A tooth wheel in the XY face: a hub, spokes, a flange, and teeth around the rim. */
	private static void gear(PoseStack.Pose pose, VertexConsumer c, float r, int teeth, float tint) {
		// Every part is proportional to r: thickness 12%, ring inner edge 74%, hub 9–24% and tooth
		// height 16%.
		float t = r * 0.12f;
		float inner = r * 0.74f;
		float hubOut = r * 0.24f;
		float hubIn = r * 0.09f;
		float tooth = r * 0.16f;

		// The outer ring.
		int ring = Math.max(24, teeth * 2);
		// At least 24 ring segments, or two per tooth; 22 teeth give 44.
		for (int k = 0; k < ring; k++) {
			float a0 = (float) Math.PI * 2 * k / ring;
			float a1 = (float) Math.PI * 2 * (k + 1) / ring;
			slab(pose, c, polar(inner, a0), polar(r, a0), polar(r, a1), polar(inner, a1), t, tint);
		}
		// The teeth: tapered wedges around the rim.
		for (int k = 0; k < teeth; k++) {
			float mid = (float) Math.PI * 2 * (k + 0.5f) / teeth;
			// w is half the angular pitch, so a tooth's base spans 55% of the pitch and its tip
			// 35%; the base starts 0.1 inside the rim so it overlaps the ring.
			float w = (float) Math.PI / teeth;
			slab(pose, c,
					polar(r - 0.1f, mid - w * 0.55f), polar(r + tooth, mid - w * 0.35f),
					polar(r + tooth, mid + w * 0.35f), polar(r - 0.1f, mid + w * 0.55f),
					t * 0.9f, tint * 0.95f);
		}
		// Six spokes from the hub to the ring.
		for (int k = 0; k < 6; k++) {
			float a = (float) Math.PI * 2 * k / 6;
			float w = r * 0.07f;
			// Offset perpendicular to the spoke, giving a spoke of width 2w; both ends reach 0.2
			// past the hub and ring to overlap them.
			float sx = -Mth.sin(a) * w;
			float sy = Mth.cos(a) * w;
			float[] start = polar(hubOut - 0.2f, a);
			float[] end = polar(inner + 0.2f, a);
			slab(pose, c,
					new float[]{start[0] - sx, start[1] - sy}, new float[]{end[0] - sx, end[1] - sy},
					new float[]{end[0] + sx, end[1] + sy}, new float[]{start[0] + sx, start[1] + sy},
					t * 0.7f, tint * 0.9f);
		}
		// The hub: a squat column that pokes out either side of the face.
		for (int k = 0; k < 16; k++) {
			float a0 = (float) Math.PI * 2 * k / 16;
			float a1 = (float) Math.PI * 2 * (k + 1) / 16;
			// The hub is 1.3 times thicker than the ring, so it stands out on both faces.
			slab(pose, c, polar(hubIn, a0), polar(hubOut, a0), polar(hubOut, a1), polar(hubIn, a1),
					t * 1.3f, tint * 1.05f);
		}
	}

	private static float[] polar(float r, float a) {
		return new float[]{Mth.cos(a) * r, Mth.sin(a) * r};
	}

	/** A quad extruded to thickness t along Z: front, back and the four sides. */
	private static void slab(PoseStack.Pose pose, VertexConsumer c,
			float[] a0, float[] a1, float[] b1, float[] b0, float t, float tint) {
		float l = t / 2;
		float[][] corners = {a0, a1, b1, b0};
		quad(pose, c, a0, a1, b1, b0, l, 0, 0, 1, tint);
		// The back face lists its corners in reverse order so its winding faces -Z, and it is
		// shaded darker.
		quad(pose, c, b0, b1, a1, a0, -l, 0, 0, -1, tint * 0.8f);
		for (int k = 0; k < 4; k++) {
			float[] from = corners[k];
			float[] to = corners[(k + 1) % 4];
			// The edge vector turned by -90° gives (dy, -dx); an edge from (0,0) to (1,0) gets
			// normal (0,-1).
			float nx = to[1] - from[1];
			float ny = -(to[0] - from[0]);
			float len = Mth.sqrt(nx * nx + ny * ny);
			// Skips edges of zero length, which would divide by zero when normalised.
			if (len < 0.0001f) continue;
			side(pose, c, from, to, l, nx / len, ny / len, tint * 0.75f);
		}
	}

	private static void quad(PoseStack.Pose pose, VertexConsumer c,
			float[] a, float[] b, float[] d, float[] e, float z, float nx, float ny, float nz, float tint) {
		v(pose, c, a[0], a[1], z, nx, ny, nz, tint);
		v(pose, c, b[0], b[1], z, nx, ny, nz, tint);
		v(pose, c, d[0], d[1], z, nx, ny, nz, tint);
		v(pose, c, e[0], e[1], z, nx, ny, nz, tint);
	}

	private static void side(PoseStack.Pose pose, VertexConsumer c,
			float[] a, float[] b, float h, float nx, float ny, float tint) {
		v(pose, c, a[0], a[1], h, nx, ny, 0, tint);
		v(pose, c, a[0], a[1], -h, nx, ny, 0, tint);
		v(pose, c, b[0], b[1], -h, nx, ny, 0, tint);
		v(pose, c, b[0], b[1], h, nx, ny, 0, tint);
	}

	/** A full-bright vertex in a flat bronze tint over the white texture. */
	private static void v(PoseStack.Pose pose, VertexConsumer c,
			float x, float y, float z, float nx, float ny, float nz, float tint) {
		// Scales the base bronze by tint and clamps each channel, because tint can go above 1;
		// tint 1 gives 92, 70, 52.
		int r = (int) Mth.clamp(0x5c * tint, 0, 255);
		int g = (int) Mth.clamp(0x46 * tint, 0, 255);
		int b = (int) Mth.clamp(0x34 * tint, 0, 255);
		// Light 0xF000F0 is full block and sky light, so the gears ignore world lighting.
		c.addVertex(pose, x, y, z).setColor(r, g, b, 255)
				.setUv(0.5f, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(0xF000F0).setNormal(pose, nx, ny, nz);
	}
}
