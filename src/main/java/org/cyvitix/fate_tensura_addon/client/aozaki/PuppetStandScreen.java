package org.cyvitix.fate_tensura_addon.client.aozaki;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetDesign;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetStandBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetStandMenu;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** The puppet stand's screen: an orbiting preview of the design, with pips marking
 *  the pieces and the free mounts, beside the stand's slot grid, a stats strip and
 *  an adjustment panel for the selected piece. */
public class PuppetStandScreen extends AbstractContainerScreen<PuppetStandMenu> {

    private static final int BG = 0xFF2A2018, PANEL = 0xFF3A2C20, EDGE = 0xFF6A5236;
    private static final int TRACK = 0xFF16110C, TEXT = 0xE8DCC0, DIM = 0xA89878;
    private static final int BAD = 0xFF7A6A, GOOD = 0x9FD87A;
    private static final int VIEW = 0xFF1E1812;

    private static final String K = "fate_tensura_addon.puppet_stand.";

    // The preview's frame, and the panel beside it.
    private static final int VIEW_X0 = 84, VIEW_Y0 = 14, VIEW_X1 = 222, VIEW_Y1 = 146;
    private static final int PANEL_X = 226, ROW_Y = 40, ROW_H = 13;
    private static final String[] ROWS = {"x", "y", "z", "pitch", "yaw", "roll", "size", "tint"};

    /** Where one pip sits this frame, which frame and mount it marks (frame -1 is
     *  the root's place), or which piece it stands for. */
    private record Mark(float x, float y, float z, int frame, int mount, int piece) {}

    private float yaw = 200, pitch = -10, zoom = 45;
    private boolean turning;
    /** The chosen piece's stand slot, -1 for none. */
    private int selected = -1;
    private final List<Mark> marks = new ArrayList<>();

    /** The adjustment buttons, two per row. */
    private final List<Button> adjustButtons = new ArrayList<>();
    private Button task, assemble, reset, detach;

    public PuppetStandScreen(PuppetStandMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Set here, before init, because init places leftPos and topPos from these sizes.
        imageWidth = 320; imageHeight = 278;
        inventoryLabelX = 80; inventoryLabelY = 185;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so the list is rebuilt rather than added to.
        adjustButtons.clear();
        task = addRenderableWidget(Button.builder(Component.empty(),
                b -> click(0))
                .bounds(leftPos + 84, topPos + 150, 68, 16).build());
        assemble = addRenderableWidget(Button.builder(Component.translatable(K + "assemble"),
                b -> click(1))
                .bounds(leftPos + 84 + 70, topPos + 150, 68, 16).build());
        for (int row = 0; row < ROWS.length; row++) {
            // Each row's lambdas capture their own action numbers.
            int minus = row * 2, plus = row * 2 + 1;
            int y = topPos + ROW_Y + row * ROW_H;
            adjustButtons.add(addRenderableWidget(Button.builder(Component.literal("<"),
                    b -> adjust(minus)).bounds(leftPos + PANEL_X + 40, y, 12, 12).build()));
            adjustButtons.add(addRenderableWidget(Button.builder(Component.literal(">"),
                    b -> adjust(plus)).bounds(leftPos + 302, y, 12, 12).build()));
        }
        int by = topPos + ROW_Y + ROWS.length * ROW_H + 2;
        reset = addRenderableWidget(Button.builder(Component.translatable(K + "reset"),
                b -> adjust(16)).bounds(leftPos + PANEL_X + 2, by, 86, 14).build());
        detach = addRenderableWidget(Button.builder(Component.translatable(K + "detach"),
                b -> { if (selected >= 0) click(1500 + selected); })
                .bounds(leftPos + PANEL_X + 2, by + 16, 86, 14).build());
    }

