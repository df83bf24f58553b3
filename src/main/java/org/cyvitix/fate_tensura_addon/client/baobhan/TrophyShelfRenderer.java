/*
 * Draws the item in a trophy shelf block entity's first slot at a fixed display scale. The item is
 * rotated about the block centre to match the FACING property. The loop reads slot 0, placed at
 * the single SPOTS entry.
 */
package org.cyvitix.fate_tensura_addon.client.baobhan;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.baobhan.TrophyShelfBlock;
import org.cyvitix.fate_tensura_addon.baobhan.TrophyShelfBlockEntity;

/** Renders the shelf's trophy item, turned to the block's facing. */
public class TrophyShelfRenderer implements BlockEntityRenderer<TrophyShelfBlockEntity> {
    /** Item positions (x, y) on the shelf before rotation. */
    private static final float[][] SPOTS = {
            {0.5f, 0.56f},
    };

    public TrophyShelfRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(TrophyShelfBlockEntity shelf, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // The item renderer takes the level, so nothing is drawn without one.
        if (shelf.getLevel() == null) {
            return;
        }
        // The yaw from FACING is negated before the rotation is applied.
        float yRot = -shelf.getBlockState().getValue(TrophyShelfBlock.FACING).toYRot();
        for (int i = 0; i < 1; i++) {
            ItemStack stack = shelf.items().get(i);
            if (stack.isEmpty()) {
                continue;
            }
            pose.pushPose();
            // Translating to the block centre, rotating and translating back turns the item about
            // the centre instead of the block corner.
            pose.translate(0.5f, 0f, 0.5f);
            pose.mulPose(Axis.YP.rotationDegrees(yRot));
            pose.translate(-0.5f, 0f, -0.5f);
            // With the one spot, the item sits at x 0.5, y 0.56 and 0.18 in along local z, after
            // rotation.
            pose.translate(SPOTS[i][0], SPOTS[i][1], 0.18f);
            // Halves the item's size on the shelf.
            pose.scale(0.5f, 0.5f, 0.5f);
            // The slot index is passed as the seed for the item model's randomness.
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED,
                    light, OverlayTexture.NO_OVERLAY, pose, buffers, shelf.getLevel(), i);
            pose.popPose();
        }
    }
}
