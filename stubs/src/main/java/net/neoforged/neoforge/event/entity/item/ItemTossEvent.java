// Stand-in for the host class net.neoforged.neoforge.event.entity.item.ItemTossEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.item;

public class ItemTossEvent {
}
