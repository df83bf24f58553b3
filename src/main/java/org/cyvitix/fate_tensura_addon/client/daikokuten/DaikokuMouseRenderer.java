/*
 * Renders the mouse entity as a slim-armed player model at half size times the entity's own height
 * scale, textured with one of eight skins chosen by the entity's skin index. An outfit layer and
 * an ears-and-tail layer are stacked on top, and the ear scale and tail segment count are read
 * from each entity as it is drawn.
 */
package org.cyvitix.fate_tensura_addon.client.daikokuten;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;

public class DaikokuMouseRenderer extends HumanoidMobRenderer<DaikokuMouseEntity, PlayerModel<DaikokuMouseEntity>> {

    /**
     * Holds mouse_0 to mouse_7; getTextureLocation indexes this array with skin(), so a skin index
     * outside 0..7 throws ArrayIndexOutOfBoundsException.
     */
    private static final ResourceLocation[] SKINS = new ResourceLocation[8];

    static {
        for (int i = 0; i < SKINS.length; i++) {
            SKINS[i] = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "textures/entity/daikoku_mouse/mouse_" + i + ".png");
        }
    }

    public DaikokuMouseRenderer(EntityRendererProvider.Context context) {
        // The true flag gives the model slim arms, and 0.25 is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true), 0.25F);
        addLayer(new MouseOutfitLayer(this));
        addLayer(new MouseFeaturesLayer<>(this, context.bakeLayer(MouseFeaturesLayer.LAYER),
                m -> new MouseFeaturesLayer.Look(m.earScale(), m.tailSegments())));
    }

    @Override
    protected void scale(DaikokuMouseEntity mouse, PoseStack pose, float partialTick) {
        // A height scale of 1.2 gives 0.5 × 1.2 = 0.6, so the mouse is drawn at 60% of player size
        // on all three axes.
        float s = 0.5F * mouse.heightScale();
        pose.scale(s, s, s);
    }

    @Override
    public ResourceLocation getTextureLocation(DaikokuMouseEntity mouse) {
        return SKINS[mouse.skin()];
    }
}
