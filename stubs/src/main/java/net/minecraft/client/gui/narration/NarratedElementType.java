// Stand-in for Minecraft's NarratedElementType: the kinds of narration a widget gives.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
