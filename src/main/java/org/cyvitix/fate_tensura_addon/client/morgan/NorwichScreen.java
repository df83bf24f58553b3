/*
 * Keeps a single static 128x128 texture that each received map payload repaints, and shows it as a
 * square panel with zoom, pan, recentre and pour buttons. accept paints the texture first, then
 * either swaps the payload into an already open screen or opens a new one, so the widget lambdas
 * always read the latest centre and scale through the map field. world and screen convert between
 * panel pixels and block coordinates: the map centre sits at texel 64, and each texel covers
 * map.scale() blocks. Every request goes through ask, which tags it with the mirror position and
 * clamps the scale.
 */
package org.cyvitix.fate_tensura_addon.client.morgan;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.MorganPayloads;

/** Paints the received 128x128 map grid and sends recentre, map click and pour requests back to the server. */
public class NorwichScreen extends Screen {
    private static final ResourceLocation MAP =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "norwich_map");
    /**
     * Buttons send the index into this array, not the amount itself, so the order here has to
     * match what the server expects.
     */
    private static final long[] POURS = {500_000, 2_000_000, 10_000_000};

    /**
     * Static, so the texture is created and registered under MAP only once and is reused by every
     * later screen and payload.
     */
    private static DynamicTexture texture;
    private MorganPayloads.NorwichMap map;

    private int size;
    private int left, top;

    private NorwichScreen(MorganPayloads.NorwichMap map) {
        super(Component.translatable("fate_tensura_addon.norwich.title"));
        this.map = map;
    }

    public static void accept(MorganPayloads.NorwichMap payload) {
        Minecraft mc = Minecraft.getInstance();
        paint(payload);
        if (mc.screen instanceof NorwichScreen s) {
            // Replacing the field instead of reopening keeps the current widgets, whose lambdas
            // read map when they are clicked.
            s.map = payload;
        } else {
            mc.setScreen(new NorwichScreen(payload));
        }
    }

    private static void paint(MorganPayloads.NorwichMap payload) {
        Minecraft mc = Minecraft.getInstance();
        if (texture == null) {
            texture = new DynamicTexture(128, 128, true);
            mc.getTextureManager().register(MAP, texture);
        }
        NativeImage img = texture.getPixels();
        // If the texture has no pixel buffer, nothing is painted or uploaded.
        if (img == null) return;

        byte[] c = payload.colours();
        for (int z = 0; z < 128; z++) {
            for (int x = 0; x < 128; x++) {
                // The byte is read as unsigned; 0 is drawn as a fixed dark fill, and any other
                // value goes through MapColor's packed id lookup.
                int packed = c[z * 128 + x] & 0xff;
                // The colour array is row-major, with z as the row, so index z * 128 + x.
                img.setPixelRGBA(x, z, packed == 0 ? 0xFF101018 : MapColor.getColorFromPackedId(packed));
            }
        }
        // Pushes the edited pixels to the GPU so the blit in render shows them.
        texture.upload();
    }

    @Override
    protected void init() {
        // The panel is at most 256 px square and leaves 70 px of height for the title, the button
        // row and the readouts.
        size = Math.min(256, height - 70);
        left = (width - size) / 2;
        top = 28;

        int by = top + size + 6;
        int w = 40;
        // "-" doubles the scale (each texel covers more blocks, so it zooms out) and "+" halves
        // it; ask clamps the result to 1..32, so halving 1 gives 0, which is sent as 1.
        addRenderableWidget(Button.builder(Component.literal("-"), b ->
                ask(0, map.cx(), map.cz(), map.scale() * 2))
                .bounds(left, by, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b ->
                ask(0, map.cx(), map.cz(), map.scale() / 2))
                .bounds(left + 22, by, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("←"), b -> pan(-1, 0)).bounds(left + 48, by, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("↑"), b -> pan(0, -1)).bounds(left + 70, by, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("↓"), b -> pan(0, 1)).bounds(left + 92, by, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("→"), b -> pan(1, 0)).bounds(left + 114, by, 20, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.norwich.to_mirror"), b ->
                ask(0, map.mirror().getX(), map.mirror().getZ(), map.scale()))
                .bounds(left + 140, by, w + 10, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.norwich.to_lake"), b -> {
            // Does nothing when the payload has no lake.
            if (map.hasLake()) ask(0, map.lx(), map.lz(), map.scale());
        }).bounds(left + 192, by, w + 10, 20).build());

        int px = left + size + 8;
        for (int i = 0; i < POURS.length; i++) {
            int k = i;
            addRenderableWidget(Button.builder(Component.translatable(
                    "fate_tensura_addon.norwich.pour", String.format("%,d", POURS[i])), b ->
                    ask(2, k, 0, map.scale()))
                    .bounds(Math.min(px, width - 110), top + 20 + i * 24, 104, 20).build());
        }
    }

    private void pan(int dx, int dz) {
        // A pan moves the centre by 48 texels' worth of blocks; at scale 4 that is 192 blocks.
        int step = map.scale() * 48;
        ask(0, map.cx() + dx * step, map.cz() + dz * step, map.scale());
    }

    /** Action 0 recentres the map, 1 is a click on the map, 2 pours the amount at index x. */
    private void ask(int action, int x, int z, int scale) {
        PacketDistributor.sendToServer(new MorganPayloads.NorwichAsk(map.mirror(), action,
                x, z, Math.max(1, Math.min(32, scale))));
    }

    private int[] world(double mx, double my) {
        // Turns a panel pixel into a texel from 0 to 128, takes its offset from the centre texel
        // 64, and multiplies by scale; for example, with size 256, a click 32 px right of centre
        // gives fx = 80, which is cx + 16 * scale.
        double fx = (mx - left) / size * 128.0;
        double fz = (my - top) / size * 128.0;
        return new int[]{(int) Math.floor(map.cx() + (fx - 64.0) * map.scale()),
                (int) Math.floor(map.cz() + (fz - 64.0) * map.scale())};
    }

    /**
     * The inverse of world: the block offset divided by scale gives texels from the centre, which
     * are then mapped back to panel pixels.
     */
    private int[] screen(int wx, int wz) {
        return new int[]{left + (int) (((double) (wx - map.cx()) / map.scale() + 64.0) / 128.0 * size),
                top + (int) (((double) (wz - map.cz()) / map.scale() + 64.0) / 128.0 * size)};
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only a left click inside the map square becomes a map-click request; all other clicks
        // fall through to the buttons.
        if (button == 0 && mx >= left && mx < left + size && my >= top && my < top + size) {
            int[] w = world(mx, my);
            ask(1, w[0], w[1], map.scale());
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        g.drawCenteredString(font, title, width / 2, 4, 0x9FE8FF);

        g.fill(left - 2, top - 2, left + size + 2, top + size + 2, 0xFFD8B860);
        g.blit(MAP, left, top, 0, 0, size, size, size, size);

        int[] m = screen(map.mirror().getX(), map.mirror().getZ());
        // The mirror marker and the lake marker are drawn only when they land inside the panel, so
        // they never spill over the frame.
        if (inside(m)) g.fill(m[0] - 2, m[1] - 2, m[0] + 3, m[1] + 3, 0xFF60E8FF);
        if (map.hasLake()) {
            int[] l = screen(map.lx(), map.lz());
            // The lake cross has an 18-block arm converted to pixels, with a minimum of 2; for
            // example, at scale 1 and size 256 the arm is 18 / 128 * 256 = 36 px.
            int r = Math.max(2, (int) (18.0 / map.scale() / 128.0 * size));
            if (inside(l)) {
                g.fill(l[0] - r, l[1] - 1, l[0] + r + 1, l[1] + 1, 0xFFFFD070);
                g.fill(l[0] - 1, l[1] - r, l[0] + 1, l[1] + r + 1, 0xFFFFD070);
            }
        }

        if (mx >= left && mx < left + size && my >= top && my < top + size) {
            int[] w = world(mx, my);
            // Shows the block coordinates under the cursor, computed the same way as a click.
            g.drawString(font, w[0] + ", " + w[1], left, top + size + 30, 0xFFFFFF);
        }
        g.drawString(font, Component.translatable("fate_tensura_addon.norwich.scale", map.scale()),
                left + size - 80, top + size + 30, 0xAAAAAA);
        g.drawString(font, Component.translatable("fate_tensura_addon.norwich.hint"),
                left, top - 12, 0xAAAAAA);
    }

    private boolean inside(int[] p) {
        return p[0] >= left && p[0] < left + size && p[1] >= top && p[1] < top + size;
    }
}
