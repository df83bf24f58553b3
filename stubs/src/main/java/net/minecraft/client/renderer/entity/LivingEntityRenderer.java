// Stand-in for Minecraft's LivingEntityRenderer: poses the model from the entity, then runs the model and its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Unlike Minecraft's, render skips sleeping, riding and shaking poses, never scales by the
 * entity's size and never picks a glowing outline type.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    /** Between RenderLivingEvent.Pre (cancelled: not drawn) and RenderLivingEvent.Post. */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, M>(entity, partialTick, pose, buffers, light)).isCanceled()) return;
        pose.pushPose();
        model.attackTime = entity.getAttackAnim(partialTick);
        model.riding = entity.isPassenger();
        model.young = entity.isBaby();
        float bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float bob = entity.tickCount + partialTick;
        // The scale argument reaches setupRotations, but nothing scales the pose by it, where
        // Minecraft scales by entity.getScale() before turning.
        setupRotations(entity, pose, bob, bodyRot, partialTick, entity.getScale());
        pose.scale(-1, -1, 1);
        scale(entity, pose, partialTick);
        pose.translate(0, -1.501F, 0);
        float swingAmount = 0;
        float swing = 0;
        if (!entity.isPassenger() && entity.isAlive()) {
            swingAmount = Math.min(1, entity.walkAnimation.speed(partialTick));
            swing = entity.walkAnimation.position(partialTick);
        }
        model.prepareMobModel(entity, swing, swingAmount, partialTick);
        model.setupAnim(entity, swing, swingAmount, bob, headRot - bodyRot, headPitch);
        boolean bodyVisible = isBodyVisible(entity);
        Minecraft minecraft = Minecraft.getInstance();
        boolean translucent = !bodyVisible && minecraft.player != null && !entity.isInvisibleTo(minecraft.player);
        // Glowing is always passed as false, so the outline type Minecraft uses for glowing
        // invisible entities never appears.
        RenderType type = getRenderType(entity, bodyVisible, translucent, false);
        if (type != null) {
            int overlay = getOverlayCoords(entity, getWhiteOverlayProgress(entity, partialTick));
            model.renderToBuffer(pose, buffers.getBuffer(type), light, overlay, translucent ? 0x26FFFFFF : -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(pose, buffers, light, entity, swing, swingAmount, partialTick, bob, headRot - bodyRot,
                        headPitch);
            }
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, M>(entity, partialTick, pose, buffers, light));
    }

    /** Turns the pose to the body's facing, tipping over while dying. */
    protected void setupRotations(T entity, PoseStack pose, float bob, float bodyRot, float partialTick, float scale) {
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (entity.deathTime > 0) {
            float fall = Math.min(1, Mth.sqrt((entity.deathTime + partialTick - 1) / 20.0F * 1.6F));
            // The fall always tips a fixed 90 degrees, where Minecraft asks an overridable
            // flip-degrees hook that defaults to 90.
            pose.mulPose(Axis.ZP.rotationDegrees(fall * 90.0F));
        }
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {
    }

    protected boolean isBodyVisible(T entity) {
        return !entity.isInvisible();
    }

    /** The model's own type when visible, a see-through one when only the viewer may see it, else none. */
    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = getTextureLocation(entity);
        if (translucent) return RenderType.itemEntityTranslucentCull(texture);
        if (bodyVisible) return model.renderType(texture);
        return null;
    }

    protected float getWhiteOverlayProgress(T entity, float partialTick) {
        return 0;
    }

    /** The overlay: u is the white flash (0 to 15), v is the red hurt tint while hurt or dying. */
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15);
        int v = entity.hurtTime > 0 || entity.deathTime > 0 ? 3 : 10;
        return u | v << 16;
    }

    @Override
    protected boolean shouldShowName(T entity) {
        return super.shouldShowName(entity) && entity != Minecraft.getInstance().getCameraEntity();
    }
}
