package org.cyvitix.fate_tensura_addon.registry.barghest;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.barghest.BlackDogGalatineItem;
import org.cyvitix.fate_tensura_addon.item.barghest.FairyGalatineItem;

/** Barghest's two swords: Fairy Galatine and the black dog form's Black Dog Galatine. */
public final class BarghestItems {
    private BarghestItems() {}

    public static final DeferredItem<Item> FAIRY_GALATINE = Fate_tensura_addon.ITEMS.register("fairy_galatine",
            FairyGalatineItem::new);

    /**
     * Held only in the black dog form; BarghestLord takes it away when that form ends.
     */
    public static final DeferredItem<Item> BLACK_DOG_GALATINE = Fate_tensura_addon.ITEMS.register("black_dog_galatine",
            BlackDogGalatineItem::new);

    /** Force static-init. */
    public static void init() {}
}
