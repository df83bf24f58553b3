/*
 * Registers renderer factories for six entity types on the mod event bus, only on the client: the
 * three Babylon renderers, two Enuma Elish renderers and the spear spike renderer. NeoForge finds
 * registerRenderers through the subscriber annotation and calls it during renderer registration.
 * Each constructor reference is later used to build a renderer from the renderer context.
 */
package org.cyvitix.fate_tensura_addon.client.enkidu;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.client.KazikliBeySpikeRenderer;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Registers the client renderers for the Enkidu entities.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EnkiduClientSetup {
    private EnkiduClientSetup() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast lets each registered type type-check against its renderer
        // factory's entity parameter.
        event.registerEntityRenderer((EntityType) AllEntities.BABYLON_WEAPON.get(), BabylonRenderers.Weapon::new);
        event.registerEntityRenderer((EntityType) AllEntities.HEAVEN_CHAIN.get(), BabylonRenderers.Chain::new);
        event.registerEntityRenderer((EntityType) AllEntities.GOLDEN_WALL.get(), BabylonRenderers.Wall::new);
        event.registerEntityRenderer((EntityType) AllEntities.ENUMA_ELISH_FIELD.get(), EnumaElishRenderers.Field::new);
        event.registerEntityRenderer((EntityType) AllEntities.ENUMA_ELISH_LANCE.get(), EnumaElishRenderers.Lance::new);
        event.registerEntityRenderer((EntityType) AllEntities.CLAY_SPEAR_SPIKE.get(),
            KazikliBeySpikeRenderer::new);
    }
}
