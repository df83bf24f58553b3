/*
 * Registers the client renderers for the spinning wheel and black barrel entities when the mod
 * event bus fires its renderer registration event on the client. Each renderer is built from the
 * context it is given.
 */
package org.cyvitix.fate_tensura_addon.client.habetrot;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HabetrotClient {
    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private HabetrotClient() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AllEntities.SPINNING_WHEEL.get(), SpinningWheelRenderer::new);
        event.registerEntityRenderer(AllEntities.BLACK_BARREL.get(), BlackBarrelRenderer::new);
    }
}
