/*
 * Sets up client-side rendering for the Azrael content as mod-bus events fire at client startup.
 * Four items each get a GeckoLib renderer, and the shield gets a "blocking" model property. The
 * Zabaniya part entity gets its renderer, and every player skin renderer gets the Book of Death
 * layer. The handlers share no state and do not depend on one another's order. The only deferred
 * step is the item property, which goes through enqueueWork so it runs on the main thread rather
 * than in the parallel setup phase.
 */
package org.cyvitix.fate_tensura_addon.client.azrael;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.registry.azrael.AzraelItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AzraelClient {
    private AzraelClient() {
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // Each call pairs a model name with one item; the name becomes the id
        // fate_tensura_addon:<name>, from which DefaultedItemGeoModel derives its geometry,
        // texture and animation files under GeckoLib's default item paths.
        event.registerItem(renderer("azrael_sword"),
                AzraelItems.AZRAEL_SWORD.get());
        event.registerItem(renderer("azrael_sword_angel"),
                AzraelItems.AZRAEL_SWORD_ANGEL.get());
        event.registerItem(renderer("shield_of_fate"),
                AzraelItems.SHIELD_OF_FATE.get());
        event.registerItem(renderer("book_of_death"),
                AzraelItems.BOOK_OF_DEATH.get());
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // "blocking" is 1 while the shield is the item being used
        event.enqueueWork(() -> ItemProperties.register(AzraelItems.SHIELD_OF_FATE.get(),
                ResourceLocation.withDefaultNamespace("blocking"),
                (stack, level, entity, id) -> entity != null && entity.isUsingItem()
                        && entity.getUseItem() == stack ? 1.0F : 0.0F));
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AllEntities.ZABANIYA_PART.get(), ZabaniyaPartRenderer::new);
    }

    // Book of Death layer on every player skin renderer
    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        // getSkins yields the registered player skin model names, so the layer is added once per
        // skin variant.
        for (var skin : event.getSkins()) {
            // Only renderers that are PlayerRenderer instances get the layer; any other renderer
            // under a skin name is left alone.
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new BookOfDeathLayer(renderer));
            }
        }
    }

    /**
     * Each call returns a fresh extension object, so every registered item holds its own renderer
     * rather than sharing one.
     */
    private static <T extends Item & GeoItem> IClientItemExtensions renderer(String model) {
        return new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and cached in the anonymous
                // instance's field, so later frames reuse the same GeoItemRenderer instead of
                // rebuilding the model wrapper.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<>(
                            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", model)));
                }
                return renderer;
            }
        };
    }
}
