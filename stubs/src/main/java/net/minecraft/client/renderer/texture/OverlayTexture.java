// Stand-in for Minecraft's OverlayTexture: packed overlay coordinates (u: white flash, v: hurt tint).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No flash (u 0) and the unhurt row (v 10). */
    public static final int NO_OVERLAY = 10 << 16;
}
