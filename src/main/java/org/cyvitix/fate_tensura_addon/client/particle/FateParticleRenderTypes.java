package org.cyvitix.fate_tensura_addon.client.particle;

import net.minecraft.client.particle.ParticleRenderType;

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
        public String toString() {
            return "fate_tensura_addon:FATE_GLOW";
        }
    };
}
