/*
 * Registers the items of this set with the mod's shared item register, one deferred entry per
 * item, and offers a lookup list over them. Each supplier builds its item only when the register
 * runs, so the fields hold deferred holders rather than items.
 */
package org.cyvitix.fate_tensura_addon.registry.emiya;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.emiya.ArchersBowItem;
import org.cyvitix.fate_tensura_addon.item.emiya.ExcaliburImageItem;
import org.cyvitix.fate_tensura_addon.item.emiya.HruntingItem;
import org.cyvitix.fate_tensura_addon.item.emiya.IgaShurikenItem;
import org.cyvitix.fate_tensura_addon.item.emiya.KanshouBakuyaItem;
import org.joml.Vector3f;

public final class EmiyaItems {

    private EmiyaItems() {
    }

    /**
     * Kanshou and Bakuya share one item class; the boolean argument, true here and false for
     * Bakuya, is what tells the two apart.
     */
    public static final DeferredItem<Item> KANSHOU =
            Fate_tensura_addon.ITEMS.register("kanshou", () -> new KanshouBakuyaItem(true));
    public static final DeferredItem<Item> BAKUYA =
            Fate_tensura_addon.ITEMS.register("bakuya", () -> new KanshouBakuyaItem(false));
    public static final DeferredItem<Item> ARCHERS_BOW =
            Fate_tensura_addon.ITEMS.register("archers_bow", ArchersBowItem::new);
    /**
     * Reuses the bow class with explicit properties, durability 1536 and epic rarity, plus extra
     * constructor arguments that the ArchersBowItem::new entry above does not pass.
     */
    public static final DeferredItem<Item> GIANT_SLAYER_LONGBOW =
            Fate_tensura_addon.ITEMS.register("giant_slayer_longbow", () -> new ArchersBowItem(
                    new Item.Properties().durability(1536).rarity(Rarity.EPIC),
                    3.0, 2.6, 1.6, 40, new Vector3f(1.0F, 0.22F, 0.16F)));

    public static final DeferredItem<Item> IGA_SHURIKEN = Fate_tensura_addon.ITEMS.register("iga_shuriken", IgaShurikenItem::new);

    public static final DeferredItem<Item> HRUNTING = Fate_tensura_addon.ITEMS.register("hrunting", HruntingItem::new);

    public static final DeferredItem<Item> EXCALIBUR_IMAGE =
            Fate_tensura_addon.ITEMS.register("excalibur_image", ExcaliburImageItem::new);

    /** Alle Bögen. */
    public static List<Item> bows() {
        // Resolving the holders with get() only works once registration has run, so call this
        // afterwards, not while the class is being loaded.
        return List.of(ARCHERS_BOW.get(), GIANT_SLAYER_LONGBOW.get());
    }

    /**
     * Has no body; calling it loads the class so that the static register calls above run, which
     * has to happen before the item register fires its registration event.
     */
    public static void init() {
    }
}
