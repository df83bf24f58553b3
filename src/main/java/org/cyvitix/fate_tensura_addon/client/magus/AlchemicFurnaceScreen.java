package org.cyvitix.fate_tensura_addon.client.magus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.AlchemicFurnaceMenu;
import org.cyvitix.fate_tensura_addon.magus.workshop.FurnaceMix;

/**
 * Screen for the alchemic furnace: one gauge per molten metal, the MP, melt
 * and mix bars, and the current mix with its output. ‹ › step through the
 * mixes that can be made; Infuse and Make send their button ids to the menu.
 */
public class AlchemicFurnaceScreen extends AbstractContainerScreen<AlchemicFurnaceMenu> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/gui/alchemic_furnace.png");

    private static final int TEXT = 0xD8E4FF;
    private static final int DIM = 0x9FB2D6;

    /** Most gauges drawn at once. */
    public static final int GAUGES = 8;
    public static final int GAUGE_X = 50;
    public static final int GAUGE_Y = 16;
    public static final int GAUGE_W = 4;
    public static final int GAUGE_STEP = 7;
    /** Pixels for a full gauge (1000). */
    public static final int GAUGE_H = 28;

    public AlchemicFurnaceScreen(AlchemicFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    /** Button ids: 0 previous, 1 next, 2 infuse, 3 make. */
    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void init() {
        super.init();
        // ‹ › on either side of the recipe readout.
        addRenderableWidget(new ArcaneButton(leftPos + 48, topPos + 55, 12, 16,
                Component.literal("<"), () -> press(0)));
        addRenderableWidget(new ArcaneButton(leftPos + 134, topPos + 55, 12, 16,
                Component.literal(">"), () -> press(1)));
        // Infuse above the MP bar; Make under the queue readout.
        addRenderableWidget(new ArcaneButton(leftPos + 108, topPos + 14, 62, 14,
                Component.translatable("fate_tensura_addon.furnace.infuse", 1000),
                () -> press(2)));
        addRenderableWidget(new ArcaneButton(leftPos + 130, topPos + 72, 40, 11,
                Component.translatable("fate_tensura_addon.furnace.make"), () -> press(3)));
    }

    /** Known metals by name; any other gets a colour from its id's hash. */
    private static int colour(ResourceLocation type) {
        // Alpha is forced to full, since the switch values give RGB only.
        return 0xFF000000 | switch (type.getPath()) {
            case "iron" -> 0xD6D6DC;
            case "mithril" -> 0x9AF0D0;
            case "magisteel" -> 0x7FD0FF;
            case "orichalcum" -> 0xFF9A5A;
            case "hihiirokane" -> 0xFF4A4A;
            case "netherite" -> 0x6A5A62;
            case "gold" -> 0xFFD24A;
            case "silver" -> 0xE4ECF4;
            case "copper" -> 0xE07A4A;
            // The 0x40 floor keeps every channel at least 0x40, so an unknown metal is never
            // near-black. The same id always gets the same colour.
            default -> 0x404040 | (type.hashCode() & 0xFFFFFF);
        };
    }

    private static MutableComponent metalName(ResourceLocation type) {
        String path = type.getPath().replace('_', ' ');
        return Component.literal(Character.toUpperCase(path.charAt(0)) + path.substring(1));
    }

    /** Metals with at least 0.01 molten, in the map's order, at most {@link #GAUGES}. */
    private List<Map.Entry<ResourceLocation, Double>> metals(AlchemicFurnaceBlockEntity furnace) {
        // Filters a copy, so the furnace's own map is left untouched.
        List<Map.Entry<ResourceLocation, Double>> list = new ArrayList<>(furnace.molten().entrySet());
        list.removeIf(e -> e.getValue() < 0.01D);
        // Extra metals past the first 8 get no gauge and no tooltip.
        return list.subList(0, Math.min(GAUGES, list.size()));
    }

    /** The mixes the molten metals and the catalyst allow right now. */
    private List<FurnaceMix> available(AlchemicFurnaceBlockEntity furnace) {
        // Slot 4 is read as the catalyst.
        ItemStack catalyst = menu.getSlot(4).getItem();
        Map<ResourceLocation, Double> molten = furnace.molten();
        // A null left, right or catalyst means that input is not required.
        return FurnaceMix.all(furnace.getLevel()).stream()
                .filter(m -> m.left() == null || molten.getOrDefault(m.left(), 0D) >= m.leftAmount())
                .filter(m -> m.right() == null || molten.getOrDefault(m.right(), 0D) >= m.rightAmount())
                .filter(m -> m.catalyst() == null || catalyst.is(m.catalyst()))
                .toList();
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        AlchemicFurnaceBlockEntity furnace = menu.furnace();
        if (furnace == null) return;

        // One gauge per metal, filled from the bottom up to 1000.
        List<Map.Entry<ResourceLocation, Double>> metals = metals(furnace);
        for (int i = 0; i < metals.size(); i++) {
            int x = leftPos + GAUGE_X + i * GAUGE_STEP;
            // Ceil makes any listed metal at least 1px tall. 500 gives 14px; amounts above 1000
            // are capped at full.
            int h = (int) Math.ceil(GAUGE_H * Math.min(1D, metals.get(i).getValue() / 1000D));
            int c = colour(metals.get(i).getKey());
            // Halves each RGB channel and keeps alpha. 0xFFD6D6DC becomes 0xFF6B6B6E for the
            // bottom of the gauge.
            int dark = (c & 0xFF000000) | ((c >> 1) & 0x7F7F7F);
            if (h > 0) g.fillGradient(x, topPos + GAUGE_Y + GAUGE_H - h, x + GAUGE_W, topPos + GAUGE_Y + GAUGE_H, c, dark);
        }

        // MP bar: 60px when full at 20000.
        int mpW = 60 * furnace.mp() / 20000;
        if (mpW > 0) g.fillGradient(leftPos + 109, topPos + 31, leftPos + 109 + mpW, topPos + 35, 0xFF9FEFFF, 0xFF2A8FD0);

        // Melt and mix progress bars, both out of 100.
        int melt = 10 * furnace.meltProgress() / 100;
        if (melt > 0) g.fillGradient(leftPos + 37, topPos + 58, leftPos + 37 + melt, topPos + 61, 0xFFFFB050, 0xFFE0501C);
        int mix = 60 * furnace.mixProgress() / 100;
        if (mix > 0) g.fillGradient(leftPos + 64, topPos + 73, leftPos + 64 + mix, topPos + 76, 0xFFD090FF, 0xFF7A36C8);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 5, TEXT, false);
        // Vanilla container placement: 72px down, just above the player inventory.
        g.drawString(font, playerInventoryTitle, 8, imageHeight - 94, DIM, false);

        AlchemicFurnaceBlockEntity furnace = menu.furnace();
        if (furnace == null) return;
        // The MP readout sits under its bar.
        ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.furnace.mp", furnace.mp()),
                109, 38, 60, TEXT, false);

        if (!furnace.formed()) {
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.furnace.not_formed"),
                    97, 51, 70, 0xFF6060, true);
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.furnace.preview_hint"),
                    97, 62, 70, DIM, true);
            return;
        }

        // The current mix: the selected one while it can still be made, else
        // the first that can.
        List<FurnaceMix> available = available(furnace);
        // Same pick as in renderTooltip. Both must stay in step, or the tooltip describes a
        // different mix than the one shown.
        FurnaceMix mix = available.stream().filter(m -> m.id().equals(furnace.selected()))
                .findFirst().orElse(available.isEmpty() ? null : available.get(0));
        if (mix == null) {
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.furnace.nothing"),
                    97, 60, 70, DIM, true);
            return;
        }

        // Output icon and name, with the mix's position and the queue above.
        g.renderItem(mix.output(), 64, 56);
        // The output's name, left-aligned beside the icon.
        ArcaneButton.drawFitted(g, mix.output().getHoverName(), 83, 60, 48, 0xE8D8FF, false);
        // 1-based position among the mixes that can be made now.
        ArcaneButton.drawFitted(g, Component.literal((available.indexOf(mix) + 1) + "/" + available.size()),
                97, 47, 40, DIM, true);
        if (furnace.queued() > 0) {
            ArcaneButton.drawFitted(g, Component.translatable("fate_tensura_addon.furnace.queued", furnace.queued()),
                    150, 47, 40, 0xFFC890, true);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        super.renderTooltip(g, mouseX, mouseY);
        AlchemicFurnaceBlockEntity furnace = menu.furnace();
        if (furnace == null) return;
        int rx = mouseX - leftPos, ry = mouseY - topPos;

        // The gauge under the mouse: metal name and amount.
        List<Map.Entry<ResourceLocation, Double>> metals = metals(furnace);
        for (int i = 0; i < metals.size(); i++) {
            int x = GAUGE_X + i * GAUGE_STEP;
            // The hit area reaches 1px past the gauge on the top and left, and the bounds are
            // inclusive.
            if (rx >= x - 1 && rx <= x + GAUGE_W
                    && ry >= GAUGE_Y - 1 && ry <= GAUGE_Y + GAUGE_H) {
                g.renderTooltip(font, List.of(
                        metalName(metals.get(i).getKey()).withStyle(ChatFormatting.GOLD),
                        Component.literal((int) Math.floor(metals.get(i).getValue()) + " / 1000")
                                .withStyle(ChatFormatting.GRAY)
                ), Optional.empty(), mouseX, mouseY);
                // A gauge tooltip wins over the mix tooltip.
                return;
            }
        }

        // The current mix, in full: what it wants and what it costs.
        if (furnace.formed() && rx >= 62 && rx <= 132 && ry >= 54 && ry <= 72) {
            List<FurnaceMix> available = available(furnace);
            FurnaceMix mix = available.stream().filter(m -> m.id().equals(furnace.selected()))
                    .findFirst().orElse(available.isEmpty() ? null : available.get(0));
            if (mix == null) return;
            List<Component> lines = new ArrayList<>();
            lines.add(mix.output().getHoverName().copy().withStyle(ChatFormatting.LIGHT_PURPLE));
            if (mix.left() != null) {
                lines.add(metalName(mix.left()).append(" " + mix.leftAmount()).withStyle(ChatFormatting.GRAY));
            }
            if (mix.right() != null) {
                lines.add(metalName(mix.right()).append(" " + mix.rightAmount()).withStyle(ChatFormatting.GRAY));
            }
            if (mix.catalyst() != null) {
                lines.add(mix.catalyst().getDescription().copy().withStyle(ChatFormatting.AQUA));
            }
            // The cost is shown as a fixed 100.
            lines.add(Component.translatable("fate_tensura_addon.furnace.mix_cost", 100)
                    .withStyle(ChatFormatting.DARK_GRAY));
            g.renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after everything else so tooltips sit on top. super.renderTooltip inside it covers
        // slot items first.
        renderTooltip(g, mouseX, mouseY);
    }
}
