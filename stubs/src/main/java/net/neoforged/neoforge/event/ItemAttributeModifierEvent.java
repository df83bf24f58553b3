// Stand-in for the host class net.neoforged.neoforge.event.ItemAttributeModifierEvent: only the members this project calls.
package net.neoforged.neoforge.event;

public class ItemAttributeModifierEvent {
}
