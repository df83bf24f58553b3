/*
 * Client-side console for a working station block, built from an NBT snapshot of the station and
 * its block position. open either refreshes a screen already showing that position or opens a new
 * one; each time widgets are rebuilt, init flattens the snapshot into Row entries, creates one
 * button per row action and places them by the current scroll offset. render draws the status pane
 * from the same snapshot every frame and paints only the visible slice of rows, while
 * mouseScrolled moves that slice and repositions the buttons. Buttons send an Action payload with
 * the position, the row's UUID and an action code to the server; the screen itself changes no
 * station state.
 */
package org.cyvitix.fate_tensura_addon.client.babbage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock;
import org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity;
import org.cyvitix.fate_tensura_addon.network.WorkingStationPayloads;
import org.jetbrains.annotations.Nullable;

/**
 * The station's console: a status pane, then a scrolling list of everyone posted here
 * and everyone currently following you that could take the post, each with
 * Work / Guard / Recall buttons.
 */
public class WorkingStationScreen extends Screen {
    /**
     * Pane width in pixels; left centres it, and both the action buttons and the row text are
     * measured from its right edge.
     */
    private static final int WIDTH = 320;
    /**
     * Rows are drawn ROW_H apart, and each shaded box stops 2 pixels short of the next row so rows
     * stay visibly separated.
     */
    private static final int ROW_H = 20;

    private final BlockPos pos;
    /**
     * Not final because open swaps in a newer snapshot for the same block, and render reads it
     * every frame.
     */
    private CompoundTag data;
    /**
     * Rebuilt from data on every init; a row's index here is what buttonRows stores and what
     * scroll offsets.
     */
    private final List<Row> rows = new ArrayList<>();
    private final List<Button> rowButtons = new ArrayList<>();
    private int left;
    private int top;
    private int listTop;
    private int visibleRows;
    /**
     * Index of the first shown row; it survives open refreshes and is clamped in init because a
     * new snapshot may have fewer rows.
     */
    private int scroll;

    /** One line of the list. {@code id} is null for headings and placeholder lines. */
    private record Row(Component text, @Nullable UUID id, int grade, int tool, List<Integer> actions) {}

    public WorkingStationScreen(BlockPos pos, CompoundTag data) {
        // The Job value is clamped into 0..3 before indexing BLOCK_IDS, so an out-of-range or
        // missing tag (getInt gives 0) picks a valid name instead of throwing.
        super(Component.translatable("fate_tensura_addon.working_station.title",
                Component.translatable("block.fate_tensura_addon." + BLOCK_IDS[Mth.clamp(data.getInt("Job"), 0, 3)]),
                data.getInt("Tier")));
        this.pos = pos;
        this.data = data;
    }

    /**
     * Indexed by the same clamped Job value as job(); being static, it is ready before any
     * constructor runs.
     */
    private static final String[] BLOCK_IDS = {
            "mining_station", "lumber_station", "farming_station", "guard_post"};

    private WorkingStationBlock.Job job() {
        // Uses the same clamp as the title, so job() and the title always name the same station
        // kind.
        return WorkingStationBlock.Job.values()[Mth.clamp(data.getInt("Job"), 0, 3)];
    }

    /** Opens it — or just refreshes the open station if this is about the same block. */
    public static void open(BlockPos pos, CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        // Matching on position keeps one station's data from overwriting another station's screen;
        // rebuildWidgets reruns init and keeps the scroll offset.
        if (mc.screen instanceof WorkingStationScreen open && open.pos.equals(pos)) {
            open.data = data;
            open.rebuildWidgets();
        } else {
            mc.setScreen(new WorkingStationScreen(pos, data));
        }
    }

    private static String key(String k) {
        return "fate_tensura_addon.working_station." + k;
    }

    private static Component toolName(int tool) {
        // Clamping to 0..5 keeps a bad tool index inside the six Tool constants that toolIcon's
        // exhaustive switch covers.
        return Component.translatable(key("tool."
                + HelterSkelterEntity.Tool.values()[Mth.clamp(tool, 0, 5)].name().toLowerCase(Locale.ROOT)));
    }

    private static Component gradeName(int grade) {
        return Component.translatable(key("grade."
                + HelterSkelterEntity.Grade.of(grade).name().toLowerCase(Locale.ROOT)));
    }

    // ——— Rows ———

