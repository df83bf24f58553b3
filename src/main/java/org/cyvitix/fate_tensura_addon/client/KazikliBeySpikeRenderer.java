/*
 * Draws spike entities through GeckoLib with a spike model made for this renderer, and casts no
 * ground shadow.
 */
package org.cyvitix.fate_tensura_addon.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class KazikliBeySpikeRenderer extends GeoEntityRenderer<KazikliBeySpikeEntity> {
    public KazikliBeySpikeRenderer(EntityRendererProvider.Context context) {
        super(context, new KazikliBeySpikeModel<>());
    }

    @Override
    protected float getShadowRadius(KazikliBeySpikeEntity entity) {
        // A zero radius makes the shadow pass draw nothing for the spike.
        return 0.0f;
    }
}
