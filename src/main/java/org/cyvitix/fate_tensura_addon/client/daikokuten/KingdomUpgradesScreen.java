/*
 * Shows a kingdom's upgrade state from a tag snapshot holding the keys Levels, Virtue, Servitude
 * and Old. init builds one buy button per upgrade line, then a renovate button and a back button,
 * and render draws each row's icon, tier name and effect text beside its button. Both methods use
 * top() and ROW, so the text and buttons stay aligned. Purchases and renovation go out through
 * KingdomScreen.send with the codes 7 and 9. Back, Escape and the back button all return the
 * current snapshot to the parent through parent.back.
 */
package org.cyvitix.fate_tensura_addon.client.daikokuten;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.territory.burrow.Upgrades;

/// The kingdom's upgrade screen: one row per upgrade line, plus renovation and back buttons.
public class KingdomUpgradesScreen extends Screen {

    /**
     * W is the panel width and ROW the height of each row in pixels.
     */
    private static final int W = 300, ROW = 30;
    /// The order in which the upgrade lines are listed.
    private static final int[] LINES = {0, 2, 3, 4, 1};

    private final KingdomScreen parent;
    /**
     * This field is not final because accept swaps in a new snapshot.
     */
    private CompoundTag data;

    public KingdomUpgradesScreen(KingdomScreen parent, CompoundTag data) {
        super(Component.translatable("fate_tensura_addon.kingdom.upgrades"));
        this.parent = parent;
        this.data = data;
    }

    /**
     * Buttons read their labels, costs and active state only once, in init, so a new snapshot
     * needs init to run again to show up.
     */
    void accept(CompoundTag data) {
        this.data = data;
        init();
    }

    private int level(int line) {
        // A missing or short Levels array makes every line it lacks read as level 0.
        int[] levels = data.getIntArray("Levels");
        return line < levels.length ? levels[line] : 0;
    }

    private int top() {
        // Centres the five rows plus 50 px of buttons. With a height of 240, 120 − (150 + 50) / 2
        // = 20, which is raised to 30 to leave room for the header lines drawn above.
        return Math.max(30, height / 2 - (LINES.length * ROW + 50) / 2);
    }

    @Override
    protected void init() {
        clearWidgets();
        int x = (width - W) / 2;
        int y = top();
        int virtue = data.getInt("Virtue");
        boolean servitude = data.getBoolean("Servitude");
        // In creative build mode every button that is not maxed is enabled; this changes only the
        // local button state, and the header still shows the real Virtue.
        if (minecraft != null && minecraft.player != null && minecraft.player.getAbilities().instabuild) {
            virtue = Integer.MAX_VALUE;
            servitude = true;
        }
        for (int i = 0; i < LINES.length; i++) {
            int line = LINES[i];
            int level = level(line);
            // Setting the cost to 0 at or above the max tier keeps COST[line][level] from being
            // read past the last tier.
            boolean max = level >= Upgrades.max(line);
            int cost = max ? 0 : Upgrades.COST[line][level];
            var buy = Button.builder(max ? Component.translatable("fate_tensura_addon.kingdom.upgrade.max")
                            : Component.translatable("fate_tensura_addon.kingdom.upgrade.buy", cost),
                    b -> {
                        var tag = new CompoundTag();
                        tag.putInt("Line", line);
                        KingdomScreen.send(7, tag);
                    }).bounds(x + W - 84, y + i * ROW + 4, 84, 18).build();
            // For example, a Virtue of 40 against a cost of 50 leaves the button disabled, even
            // with servitude.
            buy.active = servitude && !max && virtue >= cost;
            if (!max) {
                // The tooltip names tier level + 1, so a maxed line gets no tooltip.
                buy.setTooltip(Tooltip.create(Component.translatable("fate_tensura_addon.kingdom.upgrade.next",
                        Upgrades.tierName(line, level + 1))));
            }
            addRenderableWidget(buy);
        }
        // The renovate button starts 6 px below the last row.
        int below = y + LINES.length * ROW + 6;
        var renovate = Button.builder(Component.translatable("fate_tensura_addon.kingdom.renovate",
                data.getInt("Old")), b -> KingdomScreen.send(9, new CompoundTag()))
                .bounds(x, below, W, 18).build();
        // The button is enabled only when Old is above 0, and it sends code 9 with an empty tag.
        renovate.active = data.getInt("Old") > 0;
        renovate.setTooltip(Tooltip.create(Component.translatable("fate_tensura_addon.kingdom.renovate.description")));
        addRenderableWidget(renovate);
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> parent.back(data))
                .bounds(x + W / 2 - 50, below + 22, 100, 18).build());
    }

    @Override
    public void onClose() {
        // Escape hands the snapshot back to the parent instead of closing the screen outright.
        parent.back(data);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        int x = (width - W) / 2;
        int y = top();
        g.drawCenteredString(font, title.copy().withStyle(ChatFormatting.GOLD), width / 2, y - 24, 0xFFFFFF);
        var virtue = data.getBoolean("Servitude")
                ? Component.translatable("fate_tensura_addon.kingdom.upgrade.virtue_have", data.getInt("Virtue"))
                : Component.translatable("fate_tensura_addon.kingdom.upgrade.no_servitude");
        g.drawCenteredString(font, virtue, width / 2, y - 12, 0xF0C8D8);

        for (int i = 0; i < LINES.length; i++) {
            int line = LINES[i];
            int level = level(line);
            int ry = y + i * ROW;
            // The 16 px icon sits at x, so the row text starts 22 px to the right of it.
            g.renderItem(new ItemStack(Upgrades.icon(line, level)), x, ry + 5);
            g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.upgrade.line." + line,
                            Upgrades.tierName(line, level)), x + 22, ry + 3, 0xFFE080);
            g.drawString(font, effect(line, level), x + 22, ry + 15, 0xC0C0C0);
        }
    }

    private Component effect(int line, int level) {
        String key = "fate_tensura_addon.kingdom.upgrade.effect." + line;
        return switch (line) {
            // Speed is shown as a percentage of the base time; a speed of 1.25 gives 100 / 1.25 =
            // 80%.
            case 0 -> Component.translatable(key, Math.round(100.0 / Upgrades.speed(level)) + "%");
            // Each level adds 1.5, so level 3 reads "+4.5".
            case 2 -> Component.translatable(key, "+" + level * 1.5);
            // The growth factor is shown as a percentage; a factor of 1.2 reads 120%.
            case 3 -> Component.translatable(key, Math.round(Upgrades.growth(level) * 100.0) + "%");
            case 4 -> Component.translatable(key, Upgrades.yield_2(level));
            default -> Component.translatable("fate_tensura_addon.kingdom.quality." + level + ".short");
        };
    }
}
