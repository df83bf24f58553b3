// Stand-in for the host class net.minecraft.client.gui.components.Button: only the members this project calls.
package net.minecraft.client.gui.components;

public class Button extends AbstractButton {
}
