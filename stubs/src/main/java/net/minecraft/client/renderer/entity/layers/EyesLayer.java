// Stand-in for the host class net.minecraft.client.renderer.entity.layers.EyesLayer: only the members this project calls.
package net.minecraft.client.renderer.entity.layers;

public abstract class EyesLayer<T extends net.minecraft.world.entity.Entity, M extends net.minecraft.client.model.EntityModel<T>> extends RenderLayer<T, M> {
}
