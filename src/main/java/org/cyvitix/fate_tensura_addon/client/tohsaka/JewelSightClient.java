/*
 * Keeps a static map from id to colour, aura flag and expiry game time, which accept fills from
 * each sight payload. An entry stays live until the client level's game time passes the payload's
 * tick count after receipt. auras() builds a new map of live aura entries and leaves expired ones
 * in place, while colour() looks up one id and removes it if it has expired. Without a loaded
 * level, accept does nothing and the readers return an empty map or -1.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.cyvitix.fate_tensura_addon.network.TohsakaFxPayloads;

/** Client store of ids revealed by the sight payload, with their colours. */
public final class JewelSightClient {

    /**
     * until is an absolute game tick, and an entry is live while until is at least the current
     * time.
     */
    private record Seen(int colour, boolean aura, long until) {}

    /**
     * A later payload for the same id replaces the earlier entry.
     */
    private static final java.util.Map<Integer, Seen> SEEN = new HashMap<>();

    private JewelSightClient() {}

    public static void accept(TohsakaFxPayloads.Sight payload) {
        if (Minecraft.getInstance().level == null) {
            return;
        }
        // At game time 1000 with 40 ticks, until is 1040: the entry is seen through tick 1040 and
        // expires at 1041.
        long until = Minecraft.getInstance().level.getGameTime() + payload.ticks();
        // ids, colours and flags are read as parallel arrays, with the ids length driving the
        // loop.
        for (int i = 0; i < payload.ids().length; i++) {
            SEEN.put(payload.ids()[i],
                    new Seen(payload.colours()[i], payload.flags()[i] != 0, until));
        }
    }

    /** id → colour for every unexpired entry flagged as an aura. */
    public static java.util.Map<Integer, Integer> auras() {
        // A fresh map each call, so callers cannot alter the store.
        java.util.Map<Integer, Integer> out = new HashMap<>();
        if (Minecraft.getInstance().level == null) {
            return out;
        }
        long now = Minecraft.getInstance().level.getGameTime();
        SEEN.forEach((id, s) -> {
            if (s.aura() && s.until() >= now) {
                out.put(id, s.colour());
            }
        });
        return out;
    }

    /** The colour recorded for this id, or -1 if none or expired. */
    public static int colour(int id) {
        // An empty store returns before the level is consulted.
        if (SEEN.isEmpty() || Minecraft.getInstance().level == null) {
            return -1;
        }
        Seen s = SEEN.get(id);
        if (s == null) {
            return -1;
        }
        if (s.until() < Minecraft.getInstance().level.getGameTime()) {
            // Expired entries are evicted on lookup here, not in auras().
            SEEN.remove(id);
            return -1;
        }
        return s.colour();
    }
}
