/*
 * Common view of a craftable work, chosen by kind: kind 1 lists the TinkerWork values, any other
 * kind the carved PuppetParts.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface Carving {
	/**
	 * Carved puppet parts in declaration order, built once.
	 */
	List<PuppetPart> CARVED = Arrays.stream(PuppetPart.values()).filter(PuppetPart::carved).toList();

	String id();

	int ordinal();

	int tier();

	List<PuppetPart.Cost> costs();

	int ticks();

	int yield();

	boolean metal();

	ItemStack result();

	static List<? extends Carving> catalogue(int kind) {
		return kind == 1 ? List.of(TinkerWork.values()) : CARVED;
	}

	static Carving at(int kind, int index) {
		List<? extends Carving> all = catalogue(kind);
		// floorMod wraps any index, e.g. -1 picks the last entry.
		return all.get(Math.floorMod(index, all.size()));
	}

	@Nullable
	static Carving byId(int kind, String id) {
		// First match wins; null when no entry has this id.
		for (Carving c : catalogue(kind)) {
			if (c.id().equals(id)) {
				return c;
			}
		}
		return null;
	}
}
