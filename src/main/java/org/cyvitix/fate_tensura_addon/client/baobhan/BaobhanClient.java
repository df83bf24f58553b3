/*
 * Registers the Baobhan client renderers, player layer and item extensions from mod-bus events,
 * and applies incoming taint payloads to client entities. Block entity and entity renderers are
 * bound in one event. The corrupted player layer is added in a separate event, which bakes the
 * servant hair layer once and gives the same root to a CorruptedPlayerLayer on every player skin
 * renderer. taint resolves the payload's entity id in the client level and hands the value to
 * BaobhanSoul.accept.
 */
package org.cyvitix.fate_tensura_addon.client.baobhan;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.baobhan.BaobhanSoul;
import org.cyvitix.fate_tensura_addon.client.servant.ServantHairLayer;
import org.cyvitix.fate_tensura_addon.network.BaobhanPayloads;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Baobhan client setup: the trophy shelf and curse double renderers, the
 * corrupted-player layer built from the baked servant hair layer, and GeckoLib
 * item renderers for the three Baobhan items, each using a defaulted
 * ItemGeoModel named after the item id.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BaobhanClient {
    /**
     * Private constructor, since every member is static.
     */
    private BaobhanClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(BaobhanItems.TROPHY_SHELF_BE.get(), TrophyShelfRenderer::new);
        event.registerEntityRenderer(AllEntities.CURSE_DOUBLE.get(), CurseDoubleRenderer::new);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Baked once per AddLayers event and shared by all player renderers; each layer picks its
        // own named children out of this root.
        ModelPart root = event.getEntityModels().bakeLayer(ServantHairLayer.LAYER);
        for (PlayerSkin.Model skin : event.getSkins()) {
            // The instanceof check skips any skin renderer that is not a PlayerRenderer, so only
            // those get the corrupted layer.
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new CorruptedPlayerLayer(renderer, root));
            }
        }
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // Each id both picks the item in the switch and names the GeckoLib model. For example,
        // "fairy_nail" selects FAIRY_NAIL and the model fate_tensura_addon:fairy_nail. An id with
        // no matching case falls to the FEET_TROPHY default.
        for (String id : new String[]{"lament_hammer", "fairy_nail", "feet_trophy"}) {
            var item = switch (id) {
                case "lament_hammer" -> BaobhanItems.LAMENT_HAMMER.get();
                case "fairy_nail" -> BaobhanItems.FAIRY_NAIL.get();
                default -> BaobhanItems.FEET_TROPHY.get();
            };
            // A separate anonymous extension is made per item, so each item keeps its own renderer
            // field and captured id.
            event.registerItem(new IClientItemExtensions() {
                private BlockEntityWithoutLevelRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The GeckoLib renderer is built on the first getCustomRenderer call and
                    // reused afterwards.
                    if (renderer == null) {
                        renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<>(
                                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", id)));
                    }
                    return renderer;
                }
            }, item);
        }
    }

    /**
     * Does nothing when no level is loaded or the id does not resolve to a LivingEntity in the
     * current client level.
     */
    public static void taint(BaobhanPayloads.Taint payload) {
        var level = Minecraft.getInstance().level;
        if (level != null && level.getEntity(payload.entity()) instanceof LivingEntity entity) {
            BaobhanSoul.accept(entity, payload.taint());
        }
    }
}
