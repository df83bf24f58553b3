package org.cyvitix.fate_tensura_addon.client.mozart;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.cyvitix.fate_tensura_addon.entity.PseudoAngelEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws a Pseudo Angel with its GeckoLib model, which picks the translucent render type and the
 * one instrument each angel holds.
 */
public class PseudoAngelRenderer extends GeoEntityRenderer<PseudoAngelEntity> {

    public PseudoAngelRenderer(EntityRendererProvider.Context context) {
        super(context, new PseudoAngelModel());
        // Half the angel's 0.7 width.
        this.shadowRadius = 0.35F;
    }
}
