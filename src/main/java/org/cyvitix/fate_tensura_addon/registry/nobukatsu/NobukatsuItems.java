/*
 * Registers one spawn egg for the NOBBU entity; calling the empty init() loads the class so that
 * the static registration runs.
 */
package org.cyvitix.fate_tensura_addon.registry.nobukatsu;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

public final class NobukatsuItems {

    /**
     * Takes the entity holder rather than its value, so the entity type is looked up later instead
     * of when the item is built; the two ints are the egg's base and spot colours.
     */
    public static final DeferredItem<Item> NOBBU_SPAWN_EGG =
            Fate_tensura_addon.ITEMS.register("nobbu_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            AllEntities.NOBBU,
                            0x36363C,
                            0xEEC660,
                            new Item.Properties()));

    private NobukatsuItems() {}

    public static void init() {
        // no-op — referencing the class triggers its static initialisers
    }
}
