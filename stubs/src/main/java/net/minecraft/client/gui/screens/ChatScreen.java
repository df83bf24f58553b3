// Stand-in for the host class net.minecraft.client.gui.screens.ChatScreen: only the members this project calls.
package net.minecraft.client.gui.screens;

public class ChatScreen extends Screen {
}
