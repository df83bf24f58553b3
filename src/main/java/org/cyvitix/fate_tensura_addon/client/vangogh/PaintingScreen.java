/*
 * Runs the painting screen for the client. The player either colours a square grid of palette
 * indices by hand or picks one entry from the preset works, and the screen shows the cost against
 * the paint available. open() builds the screen from a server payload, and the works flag then
 * decides what render, the mouse handlers, cost() and finish() read. finish() sends either the
 * preset id or a copy of the pixel grid back to the server. render and mouseClicked compute the
 * same swatch and tile positions separately, so a change to the layout must be made in both
 * places.
 */
package org.cyvitix.fate_tensura_addon.client.vangogh;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.cyvitix.fate_tensura_addon.network.VanGoghArtPayloads;

/**
 * Van Gogh's canvas: either paint pixels by hand with the palette, or pick one
 * of the preset works. The result is sent to the server when done.
 */
public class PaintingScreen extends Screen {
    /**
     * Edge length in screen pixels of the square drawing area. The cell size is AREA / side with
     * integer division, so when side does not divide 192 the grid comes out smaller than its
     * frame; if side were 50, cell would be 3 and the grid would span 150 pixels.
     */
    private static final int AREA = 192;
    /**
     * Each palette swatch is 14 pixels wide but sits on a 16 pixel pitch, which leaves a 2 pixel
     * gap that the 1 pixel selection outline draws into.
     */
    private static final int SWATCH = 14;

    /**
     * Paint the player has available. It is only displayed, coloured by whether cost() fits within
     * it.
     */
    private final int paint;
    /**
     * When set, cost() halves the price, with a minimum of 1.
     */
    private final boolean mastered;
    private final int size;
    private final int side, cell;
    /**
     * Row-major grid indexed y * side + x. Each byte is an index into Artwork.PALETTE, and 0 is
     * what right-click erasing and the clear button write.
     */
    private final byte[] pixels;

    /**
     * True shows the preset grid and false shows the canvas; the flag also selects which data
     * cost() and finish() use.
     */
    private boolean works;
    /**
     * Starting palette index for the brush, read by paintAt.
     */
    private int colour = 17;
    /**
     * Brush width in cells, from 1 to 3, set by the 1x/2x/3x buttons.
     */
    private int brush = 1;
    /**
     * Index into Artwork.PRESETS; -1 means nothing is picked, and finish() refuses to send in
     * works mode while it stays -1.
     */
    private int chosen = -1;
    private EditBox title;

    /**
     * Top-left corner of the canvas. It is recomputed in init so the layout stays centred after a
     * resize.
     */
    private int left, top;

    public PaintingScreen(int paint, boolean mastered, int size) {
        super(Component.translatable("fate_tensura_addon.art.screen"));
        this.paint = paint;
        this.mastered = mastered;
        this.size = size;
        this.side = Artwork.side(size);
        this.cell = AREA / side;
        this.pixels = new byte[side * side];
    }

    public static void open(VanGoghArtPayloads.OpenPainting payload) {
        Minecraft.getInstance().setScreen(new PaintingScreen(payload.paint(), payload.mastered(), payload.size()));
    }

