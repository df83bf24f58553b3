// Stand-in for NeoForge's ItemAbilities: the item abilities NeoForge names.
package net.neoforged.neoforge.common;

import java.util.Set;

public final class ItemAbilities {
    private ItemAbilities() {}

    /** A sword's sweep attack. */
    public static final ItemAbility SWORD_SWEEP = ItemAbility.get("sword_sweep");
    /** Blocking with a shield. */
    public static final ItemAbility SHIELD_BLOCK = ItemAbility.get("shield_block");

    /** What a shield can do. */
    public static final Set<ItemAbility> DEFAULT_SHIELD_ACTIONS = Set.of(SHIELD_BLOCK);
}
