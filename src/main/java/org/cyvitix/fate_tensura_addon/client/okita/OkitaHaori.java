package org.cyvitix.fate_tensura_addon.client.okita;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.cyvitix.fate_tensura_addon.network.OkitaPayloads;

/**
 * Client-side record of which entities wear the haori: each is marked for fifty
 * ticks after its packet arrives, or until a packet turns it off.
 */
public final class OkitaHaori {
	/**
	 * Keyed by entity id and holding the game time the mark expires. Expired entries stay until a
	 * later packet replaces or removes them.
	 */
	private static final Map<Integer, Long> WORN = new HashMap<>();

	private OkitaHaori() {
	}

	public static void accept(OkitaPayloads.Coat payload) {
		ClientLevel level = Minecraft.getInstance().level;
		// Without a level the packet is dropped.
		if (level == null) {
			return;
		}
		if (payload.on()) {
			// Each "on" packet marks the entity for 50 ticks from now.
			WORN.put(payload.id(), level.getGameTime() + 50L);
		} else {
			WORN.remove(payload.id());
		}
	}

	/** Whether the haori is on {@code entity} this tick — read by {@link OkitaHaoriLayer}. */
	public static boolean worn(Entity entity) {
		Long until = WORN.get(entity.getId());
		// Strictly before the expiry tick; at that tick the haori is no longer shown.
		return until != null && entity.level().getGameTime() < until;
	}
}
