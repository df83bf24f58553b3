/*
 * Client screen that shows a burrow as a 3D cut-away seen from above, where the player drafts new
 * pieces locally and sends confirmed edits to the server as KingdomEdit packets tagged with small
 * integer action codes. Each ledger tag from the server goes through accept, which rebuilds the
 * confirmed burrow, the list of blocks to draw and the planned burrow (confirmed pieces plus
 * drafts). Every frame, renderBackground rebuilds the camera matrices, picks the hovered grid cell
 * from the mouse ray and draws the 3D scene, and render then reuses those matrices to pin progress
 * and staffing labels onto pieces. Clicks and keys change the tool, the drafts or the camera, and
 * anything that alters the drafts calls replan and init so fit checks and buttons stay in step.
 */
package org.cyvitix.fate_tensura_addon.client.daikokuten;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.DaikokutenPayloads;
import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowPieces;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.Kingdom;
import org.cyvitix.fate_tensura_addon.territory.burrow.PieceKind;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

/** 帝国の穴を上から見下ろし、区画を配置して送る管理画面。 */
public class KingdomScreen extends Screen {
    /**
     * Width in pixels of each side panel; the same value fences off the 3D area in overPanel, so
     * clicks and picking over a panel are ignored.
     */
    private static final int PANEL = 112;
    /**
     * Vertical pitch in pixels between stacked panel buttons; each button is one pixel shorter,
     * leaving a gap.
     */
    private static final int ROW = 15;

    /**
     * Piece kinds listed on each of the three tabs, indexed by the tab field; init builds one
     * button per entry of the current tab.
     */
    private static final PieceKind[][] TABS = {
            {PieceKind.SHELTER, PieceKind.DORMITORY, PieceKind.KITCHEN, PieceKind.GREAT_KITCHEN, PieceKind.STORAGE, PieceKind.SHRINE},
            {PieceKind.INFIRMARY, PieceKind.WORKSHOP, PieceKind.BATHHOUSE, PieceKind.RICE_PADDY, PieceKind.TREASURY},
            {PieceKind.PASSAGE, PieceKind.SHAFT, PieceKind.EXIT, PieceKind.PITFALL, PieceKind.DART_TRAP, PieceKind.SNARE, PieceKind.PEPPER_TRAP}
    };

    /**
     * Last ledger tag received; render reads its counters and looks up per-piece Percent and Staff
     * entries by piece index.
     */
    private CompoundTag data;
    /**
     * Confirmed pieces decoded from the ledger, in the ledger's order, so a list index here equals
     * the index sent back to the server.
     */
    private Burrows.Burrow burrow;

    /** 確定済みの区画から描くブロックと、その区画の index。 */
    private record Shown(BlockPos pos, BlockState state, int piece) {}

    /**
     * Blocks of confirmed pieces, computed once per ledger in accept rather than every frame.
     */
    private final List<Shown> shown = new ArrayList<>();

    /**
     * Selected piece kind; null means remove mode, or staffing mode when staffing is set, and
     * hovered() must only be called while it is non-null.
     */
    private PieceKind tool = PieceKind.PASSAGE;
    private int variant;
    private int rot;
    private int passHeight = 1;
    private int passWidth = 1;
    /**
     * Layer being viewed, kept between -3 and 1 by both the buttons and the Q/E keys; each layer
     * spans 6 blocks of height.
     */
    private int layer;
    /**
     * Starts on tab 2, which holds PASSAGE, matching the default tool.
     */
    private int tab = 2;

    /** 区画へ人員を配置する操作中か。 */
    private boolean staffing;

    /** サーバーへ送っていない配置。 */
    private final List<Burrows.Piece> drafts = new ArrayList<>();
    /** 表示とフィットチェックに使う計画後の穴。 */
    private Burrows.Burrow planned = new Burrows.Burrow(new UUID(0, 0), "", BlockPos.ZERO);

    /**
     * Orbit camera angles in radians and distance from the focus; pitch and distance are clamped
     * by the drag and scroll handlers.
     */
    private float yaw = (float) Math.toRadians(35), pitch = (float) Math.toRadians(50), dist = 34;
    /** 注視点。 */
    private final Vector3f focus = new Vector3f(7, 0, 7);
    /** マウスが差している区画。何も差していなければ Integer.MIN_VALUE。 */
    private int hoverX = Integer.MIN_VALUE, hoverZ;
    /**
     * Counts screen ticks so tick() can ask for a refresh every 40 ticks.
     */
    private int ticks;
    /**
     * Rebuilt each frame by matrices(); pick uses them for the mouse ray and render reuses them to
     * place labels on screen.
     */
    private Matrix4f projection = new Matrix4f(), view = new Matrix4f();

    public KingdomScreen(CompoundTag data) {
        super(Component.translatable("fate_tensura_addon.skill.kingdom_of_mice"));
        // Fills burrow, shown and planned before the first init or render, both of which read
        // them.
        accept(data);
    }

