/*
 * Builds the client screen for choosing a Kaleidoscope target. Three tabs list players, places
 * (spawn points, then named marks) or a dimension with typed coordinates. A pick sends a Choose
 * payload to the server and closes the screen, while creating or deleting a mark sends a Mark
 * payload. The open tab is static, so it carries over to the next screen, while scroll, dimension
 * choice and typed text belong to each instance. Each tab switch, changed scroll or dimension
 * cycle first calls keep() to copy text out of the edit boxes, then rebuildWidgets() reruns
 * init(), which builds fresh widgets from the kept values.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.KaleidoscopePayloads;

/**
 * Shared by all three Kaleidoscope modes, while the heading and the description of the reach
 * change with the mode.
 */
public class KaleidoscopeScreen extends Screen {

    private static final int W = 260;
    private static final int H = 222;
    private static final int ROWS = 7;

    /**
     * ARGB colours; the panel's F0 alpha leaves it slightly see-through over the world.
     */
    private static final int PANEL = 0xF0140A22;
    private static final int BORDER = 0xFFB8862B;
    private static final int ACCENT = 0xFFE070FF;

    /** PLAYERS / PLACES / COORDINATES */
    private static int tab;

    private final KaleidoscopePayloads.Open data;
    /**
     * Index of the first list entry shown; rows above it are skipped when buttons are built.
     */
    private int scroll;
    /**
     * Index into data.dimensions(); it may be out of range until coordinates() wraps it with
     * floorMod.
     */
    private int dimIndex;

    private EditBox markName;

    // kept across the re-layout a button press triggers
    private String keptName = "";
    private EditBox cx;
    private EditBox cy;
    private EditBox cz;
    private String keptX = "";
    private String keptY = "";
    private String keptZ = "";

    public KaleidoscopeScreen(KaleidoscopePayloads.Open data) {
        // Mode 2 picks the gate title, 3 the selves title, and any other value the sight title.
        super(Component.translatable("fate_tensura_addon.kaleidoscope.screen."
                + switch (data.mode()) {
            case 2 -> "gate";
            case 3 -> "selves";
            default -> "sight";
        }));
        this.data = data;
    }

