package org.cyvitix.fate_tensura_addon.client.nobunaga;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusMountEntity;

/**
 * Draws the flying arquebus its owner stands on: the gun model at full size in the middle of the
 * mount's box, pointed along the mount's yaw and tilted with its pitch.
 */
public class ArquebusMountRenderer extends EntityRenderer<ArquebusMountEntity> {

    /** Height of the gun's pivot above the mount's base: the middle of its 0.6-block box. */
    private static final double PIVOT_HEIGHT = 0.3;

    public ArquebusMountRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(ArquebusMountEntity mount, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float pitch = Mth.lerp(partialTick, mount.xRotO, mount.getXRot());
        pose.pushPose();
        pose.translate(0.0, PIVOT_HEIGHT, 0.0);
        aim(pose, entityYaw, pitch);
        ArquebusRendering.renderGun(pose, buffers, light);
        pose.popPose();
        super.render(mount, entityYaw, partialTick, pose, buffers, light);
    }

    /**
     * Turns the gun model, whose barrel points north (-Z), to the given yaw and pitch: after this,
     * the barrel runs along {@code Vec3.directionFromRotation(pitch, yaw)}. Shared with the battery
     * renderer.
     */
    static void aim(PoseStack pose, float yaw, float pitch) {
        // 180 - yaw takes -Z to the yaw's heading; a positive pitch looks down, so the barrel is
        // tipped down by turning it the other way about X.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        pose.mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    @Override
    public ResourceLocation getTextureLocation(ArquebusMountEntity mount) {
        // The gun is a baked block model drawn from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
