// Stand-in for Minecraft's ModelBlockRenderer: draws a baked model's quads (nothing is drawn here).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer buffer, BlockState state, BakedModel model,
                            float red, float green, float blue, int light, int overlay) {
    }
}
