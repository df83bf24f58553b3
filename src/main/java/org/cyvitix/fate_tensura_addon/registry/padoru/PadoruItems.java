/*
 * Registers a spawn egg item for the Padoru entity on the shared item register. The registration
 * is queued when this class is first loaded, so calling the empty init method from setup code is
 * what makes it happen.
 */
package org.cyvitix.fate_tensura_addon.registry.padoru;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/** Registers the Padoru spawn egg. */
public final class PadoruItems {

    private PadoruItems() {
    }

    /**
     * The register builds the item lazily, and the egg receives the entity holder rather than its
     * value, so the entity type need not exist yet when this field is initialized.
     */
    public static final DeferredItem<Item> PADORU_SPAWN_EGG =
            Fate_tensura_addon.ITEMS.register("padoru_spawn_egg",
                    () -> new DeferredSpawnEggItem(AllEntities.PADORU,
                            0xD21E28,   // base — red
                            0xFAFAF8,   // spots — white
                            new Item.Properties()));

    /** No-op — loading this class registers the egg. */
    public static void init() {
    }
}
