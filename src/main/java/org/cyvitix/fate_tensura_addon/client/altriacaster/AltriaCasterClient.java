/*
 * Wires up the client side of the Altria Caster content. It keeps a client copy of the Camelot
 * walls, replaced from the walls payload and emptied on logout. It also registers the hope petal
 * particle, the Avalon layer for player renderers, four entity renderers and GeckoLib renderers
 * for three items. The outer class handles mod-bus registration events, and the nested Game class
 * handles the connection event on the default game bus.
 */
package org.cyvitix.fate_tensura_addon.client.altriacaster;

import java.util.List;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.altriacaster.CamelotWalls;
import org.cyvitix.fate_tensura_addon.client.servant.ServantHairLayer;
import org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Mod-bus subscriber that only loads on the physical client, so the registration handlers below
 * never run on a dedicated server.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AltriaCasterClient {

    /**
     * Holds only static handlers and is not meant to be instantiated.
     */
    private AltriaCasterClient() {
    }

    /** Mirrors the walls synced by the server on the client. */
    public static void walls(AltriaCasterPayloads.Walls payload) {
        // Replaces the whole list rather than merging, so the client copy always matches the
        // latest payload exactly.
        CamelotWalls.CLIENT = payload.walls();
    }

    /**
     * No bus is given here, so this nested class listens on the default game bus, which carries
     * connection events such as logging out.
     */
    @EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
    public static final class Game {

        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Empties the copy so walls from one server do not linger when another world is
            // joined.
            CamelotWalls.CLIENT = List.of();
        }
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event) {
        // The provider receives the particle's registered sprite set and picks its sprites from
        // it.
        event.registerSpriteSet(AllParticles.HOPE_PETAL.get(), HopePetalParticle.Provider::new);
    }

    /** Avalon layer - baked from the hair mesh, added to every player renderer. */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // The Avalon pieces are baked from the servant hair layer definition, and that one baked
        // root is shared by the layers added to every skin's renderer.
        var root = event.getEntityModels().bakeLayer(ServantHairLayer.LAYER);
        for (PlayerSkin.Model skin : event.getSkins()) {
            // Only PlayerRenderer instances get the layer, because AvalonPlayerLayer reads the
            // player model's bones.
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new AvalonPlayerLayer(renderer, root));
            }
        }
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer constructor serves directly as the provider the game calls with its render
        // context.
        event.registerEntityRenderer(AllEntities.LIGHT_DISC.get(), LightDiscRenderer::new);
        event.registerEntityRenderer(AllEntities.FAIRY_KNIGHT.get(), FairyKnightRenderer::new);
        event.registerEntityRenderer(AllEntities.KNIGHT_LANCE.get(), KnightLanceRenderer::new);
        event.registerEntityRenderer(AllEntities.CARNWENNAN_BLADE.get(), CarnwennanBladeRenderer::new);
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {

            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The GeckoLib renderer is built on the first request, not during registration,
                // and the same instance is returned on every later call.
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel(ResourceLocation.fromNamespaceAndPath(
                            "fate_tensura_addon", "staff_of_selection")));
                }
                return renderer;
            }
        }, AltriaCasterItems.STAFF_OF_SELECTION.get());
        // Each geo call returns a separate extension with its own lazily built renderer, so the
        // two items never share one.
        event.registerItem(geo("marmyadose"), AltriaCasterItems.MARMYADOSE.get());
        event.registerItem(geo("carnwennan"), AltriaCasterItems.CARNWENNAN.get());
    }

    /**
     * Builds an item extension whose renderer uses the default GeckoLib item model named by name
     * in the mod namespace, created on first use and then cached in that extension.
     */
    private static IClientItemExtensions geo(String name) {
        return new IClientItemExtensions() {

            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel(ResourceLocation.fromNamespaceAndPath(
                            "fate_tensura_addon", name)));
                }
                return renderer;
            }
        };
    }
}
