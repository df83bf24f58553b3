// Stand-in for the host class net.minecraft.client.gui.components.events.GuiEventListener: only the members this project calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
