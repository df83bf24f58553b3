// Stand-in for the host class net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRendererProvider {
    public static class Context {
    }
}
