/*
 * Registers client item extensions so that the two Galatine items are drawn by GeckoLib item
 * renderers instead of the plain item model. Each anonymous extension builds its renderer the
 * first time getCustomRenderer is called and keeps it in its own field, so later calls reuse that
 * object. Both models take their geometry and animation locations from the defaulted naming for
 * their id, and only the texture is pointed at a separate "_model" texture.
 */
package org.cyvitix.fate_tensura_addon.client.barghest;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.item.barghest.BlackDogGalatineItem;
import org.cyvitix.fate_tensura_addon.item.barghest.FairyGalatineItem;
import org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Subscribes on the mod event bus, where RegisterClientExtensionsEvent is posted, and only on the
 * physical client.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BarghestClient {
    private BarghestClient() {
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built lazily on first use, not at registration time, and the
                // field keeps it for every later call.
                if (renderer == null) {
                    // DefaultedItemGeoModel derives the geo and animation locations from this id;
                    // the override below replaces only the texture location.
                    renderer = new GeoItemRenderer<FairyGalatineItem>(new DefaultedItemGeoModel<FairyGalatineItem>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "fairy_galatine")) {
                        @Override
                        public ResourceLocation getTextureResource(FairyGalatineItem animatable) {
                            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/fairy_galatine_model.png");
                        }
                    });
                }
                return renderer;
            }
        }, BarghestItems.FAIRY_GALATINE.get());
        event.registerItem(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // Held in a local of the concrete GeoItemRenderer type so that addRenderLayer
                    // can be called before it is stored in the field, which is typed as the
                    // vanilla base class.
                    GeoItemRenderer<BlackDogGalatineItem> r = new GeoItemRenderer<BlackDogGalatineItem>(new DefaultedItemGeoModel<BlackDogGalatineItem>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "black_dog_galatine")) {
                        @Override
                        public ResourceLocation getTextureResource(BlackDogGalatineItem animatable) {
                            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/black_dog_galatine_model.png");
                        }
                    });
                    // Adds GeckoLib's emissive layer, which draws the model's glowmask texture at
                    // full brightness; the fairy renderer above has no such layer.
                    r.addRenderLayer(new AutoGlowingGeoLayer<>(r));
                    // Stored only after the layer is attached, so the cached renderer is never
                    // handed out without it.
                    renderer = r;
                }
                return renderer;
            }
        }, BarghestItems.BLACK_DOG_GALATINE.get());
    }
}
