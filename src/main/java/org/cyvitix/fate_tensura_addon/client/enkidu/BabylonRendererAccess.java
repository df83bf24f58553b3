/*
 * Re-exports the portal texture, which is package-private in BabylonRenderers, along with the two
 * chain textures and the portal and chain draw calls, so code outside this package can use them.
 * Each method forwards its arguments unchanged to the helper of the same name.
 */
package org.cyvitix.fate_tensura_addon.client.enkidu;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Public entry points to the package-private Babylon render helpers.
 */
public final class BabylonRendererAccess {
    public static final ResourceLocation PORTAL = BabylonRenderers.PORTAL;
    public static final ResourceLocation GOLD_CHAIN = BabylonRenderers.GOLD_CHAIN;
    public static final ResourceLocation SILVER_CHAIN = BabylonRenderers.SILVER_CHAIN;

    private BabylonRendererAccess() {
    }

    public static void portal(PoseStack pose, MultiBufferSource buffers, Vec3 at, Vec3 normal, float size, float time) {
        BabylonRenderers.portal(pose, buffers, at, normal, size, time);
    }

    /**
     * As in the helper, a shown value of 0 or less draws nothing, and values above 1 are capped at
     * 1.
     */
    public static void chain(PoseStack pose, MultiBufferSource buffers, int light, Vec3 from, Vec3 to,
                             double shown, ResourceLocation texture) {
        BabylonRenderers.chain(pose, buffers, light, from, to, shown, texture);
    }
}