    private void click(int button) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
    }

    /** Each piece's adjustments take a block of twenty button ids from 1000. */
    private void adjust(int action) {
        if (selected >= 0)
            click(1000 + selected * 20 + action);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        task.setMessage(Component.translatable(K + "task",
                Component.translatable("fate_tensura_addon.homunculus.task."
                        + menu.task().name().toLowerCase(Locale.ROOT))));
        task.active = !menu.busy();
        assemble.active = !menu.busy() && menu.problem() == null;
        PuppetDesign design = menu.design();
        // Editing needs a node in the selected slot, and the stand must not be busy.
        boolean editable = !menu.busy() && selected >= 0 && design.node(selected) != null;
        for (Button b : adjustButtons) b.active = editable;
        reset.active = editable;
        // A loose piece has nothing to come off.
        detach.active = editable && design.node(selected).parent() != -2;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, EDGE);
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, BG);

        // The stats strip.
        g.fill(x + 5, y + 13, x + 81, y + 127, PANEL);
        // The puppet.
        g.fill(x + VIEW_X0, y + VIEW_Y0, x + VIEW_X1, y + VIEW_Y1, EDGE);
        g.fill(x + VIEW_X0 + 1, y + VIEW_Y0 + 1, x + VIEW_X1 - 1, y + VIEW_Y1 - 1, VIEW);
        // The panel.
        g.fill(x + PANEL_X - 1, y + 13, x + imageWidth - 5, y + 182, PANEL);

        // The design grid, rimmed by whether a slot is selected or mounted.
        PuppetDesign design = menu.design();
        // The menu's first 24 slots are the design grid.
        for (int i = 0; i < 24; i++) {
            Slot slot = menu.slots.get(i);
            int sx = x + slot.x - 1, sy = y + slot.y - 1;
            PuppetDesign.Node node = design.node(i);
            boolean mounted = node != null && design.attached(i);
            int border = i == selected ? 0xFFFFD060 : mounted ? 0xFFC89A50 : EDGE;
            g.fill(sx, sy, sx + 18, sy + 18, border);
            g.fill(sx + 1, sy + 1, sx + 17, sy + 17, TRACK);
        }
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                slot(g, x + 80 - 1 + col * 18, y + 196 - 1 + row * 18);
        for (int col = 0; col < 9; col++)
            slot(g, x + 80 - 1 + col * 18, y + 196 + 57);

        if (menu.busy()) {
            // The bar spans the view's 138 px width. Progress is capped at 600 and multiplied
            // before dividing, so 300 gives 69 px.
            int w = 138 * Math.min(menu.progress(), 600) / 600;
            g.fill(x + VIEW_X0, y + 179, x + VIEW_X1, y + 182, TRACK);
            g.fill(x + VIEW_X0, y + 179, x + VIEW_X0 + w, y + 182, 0xFFD06A5A);
        }

        renderPuppet(g, design, mx, my);
    }

    /** The turntable. The model is drawn inside the view's scissor; the pips are
     *  collected on the way and drawn afterwards above everything else. */
    private void renderPuppet(GuiGraphics g, PuppetDesign design, int mouseX, int mouseY) {
        int cx = leftPos + 153, cy = topPos + 80;
        // The scissor keeps a zoomed model inside the frame.
        g.enableScissor(leftPos + VIEW_X0 + 1, topPos + VIEW_Y0 + 1,
                leftPos + VIEW_X1 - 1, topPos + VIEW_Y1 - 1);
        g.pose().pushPose();
        g.pose().translate(cx, cy, 150);
        // Depth is negated so the model's near side gets larger GUI z. markAt relies on larger z
        // meaning nearer.
        g.pose().mulPose(new org.joml.Matrix4f().scaling(zoom, zoom, -zoom));
        g.pose().mulPose(Axis.XP.rotationDegrees(pitch));
        g.pose().mulPose(Axis.YP.rotationDegrees(yaw));
        float[] b = design.bounds();
        // Centre it vertically, raised by the design's own lift.
        g.pose().translate(0, -(b[1] + b[4]) / 2 + PuppetDesign.lift(b), 0);
        // Entity lighting is used for the model, then the GUI's item lighting is put back.
        Lighting.setupForEntityInInventory();
        PuppetPieceRenderer.render(g.pose(), g.bufferSource(), null, design,
                0xF000F0, OverlayTexture.NO_OVERLAY, selected);
        // Flush while the inventory lighting is still set, so the buffered model is drawn with it.
        g.flush();
        Lighting.setupFor3DItems();

        // Marks are collected against the view-level transform so a click lands
        // exactly where its pip was drawn.
        marks.clear();
        float[] c = PuppetDesign.centre(b);
        g.pose().translate(-c[0], -c[1], -c[2]);
        Matrix4f view = new Matrix4f(g.pose().last().pose());

        int root = design.root();
        if (root < 0) {
            // No body yet: a single pip where the root will go.
            mark(view, new Matrix4f(), new Vector3f(0, 0.4f, 0), null, -1, 0, -1);
        } else {
            for (int slot : design.attachedSlots()) {
                PuppetDesign.Node node = design.node(slot);
                Matrix4f at = design.pose(slot, null);
                // Piece pips use frame -2 and carry no normal, so facing never hides them.
                mark(view, at, piecePoint(node.part()), null, -2, -1, slot);
                if (node.part().slot != PuppetPart.Slot.FRAME) continue;
                List<PuppetDesign.Mount> mounts = PuppetDesign.mounts(node.part());
                for (int m = 0; m < mounts.size(); m++) {
                    // Occupied mounts get no pip.
                    if (design.at(slot, m) >= 0) continue;
                    PuppetDesign.Mount mount = mounts.get(m);
                    // Mount positions are in sixteenths of a block, so 8 becomes 0.5.
                    mark(view, at, new Vector3f(mount.x() / 16f, mount.y() / 16f, mount.z() / 16f),
                            mount.facing().normal, slot, m, -1);
                }
            }
        }
        g.pose().popPose();
        g.disableScissor();

        g.pose().pushPose();
        // Pips are raised to z 400 so they draw above the model and slots.
        g.pose().translate(0, 0, 400);
        Mark hover = markAt(mouseX, mouseY);
        for (Mark m : marks) {
            int px = Math.round(m.x()), py = Math.round(m.y());
            boolean piece = m.piece() >= 0;
            // A selected piece stays gold even while it is hovered.
            int fill = piece && m.piece() == selected ? 0xFFFFD060
                    : m == hover ? 0xFFFFFFFF
                    : piece ? 0xFFC89A50 : 0xFF7FB0D0;
            int r = piece ? 2 : 3;
            g.fill(px - r, py - r, px + r, py + r, fill);
            // Mount pips are drawn as rings: a dark 4 px square inside a 6 px one.
            if (!piece) g.fill(px - 2, py - 2, px + 2, py + 2, 0xFF1A2A34);
        }
        g.pose().popPose();
    }

    /** Where a piece's own pip sits, in blocks from the piece's origin. */
    private static Vector3f piecePoint(PuppetPart part) {
        return switch (part.slot) {
            case FRAME -> new Vector3f(0, 6 / 16f, 0);
            case HEAD -> new Vector3f(0, -4 / 16f, 0);
            case ARM -> new Vector3f(-1 / 16f, 5 / 16f, 0);
            case LEGS -> new Vector3f(0, 7 / 16f, 0);
            case FITTING -> new Vector3f(0, 0, -3 / 32f);
        };
    }

    /** Records a pip unless it faces away or falls outside the view, so what the
     *  screen shows is exactly what its click will reach. Facing is decided by the
     *  pip's own normal once the piece's matrix is applied. */
    private void mark(Matrix4f view, Matrix4f local, Vector3f point, @Nullable Vector3f normal,
                      int frame, int mount, int piece) {
        Matrix4f m = new Matrix4f(view).mul(local);
        // Every transform here is affine, so w stays 1 and x, y are already screen pixels that can
        // be compared with the mouse.
        Vector4f v = new Vector4f(point, 1).mul(m);
        // A normal pointing back means the pip belongs to a face you cannot see.
        if (normal != null) {
            Vector3f n = new Vector3f(normal);
            m.transformDirection(n);
            // Only clearly turned-away faces are cut; grazing ones stay pickable.
            if (n.lengthSquared() > 0 && n.normalize().z < -0.2f) return;
        }
        // The pip must sit 2 px inside the frame, which is stricter than inViewArea. A pip that is
        // not drawn cannot be clicked.
        if (!inView(v.x, v.y)) return;
        marks.add(new Mark(v.x, v.y, v.z, frame, mount, piece));
    }

    private boolean inView(float sx, float sy) {
        return sx > leftPos + VIEW_X0 + 2 && sx < leftPos + VIEW_X1 - 2
                && sy > topPos + VIEW_Y0 + 2 && sy < topPos + VIEW_Y1 - 2;
    }

    private static void slot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 18, y + 18, EDGE);
        g.fill(x + 1, y + 1, x + 17, y + 17, TRACK);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 4, TEXT, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, DIM, false);

        PuppetDesign design = menu.design();
        int px = PANEL_X + 2;
        PuppetDesign.Node node = selected >= 0 ? design.node(selected) : null;
        Component name = node == null ? Component.translatable(K + "none")
                : menu.slots.get(selected).getItem().getHoverName();
        g.drawString(font, font.plainSubstrByWidth(name.getString(), 86),
                px, 16, node == null ? DIM : 0xD8B070, false);
        Component where = node == null ? Component.empty()
                : node.parent() == -2 ? Component.translatable(K + "loose")
                : node.parent() == -1 ? Component.translatable(K + "root")
                : Component.translatable(K + "mount."
                        + PuppetDesign.TORSO.get(Math.floorMod(node.mount(), PuppetDesign.TORSO.size())).id());
        g.drawString(font, font.plainSubstrByWidth(where.getString(), 86), px, 27, DIM, false);

        for (int row = 0; row < ROWS.length; row++) {
            int ry = ROW_Y + row * ROW_H + 2;
            g.drawString(font, Component.translatable(K + "row." + ROWS[row]), px, ry, DIM, false);
            if (node != null) g.drawCenteredString(font, value(row), 290, ry, TEXT);
        }
        // The tint row shows a swatch of the chosen colour.
        if (node != null) {
            // Adjustment 7 is the tint index. Negative means none, and only indices within TINTS
            // get a swatch.
            int tint = menu.adjust(selected, 7);
            if (tint >= 0 && tint < PuppetDesign.TINTS.length)
                g.fill(PANEL_X + 57, ROW_Y + 92, PANEL_X + 71, ROW_Y + 92 + 10,
                        0xFF000000 | PuppetDesign.TINTS[tint]);
        }

        // The status line: progress, the problem with its limit in numbers, or ready.
        // It wraps to at most two lines.
        Component status;
        int colour;
        if (menu.busy()) {
            status = Component.translatable(K + "progress_line",
                    menu.progress() * 100 / 600);
            colour = TEXT;
        } else if (menu.problem() != null) {
            int tier = design.tier();
            status = Component.translatable(K + menu.problem(), switch (menu.problem()) {
                // The problem key also chooses which limit number fills the message.
                case "too_many_frames" -> PuppetPart.frames(tier);
                case "too_many_pieces" -> PuppetPart.pieces(tier);
                case "too_many_fittings" -> PuppetPart.fittings(tier);
                // Anything else is the stand's cap for its grade.
                default -> PuppetStandBlockEntity.cap(menu.grade());
            });
            colour = BAD;
        } else {
            status = Component.translatable(K + "ready");
            colour = GOOD;
        }
        List<FormattedCharSequence> wrapped = font.split(status, 138);
        for (int i = 0; i < Math.min(2, wrapped.size()); i++)
            g.drawString(font, wrapped.get(i), VIEW_X0, wrapped.size() > 1 ? 167 + i * 9 : 168, colour, false);

        // Tallied off the design each frame.
        PuppetDesign.Totals t = design.totals();
        int frames = t.frames();
        // Frames are not counted against the piece limit.
        int others = design.parts().size() - frames;
        int tier = design.tier();
        List<Component> lines = List.of(
                Component.translatable(K + "stat.pieces", others, PuppetPart.pieces(tier)),
                Component.translatable(K + "stat.health", (int) (40.0 + t.health())),
                Component.translatable(K + "stat.attack", fmt(4.0 + t.attack())),
                Component.translatable(K + "stat.speed", Math.round(t.speed() * 100.0)),
                Component.translatable(K + "stat.weight", fmt(t.weight()), fmt(t.move())),
                Component.translatable(design.quadruped() ? K + "stat.four" : K + "stat.arms", t.arms()),
                Component.translatable(K + "stat.sight", fmt(t.sight()), t.eyes()));
        int sy = 130;
        for (Component line : lines) {
            g.drawString(font, font.plainSubstrByWidth(line.getString(), VIEW_X0 - 8), 5, sy, DIM, false);
            sy += 9;
        }
    }

    /** The shown value of one row for the selected piece. Offsets are stored in
     *  half-blocks, rotations in degrees and size in percent. */
    private String value(int row) {
        return switch (row) {
            // Offsets are stored in half-blocks, so 3 shows as 1.5.
            case 0, 1, 2 -> fmt(menu.adjust(selected, 0 + row) / 2.0);
            // This reads adjustment index row, that is 3 to 5.
            case 3, 4, 5 -> menu.adjust(selected, 3 + row - 3) + "\u00b0";
            case 6 -> menu.adjust(selected, 6) + "%";
            // With a tint set the text is empty because the swatch shows it.
            default -> menu.adjust(selected, 7) < 0 ? "-" : "";
        };
    }

    private static String fmt(double v) {
        // Whole values drop the decimal: 2.0 shows "2" and 2.5 shows "2.5".
        return v == Math.floor(v) ? String.valueOf((int) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    /** The pip under this point: the nearest one, with free mounts winning over
     *  pieces. */
    @Nullable
    private Mark markAt(double mx, double my) {
        Mark best = null;
        for (Mark m : marks) {
            // A pip is hit within 4 px on each axis, a 9 by 9 square. A candidate replaces the
            // best so far when it is nearer (larger z) or when it is a mount and the best is a
            // piece.
            if (Math.abs(mx - m.x()) > 4 || Math.abs(my - m.y()) > 4) continue;
            if (best == null || (best.piece() >= 0 && m.piece() < 0)
                    || ((best.piece() >= 0) == (m.piece() >= 0) && m.z() > best.z())) best = m;
        }
        return best;
    }

    private boolean inViewArea(double mx, double my) {
        return mx >= leftPos + VIEW_X0 && mx < leftPos + VIEW_X1
                && my >= topPos + VIEW_Y0 && my < topPos + VIEW_Y1;
    }

    private boolean useMark(Mark mark) {
        // A piece's pip only selects it; a mount's pip attaches the carried stack
        // (slot 24) or else the selected piece.
        if (mark.piece() >= 0) { selected = mark.piece(); return true; }
        // Id 24 stands for the carried stack. A held stack takes precedence over the selected
        // piece.
        int source = !menu.getCarried().isEmpty() ? 24
                : selected >= 0 && menu.design().node(selected) != null ? selected : -1;
        // With nothing to attach, the click is still consumed.
        if (source < 0) return true;
        click(PuppetStandMenu.attachButton(source, mark.frame(), Math.max(0, mark.mount())));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (inViewArea(mouseX, mouseY)) {
            Mark mark = markAt(mouseX, mouseY);
            // A held stack on a mount's pip is placed by the release, so the press only consumes.
            if (mark != null) return (mark.piece() < 0 && !menu.getCarried().isEmpty()) || useMark(mark);
            // Empty space with nothing in hand is the turntable.
            if (menu.getCarried().isEmpty()) { turning = true; return true; }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (turning) {
            yaw += (float) dragX * 2;
            // Each pixel of drag turns 2 degrees. Pitch is held within ±85 while yaw is left
            // unbounded.
            pitch = Mth.clamp(pitch - (float) dragY * 2, -85, 85);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The release that ends a turn is consumed.
        if (turning) { turning = false; return true; }
        // Releasing a held stack over a mount's pip places it there.
        Mark mark = inViewArea(mouseX, mouseY) ? markAt(mouseX, mouseY) : null;
        if (mark != null && mark.piece() < 0 && !menu.getCarried().isEmpty()) return useMark(mark);
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (inViewArea(mouseX, mouseY)) {
            // Each scroll step changes zoom by 4, within 15 to 120.
            zoom = Mth.clamp(zoom + (float) scrollY * 4, 15, 120);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Right-clicking a filled stand slot with nothing in hand only selects it;
     *  any other click on a stand slot selects it and goes through as usual. */
    @Override
    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        // A right-click pickup would normally take half the stack. Here it only selects and is not
        // sent on.
        if (slot != null && slotId >= 0 && slotId < 24
                && menu.getCarried().isEmpty() && slot.hasItem()
                && type == ClickType.PICKUP && button == 1) {
            selected = slotId;
            return;
        }
        // Any other click on a design slot also selects it.
        if (slot != null && slotId >= 0 && slotId < 24) selected = slotId;
        super.slotClicked(slot, slotId, button, type);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g, mx, my, partial);
        renderTooltip(g, mx, my);
        Mark mark = inViewArea(mx, my) ? markAt(mx, my) : null;
        // Pip tooltips show only when nothing is held, and they are drawn after the item tooltip.
        if (mark == null || !menu.getCarried().isEmpty()) return;
        // Name the piece or mount under the cursor.
        Component text = mark.piece() >= 0
                ? menu.slots.get(mark.piece()).getItem().getHoverName()
                : mark.frame() == -1 ? Component.translatable(K + "root_mark")
                : Component.translatable(K + "mount." + PuppetDesign.TORSO.get(mark.mount()).id());
        g.renderTooltip(font, text, mx, my);
    }
}
