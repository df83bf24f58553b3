package org.cyvitix.fate_tensura_addon.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * The add-on's own particle render types. The particle engine groups live particles by their
 * render type and draws each group in one pass, so every glowing particle returns this same
 * instance.
 */
public final class FateParticleRenderTypes {

    private FateParticleRenderTypes() {}

    /**
     * Sprites from the particle sheet blended additively, without depth writes: overlapping glow
     * sprites brighten each other instead of cutting holes, and their alpha fades act as a
     * brightness fade.
     */
    public static final ParticleRenderType FATE_GLOW = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            RenderSystem.depthMask(false);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            return "fate_tensura_addon:FATE_GLOW";
        }
    };
}