    /** Keeps the scroll position and chosen dimension when a screen of the same mode is already open. */
    public static void open(KaleidoscopePayloads.Open data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof KaleidoscopeScreen old && old.data.mode() == data.mode()) {
            KaleidoscopeScreen fresh = new KaleidoscopeScreen(data);
            // Clamps the carried scroll to the new list, using one row fewer on the places tab.
            // Example: tab 0 with 10 players allows at most 10 - 7 = 3, so an old scroll of 5
            // becomes 3; the coordinates tab gives 0 - 7, raised to 0.
            fresh.scroll = Math.max(0, Math.min(old.scroll,
                    (tab == 0 ? data.players().size() : tab == 1 ? data.places().size() : 0)
                            - (tab == 1 ? ROWS - 1 : ROWS)));
            // Carried unchanged; if the new dimension list is shorter, coordinates() folds it back
            // into range.
            fresh.dimIndex = old.dimIndex;
            mc.setScreen(fresh);
            return;
        }
        mc.setScreen(new KaleidoscopeScreen(data));
    }

    @Override
    protected void init() {
        // Centres the W by H panel; every widget position below is offset from this corner.
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        String[] tabs = {"players", "places", "coordinates"};
        for (int i = 0; i < tabs.length; i++) {
            final int tabIndex = i;
            Button b = Button
                    .builder(Component.translatable("fate_tensura_addon.kaleidoscope.tab."
                            + tabs[i]), btn -> {
                        // Must run before the rebuild, since the rebuild replaces the edit boxes
                        // and their text would be lost.
                        keep();
                        tab = tabIndex;
                        scroll = 0;
                        this.rebuildWidgets();
                    })
                    .bounds(left + 8 + i * 82, top + 34, 80, 18)
                    .build();
            // The button of the tab already shown is disabled, so it cannot be pressed again.
            b.active = tab != i;
            this.addRenderableWidget(b);
        }
        int y = top + 58;
        switch (tab) {
            case 0 -> players(left, y);
            case 1 -> places(left, y);
            default -> coordinates(left, y);
        }
    }

    /**
     * cy and cz are created together with cx, so checking cx alone covers all three.
     */
    private void keep() {
        if (this.markName != null) {
            this.keptName = this.markName.getValue();
        }
        if (this.cx != null) {
            this.keptX = this.cx.getValue();
            this.keptY = this.cy.getValue();
            this.keptZ = this.cz.getValue();
        }
    }

    // ---- tabs -------------------------------------------------------------------------

    private void players(int left, int y) {
        List<String> list = data.players();
        if (list.isEmpty()) {
            return;
        }
        // Shows at most ROWS entries starting at scroll; each button is placed by its row's offset
        // from scroll, 20 px apart.
        for (int i = scroll; i < Math.min(list.size(), scroll + ROWS); i++) {
            // Each entry is "|"-separated: the uuid that is sent back, a label, and an id shown
            // through pretty().
            String[] fields = list.get(i).split("\\|");
            String uuid = fields[0];
            this.addRenderableWidget(
                    Button.builder(
                                    Component.literal(fields[1] + "  -  " + pretty(fields[2])),
                                    b -> choose(uuid, "", 0, 0, 0))
                            .bounds(left + 8, y + (i - scroll) * 20, W - 16, 18)
                            .build());
        }
    }

    private void places(int left, int y) {
        List<String> list = data.places();
        // the spawn points come first in the list, the marks after them
        int spawns = list.size() - data.marks();
        // One row fewer than the other tabs, leaving room for the mark-name box and the button
        // below the list.
        int rows = ROWS - 1;
        for (int i = scroll; i < Math.min(list.size(), scroll + rows); i++) {
            String[] fields = list.get(i).split("\\|");
            // Example: 5 places with 2 marks gives spawns = 3, so indices 0 to 2 are spawns and 3
            // and 4 are marks.
            boolean spawn = i < spawns;
            String label = spawn
                    ? Component.translatable(
                    "fate_tensura_addon.kaleidoscope.spawn_of",
                    pretty(fields[1])).getString()
                    : fields[0] + "  (" + pretty(fields[1]) + " "
                            + fields[2] + " " + fields[3] + " " + fields[4] + ")";
            String dim = fields[1];
            int x = Integer.parseInt(fields[2]);
            int py = Integer.parseInt(fields[3]);
            int z = Integer.parseInt(fields[4]);
            int row = y + (i - scroll) * 20;
            // Mark buttons are 24 px narrower, ending at left + W - 32, so the 22 px delete button
            // at left + W - 30 fits beside them.
            this.addRenderableWidget(Button.builder(Component.literal(label), b -> choose("", dim, x, py, z))
                    .bounds(left + 8, row, W - 16 - (spawn ? 0 : 24), 18)
                    .build());
            if (!spawn) {
                // Position among the marks alone; with 3 spawns, place index 4 is mark 1.
                int mark = i - spawns;
                this.addRenderableWidget(Button.builder(Component.literal("x"), b ->
                                PacketDistributor.sendToServer(new KaleidoscopePayloads.Mark(
                                        data.mode(), "", mark)))
                        .bounds(left + W - 30, row, 22, 18)
                        .build());
            }
        }
        // Sits below the six list rows: y + 6 * 20 + 4 = y + 124, whether or not the list fills
        // them.
        int bottom = y + rows * 20 + 4;
        markName = new EditBox(this.font, left + 8, bottom, 140, 18,
                Component.translatable("fate_tensura_addon.kaleidoscope.mark_name"));
        markName.setMaxLength(24);
        // Restores text typed before the last rebuild.
        markName.setValue(keptName);
        markName.setHint(Component.translatable("fate_tensura_addon.kaleidoscope.mark_name")
                .withStyle(s -> s.withColor(0x806090)));
        this.addRenderableWidget(markName);
        // Creating sends the typed name with index -1, while deleting sends an empty name with the
        // mark's index.
        this.addRenderableWidget(
                Button.builder(Component.translatable("fate_tensura_addon.kaleidoscope.mark_here"),
                                b -> PacketDistributor.sendToServer(
                                        new KaleidoscopePayloads.Mark(data.mode(),
                                                markName.getValue(), -1)))
                        .bounds(left + 152, bottom, W - 160, 18)
                        .build());
    }

    private void coordinates(int left, int y) {
        List<String> dims = data.dimensions();
        if (dims.isEmpty()) {
            return;
        }
        // floorMod keeps the index within 0 to size - 1, even when the dimension list has shrunk
        // since it was set.
        dimIndex = Math.floorMod(dimIndex, dims.size());
        int w = W - 16;
        this.addRenderableWidget(Button
                .builder(Component.literal(pretty(dims.get(dimIndex))), b -> {
                    keep();
                    // Cycles forward and wraps to the first dimension after the last.
                    dimIndex = (dimIndex + 1) % dims.size();
                    this.rebuildWidgets();
                })
                .bounds(left + 8, y, w, 18)
                .build());
        // Boxes are 78 px wide and 82 px apart, so they start at left + 8, left + 90 and left +
        // 172 across the 244 px row.
        cx = number(left + 8, y + 28, keptX, "X");
        cy = number(left + 8 + (w - 8) / 3 + 4, y + 28, keptY, "Y");
        cz = number(left + 8 + 2 * ((w - 8) / 3 + 4), y + 28, keptZ, "Z");
        this.addRenderableWidget(Button
                .builder(Component.translatable("fate_tensura_addon.kaleidoscope.go"), b -> {
                    // A blank or lone "-" in X or Z makes parseInt throw; the catch drops the
                    // press, nothing is sent and the screen stays open.
                    try {
                        int x = Integer.parseInt(cx.getValue().trim());
                        // A blank Y defaults to 80; X and Z have no default.
                        int yy = cy.getValue().isBlank()
                                ? 80
                                : Integer.parseInt(cy.getValue().trim());
                        int z = Integer.parseInt(cz.getValue().trim());
                        choose("", dims.get(dimIndex), x, yy, z);
                    } catch (NumberFormatException ignored) {
                    }
                })
                .bounds(left + 8, y + 56, w, 20)
                .build());
    }

    private EditBox number(int x, int y, String value, String hint) {
        EditBox box = new EditBox(this.font, x, y, ((W - 16 - 8) / 3), 18,
                Component.literal(hint));
        // Allows an optional minus sign and up to 8 digits, so any value that parses lies within
        // ±99,999,999 and fits an int.
        box.setFilter(s -> s.matches("-?\\d{0,8}"));
        box.setValue(value);
        box.setHint(Component.literal(hint).withStyle(s -> s.withColor(0x806090)));
        this.addRenderableWidget(box);
        return box;
    }

    private void choose(String uuid, String dim, int x, int y, int z) {
        PacketDistributor.sendToServer(
                new KaleidoscopePayloads.Choose(data.mode(), uuid, dim, x, y, z));
        // Closes only after sending, so each pick sends exactly one Choose.
        onClose();
    }

    // ---- formatting -------------------------------------------------------------------

    /** Shown as words, minecraft:the_nether -> The Nether. */
    static String pretty(String id) {
        // Drops the namespace, turns "/" and "_" into spaces and capitalises only pieces split on
        // "_". Example: "x:foo/bar_baz" gives "Foo bar Baz".
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        List<String> words = new ArrayList<>();
        for (String w : path.replace('/', ' ').split("_")) {
            if (!w.isEmpty()) {
                words.add(w.substring(0, 1).toUpperCase(Locale.ROOT) + w.substring(1));
            }
        }
        return String.join(" ", words);
    }

    // ---- rendering --------------------------------------------------------------------

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        int size = switch (tab) {
            case 0 -> data.players().size();
            case 1 -> data.places().size();
            default -> 0;
        };
        int rows = tab == 1 ? ROWS - 1 : ROWS;
        // Scrolling up (dy > 0) lowers scroll by one. The result is held between 0 and size minus
        // visible rows; with 10 places and 6 rows that is 0 to 4.
        int next = Math.max(0, Math.min(Math.max(0, size - rows), scroll - (int) Math.signum(dy)));
        if (next != scroll) {
            keep();
            scroll = next;
            this.rebuildWidgets();
        }
        // Returns true even at either end, so the scroll is always consumed here.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        g.drawCenteredString(this.font, this.title, this.width / 2, top + 8, ACCENT);
        // Modes 2 and the default pick a room or field line by inRoom(); mode 3 always uses the
        // room line.
        String reach = switch (data.mode()) {
            case 2 -> data.inRoom() ? "gate_room" : "gate_field";
            case 3 -> "selves_room";
            default -> data.inRoom() ? "sight_room" : "sight_field";
        };
        g.drawCenteredString(this.font,
                Component.translatable("fate_tensura_addon.kaleidoscope.reach." + reach),
                this.width / 2, top + 20, 0xFFC8B8E0);
        // The players tab builds no buttons for an empty list, so this notice fills the space.
        if (tab == 0 && data.players().isEmpty()) {
            g.drawCenteredString(this.font,
                    Component.translatable("fate_tensura_addon.kaleidoscope.no_players"),
                    this.width / 2, top + 70, 0xFF9080B0);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        // The border is filled one pixel larger and the panel drawn over it, leaving a 1 px frame.
        g.fill(left - 1, top - 1, left + W + 1, top + H + 1, BORDER);
        g.fill(left, top, left + W, top + H, PANEL);
        int[] rainbow = {0xFFFF3040, 0xFFFF9020, 0xFFFFE040, 0xFF40E060,
                0xFF40C0FF, 0xFF4060FF, 0xFFB050FF};
        for (int i = 0; i < rainbow.length; i++) {
            // Each end is computed from the index with integer division, so the seven bands tile
            // the 220 px span with no gaps. Example: band 1 runs from left + 51 to left + 82.
            int x0 = left + 20 + i * (W - 40) / rainbow.length;
            int x1 = left + 20 + (i + 1) * (W - 40) / rainbow.length;
            g.fill(x0, top + 30, x1, top + 31, rainbow[i]);
        }
    }
}
