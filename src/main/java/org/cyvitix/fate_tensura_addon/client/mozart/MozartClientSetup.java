/*
 * Registers the client-side renderer for the pseudo angel entity on the mod event bus, so each
 * spawned angel is drawn through PseudoAngelRenderer.
 */
package org.cyvitix.fate_tensura_addon.client.mozart;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MozartClientSetup {

    private MozartClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference is called with the renderer provider context each time the
        // game builds its entity renderers.
        event.registerEntityRenderer(AllEntities.PSEUDO_ANGEL.get(), PseudoAngelRenderer::new);
    }
}
