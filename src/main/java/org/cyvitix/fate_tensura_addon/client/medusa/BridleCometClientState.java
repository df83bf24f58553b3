/*
 * Drives a mounted comet dive on the client: accept() records the game tick at which the dive
 * ends, and tick() pushes the player's vehicle along the dive direction each tick until then.
 */
package org.cyvitix.fate_tensura_addon.client.medusa;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BridleOfChivalrySkill;
import org.cyvitix.fate_tensura_addon.network.BridleCometPayload;

/** Client-local state for the Bridle of Chivalry's comet dive. */
public final class BridleCometClientState {
    /**
     * Long.MIN_VALUE means no active dive, since the game time is always greater.
     */
    private static long until = Long.MIN_VALUE;

    private BridleCometClientState() {}

    public static void accept(BridleCometPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        until = payload.ticks() > 0 ? mc.level.getGameTime() + payload.ticks() : Long.MIN_VALUE;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // The dive stays active up to and including the tick equal to until.
        if (player == null || mc.level == null || mc.level.getGameTime() > until) return;
        Entity mount = player.getVehicle();
        if (mount == null) {
            // Having no vehicle ends the dive at once.
            until = Long.MIN_VALUE;
            return;
        }
        mount.setDeltaMovement(BridleOfChivalrySkill.diveDirection(player.getLookAngle()).scale(2.6));
        // Both fall distances are reset each tick, so the dive builds up none.
        mount.fallDistance = 0.0f;
        player.fallDistance = 0.0f;
    }

    public static void clear() {
        until = Long.MIN_VALUE;
    }
}
