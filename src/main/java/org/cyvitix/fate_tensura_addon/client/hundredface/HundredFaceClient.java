/*
 * Connects persona rendering to client mod-bus events. The PERSONA menu gets its screen, and both
 * persona entity types get PersonaRenderer. The PersonaParts definition is registered so that
 * renderers and player layers can bake it. Each player renderer then gets a PersonaLookLayer built
 * from the wide, slim and parts roots.
 */
package org.cyvitix.fate_tensura_addon.client.hundredface;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;

/** Client wiring for the persona mode: menu screen, renderers, layer definitions and player layers. */
@EventBusSubscriber(value = Dist.CLIENT, modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD)
public final class HundredFaceClient {
    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private HundredFaceClient() {}

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        event.register(AllMenus.PERSONA.get(), (PersonaInventoryScreen::new));
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // One renderer serves both the persona and the servant.
        event.registerEntityRenderer(AllEntities.PERSONA.get(), PersonaRenderer::new);
        event.registerEntityRenderer(AllEntities.HUNDRED_FACE_SERVANT.get(), PersonaRenderer::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Without this registration, the bakeLayer(PersonaParts.LAYER) calls in PersonaRenderer
        // and playerLayers below have nothing to bake.
        event.registerLayerDefinition(PersonaParts.LAYER, PersonaParts::createLayer);
    }

    /** Adds the persona look layer to every player renderer, one per skin model. */
    @SubscribeEvent
    public static void playerLayers(EntityRenderersEvent.AddLayers event) {
        // getSkins yields each skin model, such as wide and slim. The instanceof check skips any
        // renderer that is not a PlayerRenderer. Every layer built here gets freshly baked roots,
        // but PersonaLookLayer keeps only the first set it receives.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer player) {
                player.addLayer(new PersonaLookLayer(player,
                        event.getEntityModels().bakeLayer(ModelLayers.PLAYER),
                        event.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM),
                        event.getEntityModels().bakeLayer(PersonaParts.LAYER)));
            }
        }
    }
}
