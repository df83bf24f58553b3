/*
 * Shows a body's current grafts and, when a part is offered, buttons to graft one of its skills or
 * its stats into a chosen body position. All state comes from one compound tag. Grafts maps each
 * position to an entry, Capacity bounds the graft count, Part describes the offered part, Preview
 * holds stat gains per position and Cost is shown. init builds a position-cycling button and a
 * scrollable list of options, each sending a Graft payload to the server, and render draws the
 * text around them from the same tag. open swaps a new tag into an already open screen and
 * rebuilds it.
 */
package org.cyvitix.fate_tensura_addon.client.hassan;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.HassanGrafts;
import org.cyvitix.fate_tensura_addon.network.HassanPayloads;

/**
 * Screen for grafting a part's skill or stats into a body position. Opening it again with fresh data updates
 * the open screen in place.
 */
public class HassanGraftScreen extends Screen {
    private static final int WIDTH = 300;
    private static final int ROW_H = 20;
    /** Position the next graft goes into; defaults to the first free position of the part's slot. */
    private String target = "";
    /**
     * Replaced by open when new data arrives, so it is not final.
     */
    private CompoundTag data;
    /**
     * Holds only the skill and stats buttons, not the position button, so scrolling and layout
     * move just these.
     */
    private final List<Button> options = new ArrayList<>();
    /**
     * left and top are recomputed in init. scroll is kept across rebuilds and clamped in
     * layoutOptions.
     */
    private int left, top, scroll;

