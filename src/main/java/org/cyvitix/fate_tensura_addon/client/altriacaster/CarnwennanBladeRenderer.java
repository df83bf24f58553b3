/*
 * Renders the Carnwennan blade entity with the item's GeckoLib geometry, taken from GeckoLib's
 * baked model cache. The model is lifted to half the entity's height, turned so its +Y axis
 * follows the blade's dir(), scaled and drawn at full brightness. Nothing is drawn while the model
 * is missing from the cache. The base entity render runs afterwards, outside the pushed pose.
 */
package org.cyvitix.fate_tensura_addon.client.altriacaster;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.client.melusine.GeoBones;
import org.cyvitix.fate_tensura_addon.entity.altriacaster.CarnwennanBladeEntity;
import org.joml.Quaternionf;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * The Carnwennan blade, drawn with the item's own model turned along its
 * flight direction.
 */
public class CarnwennanBladeRenderer extends EntityRenderer<CarnwennanBladeEntity> {

    private static final ResourceLocation GEO = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "geo/item/carnwennan.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/item/carnwennan.png");
    /**
     * Uniform scale applied to the item geometry after rotation.
     */
    private static final float SCALE = 0.9F;

    public CarnwennanBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Never frustum-culled. */
    @Override
    public boolean shouldRender(CarnwennanBladeEntity blade, Frustum frustum, double x, double y, double z) {
        // Returning true keeps the blade drawn even when its bounding box lies outside the view
        // frustum.
        return true;
    }

    @Override
    public void render(CarnwennanBladeEntity blade, float entityYaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(GEO);
        // When the geometry file is not in the cache the method returns early, so the base entity
        // render is skipped as well.
        if (model == null) {
            return;
        }
        Vec3 dir = blade.dir();
        pose.pushPose();
        // Half the bounding-box height puts the pivot at mid-height; for a box 0.5 tall, the model
        // is lifted 0.25 above the entity's position.
        float r = 0.5F;
        pose.translate(0.0, blade.getBbHeight() * r, 0.0);
        // The item model points its blade up (+Y); turn it onto the flight direction.
        pose.mulPose(new Quaternionf().rotationTo(0, 1, 0, (float) dir.x, (float) dir.y, (float) dir.z));
        pose.scale(SCALE, SCALE, SCALE);
        var buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        for (GeoBone bone : model.topLevelBones()) {
            // 15728880 is the packed full-bright light value, so the blade ignores the world light
            // passed in and always renders fully lit.
            GeoBones.draw(bone, pose, buffer, 15728880, OverlayTexture.NO_OVERLAY, Map.of());
        }
        pose.popPose();
        // Called after popPose, so the base rendering sees the unrotated, unscaled pose.
        super.render(blade, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(CarnwennanBladeEntity entity) {
        return TEXTURE;
    }
}
