// Stand-in for the host class net.minecraft.client.gui.components.EditBox: only the members this project calls.
package net.minecraft.client.gui.components;

public class EditBox implements net.minecraft.client.gui.components.events.GuiEventListener {
}
