/*
 * Client-only mod-bus handlers that wire up Daikokuten rendering. They register the mouse and
 * servant entity renderers and the mouse-features layer definition, and they add the costume and
 * mouse-features layers to the player renderers. The renderer constructors and playerLayers all
 * bake MouseFeaturesLayer.LAYER, so they depend on the definition registered in layers.
 */
package org.cyvitix.fate_tensura_addon.client.daikokuten;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.client.servant.ServantHairLayer;
import org.cyvitix.fate_tensura_addon.race.servant.daikokuten.DaikokutenRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DaikokutenClient {

    private DaikokutenClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference fits the provider shape because the constructor takes just the
        // renderer context.
        event.registerEntityRenderer(AllEntities.DAIKOKU_MOUSE.get(), DaikokuMouseRenderer::new);
        // The generic create factory lets one renderer class serve whatever ServantEntity subtype
        // this entity type is declared with.
        event.registerEntityRenderer(AllEntities.DAIKOKUTEN_SERVANT.get(), DaikokutenServantRenderer::create);
    }

    /// Adds the Daikokuten costume and mouse features to every player renderer; both only show for players of
    /// the Daikokuten race.
    @SubscribeEvent
    public static void playerLayers(EntityRenderersEvent.AddLayers event) {
        // Both player skin models get the same layers. Any renderer that is not a PlayerRenderer
        // is skipped, and the costume always uses the slim model whatever the player's own skin
        // model is.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new DaikokutenCostumeLayer(renderer,
                        event.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM),
                        // The costume parts come from the servant hair model.
                        event.getEntityModels().bakeLayer(ServantHairLayer.LAYER)));

                // Mouse ears and tail for players of the Daikokuten race.
                renderer.addLayer(new MouseFeaturesLayer<>(renderer,
                        event.getEntityModels().bakeLayer(MouseFeaturesLayer.LAYER),
                        player -> DaikokutenRace.isDaikokuten(player)
                                ? new MouseFeaturesLayer.Look(1.0F, 6) : null));
            }
        }
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Supplies the ear and tail mesh from createLayer; without it, each bakeLayer call on this
        // location would have no definition to build from.
        event.registerLayerDefinition(MouseFeaturesLayer.LAYER, MouseFeaturesLayer::createLayer);
    }
}
