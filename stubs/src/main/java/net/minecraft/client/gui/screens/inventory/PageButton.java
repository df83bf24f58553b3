// Stand-in for Minecraft's PageButton: a book's previous/next page arrow (direction and sound only matter for drawing).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PageButton extends Button {
    public PageButton(int x, int y, boolean isForward, Button.OnPress onPress, boolean playTurnSound) {
        super(x, y, 23, 13, Component.empty(), onPress, DEFAULT_NARRATION);
    }
}
