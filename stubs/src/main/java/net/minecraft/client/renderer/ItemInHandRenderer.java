// Stand-in for Minecraft's ItemInHandRenderer: draws the item an entity holds and the first-person hands (nothing is drawn here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           PoseStack pose, MultiBufferSource buffers, int light) {
    }

    /**
     * The first-person hands: the main hand, and the off hand when it holds something. Each is
     * announced by RenderHandEvent (cancelled: not drawn); an empty main hand draws the player's
     * arm, announced by RenderArmEvent (cancelled: not drawn); a held item is drawn by renderItem.
     */
    public void renderHandsWithItems(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers,
                                     LocalPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (hand == InteractionHand.OFF_HAND && stack.isEmpty()) continue;
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, stack)).isCanceled()) continue;
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
            if (stack.isEmpty()) {
                if (!player.isInvisible()) renderPlayerArm(pose, buffers, light, player, arm);
            } else {
                renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, arm == HumanoidArm.LEFT, pose, buffers, light);
            }
        }
        buffers.endBatch();
    }

    private static void renderPlayerArm(PoseStack pose, MultiBufferSource buffers, int light, LocalPlayer player,
                                        HumanoidArm arm) {
        if (NeoForge.EVENT_BUS.post(new RenderArmEvent(pose, buffers, light, player, arm)).isCanceled()) return;
        EntityRenderer<?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        if (renderer instanceof PlayerRenderer playerRenderer) {
            if (arm == HumanoidArm.RIGHT) playerRenderer.renderRightHand(pose, buffers, light, player);
            else playerRenderer.renderLeftHand(pose, buffers, light, player);
        }
    }
}
