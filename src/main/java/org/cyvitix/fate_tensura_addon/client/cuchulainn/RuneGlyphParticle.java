package org.cyvitix.fate_tensura_addon.client.cuchulainn;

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
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.particle.FateParticleRenderTypes;
import org.cyvitix.fate_tensura_addon.magus.rune.Interp;
import org.joml.Quaternionf;

/**
 * A stationary rune glyph sprite tinted by element. Normal glyphs face the
 * camera and fade in and out; flat glyphs lie horizontal and fade out quickly.
 */
public class RuneGlyphParticle extends TextureSheetParticle {

    /**
     * Starting alpha before the fade is applied.
     */
    private final float baseAlpha;
    private final boolean flat;
    /**
     * Rotation about the vertical axis, used only for flat glyphs.
     */
    private final float turn;

    /**
     * rune: sprite index (0-25); size: quad size; element: element ordinal,
     * plus 100 for a flat glyph. An element of 50 or more gives a neutral tint.
     */
    RuneGlyphParticle(ClientLevel level, double x, double y, double z,
                      double rune, double size, double element, SpriteSet spriteSet) {
        // Born stationary, with no collision or gravity.
        super(level, x, y, z, 0, 0, 0);
        this.hasPhysics = false;
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;
        this.gravity = 0;

        // get maps idx over 25 onto the set's sprites, so 0 is the first sprite and 25 the last.
        int idx = Math.max(0, Math.min(25, (int) rune));
        this.setSprite(spriteSet.get(idx, 25));

        Interp.Element[] elements = Interp.Element.values();
        // The flat flag rides in the element value: 103 is a flat glyph of element 3.
        this.flat = element >= 100;
        if (flat) {
            element -= 100;
        }
        if (element >= 50) {
            this.rCol = 0.78f; this.gCol = 0.42f; this.bCol = 1.0f;
        } else {
            // Out-of-range ordinals are clamped to the first or last element.
            Interp.Element e = elements[Math.max(0, Math.min(elements.length - 1, (int) element))];
            this.rCol = e.r; this.gCol = e.g; this.bCol = e.b;
        }

        // Floor keeps a zero or negative size visible.
        this.quadSize = (float) Math.max(0.1, size);
        this.lifetime = flat ? 12 : 30;
        this.baseAlpha = flat ? 0.9f : 1.0f;
        // Derived from position, so the same spot always gets the same angle. For x = 1 and z = 1,
        // 10.4 mod 2π is about 4.12.
        this.turn = flat ? (float) ((x * 7.3 + z * 3.1) % (Math.PI * 2)) : 0;
    }

    @Override
    public void tick() {
        // The previous position is kept so render can interpolate.
        this.xo = this.x; this.yo = this.y; this.zo = this.z;
        // The check uses age before the increment, so t never exceeds 1.
        if (this.age++ >= this.lifetime) { this.remove(); return; }
        float t = (float) this.age / this.lifetime;
        if (flat) {
            // Held at full weight, then faded out over the last 20%.
            float fade = t < 0.8f ? 1.0f : (1.0f - t) / 0.2f;
            this.alpha = baseAlpha * fade;
        } else {
            // Rises over the first 15% and then falls linearly to 0. Over 30 ticks the peak is at
            // 4.5.
            float fade = t < 0.15f ? t / 0.15f : 1.0f - (t - 0.15f) / 0.85f;
            this.alpha = baseAlpha * fade;
        }
    }

    /**
     * Flat glyphs are drawn lying horizontal at a fixed turn, once for each face.
     */
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        if (!flat) {
            super.render(buffer, camera, partialTicks);
            return;
        }
        Vec3 cam = camera.getPosition();
        float px = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cam.x);
        float py = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cam.y);
        float pz = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cam.z);
        // Turn about the vertical axis, then pitch 90 deg to lay the sprite flat.
        renderRotatedQuad(buffer, new Quaternionf().rotationY(turn).rotateX(-(float) (Math.PI / 2)),
                px, py, pz, partialTicks);
        renderRotatedQuad(buffer, new Quaternionf().rotationY(turn).rotateX((float) (Math.PI / 2)),
                px, py, pz, partialTicks);
    }

    @Override
    protected int getLightColor(float partialTick) { return 0xF000F0; }

    @Override
    public ParticleRenderType getRenderType() {
        return FateParticleRenderTypes.FATE_GLOW;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            // The velocity slots carry rune, size and element rather than motion.
            return new RuneGlyphParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
