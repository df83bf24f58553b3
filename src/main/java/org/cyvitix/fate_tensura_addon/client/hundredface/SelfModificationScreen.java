/*
 * Lets the player pick one persona and edit its form, sex and five stat ranks locally, then sends
 * them to the server as PersonaAction 3. The state lives in four fields: selected, form, female
 * and ranks. pick() loads them from a persona's tag, and each button edits them and calls init()
 * again to recreate the widgets. render() draws the labels, the rank letters and costs from
 * Enkidu's tables, and the total cost checked against "Pool". A fresh snapshot replaces data but
 * keeps the local edits.
 */
package org.cyvitix.fate_tensura_addon.client.hundredface;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.HundredFacePayloads;
import org.cyvitix.fate_tensura_addon.persona.Personas;

/**
 * Self-Modification's own page: pick a persona, then its form, sex and stat ranks, with the rank
 * cost shown against the available points and the Self-Modify button.
 */
public class SelfModificationScreen extends Screen {
	/**
	 * Index i names the stat whose rank is ranks[i] and whose baseline is Personas.OWN_RANKS[i];
	 * each name also forms a translation key.
	 */
	private static final String[] STATS = {"strength", "endurance", "agility", "luck", "presence_concealment"};

	private CompoundTag data;
	private java.util.UUID selected;
	private int form;
	private boolean female;
	/**
	 * A copy, so +/- clicks never write into OWN_RANKS itself.
	 */
	private int[] ranks = Personas.OWN_RANKS.clone();

	public SelfModificationScreen(CompoundTag data) {
		super(Component.translatable("fate_tensura_addon.skill.hundred_face_self_modification"));
		this.data = data;
		// Starts on the persona flagged "Current", otherwise the first one in the list.
		pick(personas().stream().filter(p -> p.getBoolean("Current")).findFirst().orElse(personas().get(0)));
	}

	/** Mirrors PersonaScreen.open — an open screen is refreshed in place. */
	public static void open(CompoundTag data) {
		Minecraft mc = Minecraft.getInstance();
		// Only data changes; selected, form, sex and ranks keep the player's unsent edits.
		if (mc.screen instanceof SelfModificationScreen screen) {
			screen.data = data;
			screen.init();
		} else {
			mc.setScreen(new SelfModificationScreen(data));
		}
	}

	private List<CompoundTag> personas() {
		List<CompoundTag> out = new ArrayList<>();
		for (var t : data.getList("Personas", Tag.TAG_COMPOUND)) out.add((CompoundTag) t);
		return out;
	}

	private void pick(CompoundTag p) {
		selected = p.getUUID("Id");
		var f = org.cyvitix.fate_tensura_addon.persona.PersonaForm.byId(p.getString("Form"));
		// An empty or unknown form id maps to -1, meaning the persona's own form.
		form = f == null ? -1 : f.ordinal();
		female = p.getBoolean("Female");
		int[] r = p.getIntArray("Ranks");
		// Ranks that fail Personas.validRanks are replaced by the baseline; either way a copy is
		// kept, so edits don't touch the snapshot's array.
		ranks = Personas.validRanks(r, Integer.MAX_VALUE) ? r.clone() : Personas.OWN_RANKS.clone();
	}

	/**
	 * Reads 0 when the snapshot has no "Pool".
	 */
	private int pool() {
		return data.getInt("Pool");
	}

