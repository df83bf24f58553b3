// Stand-in for Minecraft's EntityRenderer: draws one kind of entity (here: culling and name-tag decisions only).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    /** Drawn when its culling box (grown by half a block) is in view. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.isVisible(entity.getBoundingBoxForCulling().inflate(0.5));
    }

    public Vec3 getRenderOffset(T entity, float partialTick) {
        return Vec3.ZERO;
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light) {
        if (shouldShowName(entity)) {
            renderNameTag(entity, entity.getDisplayName(), pose, buffers, light, partialTick);
        }
    }

    protected boolean shouldShowName(T entity) {
        return entity.isCustomNameVisible() && entity.hasCustomName();
    }

    protected void renderNameTag(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int light,
                                 float partialTick) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    protected float getShadowRadius(T entity) {
        return shadowRadius;
    }

    /** Block light on the entity; the stand-in level has no light engine, so it is always full. */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return 15;
    }
}
