// Stand-in for the host class net.minecraft.client.gui.screens.PauseScreen: only the members this project calls.
package net.minecraft.client.gui.screens;

public class PauseScreen extends Screen {
}
