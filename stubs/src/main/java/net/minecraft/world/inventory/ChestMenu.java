// Stand-in for the host class net.minecraft.world.inventory.ChestMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
}
