// Stand-in for the host class net.minecraft.world.inventory.InventoryMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
