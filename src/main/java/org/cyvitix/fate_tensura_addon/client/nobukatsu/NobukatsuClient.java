/*
 * Registers the summons' client rendering on the mod event bus, on the client side only. It
 * registers four entity renderers and two model layer definitions. The layer definitions are what
 * the renderers' context.bakeLayer calls bake, so each renderer needs its layer registered here.
 */
package org.cyvitix.fate_tensura_addon.client.nobukatsu;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Client-side registration for the summons: the entity renderers and the
 * layer definitions.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NobukatsuClient {

    private NobukatsuClient() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) AllEntities.NOBBU.get(), NobbuRenderer::new);
        event.registerEntityRenderer((EntityType) AllEntities.DEMON_SKELETON.get(), DemonSkeletonRenderer::new);
        // The no-op renderer gives this entity no drawn model.
        event.registerEntityRenderer((EntityType) AllEntities.HEAVEN_FIRE.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) AllEntities.SCATTERING.get(), ScatteringRenderer::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Without this entry, NobbuRenderer's bake of NobbuGear.LAYER would have no definition to
        // build from.
        event.registerLayerDefinition(NobbuGear.LAYER, NobbuGear::createLayer);
        event.registerLayerDefinition(DemonSkeletonModel.LAYER, DemonSkeletonModel::createLayer);
    }
}
