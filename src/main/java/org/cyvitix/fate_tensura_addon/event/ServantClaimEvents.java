/*
 * Keeps each server player's servant claims current by calling ServantClaims.update on login and
 * again every 200 ticks.
 */
package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.servant.ServantClaims;

/** Servant claim updates — on login and every 10 seconds. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class ServantClaimEvents {
    private ServantClaimEvents() {}

    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) ServantClaims.update(player);
    }

    @SubscribeEvent
    public static void onTick(final PlayerTickEvent.Post event) {
        // 200 ticks is 10 seconds at 20 ticks per second. Counting on each player's own tickCount
        // spreads the updates of different players over different ticks.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 200 == 0) {
            ServantClaims.update(player);
        }
    }
}
