/*
 * Shows a Jubstacheit entity's workshop report and two pages: Posts, with a minimum and maximum
 * head count per task, and Staff, with each homunculus and its fixed post. All of it is read from
 * a CompoundTag snapshot. Every control sends a JubstacheitPayloads.Action packet carrying the
 * entity id, an action code and two ints; the screen never edits the tag, and the result only
 * shows once open() delivers a new tag and widgets are rebuilt. init adds buttons for the visible
 * slice of rows and render draws text for the same slice, so both rely on the same scroll, visible
 * and row height.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.network.JubstacheitPayloads;

public class JubstacheitScreen extends Screen {

    private static final int WIDTH = 300;
    private static final int HEIGHT = 228;
    /**
     * Staff rows are taller because each shows two text lines, at y + 2 and y + 12.
     */
    private static final int ROW_POST = 17;
    private static final int ROW_STAFF = 22;

    private static final int TEXT = 0xD8E4FF;
    private static final int DIM = 0x9FB2D6;
    private static final int GOLD = 0xE8C878;
    private static final int MP = 0xA8E8FF;

    /**
     * Int id of the entity; open() matches on it and every packet carries it.
     */
    private final int entity;
    /**
     * Replaced wholesale by open() when the server sends a newer snapshot.
     */
    private CompoundTag data;
    private boolean staffPage;
    private int scroll;

    /**
     * Computed in init and read by render and mouseScrolled, so they are only valid after a layout
     * pass.
     */
    private int left;
    private int top;
    private int listTop;
    private int visible;

    public JubstacheitScreen(int entity, CompoundTag data) {
        super(Component.translatable("fate_tensura_addon.jubstacheit.menu.title"));
        this.entity = entity;
        this.data = data;
    }

    public static void open(int entity, CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        // Reusing the open screen keeps the current page and scroll; init clamps scroll if the row
        // count shrank.
        if (mc.screen instanceof JubstacheitScreen open && open.entity == entity) {
            open.data = data;
            // Re-lay the widgets so the count buttons follow a row count that changed.
            open.rebuildWidgets();
        } else {
            mc.setScreen(new JubstacheitScreen(entity, data));
        }
    }

    private static Component key(String k, Object... args) {
        return Component.translatable("fate_tensura_addon.jubstacheit.menu." + k, args);
    }

    // Action codes: 0 minimum, 1 maximum, 2 fixed post, 3 survey, 4 style.
    private void send(int action, int a, int b) {
        // For codes 0 and 1, a is the task and b the new absolute value; for 2, a is the
        // homunculus id and b the lock; 3 and 4 send zeros.
        PacketDistributor.sendToServer(new JubstacheitPayloads.Action(entity, action, a, b));
    }

    private ListTag rows() {
        // Type 10 is the NBT compound tag; a missing key yields an empty list, so an empty page
        // simply shows no rows.
        return data.getList(staffPage ? "Staff" : "Posts", 10);
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        // Top is kept at least 4 px from the edge. E.g. a height of 240 gives top 6 and listTop
        // 76, leaving 152 px: 8 post rows of 17 or 6 staff rows of 22.
        top = Math.max(4, (height - HEIGHT) / 2);
        listTop = top + 70;
        int rowHeight = staffPage ? ROW_STAFF : ROW_POST;
        visible = Math.max(1, ((top + HEIGHT - 6) - listTop) / rowHeight);
        // Clamped so a shorter list or a page change never leaves the window past the last row.
        scroll = Mth.clamp(scroll, 0, Math.max(0, rows().size() - visible));

        ArcaneButton posts = addRenderableWidget(new ArcaneButton(left + 6, top + 52, 70, 13,
                key("posts"), () -> page(false)));
        // The tab for the page already shown is disabled.
        posts.active = staffPage;
        ArcaneButton staff = addRenderableWidget(new ArcaneButton(left + 6 + 74, top + 52, 70, 13,
                key("staff"), () -> page(true)));
        staff.active = !staffPage;
        addRenderableWidget(new ArcaneButton(left + WIDTH - 90 - 6, top + 52, 90, 13,
                key("survey"), () -> send(3, 0, 0)));
        addRenderableWidget(new ArcaneButton(left + WIDTH / 2 + 4, top + 52, 46, 13,
                key("style"), () -> send(4, 0, 0)));

        // Without a castle, only the tabs, survey and style buttons are added.
        if (!data.getBoolean("Castle")) {
            return;
        }
        ListTag rows = rows();
        for (int i = scroll; i < Math.min(rows.size(), scroll + visible); i++) {
            CompoundTag row = rows.getCompound(i);
            int y = listTop + (i - scroll) * rowHeight;
            if (staffPage) {
                int id = row.getInt("Id");
                int locked = row.getInt("Locked");
                // A negative lock means free; otherwise it is a Task ordinal.
                Component lockName = locked < 0 ? key("free")
                        : HomunculusPlan.name(HomunculusPlan.Task.values()[locked]);
                addRenderableWidget(new ArcaneButton(left + WIDTH - 80 - 6, y + 3, 80, 14,
                        key("fixed", lockName),
                        () -> send(2, id, nextLock(locked, hasShiftDown()))));
            } else {
                int task = row.getInt("Task");
                int min = row.getInt("Min");
                int max = row.getInt("Max");
                int buttons = left + 170;
                // Each button sends the shown value ±1 as a new absolute target, not a delta.
                addRenderableWidget(new ArcaneButton(buttons, y + 1, 12, 12, Component.literal("-"),
                        () -> send(0, task, min - 1)));
                addRenderableWidget(new ArcaneButton(buttons + 32, y + 1, 12, 12, Component.literal("+"),
                        () -> send(0, task, min + 1)));
                addRenderableWidget(new ArcaneButton(buttons + 64, y + 1, 12, 12, Component.literal("-"),
                        () -> send(1, task, max - 1)));
                addRenderableWidget(new ArcaneButton(buttons + 96, y + 1, 12, 12, Component.literal("+"),
                        () -> send(1, task, max + 1)));
            }
        }
    }

    // Click a staff row to cycle its fixed post (Shift goes back). "Free" is a stop.
    private static int nextLock(int locked, boolean back) {
        // at is the lock's index in POSTS, or -1 when free or not in POSTS.
        HomunculusPlan.Task[] posts = JubstacheitEntity.POSTS;
        int at = -1;
        for (int i = 0; i < posts.length; i++) {
            if (posts[i].ordinal() == locked) {
                at = i;
            }
        }
        // Position 0 of an n+1 cycle is free. With three posts, free goes forward to posts[0] and
        // back to posts[2], and posts[2] forward returns to free.
        int next = Math.floorMod(at + 1 + (back ? -1 : 1), posts.length + 1) - 1;
        return next < 0 ? -1 : posts[next].ordinal();
    }

    private void page(boolean staffScreen) {
        // Scroll resets and widgets are rebuilt, so the tab states and row buttons follow the new
        // page.
        staffPage = staffScreen;
        scroll = 0;
        rebuildWidgets();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int last = Math.max(0, rows().size() - visible);
        // Moves one row per wheel event whatever the delta size, up for positive scrollY, and
        // rebuilds only if the value changed.
        int step = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, last);
        if (step != scroll) {
            scroll = step;
            rebuildWidgets();
        }
        // Always consumed, even at either end of the list.
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player game running while the screen is open.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Three nested fills give a 1 px outer border, a 1 px inner border and a translucent body;
        // a 1 px divider follows at listTop - 3.
        g.fill(left, top, left + WIDTH, top + HEIGHT, 0xFF969FB9);
        g.fill(left + 1, top + 1, left + WIDTH - 1, top + HEIGHT - 1, 0xFF50AAD2);
        g.fill(left + 2, top + 2, left + WIDTH - 2, top + HEIGHT - 2, 0xF0101828);
        g.fill(left + 4, listTop - 3, left + WIDTH - 4, listTop - 2, 0xFF3A4E70);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, left + 8, top + 6, GOLD, false);

        if (!data.getBoolean("Castle")) {
            g.drawString(font, Component.translatable("fate_tensura_addon.jubstacheit.no_castle"), left + 8, top + 20, DIM, false);
            return;
        }

        // Gen and Used are shown to one decimal; each report line is given a 284 px width for
        // drawFitted.
        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.jubstacheit.report.workshop",
                data.getInt("Grade"), data.getInt("Pool"), data.getInt("Capacity"),
                String.format("%.1f", data.getDouble("Gen")), String.format("%.1f", data.getDouble("Used"))),
                left + 8, top + 18, 284, MP, false);
        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.jubstacheit.report.fields",
                data.getInt("FieldsCharged"), data.getInt("Fields"))
                .append("   ").append(Component.translatable("fate_tensura_addon.jubstacheit.report.tanks",
                data.getInt("Growing"), data.getInt("Tanks"))), left + 8, top + 29, 284, TEXT, false);
        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.jubstacheit.report.land",
                data.getInt("Hollows")).append("   ").append(key("style_now",
                Component.translatable("fate_tensura_addon.workshop.theme." + data.getString("Theme")))),
                left + 8, top + 40, 284, DIM, false);

        ListTag rows = rows();
        if (staffPage) {
            if (rows.isEmpty()) {
                g.drawString(font, key("no_staff"), left + 8, listTop + 4, DIM, false);
            }
            // Iterates the same slice as init so each text row lines up with its buttons.
            for (int i = scroll; i < Math.min(rows.size(), scroll + visible); i++) {
                CompoundTag row = rows.getCompound(i);
                int y = listTop + (i - scroll) * ROW_STAFF;
                Component name = Component.literal(row.getString("Name")).append(" ")
                        .append(key(row.getBoolean("Greater") ? "greater" : "lesser"));
                ArcaneButton.drawFitted(g, name, left + 8, y + 2, 120, TEXT, false);
                ArcaneButton.drawFitted(g, key("stats", row.getInt("Hp"), row.getInt("Atk"), row.getInt("Armor")),
                        left + 130, y + 2, 76, GOLD, false);
                // Now is clamped only to index safely; a negative Now shows the idle text, so the
                // clamped name is not displayed then.
                Component now = HomunculusPlan.name(HomunculusPlan.Task.values()[
                        Mth.clamp(row.getInt("Now"), 0, HomunculusPlan.Task.values().length - 1)]);
                // The fixed post outranks an assignment, which outranks following.
                Component doing = row.getInt("Now") < 0 ? key("doing_idle")
                        : row.getInt("Locked") >= 0 ? key("doing_fixed", now)
                        : row.getBoolean("Assigned") ? key("doing_given", now)
                        : row.getBoolean("Follows") ? key("doing_follows", now)
                        : key("doing", now);
                ArcaneButton.drawFitted(g, doing, left + 8, y + 12, 196, DIM, false);
            }
        } else {
            // Column headers sit 12 px above the list, and each value is centred between its - and
            // + buttons, at x 192 and 256 from left.
            int buttons = left + 170;
            g.drawString(font, key("at_least"), buttons + 3, listTop - 12, DIM, false);
            g.drawString(font, key("at_most"), buttons + 67, listTop - 12, DIM, false);
            for (int i = scroll; i < Math.min(rows.size(), scroll + visible); i++) {
                CompoundTag row = rows.getCompound(i);
                int y = listTop + (i - scroll) * ROW_POST;
                // The ordinal is clamped so a bad value still indexes a real task.
                HomunculusPlan.Task task = HomunculusPlan.Task.values()[
                        Mth.clamp(row.getInt("Task"), 0, HomunculusPlan.Task.values().length - 1)];
                ArcaneButton.drawFitted(g, HomunculusPlan.name(task), left + 8, y + 3, 90, TEXT, false);
                ArcaneButton.drawFitted(g, key("on_post", row.getInt("On")), left + 104, y + 3, 60, DIM, false);
                g.drawCenteredString(font, String.valueOf(row.getInt("Min")), buttons + 22, y + 3, MP);
                g.drawCenteredString(font, String.valueOf(row.getInt("Max")), buttons + 86, y + 3, MP);
            }
        }

        if (staffPage) {
            for (GuiEventListener child : children()) {
                // Tab buttons sit at top + 52, above listTop, so only the fixed-post buttons
                // trigger this tooltip.
                if (child instanceof ArcaneButton b && b.isHovered() && b.getY() >= listTop) {
                    g.renderTooltip(font, key("fixed_tip"), mouseX, mouseY);
                }
            }
        }
    }
}
