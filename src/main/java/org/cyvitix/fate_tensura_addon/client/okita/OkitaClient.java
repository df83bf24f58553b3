/*
 * Client-only mod-bus setup for Okita. When renderer layers are added, every player renderer gets
 * a haori layer, built from a freshly baked servant hair layer. When client extensions are
 * registered, each of the two katanas gets an extension whose GeckoLib item renderer is created on
 * first use. That renderer uses the model name the katana item reports.
 */
package org.cyvitix.fate_tensura_addon.client.okita;

import java.util.List;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.client.servant.ServantHairLayer;
import org.cyvitix.fate_tensura_addon.item.okita.OkitaKatanaItem;
import org.cyvitix.fate_tensura_addon.registry.okita.OkitaItems;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Client setup for Okita: the haori layer on player renderers and the GeckoLib
 * renderers of the katanas.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class OkitaClient {
	private OkitaClient() {
	}

	/**
	 * Adds the haori layer to every player renderer, for both skin models.
	 */
	@SubscribeEvent
	public static void playerLayers(EntityRenderersEvent.AddLayers event) {
		// Runs once per skin model, so wide and slim players both get the layer.
		for (PlayerSkin.Model skin : event.getSkins()) {
			// Any skin renderer that is not a PlayerRenderer is skipped.
			if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
				// Each renderer receives its own baked part. OkitaHaoriLayer takes the haori
				// children from that part by name.
				renderer.addLayer(new OkitaHaoriLayer((RenderLayerParent) renderer,
						event.getEntityModels().bakeLayer(ServantHairLayer.LAYER)));
			}
		}
	}

	/**
	 * One {@link IClientItemExtensions} per katana, each with a lazily created
	 * {@link GeoItemRenderer} on the model named by {@link OkitaKatanaItem#modelName}.
	 */
	@SubscribeEvent
	public static void extensions(RegisterClientExtensionsEvent event) {
		for (DeferredItem<Item> sword : List.of(OkitaItems.KASHUU_KIYOMITSU, OkitaItems.KIKU_ICHIMONJI)) {
			// Both items must be OkitaKatanaItem, or this cast fails. The name is read once and
			// captured by the extension below.
			String name = ((OkitaKatanaItem) sword.get()).modelName();
			event.registerItem(new IClientItemExtensions() {
				private BlockEntityWithoutLevelRenderer renderer;

				@Override
				public BlockEntityWithoutLevelRenderer getCustomRenderer() {
					// The renderer is built on the first request and then cached in this
					// extension, so each katana holds at most one.
					if (this.renderer == null) {
						this.renderer = new GeoItemRenderer(new DefaultedItemGeoModel(
								ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name)));
					}
					return this.renderer;
				}
			}, sword.get());
		}
	}
}
