/*
 * Draws the client screen for an insect pot container, reading every figure from the InsectPotMenu
 * and sending presses back as inventory button ids 0, 1 and 2. renderBg paints the frame, the two
 * panels, the slot frames and four progress bars. renderLabels writes the status word, the
 * left-column stats, the evolution list and the contents list over them, and render adds hover
 * tooltips. hintKey turns the menu's fields into one state key, and both renderLabels and render
 * call it, so the status word, its colour and the hint text always describe the same state.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

import org.cyvitix.fate_tensura_addon.magus.matou.BugKind;
import org.cyvitix.fate_tensura_addon.magus.matou.InsectPotMenu;

public class InsectPotScreen extends AbstractContainerScreen<InsectPotMenu> {

    /**
     * Colours with a 0xFF alpha byte go to fill calls. The rest are handed to text drawing or
     * given an alpha by OR at the point of use.
     */
    private static final int BG = 0xFF1A1714;
    private static final int PANEL = 0xFF26211C;
    private static final int EDGE = 0xFF4A3F2E;
    private static final int TRACK = 0xFF0E0C0A;
    private static final int TEXT = 0xD8D2B8;
    private static final int DIM = 0x9A9078;
    private static final int BAD = 0xFF6A5A;
    private static final int GOOD = 0x9FD87A;
    private static final int EVOLVE = 0xD0A0FF;

    /**
     * LEFT and RIGHT are x offsets of the two columns from leftPos. COLUMN is the bar width and
     * the wrap width for text. PANEL_BOTTOM is the lower edge of both panels, and the buttons sit
     * 4 px below it at y 118.
     */
    private static final int LEFT = 8, RIGHT = 134, COLUMN = 114, PANEL_BOTTOM = 114;

    /**
     * Kept as fields so render can test hover for their tooltips; the extract button needs no
     * tooltip and is not kept.
     */
    private Button cycle;
    private Button takeKind;

    public InsectPotScreen(InsectPotMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 256;
        this.imageHeight = 234;
        // The player slot frames drawn in renderBg are placed from these label coordinates, so
        // moving the label moves the grid.
        this.inventoryLabelX = 48;
        this.inventoryLabelY = 141;
    }

    @Override
    protected void init() {
        super.init();
        // The lambdas pass 0 for evolve, 2 for take-kind and 1 for extract; the menu on the server
        // decides what each id does.
        this.cycle = this.addRenderableWidget(
                Button.builder(
                        Component.translatable("fate_tensura_addon.insect_pot.button_evolve"),
                        button -> click(0))
                        .bounds(this.leftPos + 30, this.topPos + PANEL_BOTTOM + 4, 96, 18)
                        .build());
        this.takeKind = this.addRenderableWidget(
                Button.builder(
                        Component.translatable("fate_tensura_addon.insect_pot.button_take_kind"),
                        button -> click(2))
                        .bounds(this.leftPos + RIGHT, this.topPos + PANEL_BOTTOM + 4, 62, 18)
                        .build());
        // Placed at x 200 (RIGHT + 62 + 4) with width 48, so it ends at 248 inside the 256-wide
        // image.
        this.addRenderableWidget(
                Button.builder(
                        Component.translatable("fate_tensura_addon.insect_pot.extract"),
                        button -> click(1))
                        .bounds(this.leftPos + RIGHT + 62 + 4, this.topPos + PANEL_BOTTOM + 4, 48, 18)
                        .build());
    }

    private void click(int id) {
        // Both can be null while no world is loaded, so the click is dropped instead of sent.
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos, y = this.topPos;
        g.fill(x, y, x + this.imageWidth, y + this.imageHeight, EDGE);
        g.fill(x + 2, y + 2, x + this.imageWidth - 2, y + this.imageHeight - 2, BG);

        // Left panel spans x 5 to 130 and right panel x 132 to 251, both from y 15 down to
        // PANEL_BOTTOM.
        g.fill(x + LEFT - 3, y + 15, x + RIGHT - 4, y + PANEL_BOTTOM, PANEL);
        g.fill(x + RIGHT - 2, y + 15, x + this.imageWidth - 5, y + PANEL_BOTTOM, PANEL);

        // One standalone frame at (8, 118), left of the evolve button. Every frame is offset by 1
        // so its 18 px square surrounds a 16 px item.
        slot(g, x + 9 - 1, y + 119 - 1);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Rows start at labelY + 11 = 152, giving frames at y 151, 169 and 187.
                slot(g, x + this.inventoryLabelX - 1 + col * 18, y + this.inventoryLabelY + 11 - 1 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar frames sit at y 209, leaving a 4 px gap below the last grid row, which ends
            // at 205.
            slot(g, x + this.inventoryLabelX - 1 + col * 18, y + this.inventoryLabelY + 11 + 57);
        }

        // Game ticks plus partial tick give smooth mote motion; it falls back to 0 when no level
        // is loaded.
        float time = (Minecraft.getInstance().level == null ? 0 : Minecraft.getInstance().level.getGameTime())
                + partialTick;
        BugKind breeding = this.menu.breedingKind();
        // Bugs are capped at capacity before scaling, so the bar never overruns; e.g. 30 of 64
        // gives 114 * 30 / 64 = 53 px.
        int swarmWidth = COLUMN * Math.min(this.menu.bugs(), this.menu.capacity()) / this.menu.capacity();
        bar(g, x + LEFT, y + 38, 6);
        if (swarmWidth > 0) {
            // lighter() returns plain RGB, so an opaque alpha is OR'ed onto both gradient ends.
            g.fillGradient(x + LEFT, y + 38, x + LEFT + swarmWidth, y + 44,
                    0xFF000000 | lighter(breeding.colour()), 0xFF000000 | breeding.colour());
            // One dark mote per 10 px of fill. Each moves 0.7 px per tick and wraps inside the
            // filled width by modulo; e.g. 53 px holds 5 motes.
            for (int i = 0; i < swarmWidth / 10; i++) {
                int moteX = x + LEFT + (int) ((i * 10 + time * 0.7F) % Math.max(1, swarmWidth));
                g.fill(moteX, y + 40, moteX + 3, y + 42, 0x80000000);
            }
        }

        // A full swarm counts as devouring; renderLabels and hintKey make the same comparison.
        boolean devouring = this.menu.bugs() >= this.menu.capacity();
        bar(g, x + LEFT, y + 58, 4);
        // phaseProgress is read as a percentage and capped at 100; e.g. 50 gives 57 px.
        int progressWidth = COLUMN * Math.min(100, this.menu.phaseProgress()) / 100;
        if (progressWidth > 0) {
            g.fill(x + LEFT, y + 58, x + LEFT + progressWidth, y + 62,
                    devouring ? 0xFFB02A2A : 0xFF6A9A3A);
        }
        bar(g, x + LEFT, y + 76, 4);
        int foodWidth = COLUMN * Math.min(this.menu.food(), this.menu.maxFood()) / this.menu.maxFood();
        if (foodWidth > 0) {
            g.fill(x + LEFT, y + 76, x + LEFT + foodWidth, y + 80, 0xFF9A7A3A);
        }
        bar(g, x + LEFT, y + 94, 4);
        int powerWidth = COLUMN * Math.min(this.menu.power(), this.menu.evolvePower()) / this.menu.evolvePower();
        if (powerWidth > 0) {
            g.fill(x + LEFT, y + 94, x + LEFT + powerWidth, y + 98, 0xFFA060D0);
        }
    }

    /**
     * Draws a 1 px EDGE border round a COLUMN-wide track. The callers fill the progress over it
     * afterwards.
     */
    private static void bar(GuiGraphics g, int x, int y, int height) {
        g.fill(x - 1, y - 1, x + COLUMN + 1, y + height + 1, EDGE);
        g.fill(x, y, x + COLUMN, y + height, TRACK);
    }

    private static void slot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 18, y + 18, EDGE);
        g.fill(x + 1, y + 1, x + 17, y + 17, TRACK);
    }

    /**
     * Adds 50 to each channel, capped at 255, and drops alpha; e.g. 0x3080F0 becomes 0x62B2FF.
     */
    private static int lighter(int rgb) {
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 50);
        int gg = Math.min(255, ((rgb >> 8) & 0xFF) + 50);
        int b = Math.min(255, (rgb & 0xFF) + 50);
        return (r << 16) | (gg << 8) | b;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(this.font, this.title, 8, 5, TEXT, false);
        g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, DIM, false);

        String stateKey = hintKey();
        // Three hint keys share a status word with a sibling, so only six distinct words and
        // colours appear while the hint text keeps all eight variants.
        String stateName = stateKey.equals("devouring_none") ? "devouring" : stateKey.equals("needs_two") ? "waiting"
                : stateKey.equals("hungry_living") ? "hungry" : stateKey;
        int colour = switch (stateName) {
            case "breeding" -> GOOD;
            case "not_formed", "no_workshop" -> BAD;
            case "devouring" -> 0xE07A6A;
            case "waiting", "hungry" -> 0xE0C060;
            default -> GOOD;
        };
        Component state = Component.translatable("fate_tensura_addon.insect_pot." + stateName);
        // Right-aligned so the word ends 8 px from the image's right edge whatever its length.
        g.drawString(this.font, state, this.imageWidth - 8 - this.font.width(state), 5, colour, false);

        // stats on the left
        BugKind breeding = this.menu.breedingKind();
        line(g, Component.translatable("fate_tensura_addon.insect_pot.breeding_kind", breeding.displayName()),
                LEFT, 18, 0xFF000000 | lighter(breeding.colour()));
        line(g, Component.translatable("fate_tensura_addon.insect_pot.swarm", this.menu.bugs(), this.menu.capacity()),
                LEFT, 28, TEXT);
        boolean devouring = this.menu.bugs() >= this.menu.capacity();
        line(g, Component.translatable(devouring ? "fate_tensura_addon.insect_pot.phase_devour"
                : "fate_tensura_addon.insect_pot.phase_breed", Math.min(100, this.menu.phaseProgress())),
                LEFT, 48, DIM);
        line(g, Component.translatable("fate_tensura_addon.insect_pot.food_full",
                this.menu.food(), this.menu.maxFood(), this.menu.birthCost()), LEFT, 66, DIM);
        line(g, Component.translatable("fate_tensura_addon.insect_pot.devoured", this.menu.power(),
                this.menu.evolvePower()), LEFT, 84, DIM);

        // Only the first wrapped line fits at y 102; render shows the full hint when the cursor is
        // over that band.
        List<FormattedCharSequence> note = this.font.split(
                Component.translatable("fate_tensura_addon.insect_pot.hint." + stateKey), COLUMN);
        for (int i = 0; i < Math.min(1, note.size()); i++) {
            g.drawString(this.font, note.get(i), LEFT, 102, colour, false);
        }

        // ry is the running y cursor for the right column.
        int ry = 18;
        g.drawString(this.font, Component.translatable("fate_tensura_addon.insect_pot.evolves"), RIGHT, ry, TEXT, false);
        ry += 11;
        List<BugKind> evolutions = this.menu.evolutions();
        if (evolutions.isEmpty()) {
            for (FormattedCharSequence line : this.font.split(
                    Component.translatable("fate_tensura_addon.insect_pot.evolves_nothing"), COLUMN)) {
                g.drawString(this.font, line, RIGHT, ry, DIM, false);
                ry += 10;
            }
        }
        for (BugKind kind : evolutions) {
            boolean chosen = kind == this.menu.choice();
            // Kinds not yet available get a "later" suffix and a grey colour, and the arrow marks
            // the menu's current choice.
            Component name = kind.available() ? kind.displayName()
                    : kind.displayName().copy().append(" ")
                    .append(Component.translatable("fate_tensura_addon.insect_pot.later"));
            g.drawString(this.font, chosen ? "▶ " : "  ", RIGHT, ry, EVOLVE, false);
            line(g, name, RIGHT + 10, ry, kind.available() ? (chosen ? EVOLVE : TEXT) : 0x6A6458);
            ry += 10;
        }

        // The contents header starts at y 62 at least, or 4 px below a longer evolution list.
        ry = Math.max(ry + 4, 62);
        g.drawString(this.font, Component.translatable("fate_tensura_addon.insect_pot.contents"), RIGHT, ry, TEXT, false);
        ry += 11;
        BugKind drawing = this.menu.takeKind();
        // The first contents row is the live swarm of the breeding kind, marked when no take kind
        // is set. Each kind with a ready count follows, and a row is only added while ry ≤ 104, so
        // the list stays above the panel bottom.
        ry = content(g, breeding, this.menu.bugs(), drawing == null, ry);
        for (BugKind kind : BugKind.values()) {
            int count = this.menu.ready(kind);
            if (count > 0 && ry <= 104) {
                ry = content(g, kind, count, drawing == kind, ry);
            }
        }
    }

    private int content(GuiGraphics g, BugKind kind, int count, boolean drawing, int y) {
        if (drawing) {
            g.drawString(this.font, "▶ ", RIGHT, y, GOOD, false);
        }
        line(g, Component.literal(count + " × ").append(kind.displayName()), RIGHT + 10, y,
                drawing ? GOOD : TEXT);
        // Returns the next row's y so callers can chain rows.
        return y + 10;
    }

    private void line(GuiGraphics g, Component text, int x, int y, int colour) {
        // Text may run to x 122 in the left column or x 248 in the right; e.g. a right-column line
        // at x 144 gets 104 px. Overlong text is cut as a plain string and loses its styling.
        int budget = (x < RIGHT ? COLUMN + 8 : this.imageWidth - 8) - x;
        if (this.font.width(text) <= budget) {
            g.drawString(this.font, text, x, y, colour, false);
        } else {
            g.drawString(this.font, this.font.plainSubstrByWidth(text.getString(), budget - this.font.width("…")) + "…",
                    x, y, colour, false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after super.render so they sit over widgets and labels.
        super.render(g, mouseX, mouseY, partialTick);
        this.renderTooltip(g, mouseX, mouseY);
        if (this.cycle.isHovered()) {
            g.renderTooltip(this.font, this.font.split(
                    Component.translatable("fate_tensura_addon.insect_pot.evolve_tip"), 200), mouseX, mouseY);
        }
        if (this.takeKind.isHovered()) {
            g.renderTooltip(this.font, this.font.split(
                    Component.translatable("fate_tensura_addon.insect_pot.take_tip"), 200), mouseX, mouseY);
        }
        int hx = mouseX - this.leftPos;
        int hy = mouseY - this.topPos;
        // Covers y 100 to 112 across the left column, the band holding the one-line hint from
        // renderLabels.
        if (hx >= LEFT && hx < COLUMN + 8 && hy >= PANEL_BOTTOM - 14 && hy < PANEL_BOTTOM - 2) {
            g.renderTooltip(this.font, this.font.split(
                    Component.translatable("fate_tensura_addon.insect_pot.hint." + hintKey()), 200), mouseX, mouseY);
        }
    }

    /**
     * Checks run in priority order, so a pot that is full and also short of food reports
     * devouring, not hungry. Only when tier is above 1 do fewer than two bugs and low food use the
     * "needs_two" and "hungry_living" variants.
     */
    private String hintKey() {
        if (!this.menu.formed()) {
            return "not_formed";
        }
        if (!this.menu.inWorkshop()) {
            return "no_workshop";
        }
        if (this.menu.bugs() >= this.menu.capacity()) {
            return this.menu.choice() == null ? "devouring_none" : "devouring";
        }
        if (this.menu.tier() > 1 && this.menu.bugs() < 2) {
            return "needs_two";
        }
        if (this.menu.food() < this.menu.birthCost()) {
            return this.menu.tier() > 1 ? "hungry_living" : "hungry";
        }
        return "breeding";
    }
}
