/*
 * Registers, on the client only, the renderer for the subordinate entity type when the mod event
 * bus fires renderer registration.
 */
package org.cyvitix.fate_tensura_addon.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class VladWitherSubordinateClientSetup {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference is invoked with a context when renderers are built, and that
        // context bakes the model layers the renderer needs.
        event.registerEntityRenderer(AllEntities.VLAD_WITHER_SUBORDINATE.get(), VladWitherSubordinateRenderer::new);
    }
}
