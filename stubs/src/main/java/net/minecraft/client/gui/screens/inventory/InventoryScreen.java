// Stand-in for the host class net.minecraft.client.gui.screens.inventory.InventoryScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen extends EffectRenderingInventoryScreen<net.minecraft.world.inventory.InventoryMenu> {
}
