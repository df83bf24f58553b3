/*
 * Draws a rogue with vanilla player geometry, picking one of two baked models each frame. The
 * constructor bakes the wide and slim player layers, strips held-item rendering and adds the
 * outfit layer. render swaps the active model before delegating, so the base pass and the outfit
 * layer both use the model matching the entity's female flag.
 */
package org.cyvitix.fate_tensura_addon.client.rogue;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity;

/**
 * Renders a rogue as a player: its skin ({@link RogueMagusEntity#skin}) on the matching
 * default model (wide Steve / slim Alex per its {@link RogueMagusEntity#female} bit)
 * plus a {@link RogueOutfitLayer}; held items are not drawn.
 */
public class RogueMagusRenderer extends HumanoidMobRenderer<RogueMagusEntity, PlayerModel<RogueMagusEntity>> {

    private final PlayerModel<RogueMagusEntity> wide;
    private final PlayerModel<RogueMagusEntity> slim;

    public RogueMagusRenderer(EntityRendererProvider.Context context) {
        // This wide model becomes the initial model; 0.5 is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.wide = this.model;
        this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        // Removing every ItemInHandLayer means anything the rogue holds is never drawn.
        this.layers.removeIf(layer -> layer instanceof ItemInHandLayer);
        this.addLayer(new RogueOutfitLayer(this));
    }

    @Override
    public void render(RogueMagusEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // The swap has to happen before super.render, because layers reach the body through
        // getParentModel, which returns whichever model is current.
        this.model = entity.female() ? this.slim : this.wide;
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(RogueMagusEntity entity) {
        return entity.skin();
    }
}
