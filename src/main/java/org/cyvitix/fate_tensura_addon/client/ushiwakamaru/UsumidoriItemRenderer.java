/*
 * Supplies the client-side renderer for the Usumidori item. The constructor gives GeckoLib an
 * anonymous model whose three getters ignore the item passed in, so every stack uses the same
 * model, texture and animation files. A mod-bus subscriber, running on the client only, registers
 * client extensions for the item. Those extensions build the renderer the first time it is
 * requested and then keep it.
 */
package org.cyvitix.fate_tensura_addon.client.ushiwakamaru;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.UsumidoriItem;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib item renderer for Usumidori. Binds the weapon model, texture and animation.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class UsumidoriItemRenderer extends GeoItemRenderer<UsumidoriItem> {

    /**
     * All three paths sit under the mod's namespace; renaming or moving an asset file means
     * changing the matching constant here.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "geo/weapon/usumidori.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/item/usumidori_model.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "animations/weapon/usumidori.animation.json");

    public UsumidoriItemRenderer() {
        super(new GeoModel<>() {
            // The animatable argument is unused, so item state cannot pick a different resource.
            @Override
            public ResourceLocation getModelResource(UsumidoriItem animatable) {
                return MODEL;
            }

            @Override
            public ResourceLocation getTextureResource(UsumidoriItem animatable) {
                return TEXTURE;
            }

            @Override
            public ResourceLocation getAnimationResource(UsumidoriItem animatable) {
                return ANIMATION;
            }
        });
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The item comes from the registry holder's get(), which is read when this event fires.
        event.registerItem(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first call rather than during registration, then
                // cached in this extension instance and returned for every later call.
                if (renderer == null) renderer = new UsumidoriItemRenderer();
                return renderer;
            }
        }, Fate_tensura_addon.USUMIDORI_ITEM.get());
    }
}
