/*
 * Registers client-only rendering on the mod event bus: one model layer, two player render layers,
 * two entity renderers, GeckoLib renderers for a set of weapon and body-part items, and one item
 * property. The layer definition registered first is baked again in addLayers for each of the two
 * player layers. Every item renderer comes from itemRenderer, which builds its GeckoLib renderer
 * only when it is first requested. The graft part's model property is registered during client
 * setup through deferred work.
 */
package org.cyvitix.fate_tensura_addon.client.hassan;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.client.ibaraki.RashoumonArmRenderer;
import org.cyvitix.fate_tensura_addon.client.serenity.SerenityMaskLayer;
import org.cyvitix.fate_tensura_addon.item.GraftPartItem;
import org.cyvitix.fate_tensura_addon.race.servant.hassan.HassanRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** Client-side registration of player layers, entity renderers and item models. */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HassanClientSetup {
    private HassanClientSetup() {}

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // This registration must exist so that the bakeLayer calls in addLayers can find
        // HassanLayer.LAYER.
        event.registerLayerDefinition(HassanLayer.LAYER, HassanLayer::createLayer);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Runs once per player skin model. Skins whose renderer is not a PlayerRenderer get no
        // layers.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                // Each call to bakeLayer produces a separate model. The predicate is true only for
                // slim-armed skins.
                renderer.addLayer(new HassanLayer<>(renderer, event.getEntityModels().bakeLayer(HassanLayer.LAYER),
                    HassanRace::stage, player -> player.getSkin().model() == PlayerSkin.Model.SLIM));
                // The mask layer is built from its own baking of the same HassanLayer definition.
                renderer.addLayer(new SerenityMaskLayer(renderer,
                    event.getEntityModels().bakeLayer(HassanLayer.LAYER)));
            }
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AllEntities.ZABANIYA.get(), ZabaniyaRenderer::new);
        event.registerEntityRenderer(AllEntities.RASHOUMON_ARM.get(), RashoumonArmRenderer::new);
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The first argument picks the geo and animation files, and the second picks the texture.
        // So the magisteel variants share the dirk or serenity_kunai model and animation, while
        // each uses its own texture.
        event.registerItem(itemRenderer("dirk", "dirk"),
            Fate_tensura_addon.DIRK.get());
        event.registerItem(itemRenderer("serenity_kunai", "serenity_kunai"),
            Fate_tensura_addon.SERENITY_KUNAI.get());
        event.registerItem(itemRenderer("serenity_kunai", "low_magisteel_serenity_kunai"),
            Fate_tensura_addon.LOW_MAGISTEEL_SERENITY_KUNAI.get());
        event.registerItem(itemRenderer("serenity_kunai", "high_magisteel_serenity_kunai"),
            Fate_tensura_addon.HIGH_MAGISTEEL_SERENITY_KUNAI.get());
        event.registerItem(itemRenderer("serenity_kunai", "pure_magisteel_serenity_kunai"),
            Fate_tensura_addon.PURE_MAGISTEEL_SERENITY_KUNAI.get());
        event.registerItem(itemRenderer("dirk", "low_magisteel_dirk"),
            Fate_tensura_addon.LOW_MAGISTEEL_DIRK.get());
        event.registerItem(itemRenderer("dirk", "high_magisteel_dirk"),
            Fate_tensura_addon.HIGH_MAGISTEEL_DIRK.get());
        event.registerItem(itemRenderer("dirk", "pure_magisteel_dirk"),
            Fate_tensura_addon.PURE_MAGISTEEL_DIRK.get());
        event.registerItem(itemRenderer("zabaniya_heart", "zabaniya_heart"),
            Fate_tensura_addon.ZABANIYA_HEART.get());
        // This item comes from MagusBlocks rather than the main mod class, but it is rendered the
        // same way.
        event.registerItem(itemRenderer("severed_oni_arm", "severed_oni_arm"),
            MagusBlocks.SEVERED_ONI_ARM.get());
        event.registerItem(itemRenderer("bone_sword", "bone_sword"),
            Fate_tensura_addon.BONE_SWORD.get());
        event.registerItem(itemRenderer("roland_durandal", "roland_durandal"),
            Fate_tensura_addon.ROLAND_DURANDAL.get());
    }

    /** A lazily built GeckoLib item renderer for the named model and its texture. */
    private static <T extends Item & GeoItem> IClientItemExtensions itemRenderer(String name, String texture) {
        // Each call creates a separate extension object, so each item gets its own renderer even
        // when items share a model name.
        return new IClientItemExtensions() {
            // Cached per extension and null until getCustomRenderer is first called.
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built the first time it is requested instead of at registration, then reused on
                // every later call.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<T>(new GeoModel<T>() {
                        @Override
            public ResourceLocation getModelResource(T animatable) {
                // For example, name "dirk" resolves to geo/item/dirk.geo.json.
                return ResourceLocation.fromNamespaceAndPath(
                    "fate_tensura_addon", "geo/item/" + name + ".geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(T animatable) {
                // For example, texture "low_magisteel_dirk" resolves to
                // textures/item/low_magisteel_dirk_model.png.
                return ResourceLocation.fromNamespaceAndPath(
                    "fate_tensura_addon", "textures/item/" + texture + "_model.png");
            }

            @Override
            public ResourceLocation getAnimationResource(T animatable) {
                return ResourceLocation.fromNamespaceAndPath(
                    "fate_tensura_addon", "animations/item/" + name + ".animation.json");
            }
                    });
                }
                return renderer;
            }
        };
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread instead of running it during
        // parallel setup. The part_slot property value is the ordinal of the stack's slot, so the
        // third slot constant gives 2.
        event.enqueueWork(() -> ItemProperties.register(
            Fate_tensura_addon.GRAFT_PART.get(),
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "part_slot"),
            (stack, level, entity, seed) -> GraftPartItem.slot(stack).ordinal()));
    }
}
