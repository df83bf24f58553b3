// Stand-in for Minecraft's NativeImage: a plain in-memory pixel grid (ABGR ints).
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        pixels[y * width + x] = abgr;
    }

    /**
     * Empty here; Minecraft's NativeImage frees its native pixel memory on close.
     */
    @Override
    public void close() {
    }
}
