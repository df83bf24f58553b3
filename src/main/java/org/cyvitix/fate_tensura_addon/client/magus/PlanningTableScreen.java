/*
 * Builds the planning table screen from the menu's current kind and shows the plan held by the
 * menu. The main window has a kind button, task and role steppers, circuit buttons and a draft
 * button. For designed kinds the window shifts left and a design panel on its right adds a name
 * box, three task steppers, stat buttons and mod toggles. Buttons change nothing locally; each
 * sends a numeric id to the server, and the labels and toggles read the menu's plan back every
 * frame. The name box writes the menu's name itself and sends a PlanNamePayload, and a change of
 * kind rebuilds every widget through init.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.magus.workshop.PlanningTableMenu;
import org.cyvitix.fate_tensura_addon.network.PlanNamePayload;
import org.jetbrains.annotations.Nullable;

/**
 * The planning table's screen. While a designed kind is selected, a design panel opens to the right of
 * the main window, which shifts left to make room for it.
 */
public class PlanningTableScreen extends AbstractContainerScreen<PlanningTableMenu> {

    /**
     * Blitted only for the main window, from the texture's top-left corner at imageWidth by
     * imageHeight; the design panel is drawn with plain fills instead.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "textures/gui/planning_table.png");

    private static final int TEXT = 0xD8E4FF;
    private static final int DIM = 0x9FB2D6;
    private static final int MP = 0xA8E8FF; // light blue
    private static final int GOLD = 0xE8C878;

    /** Width of the design panel. */
    private static final int PANEL_W = 136;
    /** How far the main window shifts left while the design panel is shown. */
    private static final int SHIFT = 70;

    /** The kind the widgets were built for; the screen rebuilds when the menu's kind changes. */
    private HomunculusPlan.Kind shownKind;

    /** The design's name field, present only while designing. */
    @Nullable
    private EditBox nameBox;

