/*
 * Registers client rendering for two items during the mod-bus client-extension registration event:
 * one is drawn as an animated GeckoLib armour model when worn, the other as an animated GeckoLib
 * item model. Both renderers take their geometry, texture and animation from one helper that
 * builds an anonymous GeoModel answering fixed resource locations in the mod namespace. Each
 * extension builds its renderer on the first request and reuses it for every later call.
 */
package org.cyvitix.fate_tensura_addon.client.medusa;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.BreakerGorgonItem;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib client renderers for the medusa-route item gear:
 * <ul>
 *   <li><b>Breaker Gorgon</b>: rendered as a GeckoLib armour model.</li>
 *   <li><b>Bellerophon</b>: rendered as a GeckoLib item model.</li>
 * </ul>
 * Both use geo/texture/animation resources from the {@code fate_tensura_addon} namespace.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MedusaItemRenderers {

    private MedusaItemRenderers() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    /**
     * The returned model ignores the animatable it is given and answers the same three locations
     * for every item instance; a path such as "geo/weapon/bellerophon.geo.json" becomes
     * fate_tensura_addon:geo/weapon/bellerophon.geo.json.
     */
    private static <T extends Item & GeoItem> GeoModel<T> model(String geo, String texture, String animation) {
        return new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(T animatable) {
                return id(geo);
            }

            @Override
            public ResourceLocation getTextureResource(T animatable) {
                return id(texture);
            }

            @Override
            public ResourceLocation getAnimationResource(T animatable) {
                return id(animation);
            }
        };
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
                    // Null until the first armour-model request; after that, one renderer serves
                    // every entity wearing the item.
                    private GeoArmorRenderer<BreakerGorgonItem> renderer;

                    @Override
                    @SuppressWarnings("unchecked")
                    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                                   EquipmentSlot slot, HumanoidModel<?> original) {
                        if (renderer == null) {
                            renderer = new GeoArmorRenderer<>(model(
                                    "geo/armor/breaker_gorgon.geo.json",
                                    "textures/armor/breaker_gorgon.png",
                                    "animations/armor/breaker_gorgon.animation.json"));
                        }
                        // The single cached renderer is shared across entities, stacks and slots,
                        // so this call's entity, stack, slot and base model must be loaded into it
                        // each time before it is returned.
                        renderer.prepForRender(entity, stack, slot, original);
                        // GeoArmorRenderer is itself a HumanoidModel, so the renderer is handed
                        // back directly as the armour model.
                        return renderer;
                    }
                },
                Fate_tensura_addon.BREAKER_GORGON_ITEM.get());

        event.registerItem(new IClientItemExtensions() {
                    private BlockEntityWithoutLevelRenderer renderer;

                    @Override
                    @SuppressWarnings("unchecked")
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        // Built once on first use; the item renderer receives the stack through
                        // its own render call, so no per-call preparation is needed here.
                        if (renderer == null) {
                            renderer = new GeoItemRenderer<>(model(
                                    "geo/weapon/bellerophon.geo.json",
                                    "textures/item/bellerophon_model.png",
                                    "animations/weapon/bellerophon.animation.json"));
                        }
                        return renderer;
                    }
                },
                Fate_tensura_addon.BELLEROPHON_ITEM.get());
    }
}
