// Stand-in for the host class net.neoforged.neoforge.client.gui.VanillaGuiLayers: only the members this project calls.
package net.neoforged.neoforge.client.gui;

public class VanillaGuiLayers {
}
