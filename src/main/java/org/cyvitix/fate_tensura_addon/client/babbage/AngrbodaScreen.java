/*
 * Shows an engine block's state from a CompoundTag snapshot sent by the server, reading keys such
 * as Modules, Stations, Candidates and assorted counters. open either swaps the snapshot into an
 * already open screen for the same position and rebuilds its widgets, or opens a new screen. init
 * adds the grade button, fills rows through buildRows, and adds one assign button per row that
 * carries a UUID, recording each button's row index in a parallel list. Each render first measures
 * the status block with status(null) to find listTop, clamps scroll and repositions the assign
 * buttons, then draws module tiles, status lines and the visible slice of rows. Buttons only send
 * payloads and never edit data locally.
 */
package org.cyvitix.fate_tensura_addon.client.babbage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity;
import org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity;
import org.cyvitix.fate_tensura_addon.network.AngrbodaPayloads;
import org.jetbrains.annotations.Nullable;

/**
 * Status readout for the Angrboda engine: module counts, wrapped status lines, a
 * "build" button cycling the grade ({@code CycleGrade}) and a scrollable list of
 * stations and followable candidates with assign buttons.
 */
public class AngrbodaScreen extends Screen {

    /**
     * Panel width in pixels; left centres it, and the grade button, assign buttons and row
     * backgrounds all align to its right edge.
     */
    private static final int WIDTH = 340;
    /**
     * Height of one list row; backgrounds fill ROW_H - 2 pixels, leaving a 2 px gap, and
     * visibleRows divides the free height by it.
     */
    private static final int ROW_H = 14;
    /** Station block names, indexed by job. */
    private static final String[] STATIONS = {
            "mining_station", "lumber_station", "farming_station", "guard_post"
    };

    /**
     * Compared by open to decide whether the current screen can be reused, and sent with every
     * payload.
     */
    private final BlockPos pos;
    /**
     * Not final so open can replace the snapshot in place; the status text re-reads it each frame,
     * but rows only change when init runs again.
     */
    private CompoundTag data;
    /**
     * Index of the first visible row, kept within 0..rows.size() - visibleRows(), e.g. 20 rows
     * with 12 visible gives 0..8; rebuilding widgets keeps it.
     */
    private int scroll;
    /** Layout anchors; {@code listTop} is recomputed from {@link #status} every frame. */
    private int left, top, listTop;

    public AngrbodaScreen(BlockPos pos, CompoundTag data) {
        super(Component.translatable("block.fate_tensura_addon.steam_engine_angrboda"));
        this.pos = pos;
        this.data = data;
    }

    /** Receiving a refresh while open swaps the data and rebuilds the widgets. */
    public static void open(BlockPos pos, CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        // Reusing the screen keeps its scroll position instead of resetting it with a new
        // instance.
        if (mc.screen instanceof AngrbodaScreen open && open.pos.equals(pos)) {
            open.data = data;
            open.rebuildWidgets();
        } else {
            mc.setScreen(new AngrbodaScreen(pos, data));
        }
    }

    /**
     * Builds status translation keys, e.g. key("on") gives
     * "fate_tensura_addon.angrboda.status.on".
     */
    private static String key(String k) {
        return "fate_tensura_addon.angrboda.status." + k;
    }

    /**
     * Reads the count for a module by its ordinal from the Modules array; an index past the
     * array's end, including a missing key, reads as 0.
     */
    private int module(AngrbodaBlockEntity.Module m) {
        int[] mods = data.getIntArray("Modules");
        return m.ordinal() < mods.length ? mods[m.ordinal()] : 0;
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        // Places the content about 120 px above the vertical centre but never closer than 6 px to
        // the top edge.
        top = Math.max(6, height / 2 - 120);
        HelterSkelterEntity.Grade grade = HelterSkelterEntity.Grade.of(data.getInt("Grade"));
        Component label = Component.translatable(key("build"), Component.translatable(
                "fate_tensura_addon.working_station.grade." + grade.name().toLowerCase(Locale.ROOT)));
        // The label shows the grade in the current snapshot; clicking only sends CycleGrade, so
        // the label changes only when init runs again with new data.
        addRenderableWidget(Button.builder(label,
                        b -> PacketDistributor.sendToServer(new AngrbodaPayloads.CycleGrade(pos)))
                .bounds(left + WIDTH - 100, top + 46, 100, 12).build());
        // Rows must exist before the loop below pairs buttons with row indices; the two button
        // lists are this class's own, so they are cleared to drop buttons from an earlier init.
        buildRows();
        assignButtons.clear();
        assignRows.clear();
        for (int i = 0; i < rows.size(); i++) {
            UUID id = rows.get(i).assign();
            // Headings and station rows have no UUID and get no button.
            if (id == null) continue;
            assignButtons.add(addRenderableWidget(Button.builder(Component.translatable(key("assign")),
                            b -> PacketDistributor.sendToServer(
                                    new AngrbodaPayloads.Assign(pos, id)))
                    .bounds(left + WIDTH - 60, 0, 58, 12).build()));
            // assignRows.get(b) is the row index for assignButtons.get(b); both lists grow
            // together and must stay parallel.
            assignRows.add(i);
        }
    }

