/*
 * Shows a panel built from one Open payload: four numbered slots above a 9×6 page of items, each
 * with a read progress. The payload's ids, stacks, progress and costs lists are read at the same
 * index, so a grid index picks the same item in all four. render and mouseClicked compute the same
 * slot and cell geometry, so what is drawn is what gets hit. Clicking a fully read cell stores its
 * index in selected; left-clicking a slot then writes that id into the local slot copy and sends
 * an Assign packet, while right-clicking sends an empty id. The mouse wheel moves the page by
 * whole rows.
 */
package org.cyvitix.fate_tensura_addon.client.emiya;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.EmiyaPayloads;

/**
 * Projection screen: four numbered slots above a scrollable grid of read items. Left-click a
 * slot to assign the selected (fully read) item to it, right-click to clear it.
 */
public class ProjectionScreen extends Screen {

	private static final int CELL = 20;
	private static final int COLUMNS = 9, ROWS = 6;
	private static final int PANEL_W = 196, PANEL_H = 198;

	private final EmiyaPayloads.Open data;
	/**
	 * Local copy of the payload's slot ids, updated on each click so the panel shows the new
	 * assignment at once; render reads indexes 0 to 3, so it must hold at least four entries.
	 */
	private final List<String> slots;
	/**
	 * Index into data.ids of the chosen fully read item, or -1 until one is clicked; a left-click
	 * on a slot with -1 sends nothing.
	 */
	private int selected = -1;
	/**
	 * First visible grid row; the page starts at item scroll * COLUMNS.
	 */
	private int scroll;

	public ProjectionScreen(EmiyaPayloads.Open data) {
		super(Component.translatable(
				data.lesser() ? "fate_tensura_addon.projection.title_lesser"
						: "fate_tensura_addon.projection.title"));
		this.data = data;
		this.slots = new ArrayList<>(data.slots());
	}

	public static void open(EmiyaPayloads.Open payload) {
		Minecraft.getInstance().setScreen(new ProjectionScreen(payload));
	}

	private int left() { return (width - PANEL_W) / 2; }
	private int top() { return (height - PANEL_H) / 2; }
	/**
	 * Spaces four 24-px slots 28 px apart, centred on the panel's midline at 98; with left() = 0,
	 * slot 0 starts at 98 - 56 + 2 = 44 and slot 3 ends at 128 + 24 = 152, whose middle is 98.
	 */
	private int slotX(int i) { return left() + 98 - 2 * (CELL + 8) + i * (CELL + 8) + 2; }
	private int slotY() { return top() + 26; }
	private int gridY() { return top() + 64; }