    // Scrolls the option list when it has more rows than fit.
    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        if (options.size() > visibleRows()) {
            // Scrolling up gives a positive dy, which lowers the offset by one row; layoutOptions
            // then clamps it. Returning true consumes the event.
            scroll -= (int) Math.signum(dy);
            layoutOptions();
            return true;
        }
        return super.mouseScrolled(x, y, dx, dy);
    }

    public HassanGraftScreen(CompoundTag data) {
        super(Component.translatable("fate_tensura_addon.skill.self_modification"));
        this.data = data;
    }

    /** Fresh data replaces an open screen in place, so grafting many parts never stacks screens. */
    public static void open(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof HassanGraftScreen open) {
            open.data = data;
            // rebuildWidgets clears the widgets and runs init again, which keeps target and scroll
            // when they are still valid for the new data.
            open.rebuildWidgets();
        } else {
            mc.setScreen(new HassanGraftScreen(data));
        }
    }

    private static Component skillName(String id) {
        // Falls back to the raw id text when the id does not parse or no skill is registered under
        // it.
        var rl = ResourceLocation.tryParse(id);
        var skill = rl == null ? null
                : SkillAPI.getSkillRegistry().get(rl);
        return skill == null ? Component.literal(id) : skill.getName();
    }

    private CompoundTag grafts() {
        // getCompound returns an empty tag when the key is missing, so callers never get null.
        return data.getCompound("Grafts");
    }

    /**
     * The option list starts 180 pixels below the top of the panel.
     */
    private int listTop() { return top + 180; }

    private String defaultTarget(HassanGrafts.Slot slot) {
        // Picks the first position of the slot that holds no graft. When all are taken it falls
        // back to the first one, which the graft would then replace.
        for (String pos : slot.positions()) if (!grafts().contains(pos)) return pos;
        return slot.positions().get(0);
    }

    private void layoutOptions() {
        // Example: a height of 400 gives top 80 and listTop 260, so (400 - 8 - 260) / 20 = 6 rows.
        // With 9 options, scroll is clamped to 0..3. At least one row is always shown.
        int rows = Math.max(1, (this.height - 8 - listTop()) / ROW_H);
        scroll = Mth.clamp(scroll, 0, Math.max(0, options.size() - rows));
        for (int i = 0; i < options.size(); i++) {
            var button = options.get(i);
            int row = i - scroll;
            // Buttons outside the window are hidden but still repositioned.
            button.visible = row >= 0 && row < rows;
            button.setY(listTop() + row * ROW_H);
        }
    }

    private int visibleRows() {
        // Uses the same formula as layoutOptions; the two must stay in step so scrolling and the
        // arrows agree.
        return Math.max(1, (this.height - 8 - listTop()) / ROW_H);
    }

    @Override
    protected void init() {
        left = (this.width - WIDTH) / 2;
        // Centres the panel about 120 pixels above the middle, but never closer than 10 pixels to
        // the top edge.
        top = Math.max(10, this.height / 2 - 120);
        // Cleared here because rebuildWidgets removes the old buttons and init adds new ones;
        // without this, stale buttons would stay in the list.
        options.clear();
        // Without a part, only the current grafts are shown and no buttons are built.
        if (!data.contains("Part")) return;

        CompoundTag part = data.getCompound("Part");
        HassanGrafts.Slot slot = HassanGrafts.Slot.of(part.getInt("Slot"));
        // A target kept from an earlier part may not belong to this slot, so it is reset to the
        // default.
        if (!slot.positions().contains(target)) target = defaultTarget(slot);

        if (slot.positions().size() > 1) {
            this.addRenderableWidget(Button.builder(
                            Component.translatable("fate_tensura_addon.graft.into",
                                    Component.translatable(
                                            "fate_tensura_addon.graft.slot." + target)),
                            b -> {
                                var ps = slot.positions();
                                // Cycles the target through the slot's positions with wrap-around;
                                // with three positions, index 2 goes to 0. Rebuilding refreshes
                                // the label, the room check and the stats preview.
                                target = ps.get((ps.indexOf(target) + 1) % ps.size());
                                this.rebuildWidgets();
                            })
                    .bounds(left, top + 150, WIDTH, 18).build());
        }

        // Replacing an occupied position needs no free capacity; otherwise the graft count must be
        // under Capacity. Example: capacity 3 with 3 grafts and an empty target disables every
        // option.
        boolean room = grafts().contains(target) || grafts().size() < data.getInt("Capacity");
        List<String> skills = new ArrayList<>();
        // Type 8 is the NBT string tag type, so only string entries are read.
        for (Tag tag : part.getList("Skills", 8)) skills.add(tag.getAsString());
        int y = top + 150;
        List<String> eyes = new ArrayList<>();
        for (Tag tag : part.getList("Eyes", 8)) eyes.add(tag.getAsString());
        for (String id : skills) {
            // Skills that also appear under Eyes get a different label.
            var label = eyes.contains(id)
                    ? Component.translatable("fate_tensura_addon.graft.take_eyes", skillName(id))
                    : Component.translatable("fate_tensura_addon.graft.take", skillName(id));
            // The click handler reads the target field at click time and sends it with this skill
            // id.
            Button button = Button.builder(
                            label,
                            b -> PacketDistributor.sendToServer(new HassanPayloads.Graft(id, target)))
                    .bounds(left, y, WIDTH, ROW_H - 2).build();
            button.active = room;
            options.add(addRenderableWidget(button));
            y += ROW_H;
        }
        // Grafts the part for its stats instead of a skill.
        Button strength = Button.builder(
                        part.contains("Stats")
                                ? statsLabel(data.getCompound("Preview").getCompound(target))
                                : Component.translatable(
                                        "fate_tensura_addon.graft.strength_only"),
                        b -> PacketDistributor.sendToServer(new HassanPayloads.Graft("", target)))
                .bounds(left, y, WIDTH, ROW_H - 2).build();
        // The stats button sends an empty skill id. Its label shows the preview for the current
        // target when the part has Stats, and a fixed text otherwise.
        strength.active = room;
        options.add(addRenderableWidget(strength));
        // Positions every option and applies the clamped scroll; until this runs, the options are
        // stacked from top + 150.
        layoutOptions();
    }

    /** Lists the attribute gains previewed for the target position. */
    private static Component statsLabel(CompoundTag gain) {
        // An empty gain map shows the dud text instead of a list.
        if (gain.isEmpty()) return Component.translatable(
                "fate_tensura_addon.graft.stats_dud");
        var list = Component.empty();
        boolean first = true;
        for (String id : gain.getAllKeys()) {
            var attribute = BuiltInRegistries.ATTRIBUTE
                    .get(ResourceLocation.tryParse(id));
            // Ids that are not registered attributes are skipped, and the separator is added only
            // between shown entries.
            if (attribute == null) continue;
            if (!first) list.append(", ");
            first = false;
            // Locale.ROOT fixes the decimal point, so a gain of 1.5 prints as "+1.50 " before the
            // attribute name.
            list.append("+" + String.format(Locale.ROOT, "%.2f", gain.getDouble(id)) + " ")
                    .append(Component.translatable(attribute.getDescriptionId()));
        }
        return Component.translatable("fate_tensura_addon.graft.stats", list);
    }

    @Override
    public void render(GuiGraphics graphics, int mx, int my, float pt) {
        // The widgets are drawn first, so the text below lies on top of them.
        super.render(graphics, mx, my, pt);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.top, 0xE04040);

        // What the body already holds.
        CompoundTag grafts = grafts();
        graphics.drawString(this.font, Component.translatable(
                        "fate_tensura_addon.graft.capacity", grafts.size(), data.getInt("Capacity")),
                left, top + 14, 0xD0C0C0);
        int y = top + 26;
        // Draws one line per known position, 12 pixels apart. Entries with Mode show a quality
        // grade, other entries show EP-based power, and free positions show as empty.
        for (String pos : HassanGrafts.POSITIONS) {
            var where = Component.translatable(
                    "fate_tensura_addon.graft.slot." + pos);
            Component line;
            if (grafts.contains(pos) && grafts.getCompound(pos).contains("Mode")) {
                CompoundTag graft = grafts.getCompound(pos);
                // Clamping keeps the QUALITY_KEYS index within 0..4 even for out-of-range values.
                int grade = Mth.clamp(graft.getInt("Quality"), 0, 4);
                // Stats grafts with an empty Gain read as a dud; skill grafts show the skill's
                // name.
                var what = graft.getString("Mode").equals("stats")
                        ? (graft.getCompound("Gain").isEmpty()
                                ? Component.translatable(
                                        "fate_tensura_addon.graft.dud_short")
                                : Component.translatable(
                                        "fate_tensura_addon.graft.its_stats"))
                        : skillName(graft.getString("Skill"));
                line = Component.translatable(
                        "fate_tensura_addon.graft.line_quality", where, graft.getString("Source"),
                        Component.translatable(
                                "fate_tensura_addon.graft.quality." + HassanGrafts.QUALITY_KEYS[grade]),
                        what);
            } else if (grafts.contains(pos)) {
                CompoundTag graft = grafts.getCompound(pos);
                String skill = graft.getString("Skill");
                // Power is shown as a rounded percentage, so 0.734 shows as 73. An empty Skill
                // shows the no-skill text.
                line = Component.translatable(
                        "fate_tensura_addon.graft.line", where, graft.getString("Source"),
                        Math.round(HassanGrafts.power(graft.getDouble("EP")) * 100),
                        skill.isEmpty() ? Component.translatable(
                                "fate_tensura_addon.graft.no_skill") : skillName(skill));
            } else {
                line = Component.translatable(
                        "fate_tensura_addon.graft.empty", where);
            }
            graphics.drawString(this.font, line, left, y,
                    grafts.contains(pos) ? 0xF0D0D0 : 0x807070);
            y += 12;
        }

        // Without a part, only the hint follows the graft list.
        if (!data.contains("Part")) {
            graphics.drawString(this.font, Component.translatable(
                    "fate_tensura_addon.graft.hint"), left, y + 10, 0xA09090);
            return;
        }

        CompoundTag part = data.getCompound("Part");
        HassanGrafts.Slot slot = HassanGrafts.Slot.of(part.getInt("Slot"));
        Component bone = Component
                .translatable("fate_tensura_addon.graft.slot." + slot.key());
        // Parts with a quality grade show it; others show their EP-based power.
        if (part.contains("Quality")) {
            int q = Mth.clamp(part.getInt("Quality"), 0, 4);
            // Cost is formatted with grouping and no decimals, so 12345.6 shows as "12,346" in a
            // locale that groups with commas.
            graphics.drawString(this.font, Component.translatable(
                            "fate_tensura_addon.graft.part_quality", bone,
                            part.getString("Source"),
                            Component.translatable(
                                    "fate_tensura_addon.graft.quality."
                                            + HassanGrafts.QUALITY_KEYS[q]),
                            String.format("%,.0f", data.getDouble("Cost"))),
                    left, top + 114, 0xFFC060);
        } else {
            graphics.drawString(this.font, Component.translatable(
                            "fate_tensura_addon.graft.part", bone, part.getString("Source"),
                            Math.round(HassanGrafts.power(part.getDouble("EP")) * 100),
                            String.format("%,.0f", data.getDouble("Cost"))),
                    left, top + 114, 0xFFC060);
        }

        boolean occupied = grafts.contains(target);
        // Same room rule as in init, recomputed here so the note matches the button state.
        boolean room = occupied || grafts.size() < data.getInt("Capacity");
        Component note = !room
                ? Component.translatable("fate_tensura_addon.graft.no_room")
                : occupied
                        ? Component.translatable(
                                "fate_tensura_addon.graft.replaces",
                                grafts.getCompound(target).getString("Source"))
                        : Component.translatable(
                                "fate_tensura_addon.graft.choose");
        // Red when there is no room, muted otherwise.
        graphics.drawString(this.font, note, left, top + 128, room ? 0xC0A0A0 : 0xFF6060);
        // Scroll arrows beside the option list.
        if (options.size() > visibleRows()) {
            // The up arrow shows when rows are scrolled off above, the down arrow when more remain
            // below. With 9 options, 6 rows and scroll 3, only the up arrow shows.
            String arrows = (scroll > 0 ? "▲ " : "") + (scroll + visibleRows() < options.size() ? "▼" : "");
            graphics.drawString(this.font, arrows, left + WIDTH + 4, listTop(), 0xC0A0A0);
        }
        // Reads the list again with the string type, so a part with no string skills shows this
        // notice above just the stats button.
        if (part.getList("Skills", 8).isEmpty())
            graphics.drawString(this.font, Component.translatable(
                    "item.fate_tensura_addon.graft_part.no_skills"), left, top + 140, 0x908080);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }
}