    /** 帳簿パケットが画面ごと来る。開いていれば中身だけ差し替え、開いていなければ開く。 */
    public static void open(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        // An open upgrades screen gets the new data itself, so a refresh does not yank the player
        // back to this screen.
        if (mc.screen instanceof KingdomUpgradesScreen up) {
            up.accept(data);
        } else if (mc.screen instanceof KingdomScreen s) {
            // Reuses the open screen so camera, tool and drafts survive; init is called again
            // because button states depend on the new quality.
            s.accept(data);
            s.init();
        } else {
            mc.setScreen(new KingdomScreen(data));
        }
    }

    /**
     * Rebuilds all derived state from a ledger tag: decodes the "Pieces" list (tag type 10,
     * compound entries) into a fresh burrow, collects the visible blocks of each piece, then
     * merges the drafts back in through replan.
     */
    private void accept(CompoundTag data) {
        this.data = data;
        burrow = new Burrows.Burrow(new UUID(0, 0), "", BlockPos.ZERO);
        for (Tag t : data.getList("Pieces", 10)) {
            burrow.pieces.add(Burrows.Piece.load((CompoundTag) t));
        }
        shown.clear();
        for (int i = 0; i < burrow.pieces.size(); i++) {
            Burrows.Piece p = burrow.pieces.get(i);
            for (BurrowPieces.Op op : BurrowPieces.ops(burrow, p)) {
                // Shell, lining and air operations are left out, so only the blocks inside a piece
                // are drawn.
                if (!op.shell() && !op.lining() && !op.state().isAir()) {
                    // Stores the piece index with each block; it matches the index in
                    // burrow.pieces.
                    shown.add(new Shown(op.pos(), op.state(), i));
                }
            }
        }
        replan();
    }

    /**
     * Quality level from the ledger; it decides which kinds are unlocked, how many variants exist
     * and the style of new pieces.
     */
    int quality() {
        return data.getInt("Quality");
    }

    /** 改良の画面から戻る。 */
    void back(CompoundTag data) {
        accept(data);
        Minecraft.getInstance().setScreen(this);
    }

    /**
     * Builds a fresh burrow from the confirmed pieces followed by the drafts, so fits() and the
     * ghost rendering also see pieces that are not sent yet. Call it after any change to drafts or
     * burrow.
     */
    private void replan() {
        planned = new Burrows.Burrow(new UUID(0, 0), "", BlockPos.ZERO);
        planned.pieces.addAll(burrow.pieces);
        planned.pieces.addAll(drafts);
    }

    @Override
    protected void init() {
        // init runs again after every state change, so old widgets are removed first to avoid
        // stacking duplicates.
        clearWidgets();
        int y = 6, tw = 34;
        for (int t = 0; t < TABS.length; t++) {
            final int which = t;
            // Three 34-pixel tab buttons side by side; the current tab's button is disabled so it
            // reads as selected.
            Button b = Button.builder(Component.translatable("fate_tensura_addon.kingdom.tab." + t),
                    x -> { tab = which; init(); }).bounds(4 + t * tw, y, tw - 1, 14).build();
            b.active = tab != t;
            addRenderableWidget(b);
        }
        y += 17;

        // 左パネル。ロックされた種別は押せず、必要な品質をツールチップで示す。
        int quality = quality();
        for (PieceKind kind : TABS[tab]) {
            Button b = Button.builder(Component.translatable("fate_tensura_addon.burrow.piece." + kind.id),
                            x -> { tool = kind; staffing = false; variant = 0; init(); })
                    .bounds(4, y, PANEL - 8, ROW - 1).build();
            // A kind button is disabled when that kind is already the tool (unless staffing mode
            // is on) or when the current quality has not unlocked it.
            b.active = (tool != kind || staffing) && kind.unlocked(quality);
            if (!kind.unlocked(quality)) {
                b.setTooltip(Tooltip.create(Component.translatable("fate_tensura_addon.kingdom.locked",
                        Component.translatable("fate_tensura_addon.kingdom.quality." + kind.minQuality))));
            }
            addRenderableWidget(b);
            y += ROW;
        }
        // The staffing button only appears on tab 1 and switches to staffing mode, clearing the
        // tool.
        if (tab == 1) {
            Button post = Button.builder(Component.translatable("fate_tensura_addon.kingdom.staff")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), x -> { tool = null; staffing = true; init(); })
                    .bounds(4, y, PANEL - 8, ROW - 1).build();
            post.active = !staffing;
            addRenderableWidget(post);
            y += ROW;
        }
        Button remove = Button.builder(Component.translatable("fate_tensura_addon.kingdom.remove"),
                x -> { tool = null; staffing = false; init(); }).bounds(4, y, PANEL - 8, ROW - 1).build();
        // Disabled only while already in plain remove mode (no tool and not staffing).
        remove.active = tool != null || staffing;
        addRenderableWidget(remove);
        y += ROW + 4;

