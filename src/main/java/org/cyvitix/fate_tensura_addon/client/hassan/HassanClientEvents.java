/*
 * Hides the right arm and sleeve of a stage 4 or higher player's model just before that player is
 * drawn, and restores them right after. The Pre and Post handlers together bracket each player
 * render.
 */
package org.cyvitix.fate_tensura_addon.client.hassan;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.cyvitix.fate_tensura_addon.race.servant.hassan.HassanRace;

/**
 * From stage 4 the player's right arm and sleeve are hidden while the player renders, and shown again afterwards.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class HassanClientEvents {
    private HassanClientEvents() {}

    @SubscribeEvent
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        // Any other entity, or a player below stage 4, leaves the model untouched.
        if (!(event.getEntity() instanceof AbstractClientPlayer player)
                || HassanRace.stage(player) < 4) {
            return;
        }
        setRightArm(event.getRenderer().getModel(), false);
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        // Restores unconditionally because the renderer's model is reused for the next player
        // drawn; without this, one hidden arm would stay hidden for others.
        setRightArm(event.getRenderer().getModel(), true);
    }

    private static void setRightArm(PlayerModel<AbstractClientPlayer> model, boolean visible) {
        model.rightArm.visible = visible;
        model.rightSleeve.visible = visible;
    }
}
