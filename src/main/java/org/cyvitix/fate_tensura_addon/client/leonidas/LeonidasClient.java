/*
 * Registers the addon's client-side pieces on the mod event bus, with one subscriber for each
 * registration event. These cover the renderers for the Spartan and the thrown dory, the Spartan
 * gear layer, the item renderers, and a "blocking" item property for each aspis. Every dory and
 * aspis gets its own client extension. The model and animation files are shared by kind ("dory" or
 * "aspis"), while each item supplies its own texture name.
 */
package org.cyvitix.fate_tensura_addon.client.leonidas;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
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

import org.cyvitix.fate_tensura_addon.item.leonidas.AspisItem;
import org.cyvitix.fate_tensura_addon.item.leonidas.DoryItem;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.leonidas.LeonidasItems;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** Client registrations on the mod bus: entity renderers, the Spartan gear layer, and the
 *  GeckoLib item renderers for every dory and aspis. */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LeonidasClient {
    private LeonidasClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AllEntities.SPARTAN.get(), SpartanRenderer::new);
        event.registerEntityRenderer(AllEntities.THROWN_DORY.get(), ThrownDoryRenderer::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SpartanGearLayer.LAYER, SpartanGearLayer::createLayer);
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        for (var item : LeonidasItems.DORIES) {
            // Each entry in DORIES must hold a DoryItem, or the cast throws during registration;
            // ASPIDES below likewise needs AspisItem.
            event.registerItem(renderer("dory", ((DoryItem) item.get()).texture()), item.get());
        }
        for (var item : LeonidasItems.ASPIDES) {
            event.registerItem(renderer("aspis", ((AspisItem) item.get()).texture()), item.get());
        }
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // ItemProperties is not meant to be touched from the parallel setup threads, so the
        // registration is queued onto the main thread.
        event.enqueueWork(() -> {
            // The shield lifts only while its wielder is blocking.
            for (var item : LeonidasItems.ASPIDES) {
                // Reference equality means only the exact stack being used reports 1, so a second
                // aspis in the other hand stays at 0. A null holder, as for a dropped or framed
                // item, also gives 0.
                ItemProperties.register(item.get(), ResourceLocation.withDefaultNamespace("blocking"),
                        (stack, level, holder, seed) -> holder != null && holder.isUsingItem()
                                && holder.getUseItem() == stack ? 1f : 0f);
            }
        });
    }

    /** A GeckoLib item renderer for the given model and texture, built lazily on first use. */
    private static <T extends Item & GeoItem>
    IClientItemExtensions renderer(String model, String texture) {
        return new IClientItemExtensions() {
            // Held per extension instance, so every registered item owns a separate renderer.
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first render request rather than at registration, then reused on
                // every later call.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new GeoModel<T>() {
                        @Override public ResourceLocation getModelResource(T object) {
                            // For model "dory" this resolves to geo/item/dory.geo.json, and the
                            // animation below to animations/item/dory.animation.json.
                            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                                    "geo/item/" + model + ".geo.json");
                        }
                        @Override public ResourceLocation getTextureResource(T object) {
                            // The texture name gains a "_model" suffix, so texture "x" loads
                            // textures/item/x_model.png.
                            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                                    "textures/item/" + texture + "_model.png");
                        }
                        @Override public ResourceLocation getAnimationResource(T object) {
                            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                                    "animations/item/" + model + ".animation.json");
                        }
                    });
                }
                return renderer;
            }
        };
    }
}
