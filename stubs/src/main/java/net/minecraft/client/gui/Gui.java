// Stand-in for Minecraft's Gui: the in-game HUD, drawn in named layers (nothing is drawn).
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    /** The HUD layers, bottom to top. */
    private static final List<ResourceLocation> LAYERS = List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.JUMP_METER,
            VanillaGuiLayers.EXPERIENCE_BAR, VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.FOOD_LEVEL, VanillaGuiLayers.VEHICLE_HEALTH, VanillaGuiLayers.AIR_LEVEL,
            VanillaGuiLayers.SELECTED_ITEM_NAME, VanillaGuiLayers.EXPERIENCE_LEVEL);

    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The HUD between RenderGuiEvent.Pre and Post; unless the GUI is hidden, each layer after its RenderGuiLayerEvent.Pre (cancelled: skipped). */
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, delta));
        if (!minecraft.options.hideGui) {
            for (ResourceLocation layer : LAYERS) NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
    }
}
