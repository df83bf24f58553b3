package org.cyvitix.fate_tensura_addon.client.magus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.CultivationTankMenu;

/**
 * Screen for the cultivation tank: the matter, mana and growth gauges, the circuits and cores the
 * plan calls for, and a line saying what the tank is waiting on. Infuse (and, for creative
 * players, finish) only send their button ids to the menu; everything shown comes from the
 * menu's synced data.
 */
public class CultivationTankScreen extends AbstractContainerScreen<CultivationTankMenu> {

    private static final int TEXT = 0xD8E4FF;
    private static final int DIM = 0x9FB2D6;
    private static final int GOOD = 0x8CF08C;
    private static final int BAD = 0xFF7070;
    private static final int WAIT = 0xE0C060;

    /** The gauge column, right of the input slots. */
    private static final int COL_X = 48;
    private static final int COL_W = 122;

    public CultivationTankScreen(CultivationTankMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // Puts the inventory label at y 72, just above the player inventory rows at 84.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(new ArcaneButton(leftPos + 122, topPos + 3, 48, 11,
                Component.translatable("fate_tensura_addon.tank.infuse", CultivationTankBlockEntity.MP_PER_INFUSION),
                () -> press(CultivationTankMenu.BUTTON_INFUSE)));
        // The server checks creative mode again; the button is only hidden from the others.
        ArcaneButton finish = addRenderableWidget(new ArcaneButton(leftPos + 104, topPos + 3, 16, 11,
                Component.literal("»"), () -> press(CultivationTankMenu.BUTTON_CREATIVE_FINISH)));
        finish.visible = minecraft != null && minecraft.player != null && minecraft.player.isCreative();
    }

    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x0 = leftPos;
        int y0 = topPos;
        int x1 = x0 + imageWidth;
        int y1 = y0 + imageHeight;
        g.fill(x0, y0, x1, y1, 0xFF969FB9);
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF50AAD2);
        g.fill(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF141C30);
        // A plate behind every slot, one pixel outside the 16 px item.
        for (Slot slot : menu.slots) {
            int sx = x0 + slot.x - 1, sy = y0 + slot.y - 1;
            g.fill(sx, sy, sx + 18, sy + 18, 0xFF3A4A6C);
            g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF0B1020);
        }
        // The three gauges sit 9 px under their labels, which renderLabels draws at y 16, 28
        // and 40.
        bar(g, x0 + COL_X, y0 + 25, menu.matter(), menu.matterNeeded(), 0xFF8AD6A0, 0xFF3C8A5A);
        bar(g, x0 + COL_X, y0 + 37, menu.mp(), menu.mpNeeded(), 0xFF8CE6FF, 0xFF3C7CD0);
        bar(g, x0 + COL_X, y0 + 49, menu.progress(), menu.growTicks(), 0xFFF0C8FF, 0xFFA060D0);
    }

    /**
     * A 2 px gauge across the column. Values past the target show as full; the targets from the
     * menu are never below 1.
     */
    private static void bar(GuiGraphics g, int x, int y, int value, int target, int top, int bottom) {
        g.fill(x - 1, y - 1, x + COL_W + 1, y + 3, 0xFF3A4A6C);
        g.fill(x, y, x + COL_W, y + 2, 0xFF0B1020);
        int w = (int) ((long) COL_W * Math.min(value, target) / Math.max(1, target));
        if (w > 0) {
            g.fillGradient(x, y, x + w, y + 2, top, bottom);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Fitted into the space left of the buttons.
        ArcaneButton.drawFitted(g, title, 8, 5, 92, TEXT, false);
        g.drawString(font, playerInventoryTitle, 8, inventoryLabelY, DIM, false);

        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.tank.matter",
                menu.matter(), menu.matterNeeded()), COL_X, 16, COL_W, TEXT, false);
        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.tank.mana",
                menu.mp(), menu.mpNeeded()), COL_X, 28, COL_W, TEXT, false);
        // Percent grown, and the time left at one step a tick. For example 600 of 2400 ticks is
        // 25% with 1800 ticks, or 1m 30s, to go.
        int percent = (int) (100L * Math.min(menu.progress(), menu.growTicks()) / menu.growTicks());
        int left = Math.max(0, menu.growTicks() - menu.progress()) / 20;
        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.tank.growth", percent, time(left)),
                COL_X, 40, COL_W, TEXT, false);

        // Circuits and cores only show when the plan calls for them.
        Component needs = null;
        if (menu.circuitsNeeded() > 0) {
            needs = Component.translatable("fate_tensura_addon.tank.circuits", menu.circuits(), menu.circuitsNeeded());
        }
        if (menu.coreNeeded()) {
            Component cores = Component.translatable("fate_tensura_addon.tank.cores", menu.cores(), menu.coresNeeded());
            needs = needs == null ? cores : needs.copy().append("  ").append(cores);
        }
        if (needs != null) {
            ArcaneButton.drawFitted(g, needs, COL_X, 54, COL_W, DIM, false);
        }

        String state = state();
        int colour = switch (state) {
            case "growing", "grown", "pool_feeding" -> GOOD;
            case "no_workshop", "low_grade", "pool_low_grade", "pool_empty" -> BAD;
            default -> WAIT;
        };
        HomunculusPlan plan = menu.plan();
        // A low grade names the grade the plan needs.
        Component line = state.equals("low_grade") && plan != null
                ? Component.translatable("fate_tensura_addon.tank.state.low_grade", plan.kind().minGrade)
                : Component.translatable("fate_tensura_addon.tank.state." + state);
        ArcaneButton.drawFitted(g, line, COL_X, 64, COL_W, colour, false);
    }

    /**
     * What the tank waits on, checked in the order its server tick needs them. Every returned key
     * needs a "state." translation.
     */
    private String state() {
        if (!menu.inWorkshop()) {
            return "no_workshop";
        }
        HomunculusPlan plan = menu.plan();
        // A plain Experiment has no grade minimum; a plan needs its kind's grade.
        if (plan != null && menu.workshopGrade() < plan.kind().minGrade) {
            return "low_grade";
        }
        if (menu.progress() >= menu.growTicks()) {
            // Fully grown, held until the owner (or a steward) can receive it.
            return "grown";
        }
        if (menu.progress() > 0) {
            return "growing";
        }
        if (menu.matter() < menu.matterNeeded()) {
            return "needs_matter";
        }
        if (menu.circuits() < menu.circuitsNeeded()) {
            return "needs_circuits";
        }
        if (!menu.core()) {
            return "needs_cores";
        }
        if (menu.mp() < menu.mpNeeded()) {
            // The pool state is only set for a loaded tank short of mana, as here.
            return switch (menu.poolState()) {
                case CultivationTankBlockEntity.POOL_NOT_STARTED -> "pool_not_started";
                case CultivationTankBlockEntity.POOL_LOW_GRADE -> "pool_low_grade";
                case CultivationTankBlockEntity.POOL_EMPTY -> "pool_empty";
                case CultivationTankBlockEntity.POOL_FEEDING -> "pool_feeding";
                default -> "needs_mana";
            };
        }
        // Loaded and infused: growth starts on the next tick.
        return "growing";
    }

    private static String time(int seconds) {
        if (seconds >= 3600) {
            // Leftover seconds are dropped above an hour. Example: 3725 gives "1h 2m".
            return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
        }
        if (seconds >= 60) {
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        }
        return seconds + "s";
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
