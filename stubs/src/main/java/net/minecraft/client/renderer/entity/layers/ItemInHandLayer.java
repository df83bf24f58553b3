// Stand-in for the host class net.minecraft.client.renderer.entity.layers.ItemInHandLayer: only the members this project calls.
package net.minecraft.client.renderer.entity.layers;

public class ItemInHandLayer<T extends net.minecraft.world.entity.LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> extends RenderLayer<T, M> {
}