    /**
     * These sizes are what the base init uses to centre leftPos and topPos, and what panelX and
     * panelHeight measure from.
     */
    public PlanningTableScreen(PlanningTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    /**
     * handleInventoryButtonClick sends the id to the server, where the menu's button handler acts
     * on it. Without a game mode the press is silently dropped.
     */
    private void press(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    /**
     * Read from the menu on every call rather than cached, so renderBg and renderLabels follow the
     * menu even before containerTick rebuilds the widgets.
     */
    private boolean designing() {
        return this.menu.kind().designed();
    }

    /** Left edge of the design panel, to the right of the main window. */
    private int panelX() {
        // Uses leftPos after the shift in init, so the panel keeps a 4 px gap from the main
        // window. For a 400 px wide screen, leftPos 112 shifts to 42 and the panel spans 222 to
        // 358.
        return this.leftPos + this.imageWidth + 4;
    }

    /** The panel's height: fixed rows above the mod toggles, three toggles to a row. */
    private int panelHeight() {
        // Counts mods with the same availableFor filter that init uses to place the toggles, so
        // the frame matches the number of toggle rows.
        int mods = 0;
        for (HomunculusPlan.Mod mod : HomunculusPlan.Mod.values()) {
            if (mod.availableFor(this.menu.kind())) mods++;
        }
        // (mods + 2) / 3 rounds up to whole rows of three, each 13 px tall. Five mods give 2 rows
        // and 152, which is raised to 166; ten mods give 4 rows and 178. The panel is never
        // shorter than the main window.
        return Math.max(this.imageHeight, 126 + ((mods + 2) / 3) * 13);
    }

    @Override
    protected void init() {
        // The base init centres leftPos and topPos, so it must run before the shift below and
        // before any widget positions are taken.
        super.init();

        // Records the kind these widgets were laid out for; containerTick compares the menu
        // against it.
        this.shownKind = this.menu.kind();
        // The main window (176) plus the gap (4) plus the panel (136) is 316 px wide, and (316 -
        // 176) / 2 = 70, so the shift centres the combined width.
        if (designing()) this.leftPos -= SHIFT;
        // The label is the short name of the kind shown when the widgets were built. Any change of
        // kind rebuilds the screen, so the label is never stale.
        this.addRenderableWidget(new ArcaneButton(this.leftPos + 116, this.topPos + 3, 54, 11,
                Component.translatable("fate_tensura_addon.homunculus.kind_short." + key(this.shownKind)),
                () -> press(5)));
        // Only LESSER gets the two steppers, at rows 15 and 27, which line up with the task and
        // role labels drawn at y 17 and 29.
        if (this.shownKind == HomunculusPlan.Kind.LESSER) {
            this.addRenderableWidget(new ArcaneButton(this.leftPos + 150, this.topPos + 15, 18, 11,
                    Component.literal(">"), () -> press(0)));
            this.addRenderableWidget(new ArcaneButton(this.leftPos + 150, this.topPos + 27, 18, 11,
                    Component.literal(">"), () -> press(1)));
        }
        // The circuit minus and plus buttons share row 39 with the circuit count label at y 41.
        // Fixed kinds get neither button.
        if (!this.shownKind.fixed()) {
            this.addRenderableWidget(new ArcaneButton(this.leftPos + 130, this.topPos + 39, 18, 11,
                    Component.literal("-"), () -> press(2)));
            this.addRenderableWidget(new ArcaneButton(this.leftPos + 150, this.topPos + 39, 18, 11,
                    Component.literal("+"), () -> press(3)));
        }
        // Added for every kind, so the draft button is always present.
        this.addRenderableWidget(new ArcaneButton(this.leftPos + 56, this.topPos + 52, 64, 18,
                Component.translatable("fate_tensura_addon.plan.draft"), () -> press(4)));

        // Reset on every init so that, after a rebuild to an undesigned kind, keyPressed no longer
        // routes keys to the previous box.
        this.nameBox = null;
        if (!designing()) return;

        // An absolute screen x for the widgets. renderLabels uses imageWidth + 4 instead, because
        // labels are drawn relative to leftPos.
        int px = panelX();
        this.nameBox = new EditBox(this.font, px + 44, this.topPos + 3, 88, 10,
                Component.translatable("fate_tensura_addon.plan.name"));
        this.nameBox.setMaxLength(24);
        // The value is set before the responder is attached, so filling in the saved name neither
        // calls setName nor sends a packet.
        this.nameBox.setValue(this.menu.name());
        this.nameBox.setHint(Component.translatable("fate_tensura_addon.plan.name_hint"));
        // Every single edit updates the client menu right away and sends one packet to the server,
        // so the server copy follows each keystroke.
        this.nameBox.setResponder(value -> {
            this.menu.setName(value);
            PacketDistributor.sendToServer(new PlanNamePayload(value));
        });
        this.addRenderableWidget(this.nameBox);

        // Button ids for stepping the three task slots.
        int[] taskButtons = {0, 6, 7};
        for (int i = 0; i < 3; i++) {
            // The id is copied into a final local so each lambda captures its own slot's id rather
            // than the loop index.
            final int id = taskButtons[i];
            // The buttons sit at px + 114, in rows 15, 27 and 39, next to the task lines drawn at
            // 17 + i * 12.
            this.addRenderableWidget(new ArcaneButton(px + PANEL_W - 22, this.topPos + 15 + i * 12, 18, 11,
                    Component.literal(">"), () -> press(id)));
        }
        for (HomunculusPlan.Stat stat : HomunculusPlan.Stat.values()) {
            // Each stat takes a 12 px row from 61, two pixels above its label at 63 + ordinal *
            // 12. Ids come in pairs: ordinal 0 sends 10 and 11, and ordinal 2 sends 14 and 15.
            int y = this.topPos + 61 + stat.ordinal() * 12;
            int base = 10 + stat.ordinal() * 2;
            ArcaneButton less = new ArcaneButton(px + PANEL_W - 42, y, 18, 11,
                    Component.literal("-"), () -> press(base));
            ArcaneButton more = new ArcaneButton(px + PANEL_W - 22, y, 18, 11,
                    Component.literal("+"), () -> press(base + 1));
            // Both buttons share a tooltip showing the stat's cost.
            Tooltip tip = Tooltip.create(Component.translatable("fate_tensura_addon.plan.stat_tip."
                    + key(stat), stat.cost));
            less.setTooltip(tip);
            more.setTooltip(tip);
            this.addRenderableWidget(less);
            this.addRenderableWidget(more);
        }
        // Keeps enum order, and the filter uses the kind these widgets were built for.
        List<HomunculusPlan.Mod> mods = new ArrayList<>();
        for (HomunculusPlan.Mod mod : HomunculusPlan.Mod.values()) {
            if (mod.availableFor(this.shownKind)) mods.add(mod);
        }
        for (int i = 0; i < mods.size(); i++) {
            HomunculusPlan.Mod mod = mods.get(i);
            // Three toggles per row at a 43 px step, in rows 13 px apart from y 122. For example,
            // i = 4 lands in column 1 at px + 47, row 1 at topPos + 135. The id uses the enum
            // ordinal, not the list index, so mods that are filtered out do not shift the ids of
            // the others.
            ModToggle toggle = new ModToggle(px + 4 + (i % 3) * 43, this.topPos + 122 + (i / 3) * 13, 42, 12,
                    Component.translatable("fate_tensura_addon.plan.mod_short." + key(mod)),
                    () -> this.menu.plan().design().has(mod), () -> press(20 + mod.ordinal()));
            toggle.setTooltip(Tooltip.create(Component.translatable("fate_tensura_addon.plan.mod." + key(mod))
                    .append("\n").append(Component.translatable("fate_tensura_addon.plan.mod_cost", mod.cost))));
            this.addRenderableWidget(toggle);
        }
    }

    /**
     * Builds translation keys from the lower-cased constant name. Locale.ROOT keeps the result the
     * same whatever the default locale is.
     */
    private static String key(Enum<?> e) {
        return e.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Returning true whenever the box can take input stops the base screen from also acting on
        // the key, such as the inventory key closing the screen while a name is typed.
        if (this.nameBox != null && this.nameBox.isFocused() && key != 256) {
            // While the name box has focus it takes every key except Escape, which still closes the screen.
            return this.nameBox.keyPressed(key, scan, modifiers) || this.nameBox.canConsumeInput();
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // rebuildWidgets clears the widgets and reruns init, which recomputes leftPos and the
        // shift. Only a change of kind triggers it, so other plan updates keep the widgets and the
        // text box focus.
        if (this.menu.kind() != this.shownKind) this.rebuildWidgets();
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        if (!designing()) return;

        // The design panel: a layered frame with two divider rules.
        int x0 = panelX();
        int y0 = this.topPos;
        int x1 = x0 + PANEL_W;
        // The frame height follows the mod rows, so it can reach below the main window when there
        // are many mods.
        int y1 = this.topPos + panelHeight();
        // Three nested fills, each one inset by a pixel, give an outer border, an inner border and
        // the dark body.
        g.fill(x0,     y0,     x1,     y1,     0xFF969FB9);
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF50AAD2);
        g.fill(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF141C30);
        g.fill(x0 + 4, y0 + 53, x1 - 4, y0 + 54, 0xFF3A4A6C); // body rule
        g.fill(x0 + 4, y0 + 111, x1 - 4, y0 + 112, 0xFF3A4A6C); // mods rule
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates in this method are relative to leftPos and topPos, so the panel's x is
        // imageWidth + 4 here.
        HomunculusPlan plan = this.menu.plan();
        g.drawString(this.font, this.title, 8, 6, TEXT, false);

        // There are three cases: fixed kinds show descriptive text, undesigned kinds show task and
        // role, and designed kinds show budget and MP.
        if (plan.kind().fixed()) {
            // Fixed kinds show two descriptive lines.
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.plan."
                    + key(plan.kind()) + "_line1"), 8, 17, 160, GOLD, false);
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.plan."
                    + key(plan.kind()) + "_line2"), 8, 29, 160, DIM, false);
        } else if (!designing()) {
            // Task and combat role.
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.plan.task",
                    HomunculusPlan.name(plan.task())), 8, 17, 138, TEXT, false);
            // The role is only meaningful when the task fights; otherwise a dimmed no-role line
            // takes its place.
            ArcaneButton.drawFitted(g, plan.task().fights
                    ? Component.translatable("fate_tensura_addon.plan.role", HomunculusPlan.name(plan.role()))
                    : Component.translatable("fate_tensura_addon.plan.no_role"), 8, 29, 138,
                    plan.task().fights ? TEXT : DIM, false);
        } else {
            // Budget, design cost and magecraft MP.
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.plan.budget",
                    plan.budget(), plan.design().cost()), 8, 17, 160, TEXT, false);
            // The MP line turns red while the plan is not affordable.
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.plan.magecraft_mp",
                    plan.maxMp()), 8, 29, 160, plan.affordable() ? MP : 0xFF6060, false);
        }
        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.plan.circuit_count",
                plan.circuits()), 8, 41, 118, MP, false);
        // The key is per-kind for fixed kinds, a core variant when needsCore is set, or a generic
        // line otherwise. All three get the same four arguments, and the line starts at x 88, half
        // of the 176 px window.
        ArcaneButton.drawFitted(g, Component.translatable(plan.kind().fixed()
                ? "fate_tensura_addon.plan.needs_line_" + key(plan.kind())
                : plan.kind().needsCore
                ? "fate_tensura_addon.plan.needs_line_core"
                : "fate_tensura_addon.plan.needs_line",
                plan.kind().matter, plan.circuits(), plan.kind().mp, plan.maxMp()), 88, 73, PANEL_W + 24, DIM, true);

        // Everything below belongs to the design panel.
        if (!designing()) return;
        int px = this.imageWidth + 4;

        g.drawString(this.font, Component.translatable("fate_tensura_addon.plan.design"), px + 5, 5, GOLD, false);
        for (int i = 0; i < 3; i++) {
            // A null task means the slot is empty and is drawn as a dimmed placeholder.
            HomunculusPlan.Task task = this.menu.taskAt(i);
            Component name = task == null
                    ? Component.translatable("fate_tensura_addon.plan.no_task")
                    : HomunculusPlan.name(task);
            ArcaneButton.drawFitted(g, Component.literal((i + 1) + ". ").append(name), px + 5, 17 + i * 12, PANEL_W - 30,
                    task == null ? DIM : TEXT, false);
        }
        g.drawString(this.font, Component.translatable("fate_tensura_addon.plan.body"), px + 5, 57, GOLD, false);
        for (HomunculusPlan.Stat stat : HomunculusPlan.Stat.values()) {
            int y = 63 + stat.ordinal() * 12;
            int level = plan.design().level(stat);
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.plan.stat." + key(stat)), px + 5, y, 44, TEXT, false);
            // Narrower pips when the kind allows more than five levels; levels past the fifth light gold.
            int max = plan.kind().maxLevel();
            // Ten levels at a 5 px step take 50 px, and five levels at 8 px take 40 px. Each pip
            // is two pixels narrower than its step, which leaves a gap.
            int pip = max > 5 ? 5 : 8;
            for (int l = 0; l < max; l++) {
                int x = px + 52 + l * pip;
                // Filled pips are light blue for the first five levels and gold beyond them;
                // unfilled pips are dark.
                g.fill(x, y + 1, x + pip - 2, y + 7, l < level ? (l >= 5 ? 0xFFE8C878 : 0xFF8CE6FF) : 0xFF2A3654);
            }
        }
        g.drawString(this.font, Component.translatable("fate_tensura_addon.plan.mods"), px + 5, 114, GOLD, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background, widgets and labels. renderTooltip then adds the
        // hovered slot's item tooltip, while widget tooltips are handled by the widgets.
        super.render(g, mouseX, mouseY, partialTick);
        this.renderTooltip(g, mouseX, mouseY);
    }

    /** A toggle for one body mod, lit while the design has it. */
    private static final class ModToggle extends AbstractButton {
        /**
         * Asked on every frame, so the toggle needs no refresh when the design changes.
         */
        private final BooleanSupplier on;
        /**
         * Sends the mod's button id; the toggle holds no lit state of its own.
         */
        private final Runnable action;

        ModToggle(int x, int y, int width, int height, Component message,
                  BooleanSupplier on, Runnable action) {
            super(x, y, width, height, message);
            this.on = on;
            this.action = action;
        }

        @Override
        public void onPress() {
            this.action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // A lit toggle shows gold whether or not it is hovered. Hover or focus only brightens
            // an unlit toggle.
            boolean lit = this.on.getAsBoolean();
            boolean hot = this.isHoveredOrFocused();
            int x0 = this.getX(), y0 = this.getY(), x1 = x0 + this.width, y1 = y0 + this.height;
            g.fill(x0, y0, x1, y1, lit ? 0xFFE8C878 : 0xFF969FB9);
            g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1,
                    lit ? 0xFF6A5420 : (hot ? 0xFF1C2C46 : 0xFF121A2C));
            ArcaneButton.drawFitted(g, this.getMessage(), x0 + this.width / 2, y0 + (this.height - 8) / 2,
                    this.width - 4, lit ? 0xFFF4E2 : (hot ? 0xFFFFFF : 0xBFC8E0), true);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates like an ordinary button, by its message.
            this.defaultButtonNarrationText(output);
        }
    }
}