	@Override
	public void render(GuiGraphics gfx, int mouseX, int mouseY, float partial) {
		super.render(gfx, mouseX, mouseY, partial);
		int l = left(), t = top();

		gfx.fill(l, t, l + PANEL_W, t + PANEL_H, 0xE0201812);
		gfx.renderOutline(l, t, PANEL_W, PANEL_H, 0xFFB0432F);
		gfx.drawCenteredString(font, title, l + PANEL_W / 2, t + 6, 0xFFE8D6A0);
		gfx.drawCenteredString(font, Component.translatable("fate_tensura_addon.projection.help"),
				l + PANEL_W / 2, t + 15, 0xFF9A8F80);

		Component tooltip = null;

		// Selector slots — clicking binds the selected project to that key.
		for (int i = 0; i < 4; i++) {
			int sx = slotX(i), sy = slotY();
			gfx.fill(sx, sy, sx + 24, sy + 24, 0xFF3A2C22);
			gfx.renderOutline(sx, sy, 24, 24, 0xFFE8D6A0);
			gfx.drawString(font, String.valueOf(i + 1), sx + 1, sy + 1, 0xFFE8D6A0, false);
			// An empty or unknown id gives -1, so the slot is drawn empty and its tooltip reads
			// "none".
			int index = data.ids().indexOf(slots.get(i));
			if (index >= 0) gfx.renderItem(data.stacks().get(index), sx + 4, sy + 4);
			if (in(mouseX, mouseY, sx, sy, 24))
				tooltip = index >= 0 ? describe(index)
						: Component.translatable("fate_tensura_addon.projection.none");
		}

		// Reader grid.
		int start = scroll * COLUMNS;
		// Stops at the end of the id list as well as the page, so the last page can be partly
		// filled.
		for (int slot = 0; slot < COLUMNS * ROWS && start + slot < data.ids().size(); slot++) {
			int index = start + slot;
			int cx = l + 8 + (slot % COLUMNS) * CELL;
			int cy = gridY() + (slot / COLUMNS) * CELL;
			float progress = data.progress().get(index);

			gfx.fill(cx, cy, cx + CELL - 2, cy + CELL - 2,
					index == selected ? 0xFF8A3A28 : 0xFF2C231C);
			gfx.renderItem(data.stacks().get(index), cx + 1, cy + 1);
			// Unread items are dimmed and get a bar across the cell's bottom; at progress 0.5 the
			// bar is (20 - 4) * 0.5 = 8 px wide.
			if (progress < 1f) {
				gfx.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, 0x99000000);
				gfx.fill(cx + 1, cy + CELL - 4, cx + 1 + (int) ((CELL - 4) * progress), cy + CELL - 3,
						0xFF46C8FF);
			}
			if (in(mouseX, mouseY, cx, cy, CELL - 2)) tooltip = describe(index);
		}
		if (data.ids().isEmpty())
			gfx.drawCenteredString(font, Component.translatable("fate_tensura_addon.projection.nothing"),
					l + PANEL_W / 2, gridY() + 20, 0xFF9A8F80);

		// Drawn after every slot and cell so the tooltip lies on top of them.
		if (tooltip != null)
			gfx.renderTooltip(font, font.split(tooltip, 200), mouseX, mouseY);
	}

	private Component describe(int index) {
		float progress = data.progress().get(index);
		Component name = data.stacks().get(index).getHoverName();
		if (progress >= 1f)
			return Component.translatable("fate_tensura_addon.projection.known", name, data.costs().get(index));
		return Component.translatable("fate_tensura_addon.projection.reading", name,
				Math.round(progress * 100f));
	}

	private static boolean in(double mx, double my, int x, int y, int size) {
		// Half-open square test, so neighbouring cells never both match the same point.
		return mx >= x && mx < x + size && my >= y && my < y + size;
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		for (int i = 0; i < 4; i++) {
			if (!in(mx, my, slotX(i), slotY(), 24)) continue;
			// Button 1 (right) clears with an empty id; any other button assigns the selection, or
			// yields null when nothing is selected, in which case the click is still consumed.
			String id = button == 1 ? "" : (selected >= 0 ? data.ids().get(selected) : null);
			if (id != null) {
				slots.set(i, id);
				PacketDistributor.sendToServer(new EmiyaPayloads.Assign(i, id));
				playClick();
			}
			return true;
		}
		int start = scroll * COLUMNS;
		for (int slot = 0; slot < COLUMNS * ROWS && start + slot < data.ids().size(); slot++) {
			int cx = left() + 8 + (slot % COLUMNS) * CELL;
			int cy = gridY() + (slot / COLUMNS) * CELL;
			if (in(mx, my, cx, cy, CELL - 2)) {
				// Unread cells swallow the click but cannot be selected.
				if (data.progress().get(start + slot) >= 1f) {
					selected = start + slot;
					playClick();
				}
				return true;
			}
		}
		return super.mouseClicked(mx, my, button);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double dx, double dy) {
		int rows = (data.ids().size() + COLUMNS - 1) / COLUMNS;
		// Clamps scroll to 0..rows - ROWS, where rows is the row count rounded up; 70 ids give 8
		// rows and a maximum of 2, while 20 ids give 3 rows and a maximum of 0. A positive dy
		// moves up a row.
		scroll = Math.max(0, Math.min(Math.max(0, rows - ROWS), scroll - (int) Math.signum(dy)));
		return true;
	}

	private void playClick() {
		Minecraft.getInstance().getSoundManager()
				.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1));
	}

	@Override
	public boolean isPauseScreen() { return false; }
}
