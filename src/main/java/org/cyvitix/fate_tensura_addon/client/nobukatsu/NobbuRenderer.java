/*
 * Draws the summon as the slim player mesh reshaped by NobbuModel, shrunk by SCALE and textured
 * per variant. An added render layer then draws the variant's worn gear pieces, using a second
 * texture whose name is the variant's texture plus "_gear". Variants with a nonzero lift are
 * raised off the ground, and the UFO variant also bobs.
 */
package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.nobukatsu.NobbuEntity;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.NobbuVariant;

/**
 * Renders the summon with the slim player layout, scaled down, with the
 * variant's gear drawn in a separate layer.
 */
public class NobbuRenderer extends HumanoidMobRenderer<NobbuEntity, NobbuModel> {

    /** Applied to the posed model. */
    public static final float SCALE = 0.6F;

    public NobbuRenderer(EntityRendererProvider.Context context) {
        // The final argument is the shadow radius.
        super(context, new NobbuModel(context.bakeLayer(ModelLayers.PLAYER_SLIM)), 0.3F);
        NobbuGear gear = new NobbuGear(context.bakeLayer(NobbuGear.LAYER));
        // Gear is drawn after the body with the variant's "_gear" texture.
        addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack pose, MultiBufferSource buffer, int light,
                               NobbuEntity nobbu, float limb, float limbSwing, float partial,
                               float age, float yaw, float pitch) {
                NobbuVariant variant = nobbu.variant();
                // The cast holds because NobbuModel extends PlayerModel. variant.gear names the
                // pieces to draw. The overlay is taken with zero white flash, so only the hurt
                // tint applies.
                gear.render((PlayerModel<?>) getParentModel(), variant.gear, pose,
                        buffer.getBuffer(RenderType.entityCutoutNoCull(texture(variant.texture + "_gear"))),
                        light, LivingEntityRenderer.getOverlayCoords(nobbu, 0.0F));
            }
        });
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/nobbu/" + name + ".png");
    }

    @Override
    public Vec3 getRenderOffset(NobbuEntity entity, float partialTick) {
        int lift = entity.variant().lift;
        // With a lift of 0 the default offset is kept, so no bob is applied either.
        if (lift == 0) return super.getRenderOffset(entity, partialTick);
        // Lift is in model pixels; the UFO also bobs up and down.
        double bob = (entity.variant() == NobbuVariant.UFO)
                ? Math.sin((entity.tickCount + partialTick) * 0.15) * 0.04 : 0.0;
        // Lift is converted from pixels to blocks and then scaled: a lift of 16 at SCALE 0.6 and
        // entity scale 1 gives 0.6 blocks. The bob swings by 0.04 blocks over about 42 ticks
        // (2π/0.15).
        return new Vec3(0.0, (lift / 16.0) * SCALE * entity.getScale() + bob, 0.0);
    }

    @Override
    protected void scale(NobbuEntity entity, PoseStack pose, float partialTick) {
        pose.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation getTextureLocation(NobbuEntity entity) {
        // Resolves to textures/entity/nobbu/<name>.png in the fate_tensura_addon namespace.
        return texture(entity.variant().texture);
    }
}
