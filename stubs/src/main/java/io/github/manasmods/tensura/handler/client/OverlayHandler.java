// Stand-in for Tensura's OverlayHandler: the HUD overlay, including the analysis of the entity looked at.
package io.github.manasmods.tensura.handler.client;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** The fields are set each frame by the host's overlay pass; the stand-in draws nothing. */
public final class OverlayHandler {
    private OverlayHandler() {}

    private static GuiGraphics graphics;
    private static Font font;
    private static LocalPlayer player;
    private static int analysisLevel;

    /** The analysis lines for the target: its name and its race (drawing does nothing here). */
    private static void renderEntityAnalysis(LivingEntity target) {
        if (target == null || graphics == null) return;
        ManasRaceInstance instance = RaceAPI.getRaceFrom(target).getRace().orElse(null);
        Component race = instance == null ? Component.translatable("tensura.race.none") : instance.getRace().getName();
        graphics.drawString(font, race.getString(), 7, 94, 0xFFFFFF);
    }
}
