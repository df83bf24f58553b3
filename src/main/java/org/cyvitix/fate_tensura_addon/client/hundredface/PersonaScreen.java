/*
 * Shows the persona-control screen from a server snapshot: the company list on the left, and on
 * the right a searchable, paged skill list whose picks become a new persona. rebuild() recreates
 * every button from the current fields, and render() draws the row text using the same paging
 * arithmetic, so both must stay in step. Choices such as picked skills, sex, form, pages and the
 * search text live only on the client. Clicks reach the server as PersonaAction packets: 1
 * creates, 2 takes and 4 toggles Mass. When a new snapshot arrives, open() replaces data on the
 * open screen and keeps those choices.
 */
package org.cyvitix.fate_tensura_addon.client.hundredface;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.HundredFacePayloads;

/**
 * Zabaniya's persona control: creating a persona from chosen skills, the company list with Take
 * and the Mass recall toggle. The data is a snapshot sent by the server.
 */
public class PersonaScreen extends Screen {
	/**
	 * Height of one company row, shared by rebuild() and render() so buttons and text line up.
	 */
	private static final int ROW = 22;
	private static final int SKILL_ROW = 20;
	/**
	 * Y of the column headers; both lists are laid out as offsets from it.
	 */
	private static final int TOP = 26;
	// Width of the company-list text column; longer lines are clipped to it.
	private static final int TEXT_W = 134;

	private CompoundTag data;
	/**
	 * Insertion order is kept, and that is the order the ids are written into the create packet's
	 * "Skills" list.
	 */
	private final java.util.Set<String> chosen = new java.util.LinkedHashSet<>();
	/**
	 * Read from the snapshot only in the constructor; open() keeps the player's local toggle when
	 * it refreshes data.
	 */
	private boolean female;
	private int form = -1;   // -1 = default form
	private int page;        // skill-list page
	private int personaPage; // the company list pages the same way when it outgrows the height
	/**
	 * Kept outside the EditBox so init(), which recreates the box, can restore the typed text.
	 */
	private String search = "";
	private EditBox searchBox;

	public PersonaScreen(CompoundTag data) {
		super(Component.translatable("fate_tensura_addon.skill.zabaniya_delusional_illusion"));
		this.data = data;
		this.female = data.getBoolean("Female");
	}