	@Override
	protected void init() {
		this.clearWidgets();
		int x = Math.max(6, width / 2 - 205);
		int y = 30;
		for (CompoundTag p : personas()) {
			boolean on = p.getUUID("Id").equals(selected);
			Component name = Component.literal((p.getBoolean("Female") ? "♀ " : "♂ ") + p.getString("Name"))
				.withStyle(on ? net.minecraft.ChatFormatting.LIGHT_PURPLE
					: p.getBoolean("Current") ? net.minecraft.ChatFormatting.WHITE : net.minecraft.ChatFormatting.GRAY);
			// Clicking loads that persona's values, discarding unsent edits, and the selected
			// entry itself is disabled.
			Button b = Button.builder(name, btn -> { pick(p); init(); }).bounds(x, y, 180, 18).build();
			b.active = !on;
			addRenderableWidget(b);
			y += 20;
			// Rows below height - 30 aren't created, so those personas can't be picked on this
			// screen size.
			if (y > height - 30) break; // stop at the bottom edge
		}

		int rx = width / 2 + 10;
		int ry = 30;
		int forms = org.cyvitix.fate_tensura_addon.persona.PersonaForm.values().length;
		addRenderableWidget(Button.builder(Component.literal("<"),
			b -> { form = form <= -1 ? forms - 1 : form - 1; init(); }).bounds(rx, ry, 20, 18).build());
		addRenderableWidget(Button.builder(Component.literal(">"),
			b -> { form = form >= forms - 1 ? -1 : form + 1; init(); }).bounds(rx + 170, ry, 20, 18).build());
		ry += 24;
		addRenderableWidget(Button.builder(Component.translatable(female ? "fate_tensura_addon.persona.female" : "fate_tensura_addon.persona.male"),
			b -> { female = !female; init(); }).bounds(rx, ry, 190, 18).build());
		ry += 30;

		// The buttons keep each rank between 0 and this top index, which render() relies on when
		// it indexes RANKS and COST.
		int top = org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.EnkiduTransfiguration.RANKS.length - 1;
		for (int i = 0; i < STATS.length; i++) {
			// A per-iteration copy, since the lambdas need an effectively final index.
			int stat = i;
			Button minus = Button.builder(Component.literal("-"), b -> { ranks[stat]--; init(); })
				.bounds(rx + 110, ry, 20, 18).build();
			minus.active = ranks[stat] > 0;
			addRenderableWidget(minus);
			Button plus = Button.builder(Component.literal("+"), b -> { ranks[stat]++; init(); })
				.bounds(rx + 170, ry, 20, 18).build();
			plus.active = ranks[stat] < top;
			addRenderableWidget(plus);
			ry += 22;
		}
		ry += 16;
		Button apply = Button.builder(
			Component.translatable("fate_tensura_addon.persona.self_mod.apply", String.format("%,d", 10_000)),
			b -> {
				CompoundTag tag = new CompoundTag();
				tag.putUUID("Id", selected);
				// An empty string asks for the persona's own form.
				tag.putString("Form", form < 0 ? "" : org.cyvitix.fate_tensura_addon.persona.PersonaForm.values()[form].id);
				tag.putBoolean("Female", female);
				// The tag gets a copy, so later clicks edit a different array.
				tag.putIntArray("Ranks", ranks.clone());
				PacketDistributor.sendToServer(new HundredFacePayloads.PersonaAction(3, tag));
			}).bounds(rx, ry, 190, 20).build();
		// Disabled when the cost exceeds the pool, e.g. a cost of 12 against a pool of 10.
		apply.active = pool() >= 0 && Personas.cost(ranks) <= pool();
		addRenderableWidget(apply);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float partialTick) {
		super.render(g, mx, my, partialTick);
		g.drawCenteredString(font, title.copy().withStyle(net.minecraft.ChatFormatting.DARK_PURPLE), width / 2, 10, 0xFFFFFF);

		int rx = width / 2 + 10;
		int ry = 30;
		// Index -1 shows the "own" label here rather than PersonaScreen's default label.
		net.minecraft.network.chat.Component formName = form < 0
			? Component.translatable("fate_tensura_addon.persona.form.own")
			: Component.literal(org.cyvitix.fate_tensura_addon.persona.PersonaForm.values()[form].displayName);
		g.drawCenteredString(font, formName, rx + 95, ry + 5, 0xE0D0F8);
		if (form >= 0) {
			var f = org.cyvitix.fate_tensura_addon.persona.PersonaForm.values()[form];
			// Size factors are shown as percentages, e.g. a height of 0.9 shows as 90.
			g.drawCenteredString(font, Component.translatable("fate_tensura_addon.persona.form.size",
				Math.round(f.height * 100), Math.round(f.width * 100)), rx + 95, ry + 19, 0x9A90A8);
		}
		ry += 54;
		for (int i = 0; i < STATS.length; i++) {
			g.drawString(font, Component.translatable("fate_tensura_addon.persona.stat." + STATS[i]), rx, ry + 5, 0xD0C0E8);
			// Green means above the persona baseline, red below it, and white equal to it.
			int r = ranks[i];
			int own = Personas.OWN_RANKS[i];
			g.drawCenteredString(font, org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.EnkiduTransfiguration.RANKS[r],
				rx + 150, ry + 5, r > own ? 0x80F080 : r < own ? 0xF08080 : 0xFFFFFF);
			g.drawString(font, "(" + org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.EnkiduTransfiguration.COST[r] + ")", rx + 84, ry + 5, 0x9A90A8);
			ry += 22;
		}
		int cost = Personas.cost(ranks);
		// Turns red when the cost exceeds the pool, matching the disabled apply button.
		g.drawString(font, Component.translatable("fate_tensura_addon.persona.self_mod.points", cost, pool()),
			rx, ry + 2, cost > pool() ? 0xFF6060 : 0x9A90A8);
	}
}
