/*
 * Draws a lesser puppet by letting a player model run its normal animation while invisible, then
 * drawing the puppet's design through a render layer that reads that model's limb rotations. The
 * body parts are hidden only around the parent render call, so animation setup and layers still
 * run on the hidden body. Visibility is then restored. The scale of 0.95 is applied before both
 * the body and its layers, so the pieces shrink with the body.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;

/**
 * Renders a lesser puppet as its pieces, posed by a hidden player body.
 */
public class PuppetRenderer extends HumanoidMobRenderer<LesserPuppetEntity, PlayerModel<LesserPuppetEntity>> {
    private static final float SCALE = 0.95f;

    public PuppetRenderer(EntityRendererProvider.Context context) {
        // The false flag selects the wide-armed player model, and the last argument is the shadow
        // radius.
        super(context, new PlayerModel<>(
                        context.bakeLayer(ModelLayers.PLAYER), false),
                0.42222223f);
        addLayer(new Pieces(this));
    }

    @Override
    public ResourceLocation getTextureLocation(LesserPuppetEntity puppet) {
        // The body draws nothing visible, but the renderer must still name a texture, so the
        // wooden frame's piece texture is returned.
        return PuppetPieceRenderer.texture(PuppetPart.WOODEN_FRAME);
    }

    @Override
    public void render(LesserPuppetEntity puppet, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // the body itself is hidden; its animated pose still drives the pieces
        model.setAllVisible(false);
        super.render(puppet, yaw, partial, pose, buffers, light);
        // Restoring visibility after the call leaves the model as it was found.
        model.setAllVisible(true);
    }

    @Override
    protected void scale(LesserPuppetEntity puppet, PoseStack pose, float partial) {
        pose.scale(SCALE, SCALE, SCALE);
    }

    /** Draws the puppet's pieces in the body's frame. */
    private static class Pieces extends RenderLayer<LesserPuppetEntity, PlayerModel<LesserPuppetEntity>> {
        Pieces(RenderLayerParent<LesserPuppetEntity, PlayerModel<LesserPuppetEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light,
                           LesserPuppetEntity puppet, float limbSwing, float limbSwingAmount,
                           float partial, float age, float headYaw, float headPitch) {
            // Strikes are sampled for slots 0 to 23 at the partial tick, so arm blows interpolate
            // between ticks.
            var strikes = new float[24];
            for (int slot = 0; slot < strikes.length; slot++) {
                strikes[slot] = puppet.strike(slot, partial);
            }
            // The parent model carries the rotations just set for this frame. An overlay progress
            // of 0 still shows the hurt flash, and -1 highlights no slot.
            PuppetPieceRenderer.render(pose, buffers, getParentModel(),
                    puppet.design(), light,
                    LivingEntityRenderer.getOverlayCoords(puppet, 0),
                    -1, strikes);
        }
    }
}
