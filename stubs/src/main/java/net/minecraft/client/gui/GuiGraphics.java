// Stand-in for the host class net.minecraft.client.gui.GuiGraphics: only the members this project calls.
package net.minecraft.client.gui;

public class GuiGraphics {
}
