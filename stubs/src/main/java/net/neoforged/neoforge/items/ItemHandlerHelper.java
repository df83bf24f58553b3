// Stand-in for the host class net.neoforged.neoforge.items.ItemHandlerHelper: only the members this project calls.
package net.neoforged.neoforge.items;

public class ItemHandlerHelper {
}