    private void buildRows() {
        rows.clear();
        // Each worker entry is read for Away, Role, Working, Grade, Tool and Id.
        ListTag workers = data.getList("Workers", Tag.TAG_COMPOUND);

        boolean guardJob = job() == WorkingStationBlock.Job.GUARD;
        // The heading row has id null and grade 0, which render treats as a section title; the
        // guard job shows only guard counts, other jobs show worker and guard counts.
        rows.add(new Row(guardJob
                ? Component.translatable(key("posted_guards"), data.getInt("GuardCount"), data.getInt("GuardMax"))
                : Component.translatable(key("posted"), data.getInt("WorkerCount"), data.getInt("Max"),
                        data.getInt("GuardCount"), data.getInt("GuardMax")),
                null, 0, 0, List.of()));

        if (workers.isEmpty()) {
            // Placeholder rows use grade -1 so render draws them as greyed, shaded lines rather
            // than headings.
            rows.add(new Row(Component.translatable(key("none_posted")), null, -1, 0, List.of()));
        }
        for (int i = 0; i < workers.size(); i++) {
            CompoundTag w = workers.getCompound(i);
            Component line;
            // An away worker shows only the away text but still gets its recall button below.
            if (w.getBoolean("Away")) {
                line = Component.translatable(key("away"));
            } else {
                HelterSkelterEntity.Role role = HelterSkelterEntity.Role.values()[Mth.clamp(w.getInt("Role"), 0, 2)];
                // Only GUARD reads as guarding; every other role falls back to the Working flag.
                Component doing = switch (role) {
                    case GUARD -> Component.translatable(key("guarding"));
                    default -> w.getBoolean("Working")
                            ? Component.translatable(key("working")) : Component.translatable(key("idle"));
                };
                line = Component.translatable(key("line"), gradeName(w.getInt("Grade")),
                        toolName(w.getInt("Tool")), doing);
            }
            // Action code 2 is recall, the only action offered for posted workers.
            rows.add(new Row(line, w.getUUID("Id"), w.getInt("Grade"), w.getInt("Tool"), List.of(2)));
        }

        ListTag candidates = data.getList("Candidates", Tag.TAG_COMPOUND);
        rows.add(new Row(Component.translatable(key("following")), null, 0, 0, List.of()));
        if (candidates.isEmpty()) {
            // The empty message is keyed per job, e.g. job GUARD gives the key suffix
            // "none_following.guard".
            rows.add(new Row(Component.translatable(key("none_following." + job().name().toLowerCase(Locale.ROOT))),
                    null, -1, 0, List.of()));
        }
        for (int i = 0; i < candidates.size(); i++) {
            CompoundTag c = candidates.getCompound(i);
            HelterSkelterEntity.Tool tool = HelterSkelterEntity.Tool.values()[Mth.clamp(c.getInt("Tool"), 0, 5)];
            List<Integer> actions = new ArrayList<>();
            // Codes 0 and 1 are work and guard; a candidate whose tool fits neither gets no
            // buttons, and one holding a weapon the job also accepts gets both.
            if (job().accepts(tool)) actions.add(0);
            if (tool.isWeapon()) actions.add(1);
            rows.add(new Row(Component.translatable(key("candidate"), gradeName(c.getInt("Grade")),
                    toolName(c.getInt("Tool"))), c.getUUID("Id"), c.getInt("Grade"), c.getInt("Tool"), actions));
        }
    }

    // ——— Layout ———

