package org.cyvitix.fate_tensura_addon.client.azrael;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.item.azrael.BookOfDeathItem;

/**
 * The Book of Death worn at the hip. A player who carries the book but holds it in neither hand
 * has it hanging at their left side, on the body bone so it follows the torso; once it is taken in
 * hand the hand layer draws it instead. Only what the client knows of the player's inventory
 * counts: all of it for the local player, the hands and armour alone for anyone else.
 */
public class BookOfDeathLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Size of the book at the hip against its fixed-display size. */
    private static final float SCALE = 0.4F;

    public BookOfDeathLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** The first Book of Death in the player's main inventory, or empty. */
    private static ItemStack carried(AbstractClientPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof BookOfDeathItem) return stack;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Held in either hand, the book is drawn by the hand layer; an invisible player shows
        // nothing.
        if (player.isInvisible() || BookOfDeathItem.held(player)) return;
        ItemStack book = carried(player);
        if (book.isEmpty()) return;

        pose.pushPose();
        // Takes the body's current pivot and rotation, so the book sways and leans with the torso.
        getParentModel().body.translateAndRotate(pose);
        // In body space, in blocks: a pixel outside the left side (x 5 pixels, the body's edge
        // being at 4) at the hip (y 10 pixels, y pointing down), centred front to back.
        pose.translate(0.3125F, 0.625F, 0.0F);
        // Body space is upside down; the half turn about Z stands the book upright, and the
        // quarter turn about Y lays its cover flat against the thigh, facing outward.
        pose.mulPose(Axis.ZP.rotationDegrees(180.0F));
        pose.mulPose(Axis.YP.rotationDegrees(90.0F));
        pose.scale(SCALE, SCALE, SCALE);
        Minecraft.getInstance().getItemRenderer().renderStatic(book, ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, pose, buffers, player.level(), player.getId());
        pose.popPose();
    }
}