    /**
     * The colour also marks headings, since render treats 0xF0B0E8 as a heading; a non-null assign
     * means the row gets an assign button and a narrower text area.
     */
    private record Row(Component text, int colour, @Nullable UUID assign) {}

    private final java.util.List<Row> rows = new java.util.ArrayList<>();
    private final java.util.List<net.minecraft.client.gui.components.Button> assignButtons =
            new java.util.ArrayList<>();
    private final java.util.List<Integer> assignRows = new java.util.ArrayList<>();

    private void buildRows() {
        rows.clear();
        ListTag stations = data.getList("Stations", Tag.TAG_COMPOUND);
        rows.add(new Row(Component.translatable(key("stations"), stations.size()), 0xF0B0E8, null));
        // With no stations, an extra grey row shows the search radius.
        if (stations.isEmpty()) {
            rows.add(new Row(Component.translatable(key("no_stations"),
                    data.getInt("Radius")), 0xA09080, null));
        }
        for (int i = 0; i < stations.size(); i++) {
            CompoundTag s = stations.getCompound(i);
            // Job is clamped to 0..3 only for choosing the name, e.g. a job of 7 is named
            // guard_post.
            Component name = Component.translatable("block.fate_tensura_addon."
                    + STATIONS[Mth.clamp(s.getInt("Job"), 0, 3)]);
            if (s.getBoolean("Greenhouse"))
                name = Component.translatable(key("greenhouse"), name);
            Component line = s.getInt("Job") == 3   // guard post: guards fill it
                    ? Component.translatable(key("post_line"), name, s.getInt("Tier"),
                    s.getInt("X"), s.getInt("Y"), s.getInt("Z"),
                    s.getInt("Guards"), s.getInt("GuardMax"))
                    : Component.translatable(key("station_line"), name, s.getInt("Tier"),
                    s.getInt("X"), s.getInt("Y"), s.getInt("Z"),
                    s.getInt("Workers"), s.getInt("Max"), s.getInt("Guards"));
            // Fullness picks the colour: guard posts compare Guards with GuardMax, other stations
            // compare Workers with Max; full rows are cream, others orange.
            boolean full = s.getInt("Job") == 3
                    ? s.getInt("Guards") >= s.getInt("GuardMax")
                    : s.getInt("Workers") >= s.getInt("Max");
            // A finished mine replaces the line with a shorter green one, whatever its fullness.
            if (s.getBoolean("MineDone")) {
                line = Component.translatable(key("mine_done_line"),
                        name, s.getInt("X"), s.getInt("Y"), s.getInt("Z"));
                rows.add(new Row(line, 0x77FF77, null));
            } else {
                rows.add(new Row(line, full ? 0xF0E0C0 : 0xFFAA55, null));
            }
        }
        ListTag candidates = data.getList("Candidates", Tag.TAG_COMPOUND);
        rows.add(new Row(Component.translatable(key("following")), 0xF0B0E8, null));
        if (candidates.isEmpty())
            rows.add(new Row(Component.translatable(key("none_following")), 0xA09080, null));
        for (int i = 0; i < candidates.size(); i++) {
            CompoundTag c = candidates.getCompound(i);
            Component grade = Component.translatable("fate_tensura_addon.working_station.grade."
                    + HelterSkelterEntity.Grade.of(c.getInt("Grade"))
                    .name().toLowerCase(Locale.ROOT));
            // The tool index is clamped to 0..5 before indexing Tool.values().
            Component tool = Component.translatable("fate_tensura_addon.working_station.tool."
                    + HelterSkelterEntity.Tool.values()[Mth.clamp(c.getInt("Tool"), 0, 5)]
                    .name().toLowerCase(Locale.ROOT));
            // Candidate rows carry the Id UUID, which init turns into an assign button sending
            // Assign for that id.
            rows.add(new Row(Component.translatable(key("candidate"), grade, tool),
                    0xF0E0C0, c.getUUID("Id")));
        }
    }

