/*
 * Client-only hook on the mod event bus that pairs the spike entity type with its GeckoLib-based
 * renderer during renderer registration.
 */
package org.cyvitix.fate_tensura_addon.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KazikliBeySpikeClientSetup {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer built from this reference creates its own spike model instance.
        event.registerEntityRenderer(AllEntities.KAZIKLI_BEY_SPIKE.get(), KazikliBeySpikeRenderer::new);
    }
}
