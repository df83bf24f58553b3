package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.event.GateTreasureEvents;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Gate of Babylon — Levitation. Gives survival-mode flight automatically
 * while the treasure is carried, capped at {@link #CEILING} blocks above
 * the terrain beneath (measured each tick from the motion-blocking,
 * no-leaves heightmap). Above the cap the player is pushed back down.
 */
public class LevitationTreasureItem extends TreasureItem {
    /**
     * Cap in blocks above the heightmap top at the player's column. With terrain top at y=64,
     * pushing starts above y=164.
     */
    public static final int CEILING = 100;
    public static final float SPEED = 0.025F;
    private static final String GRANTED = "fate_levitation_granted";

    /** Called every tick for the player. */
    public static void tick(Player player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        if (player.isCreative() || player.isSpectator()) return;

        boolean held = GateTreasureEvents.carries(player, MagusBlocks.LEVITATION_TREASURE.get());
        // The flag records that flight came from this treasure, so removing the treasure strips
        // only flight this class granted.
        boolean wasGranted = player.getPersistentData().getBoolean(GRANTED);
        if (!held && !wasGranted) return;
        if (!held) {
            // Treasure removed — strip the flight we granted ourselves.
            if (player.getPersistentData().getBoolean(GRANTED)) stop(player);
            return;
        }

        // Survival-mode levitation. Re-apply the granted ability state
        // whenever it no longer matches.
        Abilities abilities = player.getAbilities();
        // Re-applied whenever something else turned off mayfly or changed the speed.
        // onUpdateAbilities syncs the change to the client.
        if (!abilities.mayfly || abilities.getFlyingSpeed() != SPEED) {
            abilities.mayfly = true;
            abilities.setFlyingSpeed(SPEED);
            player.onUpdateAbilities();
            player.getPersistentData().putBoolean(GRANTED, true);
        }

        // Ceiling: above the cap, any motion not already falling is replaced by a downward push.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                player.getBlockX(), player.getBlockZ());
        // Motion already at or below -0.1 is left alone, so a player already falling isn't slowed
        // to -0.15.
        if (player.getY() > top + CEILING && player.getDeltaMovement().y > -0.1) {
            Vec3 m = player.getDeltaMovement();
            player.setDeltaMovement(m.x, -0.15, m.z);
            // Makes the server send the changed velocity to the client.
            player.hurtMarked = true;
        }
        // Reset every tick while carried, so landing after a forced descent deals no fall damage.
        player.fallDistance = 0;
    }

    private static void stop(Player player) {
        player.getPersistentData().remove(GRANTED);
        // The flag is cleared first, even for creative or spectator players, whose flight is left
        // untouched.
        if (player.isCreative() || player.isSpectator()) return;
        Abilities a = player.getAbilities();
        a.mayfly = false;
        a.flying = false;
        a.setFlyingSpeed(0.05F);
        player.onUpdateAbilities();
    }
}
