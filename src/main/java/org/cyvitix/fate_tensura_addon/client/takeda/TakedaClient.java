/*
 * Registers client-side renderers for three Takeda entity types, and the armor model used when any
 * of the four Tatenashi pieces is worn. The class is a mod-bus subscriber loaded only on the
 * client, so both handlers run through their events during client setup.
 */
package org.cyvitix.fate_tensura_addon.client.takeda;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.takeda.TakedaItems;

/**
 * Client wiring for the Takeda content: entity renderers and the worn model for the Tatenashi
 * armor.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TakedaClient {

    private TakedaClient() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The game calls each constructor reference with a renderer context when it builds that
        // renderer.
        event.registerEntityRenderer(AllEntities.KUROKUMO.get(), KurokumoRenderer::new);
        event.registerEntityRenderer(AllEntities.FIERY_CAVALRY.get(), FieryCavalryRenderer::new);
        event.registerEntityRenderer(AllEntities.FURINKAZAN_METEOR.get(), FurinkazanMeteorRenderer::new);
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // One extension object serves all four pieces. It ignores the vanilla model and passes
        // TatenashiArmorModel.get() whether the slot is LEGS.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                return TatenashiArmorModel.get(slot == EquipmentSlot.LEGS);
            }
        }, TakedaItems.TATENASHI_HELMET.get(), TakedaItems.TATENASHI_CHESTPLATE.get(),
                TakedaItems.TATENASHI_LEGGINGS.get(), TakedaItems.TATENASHI_BOOTS.get());
    }
}
