package org.cyvitix.fate_tensura_addon.registry.melusine;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.melusine.InnocenceArondightItem;
import org.cyvitix.fate_tensura_addon.item.melusine.RayHorizonLanceItem;

/**
 * Melusine armament: Innocence Arondight and the two Ray Horizon lance forms.
 */
public final class MelusineItems {
    /**
     * Holds only static registrations and is never instantiated.
     */
    private MelusineItems() {}

    /**
     * The string is the saved registry id, so renaming it leaves items already stored under the
     * old id unresolved. Both lance forms below share one class and differ only by the constructor
     * flag.
     */
    public static final DeferredItem<Item> INNOCENCE_ARONDIGHT = Fate_tensura_addon.ITEMS.register(
            "innocence_arondight", InnocenceArondightItem::new);

    /** Pierce form of Ray Horizon. */
    public static final DeferredItem<Item> RAY_HORIZON_PIERCE = Fate_tensura_addon.ITEMS.register(
            "ray_horizon_pierce",
            () -> new RayHorizonLanceItem(true));

    /** Slash form of Ray Horizon. */
    public static final DeferredItem<Item> RAY_HORIZON_SLASH = Fate_tensura_addon.ITEMS.register(
            "ray_horizon_slash",
            () -> new RayHorizonLanceItem(false));

    /**
     * Touch the class so its static holders register with
     * {@link Fate_tensura_addon#ITEMS}.
     */
    public static void init() {}
}
