// Stand-in for the host class net.minecraft.world.inventory.MenuType: only the members this project calls.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
