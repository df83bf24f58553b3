/*
 * Holds the client-side hooks for the Ryouma content. The breath handler rebuilds a start point
 * and a direction from the payload's six numbers and passes them to OryouEntity.jet on the loaded
 * client level. The nested Setup class listens on the mod event bus, only on the client. It
 * registers the Oryou dragon renderer and gives the katana item a GeckoLib renderer that is built
 * once and then reused.
 */
package org.cyvitix.fate_tensura_addon.client.ryouma;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity;
import org.cyvitix.fate_tensura_addon.network.RyoumaPayloads;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.ryouma.RyoumaItems;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Client wiring: the Oryou dragon renderer, the katana item renderer and
 * the breath effect receiver.
 */
public final class RyoumaClient {

    private RyoumaClient() {}

    /**
     * Payload x, y and z give the origin and dx, dy and dz the direction; the effect is dropped
     * when no client level is loaded.
     */
    public static void breath(RyoumaPayloads.Breath payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            OryouEntity.jet(level, new Vec3(payload.x(), payload.y(), payload.z()),
                    new Vec3(payload.dx(), payload.dy(), payload.dz()));
        }
    }

    @EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Setup {

        private Setup() {}

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Raw cast so the wildcard registry entry fits the generic parameter of
            // registerEntityRenderer.
            event.registerEntityRenderer((EntityType) AllEntities.ORYOU_DRAGON.get(), OryouDragonRenderer::new);
        }

        @SubscribeEvent
        public static void extensions(RegisterClientExtensionsEvent event) {
            event.registerItem(new IClientItemExtensions() {
                // One renderer is cached for the extension and shared by every katana stack.
                private BlockEntityWithoutLevelRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // Built on the first request instead of at registration, then returned as is
                    // on every later call.
                    if (renderer == null) {
                        // The defaulted GeckoLib model derives its geometry, texture and animation
                        // paths from this one resource location.
                        renderer = new GeoItemRenderer(new DefaultedItemGeoModel(
                                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                                        "mutsunokami_yoshiyuki")));
                    }
                    return renderer;
                }
            }, new Item[]{RyoumaItems.KATANA.get()});
        }
    }
}
