/*
 * Draws a spinning sword that follows the entity's heading, with a glowing sun billboard behind it
 * whose radius comes from GalatineSunEntity.sunSize. The sword is drawn through the item renderer.
 * The sun is two camera-facing quads built by quad and vertex. Everything is timed by the entity's
 * age in partial ticks, and nothing is drawn from age 125 on.
 */
package org.cyvitix.fate_tensura_addon.client.gawain;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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

import org.cyvitix.fate_tensura_addon.entity.gawain.GalatineSunEntity;
import org.cyvitix.fate_tensura_addon.registry.gawain.GawainItems;

public class GalatineSunRenderer extends EntityRenderer<GalatineSunEntity> {

    private static final ResourceLocation SUN =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/galatine_sun.png");

    private static final float SUN_DIAMETER = 5.0F;

    private final ItemRenderer items;

    public GalatineSunRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.items = context.getItemRenderer();
    }

    /**
     * Returns true so the entity is never culled, which keeps a sun several blocks wide from
     * vanishing when the entity's own box leaves the view.
     */
    @Override
    public boolean shouldRender(GalatineSunEntity entity, Frustum frustum,
                                double x, double y, double z) {
        return true;
    }

    @Override
    public void render(GalatineSunEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Adding partialTick makes the spin and sun size move smoothly between ticks; at age 125
        // the method returns before any drawing, including the base render.
        float age = entity.tickCount + partialTick;
        if (age >= 125.0F) {
            return;
        }

        pose.pushPose();
        // Sword pass: yaw turns the blade to the entity's heading, and the X rotation of 36
        // degrees per tick gives one full turn every 10 ticks.
        pose.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        pose.mulPose(Axis.XP.rotationDegrees(age * 36.0F));
        pose.scale(0.16F, 0.16F, 0.16F);
        // The translation happens after scaling, so it moves in scaled units: -8.26 × 0.16 ≈ -1.32
        // blocks down, and -0.5 centres the one-unit item model on X and Z.
        pose.translate(-0.5D, -8.26D, -0.5D);
        // The sword is drawn full bright whatever the light argument is; the entity id is passed
        // as the model seed.
        this.items.renderStatic(new ItemStack(GawainItems.GALATINE.get()),
                ItemDisplayContext.NONE, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                pose, buffers, entity.level(), entity.getId());
        pose.popPose();

        float s = GalatineSunEntity.sunSize(age);
        // A size of zero or less skips the sun entirely. The eyes render type draws the texture as
        // emissive.
        if (s > 0.0F) {
            VertexConsumer glow = buffers.getBuffer(RenderType.eyes(SUN));
            pose.pushPose();
            // Rotating by the camera orientation turns the XY quads built below to face the
            // viewer.
            pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
            // For example, s = 1 gives r = 2.5 blocks for the disc and 3.375 for the corona; the
            // two turn in opposite directions at different speeds.
            float r = SUN_DIAMETER * s / 2.0F;
            quad(pose, glow, r * 1.35F, age * 0.6F, 0.55F); // outer corona, dimmer
            quad(pose, glow, r, -age * 1.1F, 1.0F);         // the disc itself
            pose.popPose();
        }

        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Builds one square of half-size r centred on the current origin, turned by spin degrees about
     * Z. Alpha 0..1 becomes 0..255 by truncation, so 0.55 gives 140. The push and pop keep each
     * quad's spin from carrying over to the next quad.
     */
    private static void quad(PoseStack pose, VertexConsumer consumer, float r, float spin, float alpha) {
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(spin));
        PoseStack.Pose last = pose.last();
        int a = (int) (alpha * 255.0F);
        // Corners go counter-clockwise from bottom-left, and v is flipped so the texture's top row
        // sits at +r.
        vertex(consumer, last, -r, -r, 0.0F, 1.0F, a);
        vertex(consumer, last,  r, -r, 1.0F, 1.0F, a);
        vertex(consumer, last,  r,  r, 1.0F, 0.0F, a);
        vertex(consumer, last, -r,  r, 0.0F, 0.0F, a);
        pose.popPose();
    }

    /**
     * Writes one white, full-bright vertex with no overlay; only alpha varies. The normal is +Z in
     * the quad's own space.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v, int a) {
        consumer.addVertex(pose, x, y, 0.0F)
                .setColor(255, 255, 255, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(GalatineSunEntity entity) {
        return SUN;
    }
}
