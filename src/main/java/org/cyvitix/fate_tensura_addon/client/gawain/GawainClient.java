/*
 * Client-only wiring for the Galatine sword. On the mod bus it gives the sword item a GeckoLib
 * renderer and binds the sun entity type to GalatineSunRenderer. A nested subscriber on the game
 * bus hides the first-person main hand while the sword is in that hand and GalatineSunEntity.aloft
 * reports true for the local player.
 */
package org.cyvitix.fate_tensura_addon.client.gawain;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.entity.gawain.GalatineSunEntity;
import org.cyvitix.fate_tensura_addon.item.gawain.GalatineItem;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.gawain.GawainItems;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GawainClient {

    private GawainClient() {
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The GeckoLib renderer is built on first request and then reused. The model is
                // looked up under excalibur_galatine, but its texture is always the fixed
                // excalibur_galatine_model path.
                if (this.renderer == null) {
                    this.renderer = new GeoItemRenderer<GalatineItem>(
                            new DefaultedItemGeoModel<>(
                                    ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "excalibur_galatine")) {
                                @Override
                                public ResourceLocation getTextureResource(GalatineItem animatable) {
                                    return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                                            "textures/item/excalibur_galatine_model.png");
                                }
                            });
                }
                return this.renderer;
            }
        }, new Item[]{GawainItems.GALATINE.get()});
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast lets the registry entry's generic type pass to the registration
        // method.
        event.registerEntityRenderer((EntityType) AllEntities.GALATINE_SUN.get(), GalatineSunRenderer::new);
    }

    /**
     * With no bus given, this subscriber listens for per-frame game events rather than mod-loading
     * ones.
     */
    @EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
    public static final class Game {
        private Game() {
        }

        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            LocalPlayer player = Minecraft.getInstance().player;
            // Each condition must hold; the hand is hidden only while the sword is in the main
            // hand and the player is aloft.
            if (player != null
                    && event.getHand() == InteractionHand.MAIN_HAND
                    && event.getItemStack().is(GawainItems.GALATINE.get())
                    && GalatineSunEntity.aloft(player)) {
                event.setCanceled(true);
            }
        }
    }
}
