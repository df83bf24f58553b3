// Stand-in for the host class net.minecraft.client.renderer.block.BlockRenderDispatcher: only the members this project calls.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
