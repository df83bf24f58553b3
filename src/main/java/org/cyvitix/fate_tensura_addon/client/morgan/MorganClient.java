/*
 * Registers client-side rendering for this content on the mod event bus. Each armament item gets a
 * GeckoLib item renderer named after its id, and the block-entity and entity types get their
 * renderers.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.client.tohsaka.ParallelSelfRenderer;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MorganClient {

    private MorganClient() {
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // Each armament item's id path is passed as the asset location for its default GeckoLib
        // item model.
        for (DeferredItem<Item> item : MorganItems.ARMAMENT) {
            String name = item.getId().getPath();
            // Each item gets its own extension instance, so each one holds its own renderer.
            event.registerItem(new IClientItemExtensions() {
                private BlockEntityWithoutLevelRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The renderer is built on the first request and reused by every later call
                    // for that item.
                    if (renderer == null) {
                        renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<>(
                                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name)));
                    }
                    return renderer;
                }
            }, item.get());
        }
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each factory ignores the context and builds a new renderer with fixed assets.
        event.registerBlockEntityRenderer(MorganBlocks.THRONE_BE.get(), context -> new MorganThroneRenderer());
        event.registerBlockEntityRenderer(MorganBlocks.INNOCENT_GARDEN_BE.get(), context -> new InnocentGardenRenderer());
        event.registerBlockEntityRenderer(MorganBlocks.NORWICH_BE.get(), context -> new NorwichMirrorRenderer());
        // Entities use constructor references, so each renderer receives the registration context.
        event.registerEntityRenderer(AllEntities.RHONGOMYNIAD_SPEAR.get(), RhongomyniadRenderer::new);
        event.registerEntityRenderer(AllEntities.THOUGHTFORM.get(), ParallelSelfRenderer::new);
    }
}
