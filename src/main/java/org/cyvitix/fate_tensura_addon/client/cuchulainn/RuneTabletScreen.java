package org.cyvitix.fate_tensura_addon.client.cuchulainn;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.rune.Formula;
import org.cyvitix.fate_tensura_addon.magus.rune.Inscription;
import org.cyvitix.fate_tensura_addon.magus.rune.Interp;
import org.cyvitix.fate_tensura_addon.magus.rune.Rune;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneSpell;
import org.cyvitix.fate_tensura_addon.network.RunePayloads;

/**
 * The Rune Tablet: lays out a rune string for one of six saved slots, picks the medium it is written on,
 * and shows the rune book of formulas learnt so far. The slot row along the side is the saved-spell list:
 * an asterisk marks a slot with a string in it, the arrow marks the selected one. The primordial toggle is
 * offered only when the server says the owner may write primordial runes.
 */
public class RuneTabletScreen extends Screen {

    private static final int W = 372;
    private static final int H = 280;
    private static final int CELL = 24;
    /** Widest a string cell may be. */
    private static final int BOX = 78;

    private CompoundTag data;
    private final Set<Rune> known = new HashSet<>();
    private int maxLength;
    private int slot;

    /** The medium the runes are anchored in, built locally and sent with the slot on every save. */
    private Inscription.Medium medium = Inscription.Medium.AIR;
    private final List<Interp> runes = new ArrayList<>();
    private int left, top;
    private Component hint = Component.empty();
    /** True while the book is shown in place of the writing view. */
    private boolean bookOpen;
    /** Whether the working string is written primordial. */
    private boolean primordial;
    /** Whether the owner may write primordial runes at all - decides whether the toggle is offered. */
    private boolean canPrimordial;
    /** Scroll offset of the book, pixels. */
    private int bookScroll, bookHeight;

    public RuneTabletScreen(CompoundTag data) {
        super(Component.translatable("fate_tensura_addon.rune.tablet"));
        accept(data, true);
    }

