// Stand-in for Minecraft's BlockEntityRendererProvider: builds a block entity renderer from the renderer context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * Only layer baking is offered here; Minecraft's context also exposes its renderers,
     * dispatchers and font.
     */
    class Context {
        private final ItemRenderer itemRenderer;
        private final EntityModelSet modelSet;

        public Context(ItemRenderer itemRenderer, EntityModelSet modelSet) {
            this.itemRenderer = itemRenderer;
            this.modelSet = modelSet;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }
    }
}
