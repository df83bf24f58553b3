// Stand-in for the host class net.minecraft.client.renderer.entity.layers.RenderLayer: only the members this project calls.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T, U> {
}