    @Override
    protected void init() {
        buildRows();
        rowButtons.clear();
        // buttonRows runs parallel to rowButtons: entry b holds the index of the row that button b
        // belongs to.
        buttonRows.clear();
        left = (this.width - WIDTH) / 2;
        // Worked example: height 240 gives top max(10, 0) = 10, listTop 74 and visibleRows
        // (240-74-12)/20 = 7; short windows still get at least 3 rows.
        top = Math.max(10, this.height / 2 - 120);
        listTop = top + 64; // after the status pane
        visibleRows = Math.max(3, (this.height - listTop - 12) / ROW_H);
        scroll = Mth.clamp(scroll, 0, maxScroll());

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // Buttons are placed right to left from the pane's right edge: with two actions the
            // first sits at left+262 and the second at left+208, each 52 wide with a 2-pixel gap.
            int x = left + WIDTH - 4;
            for (int action : row.actions()) {
                String label = action == 2 ? "recall" : action == 0 ? "work" : "guard";
                int w = 52;
                x -= w + 2;
                // Copied into a local so the lambda captures this row's UUID along with its
                // action.
                UUID id = row.id();
                rowButtons.add(addRenderableWidget(Button.builder(
                                Component.translatable(key("button." + label)),
                                b -> PacketDistributor.sendToServer(new WorkingStationPayloads.Action(pos, id, action)))
                        .bounds(x, 0, w, 16).build()));
                // Button y is left at 0 when built; layout sets the real y from this row index.
                buttonRows.add(i);
            }
        }
        layout();
    }

    private final List<Integer> buttonRows = new ArrayList<>();

    private int maxScroll() {
        // Example: 12 rows with 7 visible allow scroll 0..5; a list that fits gives 0.
        return Math.max(0, rows.size() - visibleRows);
    }

    private void layout() {
        for (int b = 0; b < rowButtons.size(); b++) {
            // Subtracting scroll turns the row index into a screen slot; slots below 0 or at
            // visibleRows and beyond hide the button, though its y is still set.
            int row = buttonRows.get(b) - scroll;
            Button button = rowButtons.get(b);
            button.visible = row >= 0 && row < visibleRows;
            button.setY(listTop + row * ROW_H + 2);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // signum limits each wheel event to one row whatever its size; scrolling up (positive
        // scrollY) lowers the offset.
        int next = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, maxScroll());
        if (next != scroll) {
            scroll = next;
            layout();
        }
        // Returns true even at either end, so the event is consumed here.
        return true;
    }

    // ——— Render ———

    private Component hover;
    /**
     * Mouse position is stored at the start of render so text() can hit-test lines without extra
     * parameters.
     */
    private int mx;
    private int my;

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and buttons before the pane and rows are painted.
        super.render(g, mouseX, mouseY, partialTick);
        // Cleared every frame so a tooltip shows only while its line is hovered in the current
        // frame.
        hover = null;
        mx = mouseX;
        my = mouseY;
        g.fill(left - 4, top - 4, left + WIDTH + 4, top + 58, 0xA0201810);
        g.drawCenteredString(font, this.title, this.width / 2, top, 0xE8D8A8);

        int fuel = data.getInt("Fuel");
        int charcoal = data.getInt("Charcoal");
        // The fuel line turns red only when both fuel and charcoal are at or below zero.
        boolean noFuel = fuel <= 0 && charcoal <= 0;
        g.renderItem(new ItemStack(Items.CHARCOAL), left, top + 12);
        if (job().needsFuel()) {
            // Fuel is shown as whole 32s and a remainder, e.g. fuel 70 shows 2 and 6.
            text(g, Component.translatable(key("status.fuel"), fuel / 32, fuel % 32, charcoal),
                    left + 20, top + 16, WIDTH - 20, noFuel ? 0xFF5555 : 0xF0E0C0);
        } else {
            text(g, Component.translatable(key("status.no_fuel_needed")),
                    left + 20, top + 16, WIDTH - 20, 0xA09080);
        }

        g.renderItem(new ItemStack(Items.CHEST), left, top + 28);
        Component chest = !data.getBoolean("HasChest") ? Component.translatable(key("status.no_chest"))
                : data.getBoolean("Full") ? Component.translatable(key("status.full"))
                : Component.translatable(key("status.chest"));
        // The colour follows the same two flags as the text: warning whenever there is no chest or
        // it is full.
        text(g, chest, left + 20, top + 32, WIDTH - 20,
                data.getBoolean("HasChest") && !data.getBoolean("Full") ? 0xF0E0C0 : 0xFF5555);

        switch (job()) {
            case MINING -> {
                g.renderItem(new ItemStack(Fate_tensura_addon.STEAM_DRILL.get()), left, top + 44);
                Component mine = data.getBoolean("MineDone")
                        ? Component.translatable(key("status.mine_done"))
                        : Component.translatable(key("status.mine"),
                        data.getInt("MineDepth"), data.getInt("MineTotal"));
                text(g, mine, left + 20, top + 48, WIDTH - 20,
                        data.getBoolean("MineDone") ? 0x77FF77 : 0xF0E0C0);
            }
            case LUMBER -> {
                g.renderItem(new ItemStack(Items.OAK_SAPLING), left, top + 44);
                text(g, Component.translatable(key("status.saplings"), data.getInt("Saplings"))
                                .append(Component.translatable(key(data.getBoolean("Compost")
                                        ? "status.compost_on" : "status.compost_off"))),
                        left + 20, top + 48, WIDTH - 20, data.getInt("Saplings") > 0 ? 0xF0E0C0 : 0xFFAA55);
            }
            case FARMING -> {
                g.renderItem(new ItemStack(Items.WHEAT_SEEDS), left, top + 44);
                Component seeds = Component.translatable(key("status.seeds"), data.getInt("Seeds"));
                // copy() gives a mutable component to append the bone meal count to.
                seeds = seeds.copy().append(Component.translatable(key("status.bone_meal"),
                        data.getInt("BoneMeal")));
                if (data.getBoolean("Greenhouse")) {
                    // Say why the hipokute step is not running when it isn't.
                    String why = !data.getBoolean("Hipokute") ? "status.hipokute_off"
                            : data.getInt("GoldWorkers") == 0 ? "status.hipokute_no_gold"
                            : data.getInt("HipokuteSeeds") == 0 ? "status.hipokute_no_seeds"
                            : data.getInt("Crystals") == 0 ? "status.hipokute_no_crystals"
                            : "status.hipokute_on";
                    // The chain stops at the first unmet condition, so with Hipokute off and no
                    // gold workers only hipokute_off shows; HipokuteSeeds and Crystals are passed
                    // to whichever key is chosen.
                    seeds = seeds.copy().append(Component.translatable(key(why),
                            data.getInt("HipokuteSeeds"), data.getInt("Crystals")));
                }
                text(g, seeds, left + 20, top + 48, WIDTH - 20,
                        data.getInt("Seeds") > 0 ? 0xF0E0C0 : 0xFFAA55);
            }
            case GUARD -> {
                g.renderItem(new ItemStack(Items.IRON_SWORD), left, top + 44);
                text(g, Component.translatable(key("status.guard"), 12),
                        left + 20, top + 48, WIDTH - 20, 0xF0E0C0);
            }
            default -> {
            }
        }

        // Rows.
        for (int r = 0; r < visibleRows; r++) {
            // Maps the screen slot to a row index; the loop stops early when the list ends inside
            // the visible slots.
            int i = r + scroll;
            if (i >= rows.size()) break;
            Row row = rows.get(i);
            int y = listTop + r * ROW_H;
            // Section headers look different from person rows.
            boolean heading = row.id() == null && row.grade() >= 0;
            if (heading) {
                text(g, row.text(), left, y + 6, WIDTH, 0xE8D8A8);
            } else {
                // Placeholder rows (id null, grade -1) also get this shaded box, but no icon and
                // grey text.
                g.fill(left, y, left + WIDTH, y + ROW_H - 2, 0x90201810);
                if (row.id() != null) {
                    g.renderItem(toolIcon(row.tool()), left + 2, y + 1);
                }
                // Text width loses 54 pixels per action, matching the 52-wide buttons and their
                // 2-pixel gaps, so the text ends before the buttons start.
                text(g, row.text(), left + 22, y + 6, WIDTH - 26 - row.actions().size() * 54,
                        row.id() == null ? 0xA09080 : 0xF0E0C0);
            }
        }
        if (scroll > 0) {
            g.drawCenteredString(font, "▲", this.width / 2, listTop - 9, 0xE8D8A8);
        }
        // The down arrow shows while rows remain below the visible slice, drawn just under the
        // last slot.
        if (scroll < maxScroll()) {
            g.drawCenteredString(font, "▼", this.width / 2, listTop + visibleRows * ROW_H, 0xE8D8A8);
        }

        if (hover != null) {
            // The hovered component is wrapped to 260 pixels so the whole text of a trimmed line
            // can be read.
            g.renderTooltip(font, font.split(hover, 260), mouseX, mouseY);
        }
    }

    /** Draws one line, trimmed to fit, remembering it for a tooltip when trimmed and hovered. */
    private void text(GuiGraphics g, Component t, int x, int y, int w, int colour) {
        // The hover box spans the line's width and from 2 pixels above to 10 below y, roughly one
        // text line.
        if (AngrbodaScreen.fit(g, font, t, x, y, w, colour)
                && mx >= x && mx < x + w && my >= y - 2 && my < y + 10) {
            hover = t;
        }
    }

    private static ItemStack toolIcon(int tool) {
        // The same clamp as toolName keeps a bad index from throwing before the switch picks an
        // icon.
        return switch (HelterSkelterEntity.Tool.values()[Mth.clamp(tool, 0, 5)]) {
            case DRILL -> new ItemStack(Fate_tensura_addon.STEAM_DRILL.get());
            case CHAINSAW -> new ItemStack(Fate_tensura_addon.STEAM_CHAINSAW.get());
            case TRACTOR -> new ItemStack(Fate_tensura_addon.STEAM_TRACTOR.get());
            case GUN -> new ItemStack(Fate_tensura_addon.STEAM_GUN.get());
            case BLADE -> new ItemStack(Fate_tensura_addon.STEAM_POWER_SWORD.get());
            case NONE -> new ItemStack(Fate_tensura_addon.HELTER_SKELTER_CORE_BRONZE.get());
        };
    }

    /** Keeps the game running while the screen is open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
