// Stand-in for NeoForge's RegisterClientExtensionsEvent: mods give items their client render hooks (mod bus).
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    /** The hooks given so far, by item: what IClientItemExtensions.of reads. */
    static final Map<Item, IClientItemExtensions> ITEMS = new LinkedHashMap<>();

    /** For the launcher: post on the mod bus after registration; IClientItemExtensions.of then gives the hooks by item. */
    public RegisterClientExtensionsEvent() {}

    /** Gives each item these hooks; an item can be given hooks only once. */
    public void registerItem(IClientItemExtensions extensions, Item... forItems) {
        for (Item item : forItems)
            if (ITEMS.putIfAbsent(item, extensions) != null)
                throw new IllegalStateException("Duplicate client item extensions for " + item);
    }
}
