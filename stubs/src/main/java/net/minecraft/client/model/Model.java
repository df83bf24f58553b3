// Stand-in for Minecraft's Model: something drawable into a vertex consumer with a texture-to-render-type rule.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Subclasses supply only the five-argument renderToBuffer, and the final four-argument form
 * forwards to it.
 */
public abstract class Model {
    protected final Function<ResourceLocation, RenderType> renderType;

    public Model(Function<ResourceLocation, RenderType> renderType) {
        this.renderType = renderType;
    }

    public final RenderType renderType(ResourceLocation texture) {
        return renderType.apply(texture);
    }

    public abstract void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color);

    /** Draws untinted (opaque white). */
    public final void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        renderToBuffer(pose, buffer, light, overlay, -1);
    }
}
