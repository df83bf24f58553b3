package org.cyvitix.fate_tensura_addon.client.aozaki;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;

/**
 * Client half of the redshift hair: tracks which entities currently show it
 * and since when, and adds the hair layer to the player renderers.
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class RedshiftClient {

    /** Ticks the hair takes to grow to full length. */
    private static final int GROW = 20;

    /** When the hair started growing and when it expires, by the game clock. */
    private record Worn(long since, long until) {}

    /**
     * Keyed by entity id. Entries leave only when grown() finds them expired or on logout.
     */
    private static final Map<Integer, Worn> WORN = new HashMap<>();

    private RedshiftClient() {}

    private static long now() {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded, time reads 0.
        return level == null ? 0L : level.getGameTime();
    }

    /** A packet arrived - extend the entry for this entity. */
    public static void accept(AozakiPayloads.Redshift payload) {
        long now = now();
        var old = WORN.get(payload.entity());
        // Start a fresh grow if the previous entry had already expired.
        WORN.put(payload.entity(), new Worn(old == null || old.until() < now ? now : old.since(), now + 45));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Ids from the old world could otherwise match entities in the next one.
        WORN.clear();
    }

    /** How far the hair has grown on {@code entity}, 0.05 to 1, or 0 when it is not shown. */
    static float grown(Entity entity, float pt) {
        var worn = WORN.get(entity.getId());
        long now = now();
        if (worn == null) {
            return 0;
        }
        if (worn.until() < now) {
            // Expired - drop the entry.
            WORN.remove(entity.getId());
            return 0;
        }
        // Ten ticks in with pt 0.5 gives 0.525; the 0.05 floor keeps a just-started entry visibly
        // above zero.
        return Mth.clamp((now - worn.since() + pt) / GROW, 0.05F, 1.0F);
    }

    @EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            for (PlayerSkin.Model skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    // Only PlayerRenderer skins get the layer; other renderers are skipped.
                    renderer.addLayer(new RedshiftHairLayer(renderer));
                }
            }
        }
    }
}
