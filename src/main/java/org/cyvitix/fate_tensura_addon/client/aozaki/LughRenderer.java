/*
 * Draws Lugh by handing each frame to one of two inner renderers, chosen by the entity's wolf
 * flag. One is a humanoid renderer on the player model with a fixed skin; the other is a geckolib
 * renderer with an auto-glowing layer. Both are built once in the constructor from the same
 * context. render and getTextureLocation read the flag on every call, so a change of form shows on
 * the next frame.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.aozaki.LughEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Lugh has two forms behind one entity. The boy draws through vanilla's
 * player model with his own skin; the wolf uses a geckolib model with a
 * glowing layer.
 */
public class LughRenderer extends EntityRenderer<LughEntity> {

    private static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/entity/aozaki/lugh.png");

    private final HumanoidMobRenderer<LughEntity, PlayerModel<LughEntity>> boy;
    private final GeoEntityRenderer<LughEntity> wolf;

    public LughRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The anonymous subclass overrides only the texture, so the boy form always uses SKIN,
        // with the player model's slim-arms flag set to false.
        this.boy = new HumanoidMobRenderer<>(ctx,
                new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f) {
            @Override
            public ResourceLocation getTextureLocation(LughEntity entity) {
                return SKIN;
            }
        };
        // The defaulted geckolib model derives its geometry, animation and texture locations from
        // the single lugh_wolf name in this namespace.
        this.wolf = new GeoEntityRenderer<>(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lugh_wolf")));
        // The glowing layer draws the wolf's emissive parts after its base pass.
        this.wolf.addRenderLayer(new AutoGlowingGeoLayer<>(this.wolf));
        // This is set after super so it replaces the default; one radius serves both forms.
        this.shadowRadius = 0.6f;
    }

    @Override
    public void render(LughEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Both branches pass every argument through unchanged, so each inner renderer does its own
        // pose-stack handling.
        if (entity.wolf()) {
            this.wolf.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } else {
            this.boy.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(LughEntity entity) {
        // This must agree with the branch in render: the wolf's texture comes from the geckolib
        // renderer, and the boy's is SKIN.
        return entity.wolf() ? this.wolf.getTextureLocation(entity) : SKIN;
    }
}