    /** Open the tablet, or refresh it when already open. */
    public static void open(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof RuneTabletScreen open) {
            // Leaves slot and the working string alone, so an update from the server does not
            // discard unsaved edits.
            open.accept(data, false);  //keep the local selection, take the rest
            // Slot labels, tooltips and the primordial toggle are built from data, so they are
            // rebuilt to show the new snapshot.
            open.rebuildWidgets();
        } else {
            mc.setScreen(new RuneTabletScreen(data));
        }
    }

    /** Take a fresh snapshot from the server; {@code load} also refills the working string from the selected slot. */
    private void accept(CompoundTag data, boolean load) {
        this.data = data;
        known.clear();
        for (Tag t : data.getList("Known", Tag.TAG_STRING)) {
            Rune r = Rune.byId(t.getAsString());
            if (r != null) known.add(r);
        }
        maxLength = data.getInt("MaxLength");
        canPrimordial = data.getBoolean("Primordial");
        primordial = primordial && canPrimordial;
        if (load) {
            // Only on first open does the server's selection decide the slot; later refreshes keep
            // the local one.
            slot = data.getInt("Selected");
            loadSlot();
        }
    }

    /** The inscription stored in a slot; an empty slot reads as empty air with no runes. */
    private Inscription slotInscription(int i) {
        ListTag slots = data.getList("Slots", Tag.TAG_COMPOUND);
        // A slot past the end of the list reads as empty air, so an index of 0..5 is always safe
        // here.
        return i < slots.size() ? Inscription.load(slots.getCompound(i))
                : new Inscription(Inscription.Medium.AIR, List.of());
    }

    /** Bring the selected slot's string and medium into the working copy. */
    private void loadSlot() {
        Inscription ins = slotInscription(slot);
        medium = ins.medium();
        // Primordial writing is kept only when the owner may write it
        primordial = ins.primordial() && canPrimordial;
        runes.clear();
        runes.addAll(ins.runes());
    }

    /** A rune's glyph texture. */
    public static ResourceLocation glyph(Rune rune) {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon", "textures/particle/rune_" + rune.id() + ".png");
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;

        // The six slots: an asterisk marks a slot that holds a string, and the arrow marks the selected
        // one. Switching loads that slot into the working copy.
        for (int i = 0; i < 6; i++) {
            // A copy of the loop index, captured by the press handler below.
            int n = i;
            Inscription ins = slotInscription(i);
            Component label = Component.literal((i == slot ? "> " : "") + (i + 1)
                    + (ins.isEmpty() ? "" : " *"));
            Button b = addRenderableWidget(Button.builder(label, press -> {
                slot = n;
                loadSlot();
                // Rebuilding moves the arrow and relabels the save button with the new slot
                // number.
                rebuildWidgets();
            }).bounds(left + 6, top + 24 + i * 22, 38, 18).build());
            b.setTooltip(Tooltip.create(ins.isEmpty()
                    ? Component.translatable("fate_tensura_addon.rune.tablet.empty")
                    : ins.describe()));
        }

        // The medium tabs: what the string is written on
        Inscription.Medium[] mediums = Inscription.Medium.values();
        for (int i = 0; i < mediums.length; i++) {
            Inscription.Medium m = mediums[i];
            Component label = m.displayName().copy().withStyle(m == medium
                    ? ChatFormatting.GOLD : ChatFormatting.WHITE);
            Button b = addRenderableWidget(Button.builder(label, press -> {
                medium = m;
                rebuildWidgets();
            }).bounds(left + 52 + i * 52, top + 22, 50, 16).build());
            b.setTooltip(Tooltip.create(Component.translatable(
                    "fate_tensura_addon.rune.medium." + m.id() + ".description")));
        }

        int bottom = top + H - 24;
        addRenderableWidget(Button.builder(
                Component.translatable("fate_tensura_addon.rune.tablet.clear"),
                press -> runes.clear())
                .bounds(left + 52, bottom, 60, 18).build());
        addRenderableWidget(Button.builder(
                Component.translatable("fate_tensura_addon.rune.tablet.save", slot + 1),
                press -> PacketDistributor.sendToServer(new RunePayloads.Save(slot,
                        new Inscription(medium, List.copyOf(runes), primordial).save())))
                .bounds(left + 116, bottom, 100, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                press -> onClose())
                .bounds(left + W - 66, bottom, 60, 18).build());

        // The primordial toggle: offered only to one who may write it
        if (canPrimordial) {
            addRenderableWidget(Button.builder(
                    Component.translatable(primordial
                            ? "fate_tensura_addon.rune.tablet.primordial_on"
                            : "fate_tensura_addon.rune.tablet.primordial_off")
                            .withStyle(primordial ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY),
                    press -> {
                        primordial = !primordial;
                        rebuildWidgets();
                    })
                    .bounds(left + 6, top + 24 + 6 * 22 + 4, 38, 18)
                    .tooltip(Tooltip.create(
                            Component.translatable("fate_tensura_addon.rune.tablet.primordial_tip")))
                    .build());
        }

        // Opens the rune book in place of the table; the same button closes it
        addRenderableWidget(Button.builder(
                Component.translatable(bookOpen
                        ? "fate_tensura_addon.rune.tablet.back"
                        : "fate_tensura_addon.rune.tablet.book"),
                press -> {
                    bookOpen = !bookOpen;
                    rebuildWidgets();
                })
                .bounds(left + 222, bottom, 80, 18).build());
    }

    /** Width of a string cell from one rune to the next: capped, then shrunk so the longest string fits. */
    private int box() {
        // 312 is thirteen grid cells, so the string spans the alphabet's width: a maxLength of 6
        // gives 52, while 3 gives 104 and is capped at 78. A maxLength of 0 is treated as 1 and
        // also caps at 78.
        return Math.min(BOX, 312 / Math.max(1, maxLength));
    }

    private int gridX() {
        return left + 52;
    }

    private int gridY() {
        return top + 44;
    }

    /** Where the string reads left to right, below the rune grid. */
    private int stringY() {
        return top + 124;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, top + 6, 0xF0C060);
        // Cleared every frame; whatever the mouse is over this frame sets it again.
        hint = Component.empty();
        if (bookOpen) {
            renderBook(g);
            return;
        }

        // --- the alphabet: a grid of glyphs; known runes shine, the rest hide in shadow ---
        Rune[] all = Rune.values();
        for (int k = 0; k < all.length; k++) {
            Rune r = all[k];
            // Thirteen glyphs per row, rows 38 pixels apart; mouseClicked repeats this layout and
            // must change with it.
            int x = gridX() + (k % 13) * CELL;
            int y = gridY() + (k / 13) * 38;
            if (r.primordial() && !canPrimordial) {
                continue; //a sealed page is not displayed to one who may not read it
            }
            boolean has = known.contains(r);
            boolean over = mouseX >= x && mouseX < x + CELL - 2 && mouseY >= y && mouseY < y + CELL - 2;
            // Only a known rune lights up on hover; an unknown one still gets a hint.
            g.fill(x, y, x + CELL - 2, y + CELL - 2, over && has ? 0xA0604020 : 0x90201810);
            drawGlyph(g, r, x + 3, y + 3, 16, has ? 1f : 0.25f);
            int colour = has ? 0xD0B080 : 0x605040;
            fitted(g, r.displayName(), x + CELL / 2 - 1, y + CELL + 2, CELL - 2, colour);
            if (over) hint = has ? runeHint(r)
                    : Component.translatable("fate_tensura_addon.rune.tablet.unknown");
        }

        // --- the string being laid, cell by cell: glyph, rune name, and its interpretation ---
        int sy = stringY();
        g.drawString(font, Component.translatable("fate_tensura_addon.rune.tablet.string",
                runes.size(), maxLength), gridX(), sy, 0xF0C060);
        // Placed just after the counter, measured from the same text so the two never overlap.
        small(g, Component.translatable("fate_tensura_addon.rune.tablet.string_help"),
                gridX() + font.width(Component.translatable("fate_tensura_addon.rune.tablet.string",
                        runes.size(), maxLength)) + 6, sy + 1, 0xA09070, false);
        for (int k = 0; k < runes.size(); k++) {
            Interp i = runes.get(k);
            int x = gridX() + k * box();
            int y = sy + 12;
            boolean over = mouseX >= x && mouseX < x + box() - 2 && mouseY >= y && mouseY < y + 30;
            g.fill(x, y, x + box() - 2, y + 30, over ? 0xB0705020 : 0xA0302010);
            drawGlyph(g, i.rune, x + 3, y + 7, 16, 1f);
            left(g, i.rune.displayName(), x + 21, y + 4, box() - 24, 1f, 0xF0D090);
            left(g, i.displayName(), x + 21, y + 17, box() - 24, 0.7f,
                    i.modifierOnly() ? 0x90C0F0 : 0xFFFFFF);
            if (over) hint = i.displayName().copy().withStyle(ChatFormatting.GOLD)
                    .append("\n").append(i.description());
        }

        // --- the summary line: what the string would cast, its rank, and what it costs ---
        int py = sy + 48;
        Inscription ins = new Inscription(medium, List.copyOf(runes));
        Interp core = ins.core();
        MutableComponent summary;
        if (runes.isEmpty()) {
            summary = Component.translatable("fate_tensura_addon.rune.tablet.add_runes");
        } else if (core == null) {
            summary = Component.translatable("fate_tensura_addon.rune.no_core").withStyle(ChatFormatting.RED);
        } else {
            summary = Component.translatable("fate_tensura_addon.rune.tablet.summary",
                    core.rune.displayName(), core.displayName(),
                    Magecraft.rankName(RuneSpell.tier(runes.size(), primordial)),
                    (int) (200.0 * runes.size() * runes.size() * (primordial ? 3 : 1)));
        }
        g.drawString(font, summary, gridX(), py, 0xE0E0E0);

        // --- the hovered item's description, wrapped across whatever room remains ---
        if (!hint.getString().isEmpty()) {
            // Wrapped to W - 60 = 312 pixels, the grid's width.
            List<FormattedCharSequence> lines = font.split(hint, W - 60);
            int hy = py + 12;
            for (FormattedCharSequence line : lines) {
                // Stops before the footer buttons, which start at top + H - 24.
                if (hy > top + H - 30) break;
                g.drawString(font, line, gridX(), hy, 0xC8C0B0);
                hy += 10;
            }
        }
    }

    /**
     * The rune book: every learnt formula with its runes and effect, scrollable.
     */
    private void renderBook(GuiGraphics g) {
        int x = gridX();
        int y = top + 44;
        g.drawString(font, Component.translatable("fate_tensura_addon.rune.tablet.book_title"), x, y, 0xF0C060);
        y += 12;
        int clipTop = y;
        int clipBottom = top + H - 30;
        // Clips the book between its title and the footer buttons, so scrolled lines never draw
        // over either.
        g.enableScissor(left + 2, clipTop, left + W - 2, clipBottom);
        // Shifting the start by the scroll offset moves every entry. startY keeps that shifted
        // origin for the height measure.
        y = clipTop + 2 - bookScroll;
        int startY = y;

        List<String> found = new ArrayList<>();
        // The book's own order does not matter: entries show in Formula order, filtered by this id
        // list.
        for (Tag t : data.getList("Book", Tag.TAG_STRING)) found.add(t.getAsString());

        for (Formula f : Formula.values()) {
            if (!found.contains(f.id())) continue;
            int gx = x;
            for (Rune r : f.runes) {
                drawGlyph(g, r, gx, y, 12, 1f);
                gx += 13;
            }
            g.drawString(font, f.displayName(), gx + 4, y + 2, 0xF0D090);
            y += 14;
            // Split at 377 because the lines are drawn at 0.8 scale: 377 * 0.8 is about 302 pixels
            // on screen, the width the empty-book text uses.
            for (FormattedCharSequence line : font.split(f.description(), 377)) {
                g.pose().pushPose();
                g.pose().translate(x + 4, y, 0);
                g.pose().scale(0.8f, 0.8f, 1f);
                g.drawString(font, line, 0, 0, 0xC8C0B0, false);
                g.pose().popPose();
                y += 9;
            }
            y += 4;
        }

        // Subtracts the book list's size, so the count is right only while its entries are
        // distinct formula ids.
        int hidden = Formula.values().length - found.size();
        if (found.isEmpty()) {
            for (FormattedCharSequence line : font.split(
                    Component.translatable("fate_tensura_addon.rune.tablet.book_empty"), 302)) {
                g.drawString(font, line, x, y, 0xA09070);
                y += 10;
            }
        }
        if (hidden > 0) {
            y += 4;
            g.drawString(font, Component.translatable(
                    "fate_tensura_addon.rune.tablet.book_hidden", hidden), x, y, 0x806850);
            y += 10;
        }
        g.disableScissor();
        // Measured from the scrolled start, so it is the full content height whatever the offset.
        // mouseScrolled clamps against it.
        bookHeight = y - startY;

        int view = clipBottom - clipTop - 4;
        if (bookHeight > view) { //a thin scrollbar, only when there is something to scroll to
            // The bar's share of the track matches the visible share: a 190 view over 380 of
            // content gives a 95 bar, never under 12.
            int barH = Math.max(12, view * view / bookHeight);
            // Only reached when bookHeight > view, so the divisor is at least 1 anyway.
            int barY = clipTop + (int) ((view - barH) * ((float) bookScroll / Math.max(1, bookHeight - view)));
            g.fill(left + W - 6, barY, left + W - 3, barY + barH, 0xA0C09050);
        }
    }

    /** Left-align a line at {@code scale}, shrinking it further to fit {@code width}. */
    private void left(GuiGraphics g, Component text, int x, int y, int width, float scale, int colour) {
        // Never larger than the requested scale. Math.max guards the divide when the text is
        // empty.
        float s = Math.min(scale, width / (float) Math.max(1, font.width(text)));
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(s, s, 1f);
        g.drawString(font, text, 0, 0, colour, false);
        g.pose().popPose();
    }

    /** Centre a line and shrink it to fit {@code width}. */
    private void fitted(GuiGraphics g, Component text, int x, int y, int width, int colour) {
        float scale = Math.min(0.7f, width / (float) Math.max(1, font.width(text)));
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        // Offset by half the unscaled width before scaling, so the text centres on x at any scale.
        g.drawString(font, text, -font.width(text) / 2, 0, colour, false);
        g.pose().popPose();
    }

    /** Draw text at 70% scale, optionally centred on {@code x}. */
    private void small(GuiGraphics g, Component text, int x, int y, int colour, boolean centred) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.7f, 0.7f, 1f);
        g.drawString(font, text, centred ? -font.width(text) / 2 : 0, 0, colour, false);
        g.pose().popPose();
    }

    /** Hover card text: the rune's meaning and every interpretation it can take. */
    private Component runeHint(Rune r) {
        MutableComponent c = r.displayName().copy().withStyle(ChatFormatting.GOLD)
                .append(" - ").append(r.meaning().withStyle(ChatFormatting.GRAY));
        for (Interp i : r.interpretations()) {
            c.append("\n- ").append(i.displayName().withStyle(ChatFormatting.WHITE));
        }
        return c;
    }

    /** Draw the glyph, tinted purple for primordial runes and gold otherwise. */
    private static void drawGlyph(GuiGraphics g, Rune r, int x, int y, int size, float alpha) {
        RenderSystem.enableBlend();
        if (r.primordial()) {
            RenderSystem.setShaderColor(0.8f, 0.45f, 1f, alpha);
        } else {
            RenderSystem.setShaderColor(1f, 0.75f, 0.3f, alpha);
        }
        g.blit(glyph(r), x, y, 0.0f, 0.0f, size, size, size, size);
        // Resets the tint so later draws in the frame are not coloured by it.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (bookOpen) {
            // Works out to H - 90 = 190, the same view height renderBook computes from clipTop and
            // clipBottom. Keep the two in step.
            int view = top + H - 30 - (top + 44 + 12) - 4;
            // Clamps the offset to 0..bookHeight - view, moving 12 pixels per notch. A positive
            // scrollY moves the book back up. bookHeight comes from the last frame drawn.
            bookScroll = Math.max(0, Math.min(Math.max(0, bookHeight - view),
                    bookScroll - (int) (scrollY * 12)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the book is open the grid and string are not shown, so clicks on them go only to
        // the widgets.
        if (bookOpen) return super.mouseClicked(mouseX, mouseY, button);
        // Click a known rune in the grid: append its base interpretation to the string
        Rune[] all = Rune.values();
        for (int k = 0; k < all.length; k++) {
            if (all[k].primordial() && !canPrimordial) continue; //a sealed page is not displayed to one who may not read it
            int x = gridX() + (k % 13) * CELL;
            // Rows are CELL + 14 = 38 pixels apart, the same spacing render uses, so a click lands
            // on the glyph drawn there. Sealed primordial runes keep their index, so both loops
            // leave the same gap.
            int y = gridY() + (k / 13) * (CELL + 14);
            if (mouseX >= x && mouseX < x + CELL - 2 && mouseY >= y && mouseY < y + CELL - 2) {
                // A click on an unknown rune, or with the string full, is still consumed, but
                // nothing is added and no sound plays.
                if (known.contains(all[k]) && runes.size() < maxLength) {
                    // A new rune always starts at its first interpretation.
                    runes.add(all[k].interpretations().get(0));
                    click();
                }
                return true;
            }
        }
        // Click a string cell: right-click to strike it out, left-click to cycle its interpretation
        int sy = stringY();
        for (int k = 0; k < runes.size(); k++) {
            int x = gridX() + k * box();
            int y = sy + 12;
            if (mouseX >= x && mouseX < x + box() - 2 && mouseY >= y && mouseY < y + 30) {
                // Button 1 is the right mouse button.
                if (button == 1) {
                    runes.remove(k);
                } else {
                    // Cycle through the rune's interpretations
                    var ways = runes.get(k).rune.interpretations();
                    // The next interpretation, wrapping to the first after the last. A cell whose
                    // value is not in the list gets indexOf -1 and goes to index 0.
                    runes.set(k, ways.get((ways.indexOf(runes.get(k)) + 1) % ways.size()));
                }
                click();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private static void click() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.UI_BUTTON_CLICK, 1.4f));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(left, top, left + W, top + H, 0xE0181210);
        g.renderOutline(left, top, W, H, 0xFF8A5A20);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the tablet.
        return false;
    }
}
