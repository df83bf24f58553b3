package org.cyvitix.fate_tensura_addon.client.medusa;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Client-side driver for lamia form:
 * <ul>
 *   <li>{@link #onRenderPre} hides the leg and pants parts of the player model while in lamia form</li>
 *   <li>{@link #onClientTick} ticks the Bridle Comet client state</li>
 *   <li>{@link #onLogout} resets all client state</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class MedusaClientEvents {

    private MedusaClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        // Only client-side players are touched, and the cast below assumes the renderer's model is
        // a PlayerModel. The parts are hidden before the model draws in this frame.
        if (event.getEntity() instanceof AbstractClientPlayer player
                && LamiaFormClientState.isLamia(player)) {
            setLegs(event.getRenderer().getModel(), false);
        }
    }

    private static void setLegs(PlayerModel<AbstractClientPlayer> model, boolean visible) {
        model.leftLeg.visible = visible;
        model.rightLeg.visible = visible;
        model.leftPants.visible = visible;
        model.rightPants.visible = visible;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        // Runs once per client tick, at the start of the tick.
        BridleCometClientState.tick();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // All three client states are dropped on logout so that no lamia, tail-motion or Bridle
        // Comet state carries into the next session.
        LamiaFormClientState.clear();
        LamiaTailLayer.clearMotion();
        BridleCometClientState.clear();
    }
}
