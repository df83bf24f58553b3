// Stand-in for the host class net.minecraft.client.gui.screens.inventory.PageButton: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public class PageButton extends net.minecraft.client.gui.components.Button {
}
