/*
 * Registers, on the client mod bus, the renderers for the Padoru and Padoru missile entity types
 * and the layer definition for the Padoru gear mesh.
 */
package org.cyvitix.fate_tensura_addon.client.padoru;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/** Client wiring for Padoru: renderers and model layers. */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PadoruClient {
	private PadoruClient() {
	}

	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(AllEntities.PADORU.get(), PadoruRenderer::new);
		event.registerEntityRenderer(AllEntities.PADORU_MISSILE.get(), PadoruMissileRenderer::new);
	}

	@SubscribeEvent
	public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// PadoruMissileRenderer bakes PadoruGear.LAYER in its constructor, so the layer has to be
		// registered here for that bake to find it.
		event.registerLayerDefinition(PadoruGear.LAYER, PadoruGear::createLayer);
	}
}
