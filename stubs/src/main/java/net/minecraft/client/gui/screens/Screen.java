// Stand-in for the host class net.minecraft.client.gui.screens.Screen: only the members this project calls.
package net.minecraft.client.gui.screens;

public abstract class Screen implements net.minecraft.client.gui.components.events.GuiEventListener {
}