    /** Draw (or just measure, g==null) an aligned multi-line block; returns its height. */
    private int wrapped(@Nullable GuiGraphics g, Component text, int x, int y, int w, int colour) {
        // Lines wrap at w pixels and each takes 10 px, so text that wraps to three lines returns
        // 30.
        List<FormattedCharSequence> lines = font.split(text, w);
        if (g != null)
            for (int i = 0; i < lines.size(); i++)
                g.drawString(font, lines.get(i), x, y + i * 10, colour);
        return lines.size() * 10;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel event moves exactly one row whatever its magnitude, and scrolling up
        // (positive scrollY) lowers scroll; buttons are repositioned at once rather than waiting
        // for the next frame.
        scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0,
                Math.max(0, rows.size() - visibleRows()));
        layoutButtons();
        return true;
    }

    private int visibleRows() {
        // Counts whole rows between listTop and 8 px above the bottom, never fewer than 2, e.g.
        // height 240 and listTop 150 give (240 - 150 - 8) / 14 = 5.
        return Math.max(2, (height - listTop - 8) / ROW_H);
    }

    /** Keep assign buttons glued to their rows, hidden outside the viewport. */
    private void layoutButtons() {
        for (int b = 0; b < assignButtons.size(); b++) {
            // r is the row's slot in the viewport; the button is hidden unless r is in
            // 0..visibleRows() - 1, though its y is still updated.
            int r = assignRows.get(b) - scroll;
            net.minecraft.client.gui.components.Button button = assignButtons.get(b);
            button.visible = r >= 0 && r < visibleRows();
            button.setY(listTop + r * ROW_H);
        }
    }

    /** The wrapped status lines; draws them when {@code g} is non-null. Returns the next y. */
    private int status(@Nullable GuiGraphics g) {
        // Starts below the module tiles and the grade button, which sits at top + 46.
        int y = top + 60;
        final int w = WIDTH;
        y += wrapped(g, Component.translatable(key("store"),
                        data.getInt("Used"), data.getInt("Capacity"), data.getInt("Radius")),
                left, y, w, 0xF0E0C0) + 2;
        // Furnace ticks are shown as seconds with one decimal, e.g. 50 ticks gives 2.5.
        y += wrapped(g, Component.translatable(key("charcoal"),
                        String.format("%.1f", data.getInt("FurnaceTicks") / 20f),
                        data.getInt("Logs"), data.getInt("Charcoal")),
                left, y, w, 0xF0E0C0) + 2;
        // The fourth slot shows brewing seconds and potion count only when a medicine module is
        // present, otherwise the plain off text.
        Component works = Component.translatable(key("works"),
                on(module(AngrbodaBlockEntity.Module.FURNACE) > 0),
                on(module(AngrbodaBlockEntity.Module.COOKING) > 0),
                on(module(AngrbodaBlockEntity.Module.GRINDING) > 0),
                module(AngrbodaBlockEntity.Module.MEDICINE) > 0
                        ? Component.translatable(key("brewing"),
                        String.format("%.0f", data.getInt("BrewTicks") / 20f),
                        data.getInt("Potions"))
                        : on(false));
        y += wrapped(g, works, left, y, w, 0xF0E0C0) + 2;
        y += wrapped(g, Component.translatable(key("crew"),
                data.getInt("Crew"), data.getInt("Couriers")), left, y, w, 0xF0E0C0) + 2;
        // The railway line appears only when at least one depot exists, so the list start moves
        // with it.
        if (data.getInt("Depots") > 0)
            y += wrapped(g, Component.translatable(key("railway"), data.getInt("Depots"),
                    data.getInt("Locomotives"), data.getInt("Out"), data.getInt("Platforms")),
                    left, y, w, 0xF0E0C0) + 2;
        String blocker = data.getString("Blocker");
        // An empty Blocker shows the green producing text; otherwise Blocker is used directly as a
        // translation key and shown in orange.
        y += wrapped(g, blocker.isEmpty() ? Component.translatable(key("producing"))
                        : Component.translatable(blocker),
                left, y, w, blocker.isEmpty() ? 0xA0D0A0 : 0xFFAA55) + 2;
        String staffBlocker = data.getString("StaffBlocker");
        if (!staffBlocker.isEmpty()) {
            // StaffBlocker holds an item id; the line names that item through its hover name.
            Item tool = BuiltInRegistries.ITEM.get(ResourceLocation.parse(staffBlocker));
            y += wrapped(g, Component.translatable(key("staff_blocked"),
                    new ItemStack(tool).getHoverName()), left, y, w, 0xFFAA55) + 2;
        }
        // Leaves a 4 px gap; render uses the returned value as listTop.
        return y + 4;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Measure pass: nothing is drawn, but listTop must be known before scrolling is clamped
        // and buttons are placed, because the status text can change height between snapshots.
        listTop = status(null);
        // Re-clamped every frame because a rebuild or a resize can shrink the row count or
        // viewport below the stored scroll.
        scroll = Mth.clamp(scroll, 0, Math.max(0, rows.size() - visibleRows()));
        layoutButtons();
        super.render(g, mouseX, mouseY, partialTick);
        Component hover = null;

        g.drawCenteredString(font, title, width / 2, top, 0xF0B0E8);

        int x = left;
        int y = top + 14;
        // One 20 px tile per module, 26 px apart, highlighted when present, with n/max centred
        // beneath; hovering a tile records its item name for the tooltip.
        for (AngrbodaBlockEntity.Module m : AngrbodaBlockEntity.Module.values()) {
            ItemStack icon = AngrbodaBlockEntity.itemOf(m);
            int n = module(m);
            g.fill(x, y, x + 20, y + 20, n > 0 ? 0x80503070 : 0x60202020);
            g.renderItem(icon, x + 2, y + 2);
            String count = n + "/" + m.max;
            g.drawString(font, count, x + 10 - font.width(count) / 2, y + 22,
                    n > 0 ? 0xF0E0C0 : 0x807060);
            if (mouseX >= x && mouseX < x + 20 && mouseY >= y && mouseY < y + 20)
                hover = icon.getHoverName();
            x += 26;
        }

        status(g);

        // the catalogue of station machines (+ followable candidates), scrollable
        for (int r = 0; r < visibleRows(); r++) {
            int i = r + scroll;
            if (i >= rows.size()) break;
            Row row = rows.get(i);
            int ry = listTop + r * ROW_H;
            // Headings are recognised by colour alone and drawn without a background.
            boolean heading = row.colour() == 0xF0B0E8;
            if (!heading) g.fill(left, ry, left + WIDTH, ry + ROW_H - 2, 0x90201018);
            // Rows with an assign button reserve 62 px on the right, the 58 px button plus margin,
            // so text never runs under it.
            int w = WIDTH - 8 - (row.assign() != null ? 62 : 0);
            // The full text becomes the tooltip only when it was truncated and the mouse is over
            // the text area.
            if (fit(g, font, row.text(), left + 4, ry + 2, w, row.colour()))
                if (mouseX >= left && mouseX < left + w && mouseY >= ry
                        && mouseY < ry + ROW_H)
                    hover = row.text();
        }
        // The arrows appear only while rows are hidden above or below the viewport.
        if (scroll > 0)
            g.drawCenteredString(font, "▲", width / 2, listTop - 10, 0xF0B0E8);
        if (scroll < Math.max(0, rows.size() - visibleRows()))
            g.drawCenteredString(font, "▼", width / 2, listTop + visibleRows() * ROW_H,
                    0xF0B0E8);

        // Only one tooltip is drawn; a hovered row overrides a hovered module tile because it is
        // assigned later.
        if (hover != null) g.renderTooltip(font, hover, mouseX, mouseY);
    }

    private static Component on(boolean on) {
        return Component.translatable(key(on ? "on" : "off"));
    }

    /** Truncate {@code text} to fit {@code w} px with a trailing ellipsis; returns whether
     * it was cut. Assign buttons sit at the row's right edge, so no catalogue line may reach them. */
    static boolean fit(GuiGraphics g, Font font, Component text, int x, int y, int w, int colour) {
        // Text that fits is drawn unchanged and reported as not cut.
        if (font.width(text) <= w) {
            g.drawString(font, text, x, y, colour);
            return false;
        }
        // Room is left for the ellipsis, e.g. w 200 with a 6 px ellipsis keeps 194 px of text;
        // getString drops the text's styling.
        FormattedText cut = font.substrByWidth(text, w - font.width("…"));
        g.drawString(font, Component.literal(cut.getString() + "…"), x, y, colour);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps ticking while this screen is open.
        return false;
    }
}
