/*
 * Lets the player pick a race from a server-sent list of ids, filtered by a search box and shown
 * ten per page. open builds the screen from an OpenRaces payload. init rebuilds every widget
 * whenever the query or page changes. Clicking a race sends ChooseRace to the server and closes
 * the screen. Matching checks both the raw id and the race's display name.
 */
package org.cyvitix.fate_tensura_addon.client.tamamo;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.TamamoPayloads;

/**
 * The searchable, paged race picker the shapeshift skill opens client-side.
 * Race names are looked up through the RaceAPI registry.
 */
public class TamamoRaceScreen extends Screen {

    /**
     * Ten rows per page; each race button is W by H pixels with a 2-pixel gap.
     */
    private static final int PER_PAGE = 10;
    private static final int W = 200;
    private static final int H = 20;

    private final List<String> all;
    private List<String> shown = List.of();
    private EditBox search;
    private int page;

    public TamamoRaceScreen(List<String> races) {
        super(Component.translatable("fate_tensura_addon.skill.tamamo_shapeshift.menu"));
        this.all = races;
    }

    public static void open(TamamoPayloads.OpenRaces p) {
        Minecraft.getInstance().setScreen(new TamamoRaceScreen(p.races()));
    }

    //探索按照名字 由于同步转一下名字
    private static Component name(String id) {
        ManasRace r = RaceAPI.getRaceRegistry().get(ResourceLocation.tryParse(id));
        return r == null ? Component.literal(id) : r.getName();
    }

    @Override
    protected void init() {
        // The query is read from the old box before clearWidgets drops it, so a rebuild keeps the
        // typed text; on the first init there is no box yet and it starts empty.
        String query = search == null ? "" : search.getValue();
        clearWidgets();
        int x = width / 2 - W / 2;
        int y = height / 2 - 110;
        search = new EditBox(font, x, y - 24, W, H - 2, Component.empty());
        search.setValue(query);
        // Any edit goes back to page 0 and rebuilds; focus is set again because init just replaced
        // the box.
        search.setResponder(s -> { page = 0; init(); setFocused(search); });
        addRenderableWidget(search);

        String q = query.toLowerCase();
        List<String> filtered = new ArrayList<>();
        for (String id : all) {
            // The query is lowercased but ids are matched as they are; an empty query lets every
            // id through.
            if (!q.isEmpty() && !id.contains(q) && !name(id).getString().toLowerCase().contains(q)) continue;
            filtered.add(id);
        }
        this.shown = filtered;
        // E.g. 23 matches on page 2: from is 20, rows 20 to 22 show, and no ">" appears since 30
        // is not below 23.
        int from = page * PER_PAGE;
        for (int i = from; i < Math.min(shown.size(), from + PER_PAGE); i++) {
            String id = shown.get(i);
            addRenderableWidget(Button.builder(name(id),
                            b -> {
                                PacketDistributor.sendToServer(new TamamoPayloads.ChooseRace(id), new CustomPacketPayload[0]);
                                onClose();
                            })
                    .bounds(x, y + (i - from) * (H + 2), W, H).build());
        }
        // The arrow row sits where a full page would end, so the arrows keep their place on short
        // pages.
        int bottom = y + PER_PAGE * (H + 2) + 6;
        if (page > 0) addRenderableWidget(Button.builder(Component.literal("<"), b -> { page--; init(); })
                .bounds(x - 26, bottom, H, H).build());
        if (from + PER_PAGE < shown.size()) addRenderableWidget(Button.builder(Component.literal(">"), b -> { page++; init(); })
                .bounds(x + W + 6, bottom, H, H).build());
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // The title is drawn 40 pixels above the list top, 16 above the search box.
        g.drawCenteredString(font, title, width / 2, height / 2 - 110 - 40, 0xF2C46A);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
