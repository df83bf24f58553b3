/*
 * Each time the client draws the GUI, this class checks that a player exists, the HUD is not
 * hidden and the player has Oni Shapeshifting. It then builds a text line from the race the player
 * appears as, or a true-form label, and a size read from a scale attribute modifier. Two static
 * fields carry state from frame to frame, so the line shows only for SHOW_MS after the
 * race-and-size combination changes.
 */
package org.cyvitix.fate_tensura_addon.client.ibaraki;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.Shapeshifted;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/** Briefly shows the player's current Oni Shapeshifting form and size whenever it changes. */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class IbarakiHud {
    private IbarakiHud() {
    }

    /**
     * Only the scale modifier with this id counts as the shapeshifting size; other modifiers on
     * SCALE are ignored.
     */
    private static final ResourceLocation SCALE_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "oni_shapeshifting_scale");
    private static final long SHOW_MS = 5000L;
    /**
     * Holds the last race-and-size key seen. Because it starts as null, the first frame that
     * passes the checks counts as a change, so the line appears then.
     */
    private static String last = null;
    private static long changedAt = 0L;

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui) {
            return;
        }
        if (SkillAPI.getSkillsFrom(player).getSkill((ManasSkill) PersonalFateSkill.ONI_SHAPESHIFTING.get()).isEmpty()) {
            return;
        }

        // Render the form the player actually appears as.
        ManasRace shown = Shapeshifted.shownRace(player);

        AttributeInstance scale = player.getAttribute(Attributes.SCALE);
        AttributeModifier mod = scale == null ? null : scale.getModifier(SCALE_ID);
        // With no modifier the size is 1.0. Otherwise the amount is added to 1, so an amount of
        // 0.25 gives 1.25, shown as "1.25".
        double size = mod == null ? 1.0D : 1.0D + mod.amount();

        Component shape = shown != null
                ? shown.getName()
                : Component.translatable("fate_tensura_addon.hud.shapeshifting.true_form");
        Component line = Component.translatable("fate_tensura_addon.hud.shapeshifting",
                shape, String.format("%.2f", size));

        // Only flash the HUD on change, hiding it again after SHOW_MS.
        String key = (shown == null ? "" : shown.toString()) + size;
        long now = System.currentTimeMillis();
        // The key uses the unformatted double, so a size change too small to alter the two-decimal
        // text still restarts the timer.
        if (!key.equals(last)) {
            last = key;
            changedAt = now;
        }
        // The line stays visible for SHOW_MS after the last change. With changedAt at 10000 it
        // draws while now is at most 15000.
        if (now - changedAt > SHOW_MS) {
            return;
        }

        // Centre horizontally, above the hotbar.
        GuiGraphics g = event.getGuiGraphics();
        int width = mc.font.width(line);
        int x = (g.guiWidth() - width) / 2;
        int y = g.guiHeight() - 62;
        // Draws a half-transparent black backing 3 pixels wider than the text on each side, from 2
        // pixels above the text top to 10 below it.
        g.fill(x - 3, y - 2, x + width + 3, y + 10, 0x80000000);
        g.drawString(mc.font, line, x, y, shown != null ? 0xFFD27A : 0xFF8A5A, true);
    }
}
