/*
 * Adds a gender picker to the reincarnation screen: on each screen init it places one button per
 * entry of CHOICES in a column left of the screen's panel, and after each render it draws a title
 * above them. Clicking a button records the choice in the shared static field, sends the enum
 * ordinal to the server, and rebuilds every button label so only the chosen one carries the "> "
 * prefix.
 */
package org.cyvitix.fate_tensura_addon.client.gender;

import io.github.manasmods.tensura.client.screen.ReincarnationScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.ChooseGenderPayload;
import org.cyvitix.fate_tensura_addon.trait.Gender;

/**
 * 性別選択ボタン。転生画面の左外側に「男」「女」「性別を持たない」の3段表示。
 * 選択するとその性別をサーバーへ送信し、選択中のボタンに「> 」を付ける。
 */
@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class GenderChoiceButtons {
    /**
     * Array order sets both the top-to-bottom button order and the index used to relabel buttons
     * in the click handler.
     */
    private static final Gender[] CHOICES = {Gender.MALE, Gender.FEMALE, Gender.UNDEFINED};
    /**
     * Static, so it outlives the screen: when the screen is reopened or resized, the buttons come
     * back with the last choice already marked.
     */
    private static Gender picked = null;

    private GenderChoiceButtons() {}

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof ReincarnationScreen screen)) return;
        // Column starts 70 pixels left of the panel but never closer than 4 pixels to the window
        // edge.
        int x = Math.max(4, screen.getGuiLeft() - 70);
        int y = screen.getGuiTop() + 8;
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < CHOICES.length; i++) {
            Gender g = CHOICES[i];
            Button b = Button.builder(label(g), btn -> {
                picked = g;
                // The server receives the ordinal, so reordering the Gender constants changes
                // which value each button sends.
                PacketDistributor.sendToServer(new ChooseGenderPayload(g.ordinal()));
                // The captured list is filled after each lambda is built, but clicks only happen
                // once all three are added, so index k lines up with CHOICES[k].
                for (int k = 0; k < buttons.size(); k++) {
                    buttons.get(k).setMessage(label(CHOICES[k]));
                }
            }).bounds(x, y + 14 + i * 22, 64, 20)
                    .tooltip(Tooltip.create(Component.translatable("fate_tensura_addon.gender.tooltip")))
                    .build();
            buttons.add(b);
            event.addListener(b);
        }
    }

    private static Component label(Gender g) {
        Component name = Component.translatable("fate_tensura_addon.gender." + g.name().toLowerCase(Locale.ROOT));
        return g == picked ? Component.literal("> ").append(name) : name;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof ReincarnationScreen screen)) return;
        // Must match the x and y in onInit: the title sits at y and the first button at y + 14,
        // with the rest every 22 pixels (20 high plus a 2-pixel gap).
        int x = Math.max(4, screen.getGuiLeft() - 70);
        int y = screen.getGuiTop() + 8;
        event.getGuiGraphics().drawString(screen.getMinecraft().font,
                Component.translatable("fate_tensura_addon.gender.title"), x, y, 0xFFFFFF);
    }
}