	/**
	 * Route a fresh snapshot to the right screen: Self-Modification has its own page. The open
	 * screen of the same kind is refreshed in place so the player keeps their chosen skills.
	 */
	public static void open(CompoundTag data) {
		// Snapshots flagged "SelfMod" go to SelfModificationScreen.open and never touch this
		// screen.
		if (data.getBoolean("SelfMod")) {
			SelfModificationScreen.open(data);
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		// Refreshing in place keeps chosen, sex, form, pages and search; rebuild() then clamps the
		// pages to the new list sizes.
		if (mc.screen instanceof PersonaScreen screen) {
			screen.data = data;
			// Ids no longer in "Mine" are removed so the create packet never names a skill the
			// player has lost.
			screen.chosen.removeIf(id -> !mine(data).contains(id)); // drop what left the list
			screen.rebuild();
		} else {
			mc.setScreen(new PersonaScreen(data));
		}
	}

	/**
	 * Reads the "Id" string of each compound in "Mine"; a missing list gives an empty result.
	 */
	private static List<String> mine(CompoundTag data) {
		return data.getList("Mine", Tag.TAG_COMPOUND).stream()
			.map(t -> ((CompoundTag) t).getString("Id")).toList();
	}

	/**
	 * Falls back to the raw id as literal text when it doesn't parse or isn't registered, e.g. an
	 * unknown "a:b" shows as "a:b".
	 */
	private static Component skillName(String id) {
		ResourceLocation rl = ResourceLocation.tryParse(id);
		ManasSkill skill = rl == null ? null : SkillAPI.getSkillRegistry().get(rl);
		return skill == null ? Component.literal(id) : skill.getName();
	}

	/** The skill list narrowed by the search box. */
	private List<String> shown() {
		// An empty or all-space query keeps every skill; otherwise a case-insensitive substring
		// match on the display name is used.
		String q = search.trim().toLowerCase(java.util.Locale.ROOT);
		List<String> out = new ArrayList<>();
		for (String id : mine(data)) {
			if (!q.isEmpty() && !skillName(id).getString().toLowerCase(java.util.Locale.ROOT).contains(q)) continue;
			out.add(id);
		}
		// Alphabetical by display name.
		out.sort(java.util.Comparator.comparing(a -> skillName(a).getString()));
		return out;
	}

	/**
	 * Action codes used here: 1 create, 2 take, 4 Mass toggle.
	 */
	private void send(int action, CompoundTag tag) {
		PacketDistributor.sendToServer(new HundredFacePayloads.PersonaAction(action, tag));
	}

	/**
	 * The left column starts 205 px left of the centre, but never closer than 6 px to the screen
	 * edge.
	 */
	private int left() { return Math.max(6, width / 2 - 205); }

	private int right() { return width / 2 + 8; }

	/** Skill rows per page: 20px rows between y=64 and the bottom column below. */
	private int perPage() {
		// Example: height 240 gives (240 - 26 - 38 - 74) / 20 = 5 rows; the floor of 1 keeps the
		// page division from dividing by zero.
		return Math.max(1, (height - TOP - 38 - 74) / SKILL_ROW);
	}

	/** Company rows per page (22px each between y=40 and the page bar). */
	private int personasPerPage() {
		// Example: height 240 gives (240 - 26 - 14 - 28) / 22 = 7 rows; the floor of 1 avoids
		// division by zero.
		return Math.max(1, (height - TOP - 14 - 28) / ROW);
	}

	private List<CompoundTag> personas() {
		List<CompoundTag> out = new ArrayList<>();
		for (var t : data.getList("Personas", Tag.TAG_COMPOUND)) out.add((CompoundTag) t);
		return out;
	}

	@Override
	protected void init() {
		// init() runs on first show and on every resize, so the search box is rebuilt each time
		// from the stored text.
		searchBox = new EditBox(this.font, right(), 42, 190, 16, Component.translatable("fate_tensura_addon.persona.search"));
		searchBox.setHint(Component.translatable("fate_tensura_addon.persona.search").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
		// The value is set before the responder exists, so restoring the text doesn't reset the
		// page.
		searchBox.setValue(search);
		searchBox.setResponder(s -> { search = s; page = 0; rebuild(); });
		rebuild();
	}

	private void rebuild() {
		// clearWidgets() loses focus, and rebuild() runs on each keystroke, so focus is restored
		// to keep typing uninterrupted.
		boolean focused = searchBox != null && searchBox.isFocused();
		this.clearWidgets();
		addRenderableWidget(searchBox);
		if (focused) setFocused(searchBox);

		// --- company: Take/recall rows, paged when the containers fill the height ---
		List<CompoundTag> all = personas();
		int per = personasPerPage();
		// Ceiling division, e.g. 15 personas at 7 per page gives 3 pages; an empty list still
		// counts as 1 page.
		int pages = Math.max(1, (all.size() + per - 1) / per);
		// Pulls the page back in range when a refresh shortens the list.
		personaPage = Math.min(personaPage, pages - 1);
		int x = left();
		int y = TOP + 14;
		for (int i = personaPage * per; i < Math.min(all.size(), (personaPage + 1) * per); i++) {
			CompoundTag p = all.get(i);
			// The current persona gets no buttons but still uses its row, so y stays aligned with
			// the text that render() draws.
			if (p.getBoolean("Current")) { y += ROW; continue; }
			CompoundTag tag = new CompoundTag();
			// Both buttons share this tag, which carries only the persona's UUID.
			tag.putUUID("Id", p.getUUID("Id"));
			// Mass toggle (green ✔ when on) and Take beside each other persona.
			boolean mass = !p.contains("Mass") || p.getBoolean("Mass");
			Button toggle = Button.builder(
					Component.literal(mass ? "✔" : "✘").withStyle(mass ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.GRAY),
					b -> send(4, tag)).bounds(x + TEXT_W + 2, y + 1, 18, 18).build();
			toggle.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
					Component.translatable(mass ? "fate_tensura_addon.persona.mass_on" : "fate_tensura_addon.persona.mass_off")));
			addRenderableWidget(toggle);
			addRenderableWidget(Button.builder(Component.translatable("fate_tensura_addon.persona.take"),
				b -> send(2, tag)).bounds(x + TEXT_W + 22, y + 1, 44, 18).build());
			y += ROW;
		}
		if (pages > 1) {
			int py = height - 26;
			addRenderableWidget(Button.builder(Component.literal("<"),
				b -> { personaPage = (personaPage + pages - 1) % pages; rebuild(); }).bounds(x, py, 20, 18).build());
			addRenderableWidget(Button.builder(Component.literal(">"),
				b -> { personaPage = (personaPage + 1) % pages; rebuild(); }).bounds(x + 180, py, 20, 18).build());
		}

		// --- split list: chosen skills move into a new persona ---
		int rx = right();
		List<String> shown = shown();
		int perSkills = perPage();
		int pages2 = Math.max(1, (shown.size() + perSkills - 1) / perSkills);
		page = Math.min(page, pages2 - 1);
		int sy = TOP + 38;
		for (int i = page * perSkills; i < Math.min(shown.size(), (page + 1) * perSkills); i++) {
			String id = shown.get(i);
			boolean on = chosen.contains(id);
			Component label = skillName(id).copy().withStyle(on ? net.minecraft.ChatFormatting.LIGHT_PURPLE : net.minecraft.ChatFormatting.GRAY);
			addRenderableWidget(Button.builder(Component.literal(on ? "◆ " : "◇ ").append(label),
				b -> { if (!chosen.remove(id)) chosen.add(id); rebuild(); }).bounds(rx, sy, 190, 18).build());
			sy += SKILL_ROW;
		}
		// Bottom stack: the create button at bottom, the sex and form buttons 24 px above it, and
		// the skill pagers 48 px above it.
		int bottom = height - 26;
		if (pages2 > 1) {
			addRenderableWidget(Button.builder(Component.literal("<"),
				b -> { page = (page + pages2 - 1) % pages2; rebuild(); }).bounds(rx, bottom - 48, 20, 18).build());
			addRenderableWidget(Button.builder(Component.literal(">"),
				b -> { page = (page + 1) % pages2; rebuild(); }).bounds(rx + 170, bottom - 48, 20, 18).build());
		}
		addRenderableWidget(Button.builder(Component.translatable(female ? "fate_tensura_addon.persona.female" : "fate_tensura_addon.persona.male"),
			b -> { female = !female; rebuild(); }).bounds(rx, bottom - 24, 92, 18).build());
		// Cycles through the forms; -1 is the default.
		int forms = org.cyvitix.fate_tensura_addon.persona.PersonaForm.values().length;
		net.minecraft.network.chat.Component formName = form < 0
			? Component.translatable("fate_tensura_addon.persona.form.default")
			: Component.literal(org.cyvitix.fate_tensura_addon.persona.PersonaForm.values()[form].displayName);
		addRenderableWidget(Button.builder(formName,
			b -> { form = form >= forms - 1 ? -1 : form + 1; rebuild(); }).bounds(rx + 98, bottom - 24, 92, 18).build());
		// Both keys read 0 when missing, so the button stays disabled until the snapshot carries a
		// Cap above Others.
		boolean room = data.getInt("Others") < data.getInt("Cap");
		Button create = Button.builder(
			Component.translatable("fate_tensura_addon.persona.create", chosen.size(), String.format("%,d", 50_000)),
			b -> {
				CompoundTag tag = new CompoundTag();
				net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
				for (String id : chosen) list.add(StringTag.valueOf(id));
				tag.put("Skills", list);
				tag.putBoolean("Female", female);
				// For the default form no "Form" key is sent.
				if (form >= 0) tag.putString("Form", org.cyvitix.fate_tensura_addon.persona.PersonaForm.values()[form].id);
				// The screen isn't rebuilt here, so the button keeps showing the old count until
				// another click or a new snapshot rebuilds it.
				chosen.clear();
				send(1, tag);
			}).bounds(rx, bottom, 190, 20).build();
		// Enabled only when there is room and at least one skill is picked.
		create.active = room && !chosen.isEmpty();
		if (!room) create.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
			Component.translatable("fate_tensura_addon.persona.full")));
		addRenderableWidget(create);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Name cell, truncated with "..." to fit the text column.
	 */
	private net.minecraft.util.FormattedCharSequence clip(Component text) {
		// Text that fits is drawn as is; otherwise it is cut to TEXT_W minus the width of "..."
		// and the dots are appended.
		if (font.width(text) <= TEXT_W) return text.getVisualOrderText();
		return net.minecraft.locale.Language.getInstance().getVisualOrder(
			net.minecraft.network.chat.FormattedText.composite(
				font.substrByWidth(text, TEXT_W - font.width("...")),
				net.minecraft.network.chat.FormattedText.of("...")));
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float partialTick) {
		// Draws the widgets that rebuild() placed; the text below is painted on top each frame.
		super.render(g, mx, my, partialTick);
		int x = left();

		int y = TOP + 14;
		g.drawCenteredString(font, title.copy().withStyle(net.minecraft.ChatFormatting.DARK_PURPLE), width / 2, 8, 0xFFFFFF);
		g.drawString(font, Component.translatable("fate_tensura_addon.persona.list", data.getInt("Others"), data.getInt("Cap")), x, TOP, 0xD0C0E8);
		// --- company rows (name + vital sign; buttons placed by rebuild outside render) ---
		List<CompoundTag> all = personas();
		int per = personasPerPage();
		// Same page range as rebuild(), so each name lines up with its buttons; the current
		// persona is highlighted instead.
		for (int i = personaPage * per; i < Math.min(all.size(), (personaPage + 1) * per); i++) {
			CompoundTag p = all.get(i);
			boolean here = p.getBoolean("Current");
			String sign = p.getBoolean("Female") ? "♀ " : "♂ ";
			g.drawString(font, clip(Component.literal(sign + p.getString("Name"))
				.withStyle(here ? net.minecraft.ChatFormatting.LIGHT_PURPLE : net.minecraft.ChatFormatting.WHITE)), x, y + 1, 0xFFFFFF);
			// A non-negative "Distance" is shown as a distance; a negative value shows the
			// elsewhere text, and a missing key reads as distance 0.
			Component where = here
				? Component.translatable("fate_tensura_addon.persona.you")
				: p.getInt("Distance") >= 0
					? Component.translatable("fate_tensura_addon.persona.distance", p.getInt("Distance"))
					: Component.translatable("fate_tensura_addon.persona.elsewhere");
			// Health is a fraction scaled to a percent, e.g. 0.756 shows as 76.
			g.drawString(font, clip(Component.translatable("fate_tensura_addon.persona.line",
				Math.round(p.getFloat("Health") * 100), p.getInt("Skills"), where)), x, y + 11, 0x9A90A8);
			y += ROW;
		}

		// --- right skill list ---
		int rx = right();
		g.drawString(font, Component.translatable("fate_tensura_addon.persona.split"), rx, TOP, 0xD0C0E8);
		List<String> shown = shown();
		// Recomputes the skill page count like rebuild(); the page number is shown 1-based and
		// centred between the pager buttons.
		int pages2 = Math.max(1, (shown.size() + perPage() - 1) / perPage());
		if (pages2 > 1) g.drawCenteredString(font,
			Component.translatable("fate_tensura_addon.persona.page", page + 1, pages2),
			rx + 95, height - 26 - 43, 0x9A90A8);
		// Shown both when the player has no skills and when the search matches none.
		if (shown.isEmpty()) g.drawString(font, Component.translatable("fate_tensura_addon.persona.none")
			.withStyle(net.minecraft.ChatFormatting.DARK_GRAY), rx, TOP + 42, 0x808080);
	}
}
