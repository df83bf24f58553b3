// Stand-in for Minecraft's AbstractTexture: a texture that would live on the GPU.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
