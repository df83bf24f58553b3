/*
 * Draws a thrown spear entity in two parts. render first skips spears that are almost still, then
 * turns the Dory item model so its +Y points along the motion and draws it at full brightness. It
 * then calls streak, which builds two tapered quads through ribbon and vertex in one translucent
 * emissive buffer. These quads lie across the flight so that they face the camera.
 */
package org.cyvitix.fate_tensura_addon.client.leonidas;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.leonidas.ThrownDoryEntity;
import org.cyvitix.fate_tensura_addon.registry.leonidas.LeonidasItems;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A thrown spear: the Dory item model turned along the flight, with a
 * camera-facing streak trailing behind it.
 */
public class ThrownDoryRenderer extends EntityRenderer<ThrownDoryEntity> {

    private static final ResourceLocation STREAK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/spear_streak.png");
    // Longest the streak grows, in blocks.
    private static final float STREAK = 9.0F;

    private final ItemRenderer items;

    public ThrownDoryRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.items = context.getItemRenderer();
    }

    /**
     * Always true, so the spear is drawn even when its own box is outside the view, where only the
     * long streak would be visible.
     */
    @Override
    public boolean shouldRender(ThrownDoryEntity spear, Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void render(ThrownDoryEntity spear, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Vec3 motion = spear.getDeltaMovement();
        // A speed below 0.001 blocks per tick leaves no usable direction to normalize, so neither
        // the model nor the streak is drawn.
        if (motion.lengthSqr() < 1.0E-6D) return;
        Vec3 dir = motion.normalize();

        // Turn the model's +Y onto the flight direction.
        pose.pushPose();
        // For a spear falling straight down, dir is (0,-1,0) and the model is flipped end over
        // end.
        pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) dir.x, (float) dir.y, (float) dir.z));
        float size = 0.16F;
        pose.scale(size, size, size);
        // The translation runs in scaled units, so -8.01 moves the model about 1.28 blocks back
        // along the flight axis, and -0.5 on x and z centres its unit cube on that axis.
        pose.translate(-0.5, -8.01, -0.5);
        // Drawn at full brightness.
        items.renderStatic(new ItemStack(LeonidasItems.DORY.get()), ItemDisplayContext.NONE,
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, pose, buffers, spear.level(), spear.getId());
        // Popped before the streak, whose vertices are given in unrotated entity space using dir
        // and across directly.
        pose.popPose();

        streak(spear, dir, pose, buffers);
        super.render(spear, yaw, partialTick, pose, buffers, light);
    }

    /**
     * A strip trailing behind the flight, turned to face the camera, opaque at
     * the head and transparent at the tail. It lengthens with the spear's age
     * up to {@link #STREAK}.
     */
    private void streak(ThrownDoryEntity spear, Vec3 dir, PoseStack pose, MultiBufferSource buffers) {
        // across is perpendicular to both the flight and the view line, so the strip shows its
        // face to the camera. It is near zero when the camera sits on the flight line, and the
        // check then skips the streak.
        Vec3 toCamera = entityRenderDispatcher.camera.getPosition().subtract(spear.position());
        Vec3 across = dir.cross(toCamera).normalize();
        if (across.lengthSqr() < 1.0E-6D) return;

        // The streak grows 2.6 blocks per tick: at age 2 it is 5.2 blocks, and from age 4 it is
        // capped at 9.
        float trail = Math.min(STREAK, spear.tickCount * 2.6F);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(STREAK_TEXTURE));
        Matrix4f m = pose.last().pose();

        // A wide red outer ribbon, then a narrow pale core on top.
        ribbon(vc, m, dir, across, trail, 0.55F, 200, 24, 30, 170);
        ribbon(vc, m, dir, across, trail * 0.8F, 0.18F, 255, 236, 170, 255);
    }

    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 dir, Vec3 across,
                               float length, float width, int r, int g, int b, int a) {
        // The head spans ±width at the spear, fully opaque; the tail narrows to ±0.3·width at
        // length blocks back, with alpha 0. For the outer ribbon at full length, that is 1.1
        // blocks wide at the head and 0.33 blocks wide 9 blocks back.
        Vec3 w = across.scale(width);
        Vec3 tail = dir.scale(-length);
        vertex(vc, m, w.scale(-1), r, g, b, a, 0, 0);
        vertex(vc, m, w, r, g, b, a, 0, 1);
        vertex(vc, m, tail.add(w.scale(0.3)), r, g, b, 0, 1, 1);
        vertex(vc, m, tail.subtract(w.scale(0.3)), r, g, b, 0, 1, 0);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p,
                               int r, int g, int b, int a, float u, float v) {
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownDoryEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/dory_model.png");
    }
}
