/*
 * Binds GeckoLib item renderers to the mod's relic and weapon items on the client. During the
 * client extension registration event, Setup attaches one IClientItemExtensions hook per item.
 * Each hook builds its renderer on the first getCustomRenderer call and returns that same instance
 * afterwards. Avalon uses this class with its fixed nested model, four items get renderer classes
 * through own, and the rest use geo, which derives every resource path from a model name and a
 * texture name.
 */
package org.cyvitix.fate_tensura_addon.client.servant;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.servant.AvalonItem;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib renderer for weapon/relic items.
 * It renders through {@link BlockEntityWithoutLevelRenderer}.
 */
public class AvalonItemRenderer extends GeoItemRenderer<AvalonItem> {
    public AvalonItemRenderer() {
        // The nested Model supplies fixed resource paths, so every Avalon stack draws the same
        // geometry, texture and animation.
        super(new Model());
    }

    private static final class Model extends GeoModel<AvalonItem> {
        /**
         * Prefixes a path with the fate_tensura_addon namespace; e.g. "geo/item/avalon.geo.json"
         * becomes fate_tensura_addon:geo/item/avalon.geo.json.
         */
        private static net.minecraft.resources.ResourceLocation id(String path) {
            return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
        }

        /**
         * None of the three lookups reads the animatable argument, so the paths never vary with
         * item state.
         */
        @Override
        public net.minecraft.resources.ResourceLocation getModelResource(AvalonItem animatable) {
            return id("geo/item/avalon.geo.json");
        }

        @Override
        public net.minecraft.resources.ResourceLocation getTextureResource(AvalonItem animatable) {
            return id("textures/item/avalon_model.png");
        }

        @Override
        public net.minecraft.resources.ResourceLocation getAnimationResource(AvalonItem animatable) {
            return id("animations/item/avalon.animation.json");
        }
    }

    /**
     * Subscribes on the mod event bus and only on the physical client, so a dedicated server never
     * runs this registration.
     */
    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {
        @SubscribeEvent
        public static void register(RegisterClientExtensionsEvent event) {
            // Avalon gets its own hook so it renders through the dedicated Model above rather than
            // the generic path builder.
            event.registerItem(new IClientItemExtensions() {
                private AvalonItemRenderer renderer;

                @Override
                public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The renderer is created on the first call and the same instance is returned
                    // on every later call.
                    if (renderer == null)
                        renderer = new AvalonItemRenderer();
                    return renderer;
                }
            }, MagusBlocks.AVALON.get());
            // Both grails share the saint_grail geometry and animation and differ only in texture;
            // e.g. true_grail_model gives textures/item/true_grail_model.png with
            // geo/item/saint_grail.geo.json.
            event.registerItem(grail("true_grail_model"), MagusBlocks.TRUE_GRAIL.get());
            event.registerItem(grail("incomplete_grail_model"), MagusBlocks.INCOMPLETE_GRAIL.get());
            // Excalibur, Excalibur Morgan and the Holy and Corrupted Grails have renderer classes of
            // their own in client.altria.
            event.registerItem(own(org.cyvitix.fate_tensura_addon.client.altria.ExcaliburItemRenderer::new),
                    Fate_tensura_addon.EXCALIBUR_ITEM.get());
            event.registerItem(own(org.cyvitix.fate_tensura_addon.client.altria.ExcaliburMorganItemRenderer::new),
                    Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get());
            event.registerItem(own(org.cyvitix.fate_tensura_addon.client.altria.SaintGrailItemRenderer::new),
                    Fate_tensura_addon.HOLY_GRAIL.get());
            event.registerItem(own(org.cyvitix.fate_tensura_addon.client.altria.CorruptedGrailItemRenderer::new),
                    Fate_tensura_addon.CORRUPTED_GRAIL.get());
            event.registerItem(geo("heracles_axe_sword", "heracles_axe_sword_model"),
                    Fate_tensura_addon.HERACLES_AXE_SWORD.get());
            event.registerItem(geo("vlad_lance", "vlad_lance_model"), Fate_tensura_addon.VLAD_LANCE.get());
            event.registerItem(geo("mozart_baton", "mozart_baton_model"), Fate_tensura_addon.MOZART_BATON.get());
            event.registerItem(geo("aestus_estus", "aestus_estus_model"), Fate_tensura_addon.AESTUS_ESTUS.get());
            event.registerItem(geo("consort_yu_jian", "consort_yu_jian_model"), Fate_tensura_addon.CONSORT_YU_JIAN.get());
            // Here the model name itself ends in _model, so the files looked up are
            // geo/item/red_mead_model.geo.json and animations/item/red_mead_model.animation.json;
            // the next two lines follow the same pattern.
            event.registerItem(geo("red_mead_model", "red_mead_model"), MagusBlocks.RED_MEAD.get());
            event.registerItem(geo("circlet_of_conchobar_model", "circlet_of_conchobar_model"), MagusBlocks.CIRCLET_OF_CONCHOBAR.get());
            event.registerItem(geo("spiral_sword_model", "spiral_sword_model"), MagusBlocks.SPIRAL_SWORD.get());
        }

        private static IClientItemExtensions grail(String texture) {
            return geo("saint_grail", texture);
        }

        /** Hooks whose renderer is built from the factory on the first request and reused after. */
        private static IClientItemExtensions own(java.util.function.Supplier<BlockEntityWithoutLevelRenderer> factory) {
            // Each call returns a new hook with its own cache field, so two items given the same
            // factory would still get separate renderer instances.
            return new IClientItemExtensions() {
                private BlockEntityWithoutLevelRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    if (renderer == null) renderer = factory.get();
                    return renderer;
                }
            };
        }

        /**
         * T is inferred at each call site and only types the model callbacks, which ignore their
         * argument. The model name picks both geometry and animation, texture picks only the png;
         * e.g. geo("vlad_lance", "vlad_lance_model") yields geo/item/vlad_lance.geo.json,
         * animations/item/vlad_lance.animation.json and textures/item/vlad_lance_model.png.
         */
        private static <T extends Item & GeoItem> IClientItemExtensions geo(String model, String texture) {
            return new IClientItemExtensions() {
                private net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer renderer;
                @Override public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The anonymous GeoModel captures model and texture, and as in own the
                    // renderer is built once per hook and then reused.
                    if (renderer == null) renderer = new GeoItemRenderer<T>(new GeoModel<T>() {
                        @Override public net.minecraft.resources.ResourceLocation getModelResource(T a) {
                            return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/item/" + model + ".geo.json");
                        }
                        @Override public net.minecraft.resources.ResourceLocation getTextureResource(T a) {
                            return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/" + texture + ".png");
                        }
                        @Override public net.minecraft.resources.ResourceLocation getAnimationResource(T a) {
                            return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/item/" + model + ".animation.json");
                        }
                    });
                    return renderer;
                }
            };
        }
    }
}
