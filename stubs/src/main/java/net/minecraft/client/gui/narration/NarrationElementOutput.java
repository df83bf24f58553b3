// Stand-in for Minecraft's NarrationElementOutput: collects what a screen reader would say about a widget.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);
}