        // 種類の次に切り替えるもの。
        int open = tool == null ? 1 : tool.variants(quality);
        if (tool != null && variant >= open) {
            variant = 0;
        }
        if (open > 1) {
            // Wraps both ways; with 3 variants, "<" from variant 0 gives (0 + 3 - 1) % 3 = 2.
            addRenderableWidget(Button.builder(Component.literal("<"), x -> variant = (variant + open - 1) % open)
                    .bounds(4, y, 16, ROW - 1).build());
            addRenderableWidget(Button.builder(Component.literal(">"), x -> variant = (variant + 1) % open)
                    .bounds(PANEL - 20, y, 16, ROW - 1).build());
            y += ROW;
        }
        if (tool != null) {
            addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.kingdom.rotate"),
                    x -> rot = (rot + 1) & 3).bounds(4, y, PANEL - 8, ROW - 1).build());
            y += ROW;
        }
        if (tool == PieceKind.PASSAGE || tool == PieceKind.EXIT) {
            addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.kingdom.height"),
                            x -> passHeight = passHeight % 3 + 1)
                    .bounds(4, y, PANEL - 8, ROW - 1).build());
            y += ROW;
        }
        if (tool == PieceKind.PASSAGE) {
            addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.kingdom.width"),
                            x -> passWidth = passWidth == 1 ? 3 : 1)
                    .bounds(4, y, PANEL - 8, ROW - 1).build());
        }

        // 右パネル。
        int rx = width - PANEL + 4;
        // Same limits, 1 and -3, as the E and Q keys.
        addRenderableWidget(Button.builder(Component.literal("▲"), x -> layer = Math.min(1, layer + 1))
                .bounds(rx, 6, 20, ROW - 1).build());
        addRenderableWidget(Button.builder(Component.literal("▼"), x -> layer = Math.max(-3, layer - 1))
                .bounds(rx + PANEL - 28, 6, 20, ROW - 1).build());
        // These buttons send their action code with an empty tag; the server decides what follows.
        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.kingdom.work"),
                x -> send(2, new CompoundTag())).bounds(rx, 58, PANEL - 8, ROW - 1).build());
        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.kingdom.follow"),
                x -> send(3, new CompoundTag())).bounds(rx, 73, PANEL - 8, ROW - 1).build());
        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.kingdom.repair"),
                x -> send(6, new CompoundTag())).bounds(rx, 88, PANEL - 8, ROW - 1).build());

        // 改良の画面。
        addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.kingdom.upgrades")
                        .withStyle(ChatFormatting.GOLD),
                x -> Minecraft.getInstance().setScreen(new KingdomUpgradesScreen(this, data)))
                .bounds(rx, 103, PANEL - 8, ROW - 1).build());

        // The draft count is baked into the label, which is why every change to drafts is followed
        // by init.
        Button confirm = Button.builder(Component.translatable("fate_tensura_addon.kingdom.confirm", drafts.size()),
                x -> confirm()).bounds(rx, height - 24 - ROW * 2, PANEL - 8, ROW + 3).build();
        confirm.active = !drafts.isEmpty();
        addRenderableWidget(confirm);
        Button clear = Button.builder(Component.translatable("fate_tensura_addon.kingdom.clear"),
                x -> { drafts.clear(); replan(); init(); }).bounds(rx, height - 20 - ROW, PANEL - 8, ROW - 1).build();
        clear.active = !drafts.isEmpty();
        addRenderableWidget(clear);
    }

    /**
     * Sends all drafts in one packet under action code 5, each as a tag with kind, variant, cell,
     * rotation, height and width, then clears the drafts locally at once. The placed pieces show
     * up again as confirmed only when the next ledger arrives.
     */
    private void confirm() {
        if (drafts.isEmpty()) {
            return;
        }
        ListTag list = new ListTag();
        for (Burrows.Piece p : drafts) {
            CompoundTag t = new CompoundTag();
            t.putString("Kind", p.kind);
            t.putInt("Variant", p.variant);
            t.putInt("X", p.cx);
            t.putInt("Y", p.cy);
            t.putInt("Z", p.cz);
            t.putInt("Rot", p.rot);
            t.putInt("Height", p.height);
            t.putInt("Width", p.width);
            list.add(t);
        }
        CompoundTag data = new CompoundTag();
        data.put("List", list);
        send(5, data);
        drafts.clear();
        // Without replan, planned would still hold the sent drafts and keep them as ghosts and fit
        // obstacles.
        replan();
        init();
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_WORK_TOOLSMITH, 1.0F));
    }

    /**
     * Builds the piece the current tool would place at the hovered cell on the current layer; it
     * requires a non-null tool. Length is fixed at 6 and style is taken from quality.
     */
    private Burrows.Piece hovered() {
        Burrows.Piece p = new Burrows.Piece(tool.id, variant, hoverX, layer, hoverZ, rot);
        p.height = passHeight;
        p.width = passWidth;
        p.length = 6;
        p.style = quality();
        return p;
    }

    /**
     * Rooms need every occupied cell inside the grid and free of any room in the planned burrow,
     * drafts included. Other kinds only need to touch the planned burrow at their own cell, and a
     * passage may instead touch it at the next cell in the direction it faces.
     */
    private boolean fits(Burrows.Piece p) {
        PieceKind kind = p.type();
        if (kind.room) {
            for (int[] c : BurrowPieces.occupied(p)) {
                if (!Kingdom.inGrid(c[0], c[1], c[2]) || Kingdom.roomAt(planned, c[0], c[1], c[2]) != null) {
                    return false;
                }
            }
            return true;
        }
        Direction d = BurrowPieces.dir(p.rot);
        return Kingdom.touches(planned, p.cx, p.cy, p.cz)
                || (kind == PieceKind.PASSAGE && Kingdom.touches(planned, p.cx + d.getStepX(), p.cy, p.cz + d.getStepZ()));
    }

    static void send(int action, CompoundTag tag) {
        PacketDistributor.sendToServer(new DaikokutenPayloads.KingdomEdit(action, tag));
    }

    @Override
    public void tick() {
        // Runs once every 40 ticks, for example at ticks 40, 80 and 120.
        if (++ticks % 40 == 0) {
            send(4, new CompoundTag());     // 掘られているのを眺めていられるように
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ---------- 操作 ----------

    private boolean overPanel(double mx) {
        // True for x inside the left panel or the right panel.
        return mx < PANEL || mx > width - PANEL;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Right-drag orbits: horizontal motion turns yaw, vertical motion tilts pitch, which is
        // clamped to 0.15–1.5 rad so the view stays between nearly flat and nearly straight down.
        if (button == 1 && !hasShiftDown()) {
            yaw += (float) dx * 0.01f;
            pitch = Mth.clamp(pitch + (float) dy * 0.01f, 0.15f, 1.5f);
            return true;
        }
        if (button == 1 || button == 2) {
            // Shift+right-drag or middle-drag pans; the step grows with distance, so the scene
            // follows the cursor at about the same speed at any zoom.
            pan((float) -dx * dist * 0.003f, (float) -dy * dist * 0.003f);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    /** パンは注視点を画面に沿って滑らせる。 */
    private void pan(float right, float forward) {
        // Rotates the (right, forward) screen step by yaw into world X/Z, so W always moves away
        // from the viewer whatever the camera angle.
        float c = Mth.cos(yaw), s = Mth.sin(yaw);
        focus.add(right * c - forward * s, 0, right * s + forward * c);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each scroll notch changes distance by 10% of itself, for example 34 → 30.6 when zooming
        // in, clamped to 6–140.
        dist = Mth.clamp(dist - (float) sy * dist * 0.1f, 6, 140);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        switch (key) {
            case GLFW.GLFW_KEY_W -> pan(0, -3);
            case GLFW.GLFW_KEY_S -> pan(0, 3);
            case GLFW.GLFW_KEY_A -> pan(-3, 0);
            case GLFW.GLFW_KEY_D -> pan(3, 0);
            case GLFW.GLFW_KEY_R -> rot = (rot + 1) & 3;
            case GLFW.GLFW_KEY_Q -> layer = Math.max(-3, layer - 1);
            case GLFW.GLFW_KEY_E -> layer = Math.min(1, layer + 1);
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> confirm();
            // Backspace undoes the newest draft, the reverse of placing it.
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (!drafts.isEmpty()) {
                    drafts.remove(drafts.size() - 1);
                    replan();
                    init();
                }
            }
            // Keys not handled here go to Screen, so Escape still closes the screen.
            default -> { return super.keyPressed(key, scan, mods); }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so a button press never also places or removes a piece.
        if (super.mouseClicked(mx, my, button)) {
            return true;
        }
        // Only a left click over the 3D area on a valid cell acts; anything else falls through.
        if (button != 0 || overPanel(mx) || hoverX == Integer.MIN_VALUE) {
            return false;
        }
        if (staffing) {
            // Uses the newest piece covering the cell; only kinds with a staff count above zero
            // react, and Shift switches the action code from 10 to 11.
            int i = roomAt(hoverX, layer, hoverZ);
            // 持ち場のある区画だけが対象。Shift で外す。
            if (i >= 0 && burrow.pieces.get(i).type() != null
                    && burrow.pieces.get(i).type().staff() > 0) {
                CompoundTag tag = new CompoundTag();
                tag.putInt("Index", i);
                send(hasShiftDown() ? 11 : 10, tag);
            }
            return true;
        }
        if (tool == null) {
            // まず未確定の配置を取り消す。
            for (int i = drafts.size() - 1; i >= 0; i--) {
                Burrows.Piece p = drafts.get(i);
                boolean here = p.type().room
                        ? BurrowPieces.occupied(p).stream().anyMatch(c -> c[0] == hoverX && c[1] == layer && c[2] == hoverZ)
                        : p.cx == hoverX && p.cy == layer && p.cz == hoverZ;
                if (here) {
                    drafts.remove(i);
                    replan();
                    init();
                    return true;
                }
            }
            // Only after no draft matched is a confirmed piece looked up and its index sent under
            // action code 1.
            int i = pieceAt(hoverX, layer, hoverZ);
            if (i > 0) {    // 0 番の区画は消せない
                CompoundTag tag = new CompoundTag();
                tag.putInt("Index", i);
                send(1, tag);
            }
            return true;
        }
        // Refused placements play a sound and add no draft, but still use up the click.
        Burrows.Piece p = hovered();
        if (!fits(p)) {
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1));
            return true;
        }
        drafts.add(p);
        replan();
        init();
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.ROOTED_DIRT_PLACE, 1.2f));
        return true;
    }

    /**
     * Index of the newest confirmed piece with any occupied cell at the coordinates, or -1. The
     * loop stops before index 0, so the first piece is never returned.
     */
    private int roomAt(int x, int y, int z) {
        for (int i = burrow.pieces.size() - 1; i > 0; i--) {
            for (int[] c : BurrowPieces.occupied(burrow.pieces.get(i))) {
                if (c[0] == x && c[1] == y && c[2] == z) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** マウスがある一歩を占める、削除可能な区画の index。後から足したものを先に当てる。 */
    private int pieceAt(int x, int y, int z) {
        // Like roomAt, but pieces with status DONE are skipped, and non-room kinds only match
        // their own cell; a piece whose type is null is checked by its occupied cells.
        for (int i = burrow.pieces.size() - 1; i > 0; i--) {
            Burrows.Piece p = burrow.pieces.get(i);
            if (p.status != Burrows.Status.DONE) {
                PieceKind kind = p.type();
                if (kind == null || kind.room) {
                    for (int[] c : BurrowPieces.occupied(p)) {
                        if (c[0] == x && c[1] == y && c[2] == z) {
                            return i;
                        }
                    }
                } else if (p.cx == x && p.cy == y && p.cz == z) {
                    return i;
                }
            }
        }
        return -1;
    }

    // ---------- 投影＝ピッキング ----------

    private void matrices() {
        // 60° vertical field of view; the aspect ratio follows the window.
        projection = new Matrix4f().perspective((float) Math.toRadians(60), (float) width / height, 0.1f, 1000f);
        // Read right to left: move the world so the focus sits at the origin at the floor height
        // of the viewed layer (layer × 6 + 1), turn by yaw, tilt by pitch, then pull back by dist
        // along the view axis.
        view = new Matrix4f().translate(0, 0, -dist)
                .rotateX(pitch).rotateY(yaw)
                .translate(-focus.x, -(layer * 6 + 1), -focus.z);
    }

    /**
     * Sets hoverX/hoverZ to the grid cell under the mouse, or leaves hoverX at Integer.MIN_VALUE
     * when the mouse is over a panel, the ray misses the floor or the cell is outside the grid.
     */
    private void pick(double mx, double my) {
        hoverX = Integer.MIN_VALUE;
        if (overPanel(mx)) {
            return;
        }
        // マウスから光線を出し、いまの層の床の平面と交わる点を取る。
        Matrix4f inv = new Matrix4f(projection).mul(view).invert();
        // Mouse position turned into normalized device coordinates: -1..1, with y flipped because
        // screen y grows downward.
        float nx = (float) (2 * mx / width - 1), ny = (float) (1 - 2 * my / height);
        // Unprojecting at depth -1 and 1 gives points on the near and far planes; the line through
        // them is the mouse ray.
        Vector3f near = inv.transformProject(nx, ny, -1, new Vector3f());
        Vector3f far = inv.transformProject(nx, ny, 1, new Vector3f());
        float planeY = layer * 6 + 1;
        float dy = far.y - near.y;
        // A ray almost parallel to the floor never meets it within range.
        if (Math.abs(dy) < 1e-4) {
            return;
        }
        float t = (planeY - near.y) / dy;
        // A negative t means the floor plane is behind the camera.
        if (t < 0) {
            return;
        }
        float x = near.x + (far.x - near.x) * t, z = near.z + (far.z - near.z) * t;
        // Cells are 7 blocks wide; x = 10.5 gives cell 1, and x = -0.5 gives floor(-0.07) = -1.
        int cx = Mth.floor(x / 7f), cz = Mth.floor(z / 7f);
        // 帝国の外は選べない。
        if (cx < -6 || cx > 7 || cz < -6 || cz > 7) {
            return;
        }
        hoverX = cx;
        hoverZ = cz;
    }

    // ---------- 描画 ----------

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partialTick) {
        // Order matters: matrices and picking must be current before draw3D, pending GUI fills are
        // flushed before the raw 3D draw, and the panel tints are drawn last so they lie over the
        // scene.
        g.fill(0, 0, width, height, 0xFF1C1612);
        matrices();
        pick(mx, my);
        g.flush();
        draw3D();
        g.fill(0, 0, PANEL, height, 0xC0201A16);
        g.fill(width - PANEL, 0, width, height, 0xC0201A16);
    }

    private void draw3D() {
        Minecraft mc = Minecraft.getInstance();
        // Saves the GUI projection and model-view, sets identity so only the view in pose applies,
        // and clears depth (bit 256, the OpenGL depth buffer bit) so the 3D scene is not clipped
        // by GUI depth. The end of the method restores all of this.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.clear(256, Minecraft.ON_OSX);
        RenderSystem.enableDepthTest();
        Lighting.setupLevel();

        PoseStack pose = new PoseStack();
        pose.mulPose(view);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // For example, layer 0 gives top 6, so blocks at y 6 and above are hidden.
        int top = (layer + 1) * 6;     // この層より上は見せない

        // 確定済みの施設。
        for (Shown s : shown) {
            if (s.pos().getY() >= top) {
                continue;
            }
            pose.pushPose();
            pose.translate(s.pos().getX(), s.pos().getY(), s.pos().getZ());
            drawBlock(mc, s.state(), pose, buffers);
            pose.popPose();
        }
        // Flushes the solid blocks before ghosts use the same buffer source with another render
        // type.
        buffers.endBatch();

        // 幽霊。未確定の配置と下見を半透明で描く。
        MultiBufferSource ghosts = type -> new Ghost(buffers.getBuffer(Sheets.translucentItemSheet()));
        List<Burrows.Piece> ghostly = new ArrayList<>(drafts);
        if (hoverX != Integer.MIN_VALUE && tool != null) {
            ghostly.add(hovered());
        }
        for (Burrows.Piece p : ghostly) {
            // Pieces on layers above the viewed one are not drawn.
            if (p.cy > layer) {
                continue;
            }
            // Operations are worked out against planned, so drafts see each other and the
            // confirmed pieces.
            for (BurrowPieces.Op op : BurrowPieces.ops(planned, p)) {
                if (!op.shell() && !op.lining() && !op.state().isAir() && op.pos().getY() < top
                        && (op.state().getRenderShape() == RenderShape.MODEL || op.state().getBlock() instanceof BedBlock)) {
                    pose.pushPose();
                    pose.translate(op.pos().getX(), op.pos().getY(), op.pos().getZ());
                    drawBlock(mc, op.state(), pose, ghosts);
                    pose.popPose();
                }
            }
        }
        buffers.endBatch();

        // 床に敷く面。
        VertexConsumer quads = buffers.getBuffer(RenderType.debugQuads());
        // Raised a little above the floor of the viewed layer, under the passage floors at +1.02.
        float gy = layer * 6 + 1.01f;

        // 通路の床。
        List<Burrows.Piece> floors = new ArrayList<>(planned.pieces);
        if (hoverX != Integer.MIN_VALUE && tool == PieceKind.PASSAGE) {
            floors.add(hovered());
        }
        for (Burrows.Piece p : floors) {
            if (p.type() != PieceKind.PASSAGE || p.cy > layer) {
                continue;
            }
            BurrowPieces.box(burrow, p);
            float y = p.cy * 6 + 1.02f;
            // Confirmed passages are shaded one way on this layer and darker below it; drafts and
            // the hover piece get a third colour and lower alpha.
            int c = burrow.pieces.contains(p) ? (p.cy == layer ? 0x9A7A5A : 0x5A4636) : 0x7FC8FF;
            Direction dir = BurrowPieces.dir(p.rot);
            int[] lanes = BurrowPieces.lanes(p.width);
            float cx = p.cx * 7, cz = p.cz * 7;
            float x0, z0, x1, z1;
            // The strip spans the lanes across the passage and runs from the cell's middle block
            // (offset 3) to the middle of the next cell. For a step of +1 on Z: z0 = cz + 3, z1 =
            // cz + 4 + 7 = cz + 11; for -1: z0 = cz - 4, z1 = cz + 4.
            if (dir.getAxis() == Direction.Axis.Z) {
                x0 = cx + lanes[0];
                x1 = cx + lanes[lanes.length - 1] + 1f;
                z0 = cz + 3f + Math.min(0, dir.getStepZ() * 7);
                z1 = cz + 3f + 1f + Math.max(0, dir.getStepZ() * 7);
            } else {
                z0 = cz + lanes[0];
                z1 = cz + lanes[lanes.length - 1] + 1f;
                x0 = cx + 3f + Math.min(0, dir.getStepX() * 7);
                x1 = cx + 3f + 1f + Math.max(0, dir.getStepX() * 7);
            }
            quad(quads, pose, x0, y, z0, x1, z1, c, burrow.pieces.contains(p) ? 0xE6 : 0x96);
        }

        if (hoverX != Integer.MIN_VALUE) {
            // Tints the whole hovered cell: one colour when no tool is set (removal or staffing),
            // another for placing.
            quad(quads, pose, hoverX * 7, gy, hoverZ * 7,
                    (hoverX + 1) * 7, (hoverZ + 1) * 7,
                    tool == null ? 0xE04040 : 0x60C0FF, 0x46);
        }

        // 格子と区画の枠。
        buffers.endBatch();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        // 15 lines per axis at every 7 blocks from -42 to 56, framing cells -6 to 7.
        int lo = -42, hi = 56;
        for (int i = -6; i <= 8; i++) {
            int v = i * 7;
            line(lines, pose, v, gy, lo, v, gy, hi, 0.45f);
            line(lines, pose, lo, gy, v, hi, gy, v, 0.45f);
        }
        for (Burrows.Piece p : burrow.pieces) {
            if (p.cy > layer) {
                continue;
            }
            AABB box = BurrowPieces.box(burrow, p);
            float r, gr, b;
            // Box colour shows status: DONE, BUILDING, or any other status.
            switch (p.status) {
                case DONE -> { r = 0.4f; gr = 0.9f; b = 0.4f; }
                case BUILDING -> { r = 1f; gr = 0.85f; b = 0.2f; }
                default -> { r = 0.4f; gr = 0.7f; b = 1f; }
            }
            // 現在の層に届かない下の層の施設は薄く。
            float a = p.cy == layer || p.cy + (p.type() == null ? 1 : p.type().layers) > layer ? 1f : 0.35f;
            // Boxes are cut off at top so they don't poke through the hidden upper layers.
            LevelRenderer.renderLineBox(pose, lines, box.minX, box.minY, box.minZ, box.maxX, Math.min(box.maxY, top), box.maxZ, r, gr, b, a);
        }
        for (Burrows.Piece p : drafts) {
            if (p.cy <= layer) {
                AABB box = BurrowPieces.box(planned, p);
                LevelRenderer.renderLineBox(pose, lines, box.minX, box.minY, box.minZ, box.maxX, Math.min(box.maxY, top), box.maxZ, 0.5f, 0.95f, 1f, 1f);
            }
        }
        if (hoverX != Integer.MIN_VALUE && tool != null) {
            preview(pose, lines);
        }
        buffers.endBatch();

        // Undoes the setup in reverse order, clears depth again so later GUI draws aren't hidden
        // by the scene, and switches back to item lighting for the GUI.
        mv.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        RenderSystem.clear(256, Minecraft.ON_OSX);
        Lighting.setupFor3DItems();
    }

    /** ブロックを一つ描く。寝床は低い羊毛で描き、頭は白、足は寝床の色にする。 */
    private static void drawBlock(Minecraft mc, BlockState state, PoseStack pose, MultiBufferSource buffers) {
        // Beds are swapped for a wool block squashed to 9/16 height.
        if (state.getBlock() instanceof BedBlock bed) {
            boolean head = state.getValue(BedBlock.PART) == BedPart.HEAD;
            Block wool = head ? Blocks.WHITE_WOOL : BuiltInRegistries.BLOCK.get(
                    ResourceLocation.withDefaultNamespace(bed.getColor().getName() + "_wool"));
            pose.scale(1f, 9f / 16f, 1f);
            state = wool.defaultBlockState();
        }
        // Packed light 0xF000F0 is full block and sky light, so blocks keep full brightness at any
        // depth.
        mc.getBlockRenderer().renderSingleBlock(state, pose, buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Outlines the piece under the cursor; when fits() fails, green and blue drop to 0.25, leaving
     * a red box.
     */
    private void preview(PoseStack pose, VertexConsumer lines) {
        Burrows.Piece p = hovered();
        AABB box = BurrowPieces.box(planned, p);
        boolean ok = fits(p);
        LevelRenderer.renderLineBox(pose, lines, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ,
                1f, ok ? 1f : 0.25f, ok ? 1f : 0.25f, 1f);
    }

    /** 色を冷たく半透明にして、元の頂点の流れへそのまま渡す。 */
    private record Ghost(VertexConsumer delegate) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            delegate.setColor((int) (r * 0.75f), (int) (g * 0.9f), b, 0x78);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }

    /**
     * Four corners of a flat rectangle at height y, wound x0z0 → x0z1 → x1z1 → x1z0 with one
     * colour and alpha.
     */
    private static void quad(VertexConsumer c, PoseStack pose, float x0, float y, float z0, float x1, float z1, int rgb, int alpha) {
        Matrix4f m = pose.last().pose();
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        c.addVertex(m, x0, y, z0).setColor(r, g, b, alpha);
        c.addVertex(m, x0, y, z1).setColor(r, g, b, alpha);
        c.addVertex(m, x1, y, z1).setColor(r, g, b, alpha);
        c.addVertex(m, x1, y, z0).setColor(r, g, b, alpha);
    }

    /**
     * The lines render type needs a normal on each vertex; the normalized segment direction is
     * used for both ends.
     */
    private static void line(VertexConsumer c, PoseStack pose, float x0, float y0, float z0,
                             float x1, float y1, float z1, float alpha) {
        PoseStack.Pose last = pose.last();
        float nx = x1 - x0, ny = y1 - y0, nz = z1 - z0;
        float len = Mth.sqrt(nx * nx + ny * ny + nz * nz);
        nx /= len;
        ny /= len;
        nz /= len;
        c.addVertex(last, x0, y0, z0).setColor(0.75f, 0.65f, 0.5f, alpha).setNormal(last, nx, ny, nz);
        c.addVertex(last, x1, y1, z1).setColor(0.75f, 0.65f, 0.5f, alpha).setNormal(last, nx, ny, nz);
    }

    // ---------- 右パネルの説明と進捗 ----------

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        // super.render calls renderBackground, so the 3D scene and picking run first, then the
        // widgets, then the text below.
        super.render(g, mx, my, partialTick);
        int rx = width - PANEL + 4;
        g.drawCenteredString(font, Component.translatable("fate_tensura_addon.kingdom.layer", layer), rx + (PANEL - 8) / 2, 9, 0xFFFFFF);

        // 帳簿の数字。
        int y = 26;
        // Counters from the ledger: mice against cap, workers, and mana against its cap.
        g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.mice", data.getInt("Mice"), data.getInt("Cap")), rx, y, 0xF0C8D8);
        y += 12;
        g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.workers", data.getInt("Workers")), rx, y, 0xC8C8C8);
        y += 10;
        g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.mana", data.getInt("Mana"), data.getInt("ManaCap")), rx, y, 0xB8A8FF);

        int ly = 124;
        if (tool != null) {
            g.drawWordWrap(font, Component.translatable("fate_tensura_addon.burrow.piece." + tool.id + ".description"), rx, ly, PANEL - 8, 0xD8D0C0);
            // Advances past the wrapped description plus 6 pixels, so the next lines follow
            // however many lines it took.
            ly += 6 + font.wordWrapHeight(Component.translatable("fate_tensura_addon.burrow.piece." + tool.id + ".description"), PANEL - 8);
            if (tool.variants(quality()) > 1) {
                g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.variant", variant + 1, tool.variants(quality())), rx, ly, 0xFFE080);
            }
            if (tool.isLuxury(variant)) {
                g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.luxury"), rx + 64, ly, 0xFFC040);
            }
            ly += 11;
            g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.facing",
                    Component.translatable("fate_tensura_addon.kingdom.dir." + rot)), rx, ly, 0xFFE080);
            ly += 11;
            if (tool == PieceKind.PASSAGE || tool == PieceKind.EXIT) {
                g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.size", passHeight, passWidth), rx, ly, 0xFFE080);
            }
        } else {
            // With no tool, the text explains staffing or removal, depending on the mode.
            g.drawWordWrap(font, Component.translatable(staffing
                    ? "fate_tensura_addon.kingdom.staff.description" : "fate_tensura_addon.kingdom.remove.description"), rx, ly, PANEL - 8, 0xD8D0C0);
        }

        // 施工中の区画に進み具合を出す。
        Matrix4f pv = new Matrix4f(projection).mul(view);
        for (int i = 0; i < burrow.pieces.size(); i++) {
            Burrows.Piece p = burrow.pieces.get(i);
            // Only pieces being built, on or below the viewed layer, get a percentage label.
            if (p.status == Burrows.Status.BUILDING && p.cy <= layer) {
                AABB box = BurrowPieces.box(burrow, p);
                Vector4f v = pv.transform(new Vector4f((float) box.getCenter().x, (float) box.minY + 2, (float) box.getCenter().z, 1));
                // A w of zero or less means the point is behind the camera and has no screen
                // position.
                if (v.w <= 0) {
                    continue;
                }
                // Perspective divide, then NDC to pixels; NDC (0, 0) lands at the screen centre.
                int sx = (int) ((v.x / v.w + 1) / 2 * width), sy = (int) ((1 - v.y / v.w) / 2 * height);
                // Reads Percent by the same index i; this relies on burrow.pieces keeping the
                // ledger's order, as accept builds it.
                int percent = data.getList("Pieces", 10).getCompound(i).getInt("Percent");
                g.drawCenteredString(font, percent + "%", sx, sy, 0xFFE060);
            }
        }

        // 持ち場のある区画に人員数を出す。
        for (int i = 0; i < burrow.pieces.size(); i++) {
            Burrows.Piece p = burrow.pieces.get(i);
            PieceKind kind = p.type();
            // Pieces with no kind, with no staff slots, or above the viewed layer are skipped.
            if (kind == null || kind.staff() <= 0 || p.cy > layer) {
                continue;
            }
            AABB box = BurrowPieces.box(burrow, p);
            Vector4f v = pv.transform(new Vector4f((float) box.getCenter().x, (float) box.minY + 1, (float) box.getCenter().z, 1));
            if (v.w <= 0) {
                continue;
            }
            int sx = (int) ((v.x / v.w + 1) / 2 * width), sy = (int) ((1 - v.y / v.w) / 2 * height);
            int staff = data.getList("Pieces", 10).getCompound(i).getInt("Staff");
            // Placed 10 pixels below the anchor; the colour shows whether staff has reached the
            // required count.
            g.drawCenteredString(font, Component.translatable("fate_tensura_addon.kingdom.staff.label", staff, kind.staff()),
                    sx, sy + 10, staff >= kind.staff() ? 0x80F080 : 0xF08080);
        }
        if (!drafts.isEmpty()) {
            g.drawString(font, Component.translatable("fate_tensura_addon.kingdom.drafts", drafts.size()), rx, height - 36 - ROW * 2, 0x7FC8FF);
        }

        List<FormattedCharSequence> hint = font.split(Component.translatable("fate_tensura_addon.kingdom.hint").withStyle(ChatFormatting.GRAY), width - PANEL * 2 - 16);
        for (int i = 0; i < hint.size(); i++) {
            FormattedCharSequence line = hint.get(i);
            // Hint lines are centred between the panels and stacked up from the bottom, so the
            // last line sits at height - 14.
            g.drawString(font, line, width / 2 - font.width(line) / 2, height - 4 - (hint.size() - i) * 10, 0xA0A0A0);
        }
    }
}
