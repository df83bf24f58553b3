// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource: only the members this project calls.
package net.minecraft.client.renderer;

public class MultiBufferSource {
    public static class BufferSource {
    }
}
