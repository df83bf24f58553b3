package org.cyvitix.fate_tensura_addon.territory.burrow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * In-memory servant-to-master links and grudges held by a burrow owner's folk.
 */
public final class BurrowFolk {
	/**
	 * Servant UUID to master UUID, kept in memory only. Each servant has at most one master, so
	 * setting a new one replaces the old.
	 */
	private static final Map<UUID, UUID> MASTERS = new ConcurrentHashMap<>();

	public static void setMaster(UUID servant, @Nullable UUID master) {
		// A null master unlinks the servant.
		if (master == null) MASTERS.remove(servant);
		else MASTERS.put(servant, master);
	}

	public static boolean isMasterOf(UUID servant, Entity player) {
		return player.getUUID().equals(MASTERS.get(servant));
	}

	/** Every servant whose master is this entity. */
	public static List<UUID> servantsOf(Entity player) {
		List<UUID> out = new ArrayList<>();
		// This scans every link, so cost grows with the total number of servants. The order of the
		// result is not defined.
		for (Map.Entry<UUID, UUID> e : MASTERS.entrySet()) {
			if (e.getValue().equals(player.getUUID())) out.add(e.getKey());
		}
		return out;
	}

	@Nullable
	public static UUID masterOf(UUID servant) {
		return MASTERS.get(servant);
	}

	/** Forgets every master link; grudges are kept. */
	public static void clear() {
		MASTERS.clear();
	}

	// ---- Grudges: per owner, offenders are remembered until an absolute expiry time ----

	private static final Map<UUID, Map<UUID, Long>> OFFENDERS = new ConcurrentHashMap<>();
	/** How long a grudge lasts: ten minutes. */
	private static final long GRUDGE = 10 * 60 * 1000L;

	/** Remember that {@code offender} wronged {@code owner}'s folk. */
	public static void offended(UUID owner, UUID offender) {
		// Offending again resets the expiry to ten minutes from now; it is not added to the time
		// left. The expiry uses wall-clock time, not game ticks.
		OFFENDERS.computeIfAbsent(owner, k -> new ConcurrentHashMap<>())
				.put(offender, System.currentTimeMillis() + GRUDGE);
	}

	/** Is {@code entity} currently held a grudge against by {@code owner}'s folk? */
	public static boolean offender(@Nullable UUID owner, Entity entity) {
		if (owner == null) return false;
		Map<UUID, Long> map = OFFENDERS.get(owner);
		if (map == null) return false;
		Long until = map.get(entity.getUUID());
		if (until == null) return false;
		// Expired grudges are only dropped when they are checked here. At exactly the expiry
		// millisecond the grudge still holds.
		if (until < System.currentTimeMillis()) {
			map.remove(entity.getUUID()); // the grudge has expired
			return false;
		}
		return true;
	}

	private BurrowFolk() {
	}
}
