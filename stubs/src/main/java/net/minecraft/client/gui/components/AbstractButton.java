// Stand-in for the host class net.minecraft.client.gui.components.AbstractButton: only the members this project calls.
package net.minecraft.client.gui.components;

public abstract class AbstractButton implements net.minecraft.client.gui.components.events.GuiEventListener {
}
