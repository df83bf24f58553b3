// Stand-in for Minecraft's ChatScreen: the chat input screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen() {
        super(Component.translatable("chat_screen.title"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
