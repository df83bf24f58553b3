/*
 * Lets client code pull the visual time of day toward noon while an announced sun is within 96
 * blocks of the local player. Payloads passed to accept start or refresh a sun's timestamp, or
 * drop it. Each client tick drops stale entries, checks distance, and moves a 0..1 blend by one
 * fortieth. timeOfDay applies that blend to a real time value.
 */
package org.cyvitix.fate_tensura_addon.client.gawain;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.cyvitix.fate_tensura_addon.network.GawainPayloads;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class NightlessSky {

    private static final float FADE_TICKS = 40.0F;

    /**
     * Maps entity id to the game time of its last "on" payload; a sun stays listed only while it
     * keeps being refreshed.
     */
    private static final Map<Integer, Long> SUNS = new HashMap<>();

    /** How much real night has been overwritten, 0 (truth) to 1 (forever noon). */
    private static float blend;

    private NightlessSky() {
    }

    /**
     * A repeated "on" only moves the timestamp forward; payloads that arrive with no level loaded
     * are dropped.
     */
    public static void accept(GawainPayloads.Nightless payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        if (payload.on()) {
            SUNS.put(payload.id(), level.getGameTime());
        } else {
            SUNS.remove(payload.id());
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            // Leaving the world resets all state, so a later world starts with the real sky.
            SUNS.clear();
            blend = 0.0F;
            return;
        }

        long now = level.getGameTime();
        // Drops entries not refreshed for over 80 ticks, and entries stamped in the future, as
        // happens when game time is lower than before.
        SUNS.values().removeIf(seen -> now - seen > 80L || now < seen);

        boolean near = false;
        for (int id : SUNS.keySet()) {
            Entity sun = level.getEntity(id);
            // Compares squared distances; ids whose entity isn't loaded on the client don't count.
            if (sun != null && sun.distanceToSqr(mc.player) <= 96.0D * 96.0D) {
                near = true;
                break;
            }
        }

        // The blend moves 1/40 per tick, so a full fade in or out takes 40 ticks; clamping keeps
        // it within 0..1.
        blend = Math.max(0.0F, Math.min(1.0F, blend + (near ? 1.0F : -1.0F) / FADE_TICKS));
    }

    /**
     * Pulls the visual time of day towards noon by the current blend, leaving {@code real}
     * untouched. Above 0.5 noon is taken as 1.0, otherwise as 0.0.
     */
    public static float timeOfDay(float real) {
        if (blend <= 0.0F) {
            return real;
        }
        // Example: real 0.3 with blend 0.5 gives 0.15; real 0.8 with blend 0.5 gives 0.9.
        float noon = real > 0.5F ? 1.0F : 0.0F;
        return real + (noon - real) * blend;
    }
}
