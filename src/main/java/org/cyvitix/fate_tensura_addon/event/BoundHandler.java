/*
 * Enforces the Bound effect by cancelling two events: incoming damage whose direct source is a
 * Bound living entity, and right-click item use by a Bound player.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

@EventBusSubscriber(modid = "fate_tensura_addon")
public class BoundHandler {

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // a Bound entity can't deal direct damage
        if (event.getSource().getDirectEntity() instanceof LivingEntity atk
                && atk.hasEffect(AllEffects.BOUND)) {
            // The check uses the direct entity, so for projectile damage it is the projectile, not
            // its shooter, that must carry Bound.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        // a Bound player can't use items
        if (event.getEntity().hasEffect(AllEffects.BOUND)) {
            event.setCanceled(true);
        }
    }
}
