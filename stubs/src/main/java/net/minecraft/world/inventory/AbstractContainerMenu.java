// Stand-in for the host class net.minecraft.world.inventory.AbstractContainerMenu: only the members this project calls.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
