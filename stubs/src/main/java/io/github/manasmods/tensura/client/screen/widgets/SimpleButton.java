// Stand-in for Tensura's SimpleButton: a textured button with a tooltip.
package io.github.manasmods.tensura.client.screen.widgets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** The textures are what it would be drawn with; drawing does nothing here. */
public class SimpleButton extends Button {
    public SimpleButton(int x, int y, int width, int height, @Nullable ResourceLocation texture, @Nullable ResourceLocation hoverTexture,
                        Component tooltip, OnPress onPress) {
        super(x, y, width, height, tooltip, onPress, DEFAULT_NARRATION);
    }
}
