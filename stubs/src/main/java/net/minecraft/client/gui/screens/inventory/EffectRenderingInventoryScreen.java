// Stand-in for the host class net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public abstract class EffectRenderingInventoryScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends AbstractContainerScreen<T> {
}
