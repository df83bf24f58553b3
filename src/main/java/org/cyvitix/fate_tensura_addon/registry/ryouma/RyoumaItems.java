/*
 * Registers three items in the shared ITEMS deferred register, each under a fixed id with its item
 * class's constructor as the factory. The private constructor blocks instances, so all use is
 * through the static fields.
 */
package org.cyvitix.fate_tensura_addon.registry.ryouma;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.ryouma.ProposalItem;
import org.cyvitix.fate_tensura_addon.item.ryouma.RevolverItem;
import org.cyvitix.fate_tensura_addon.item.ryouma.RyoumaKatanaItem;

public final class RyoumaItems {

    public static final DeferredItem<Item> KATANA =
            Fate_tensura_addon.ITEMS.register("mutsunokami_yoshiyuki", RyoumaKatanaItem::new);
    public static final DeferredItem<Item> REVOLVER =
            Fate_tensura_addon.ITEMS.register("ryouma_revolver", RevolverItem::new);
    public static final DeferredItem<Item> PROPOSAL =
            Fate_tensura_addon.ITEMS.register("proposal_letter", ProposalItem::new);

    private RyoumaItems() {
    }

    /**
     * Has no body; calling it still initializes the class, which runs the three static
     * registrations above.
     */
    public static void init() {
    }
}
