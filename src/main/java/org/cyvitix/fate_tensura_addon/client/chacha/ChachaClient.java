/*
 * Registers the client rendering for the Chacha content on the mod bus. The blade item gets a
 * GeckoLib renderer that is built on first request, and the revenant and Phoenix entity types are
 * bound to their renderer constructors. The nested Game class subscribes without the MOD bus
 * argument and cancels the drawing of anything mounted on a Phoenix, including the local player's
 * first-person hands. The private glowing helper builds the item renderer that the blade's
 * extension caches.
 */
package org.cyvitix.fate_tensura_addon.client.chacha;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.entity.chacha.PhoenixEntity;
import org.cyvitix.fate_tensura_addon.registry.chacha.ChachaItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Client wiring for the Chacha content (item and entity renderers, render hooks). */
@SuppressWarnings({"unchecked", "rawtypes"})
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ChachaClient {
    // The class holds only static event handlers and is never instantiated.
    private ChachaClient() {
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // the blade uses a lazily created glowing GeckoLib renderer
        event.registerItem(new IClientItemExtensions() {
            // Stays null until the first getCustomRenderer call, so the GeckoLib model and glow
            // layer are built when the blade is first drawn rather than during registration.
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = glowing("chacha_blade");
                return renderer;
            }
        }, ChachaItems.CHACHA_BLADE.get());
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Constructor references: the game calls each with a renderer context when it creates
        // entity renderers.
        event.registerEntityRenderer(AllEntities.TOYOTOMI_REVENANT.get(), ToyotomiRevenantRenderer::new);
        event.registerEntityRenderer(AllEntities.PHOENIX.get(), PhoenixRenderer::new);
    }

    // ────────────────────────────────────────────────────────────────────
    //  Phoenix mount rendering
    // ────────────────────────────────────────────────────────────────────

    /**
     * Hides the bodies of entities riding a Phoenix and the first-person hands
     * of the local player while mounted, so only the bird is drawn.
     */
    @EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
    public static final class Game {
        private Game() {
        }

        @SubscribeEvent
        public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
            // Cancelling the pre-render event skips drawing any living entity whose vehicle is a
            // Phoenix, so riders are not shown on top of the bird.
            if (event.getEntity().getVehicle() instanceof PhoenixEntity) event.setCanceled(true);
        }

        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            // The player is null while no world is loaded, so it is checked before its vehicle is
            // read.
            LocalPlayer p = Minecraft.getInstance().player;
            if (p != null && p.getVehicle() instanceof PhoenixEntity) event.setCanceled(true);
        }
    }

    /**
     * GeckoLib item renderer with the default item model for {@code name}, the
     * {@code textures/item/<name>_model.png} texture and an auto-glowing layer.
     */
    private static <T extends Item & GeoItem> GeoItemRenderer<T> glowing(String name) {
        // The geometry and animation use GeckoLib's default item paths for name, but the texture
        // is overridden to textures/item/<name>_model.png; name is captured by the anonymous model
        // subclass.
        GeoItemRenderer<T> renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<T>(
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name)) {
            @Override
            public ResourceLocation getTextureResource(T animatable) {
                return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                        "textures/item/" + name + "_model.png");
            }
        });
        // The glow layer needs the renderer instance, so it is added after construction.
        renderer.addRenderLayer(new AutoGlowingGeoLayer<>(renderer));
        return renderer;
    }
}
