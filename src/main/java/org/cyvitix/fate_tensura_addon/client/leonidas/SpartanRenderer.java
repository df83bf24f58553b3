package org.cyvitix.fate_tensura_addon.client.leonidas;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.entity.leonidas.SpartanEntity;

/**
 * Renders a Spartan as a normal player model (so it animates like a person), with its
 * own skin and the Spartan gear layered on.
 */
public class SpartanRenderer extends HumanoidMobRenderer<SpartanEntity, PlayerModel<SpartanEntity>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/entity/spartan.png");

    public SpartanRenderer(EntityRendererProvider.Context context) {
        // The vanilla player mesh with wide arms (false means not slim), and a shadow radius of
        // 0.5.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        // SpartanGearLayer.LAYER must already be registered, which LeonidasClient.layers does, or
        // baking it fails here.
        this.addLayer(new SpartanGearLayer(this, context.bakeLayer(SpartanGearLayer.LAYER)));
    }

    @Override
    public ResourceLocation getTextureLocation(SpartanEntity entity) {
        return TEXTURE;
    }
}
