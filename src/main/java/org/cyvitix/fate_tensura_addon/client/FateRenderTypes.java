package org.cyvitix.fate_tensura_addon.client;

import net.minecraft.client.renderer.RenderType;

/**
 * The add-on's own untextured render types for light effects. Both take position and colour
 * quads only (no texture, light or normal), write no depth so stacked layers all show, and cull
 * back faces, which is why callers emit each quad in both windings.
 *
 * <p>Each type is built once and handed out as the same instance, so a caller's
 * {@code getBuffer(glow())} and its later {@code endBatch(glow())} name the same batch.
 */
public final class FateRenderTypes extends RenderType {

    /**
     * Additive: colour is added onto what lies behind, so alpha scales brightness and a dark
     * colour barely shows. Beams, flashes, rings and sheaths.
     */
    private static final RenderType GLOW = new FateRenderTypes("fate_tensura_addon_glow");

    /**
     * Ordinary alpha blending: the colour covers what lies behind by its alpha. Curtains, domes
     * and snow that must tint the view rather than brighten it.
     */
    private static final RenderType VEIL = new FateRenderTypes("fate_tensura_addon_veil");

    private FateRenderTypes(String name) {
        super(name, null);
    }

    public static RenderType glow() {
        return GLOW;
    }

    public static RenderType veil() {
        return VEIL;
    }
}
