// Stand-in for the host class net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public abstract class AbstractContainerScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.client.gui.screens.Screen {
}
