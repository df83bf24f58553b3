package org.cyvitix.fate_tensura_addon.client.vangogh;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Hides the player's own head and legs while a Van Gogh player renders in god
 * form, so the sunflower and gown replace them.
 *
 * <p>Visibility is restored in the Post event of every player render.</p>
 */
@EventBusSubscriber(modid = "fate_tensura_addon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class VanGoghLookEvents {
    private VanGoghLookEvents() {}

    @SubscribeEvent
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
        if (!VanGoghLayer.isGod(player)) return;
        // The renderer's model is shared by every player it draws, so these flags leak to later
        // players unless Post resets them.
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        setLegs(model, false);
        setHead(model, false);
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        // The reset is unconditional and does not check god form. This way a player who left god
        // form between Pre and Post, or any player after a hidden one, renders normally.
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        setLegs(model, true);
        setHead(model, true);
    }

    /**
     * The pants overlays are hidden with the legs, and below the hat with the head. Otherwise
     * those outer layers would still float where the hidden parts were.
     */
    private static void setLegs(PlayerModel<AbstractClientPlayer> model, boolean visible) {
        model.leftLeg.visible = visible;
        model.rightLeg.visible = visible;
        model.leftPants.visible = visible;
        model.rightPants.visible = visible;
    }

    private static void setHead(PlayerModel<AbstractClientPlayer> model, boolean visible) {
        model.head.visible = visible;
        model.hat.visible = visible;
    }
}
