// Stand-in for Minecraft's DynamicTexture: a texture backed by an image the client writes to.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public DynamicTexture(int width, int height, boolean clear) {
        this(new NativeImage(width, height, clear));
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** Sends the pixels to the GPU: nothing to do here. */
    public void upload() {
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