    @Override
    protected void init() {
        // The whole layout is 340 pixels wide and centred, with the canvas at left and the control
        // column starting at left + 200.
        left = width / 2 - 170;
        top = height / 2 - 110;
        title = new EditBox(font, left + 200, top + 150, 140, 16, Component.translatable("fate_tensura_addon.art.title"));
        title.setMaxLength(40);
        title.setHint(Component.translatable("fate_tensura_addon.art.title"));
        addRenderableWidget(title);

        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.art.tab.paint"),
                b -> works = false).bounds(left, top - 22, 90, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.art.tab.works"),
                b -> works = true).bounds(left + 94, top - 22, 90, 18).build());

        for (int b = 1; b <= 3; b++) {
            // Copied into a fresh local because the lambda can only capture an effectively final
            // variable, not the loop counter.
            int brushSize = b;
            addRenderableWidget(Button.builder(Component.literal(b + "x"),
                    btn -> brush = brushSize).bounds(left + 200 + (b - 1) * 32, top + 104, 30, 16).build());
        }
        // Clearing resets every pixel to index 0 even while the works tab is showing.
        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.art.clear"),
                b -> Arrays.fill(pixels, (byte) 0)).bounds(left + 298, top + 104, 42, 16).build());

        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.art.done"),
                b -> finish()).bounds(left + 200, top + 196, 68, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"),
                b -> onClose()).bounds(left + 272, top + 196, 68, 18).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private String preset() {
        // Returns an id only when the works tab is active and a preset is picked, so cost() and
        // the discount text treat a painted canvas as having no preset.
        return works && chosen >= 0 ? Artwork.PRESETS.get(chosen) : null;
    }

    private int cost() {
        // Pixels are passed only in paint mode. The mastered halving floors, so a cost of 7
        // becomes 3, and a cost of 1 becomes max(1, 0) = 1.
        int cost = Artwork.cost(size, preset(), works ? null : pixels);
        return mastered ? Math.max(1, cost / 2) : cost;
    }

    private void finish() {
        // With no preset picked the click does nothing and the screen stays open.
        if (works && chosen < 0) return;
        // The unused field is sent empty: an empty string in paint mode's preset slot, and an
        // empty byte array in works mode's pixel slot.
        PacketDistributor.sendToServer(new VanGoghArtPayloads.PaintArtwork(title.getValue(),
                works ? preset() : "", works ? new byte[0] : pixels.clone()));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Draws a 4 pixel brown frame around the drawing area, over the widgets drawn by
        // super.render.
        g.fill(left - 4, top - 4, left + AREA + 4, top + AREA + 4, 0xFF3B2A1A);

        if (works) {
            for (int i = 0; i < Artwork.PRESETS.size(); i++) {
                // Preset tiles sit in 3 columns on a 64 pixel pitch, each 56 pixels square, and
                // the chosen tile gets a 2 pixel gold border.
                int x = left + (i % 3) * 64, y = top + (i / 3) * 64;
                if (i == chosen) g.fill(x - 2, y - 2, x + 58, y + 58, 0xFFF2C12E);
                String id = Artwork.PRESETS.get(i);
                int[] dims = presetSize(id);
                // Fits the texture's aspect ratio into 56 pixels. For 32 by 16, w = 56 and h = 56
                // * 16 / 32 = 28, and the blit offsets y by (56 - 28) / 2 = 14 to centre it.
                int w = dims[0] >= dims[1] ? 56 : 56 * dims[0] / dims[1];
                int h = dims[1] >= dims[0] ? 56 : 56 * dims[1] / dims[0];
                g.blit(ArtTextures.preset(id), x + (56 - w) / 2, y + (56 - h) / 2, w, h,
                        0, 0, dims[0], dims[1], dims[0], dims[1]);
            }
            if (chosen >= 0) {
                g.drawString(font, Component.translatable("fate_tensura_addon.art.preset." + Artwork.PRESETS.get(chosen)),
                        left + 200, top + 4, 0xF2C12E);
            }
        } else {
            // Fills one cell-sized rectangle per pixel in its palette colour.
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    int c = Artwork.PALETTE[pixels[y * side + x]];
                    g.fill(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell, c);
                }
            }
            for (int i = 0; i < Artwork.PALETTE.length; i++) {
                // The palette is laid out 9 swatches per row.
                int x = left + 200 + (i % 9) * 16, y = top + (i / 9) * 16;
                if (i == colour) g.fill(x - 1, y - 1, x + SWATCH + 1, y + SWATCH + 1, 0xFFFFFFFF);
                g.fill(x, y, x + SWATCH, y + SWATCH, Artwork.PALETTE[i]);
            }
            g.drawString(font, Component.translatable("fate_tensura_addon.art.brush", brush), left + 200, top + 90, 0xFFFFFF);
        }

        int cost = cost();
        // Shown as a rounded percentage; a factor of 0.75 displays as 25.
        int discount = (int) Math.round((1 - Artwork.mpFactor(preset(), works ? null : pixels)) * 100);
        g.drawString(font, Component.translatable("fate_tensura_addon.art.size." + size), left + 200, top + 124, 0xE0C080);
        g.drawString(font, Component.translatable("fate_tensura_addon.art.discount", discount), left + 200, top + 136, 0xC0A0FF);
        // Green when cost <= paint, otherwise red.
        g.drawString(font, Component.translatable("fate_tensura_addon.art.paint", paint, cost), left + 200, top + 176, cost <= paint ? 0xA0FFA0 : 0xFF7070);
    }

    private static int[] presetSize(String id) {
        // Wraps the id in a new tag under the "Preset" key so Artwork.size can read it. A tag is
        // built on every call, and render calls this once per preset each frame.
        CompoundTag t = new CompoundTag();
        t.putString("Preset", id);
        return Artwork.size(t);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The hit areas mirror the positions used in render.
        if (works) {
            for (int i = 0; i < Artwork.PRESETS.size(); i++) {
                int x = left + (i % 3) * 64, y = top + (i / 3) * 64;
                if (mx >= x && mx < x + 56 && my >= y && my < y + 56) {
                    chosen = i;
                    return true;
                }
            }
        } else {
            for (int i = 0; i < Artwork.PALETTE.length; i++) {
                int x = left + 200 + (i % 9) * 16, y = top + (i / 9) * 16;
                if (mx >= x && mx < x + SWATCH && my >= y && my < y + SWATCH) {
                    colour = i;
                    return true;
                }
            }
            // Palette swatches are tested before the canvas. A click that misses both falls
            // through to super, which passes it to the buttons and the title box.
            if (paintAt(mx, my, button)) return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Dragging paints continuously, and a right-button drag erases.
        if (!works && paintAt(mx, my, button)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    private boolean paintAt(double mx, double my, int button) {
        // Uses floor instead of a plain cast so points left of or above the canvas go negative:
        // with mx - left = -2 and cell 6, floor gives -1 and is rejected, whereas a cast would
        // give 0 and paint column 0.
        int cx = (int) Math.floor((mx - left) / cell), cy = (int) Math.floor((my - top) / cell);
        if (cx < 0 || cy < 0 || cx >= side || cy >= side) return false;
        byte value = (byte) (button == 1 ? 0 : colour); // right-click erases
        // Covers cells from c - r/2 to c + (r+1)/2. Brush 1 (r = 0) paints one cell, brush 2 (r =
        // 1) paints the cell plus the one right of and below it, and brush 3 (r = 2) paints a 3 by
        // 3 square centred on the cell.
        int r = brush - 1;
        for (int py = cy - r / 2; py <= cy + (r + 1) / 2; py++) {
            for (int px = cx - r / 2; px <= cx + (r + 1) / 2; px++) {
                // Cells of the brush that fall off the canvas edge are skipped.
                if (px >= 0 && py >= 0 && px < side && py < side) pixels[py * side + px] = value;
            }
        }
        // A hit inside the canvas consumes the event even when the cells already held that value.
        return true;
    }
}
