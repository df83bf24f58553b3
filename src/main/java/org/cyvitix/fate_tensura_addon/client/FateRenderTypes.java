package org.cyvitix.fate_tensura_addon.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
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
    private static final RenderType GLOW = new FateRenderTypes("fate_tensura_addon_glow", LIGHTNING_TRANSPARENCY);

    /**
     * Ordinary alpha blending: the colour covers what lies behind by its alpha. Curtains, domes
     * and snow that must tint the view rather than brighten it.
     */
    private static final RenderType VEIL = new FateRenderTypes("fate_tensura_addon_veil", TRANSLUCENT_TRANSPARENCY);

    private FateRenderTypes(String name, TransparencyStateShard transparency) {
        super(name, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, true, () -> {
            POSITION_COLOR_SHADER.setupRenderState();
            transparency.setupRenderState();
            LEQUAL_DEPTH_TEST.setupRenderState();
            COLOR_WRITE.setupRenderState();
        }, () -> {
            transparency.clearRenderState();
            LEQUAL_DEPTH_TEST.clearRenderState();
            COLOR_WRITE.clearRenderState();
        });
    }

    public static RenderType glow() {
        return GLOW;
    }

    public static RenderType veil() {
        return VEIL;
    }
}
