// Stand-in for the host class net.minecraft.client.gui.components.Tooltip: only the members this project calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
