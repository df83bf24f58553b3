package org.cyvitix.fate_tensura_addon.client.magus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.lwjgl.glfw.GLFW;

/**
 * A two-page book. The first sheets hold a title page and the contents; every entry line of the
 * contents opens that entry's first page, and a contents tab above the book opens the contents
 * again once the reader has moved past them.
 *
 * A guide text is plain text, and every block sits on its own line:
 * <pre>
 *   #subhead        a bold line with a thin rule under it
 *   =label | value  the label on the left, the value bold on the right
 *   -item           a bulleted line
 *   !requires       a key box: what is required
 *   +tip            a key box: a tip
 *   *why            a key box: why it matters
 *   @recipe:id      the recipe, drawn as a 3x3 grid
 *   @tag:name       the members of a block tag
 *   @item:a,b,c     a row of items
 *   plain text      a paragraph
 *   (blank line)    a gap
 * </pre>
 */
public class GuideScreen extends Screen {

	/**
	 * id names the translation keys of the entry's title and text. chapter groups entries on the
	 * contents page.
	 */
	public record Entry(String id, String chapter) {
	}

	/**
	 * ARGB colours: cover for the binding, accent for headings, rules and highlights.
	 */
	public record Style(int cover, int accent) {
	}

	// Where to reopen: the last spread each book was left open on.
	private static final Map<String, Integer> LAST_SPREAD = new HashMap<>();

	// Page and book sizes; the book is two pages side by side inside an edge.
	private static final int PAGE_W = 146;
	private static final int PAGE_H = 186;
	private static final int EDGE = 6;
	/**
	 * The book is 146 · 2 + 12 = 304 px wide and 198 px tall. Text is 122 px wide.
	 */
	private static final int BOOK_W = PAGE_W * 2 + EDGE * 2;
	private static final int BOOK_H = PAGE_H + EDGE * 2;
	private static final int MARGIN = 12;
	private static final int TEXT_W = PAGE_W - MARGIN * 2;
	private static final int TOP = 20;

	/**
	 * Height left for pieces under the header and above the footer: 186 - 20 - 16 = 150.
	 */
	private static final int ROOM = PAGE_H - TOP - 16;

	private static final int PAPER = 0xFFF4E8CC;
	private static final int PAPER_EDGE = 0xFFE3D1A8;
	private static final int INK = 0xFF2E2418;
	private static final int MUTED = 0xFF8A7B60;

	private final String book;
	private final List<Entry> entries;
	private final Style style;

	private final List<Sheet> sheets = new ArrayList<>();
	private final Map<String, Integer> entryStart = new HashMap<>();
	private final List<Link> links = new ArrayList<>();
	private int tocStart;
	private int spread;

	private int left;
	private int top;
	private ItemStack hovered = ItemStack.EMPTY;
	private PageButton next;
	private PageButton back;

	public GuideScreen(MagusFamily family, List<Entry> entries, Style style) {
		this(family.id(), entries, style);
	}

	public GuideScreen(String book, List<Entry> entries, Style style) {
		super(Component.translatable("item.fate_tensura_addon." + book + "_guide"));
		this.book = book;
		this.entries = entries;
		this.style = style;
	}

	/**
	 * A missing key comes back as the key itself.
	 */
	private static String raw(String key) {
		return Language.getInstance().getOrDefault(key);
	}

	private String key(String suffix) {
		return "fate_tensura_addon.guide." + book + "." + suffix;
	}

// Layout: lay the whole book out once, pages of pieces. A piece knows its height; the paginator
// fills a page from the top and starts the next one when the pieces run out of room.

	private interface Piece {
		int height();

		/** A piece that has to stay on the same page as the one after it: a heading has to sit close
		 * above the paragraph it names. */
		default boolean keepWithNext() {
			return false;
		}

		void draw(GuiGraphics g, int x, int y, int mx, int my);
	}

	private record Sheet(List<Piece> pieces, String header) {
	}

	/** A clickable line of the contents page: where it goes and what part of the screen it takes. */
	private record Link(int x, int y, int w, int h, int sheet) {
		/**
		 * Half-open bounds: the right and bottom edges are outside.
		 */
		boolean over(double mx, double my) {
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}
	}

	private void layout() {
		sheets.clear();
		entryStart.clear();

		paginate(titlePage(), "");

		List<Piece> toc = new ArrayList<>();
		toc.add(heading(raw("fate_tensura_addon.guide.contents")));
		String chapter = null;
		for (Entry e : entries) {
			// A chapter row is added whenever the chapter differs from the previous entry's.
			// Entries of one chapter therefore have to be adjacent in the list, or the chapter
			// appears twice. The chapter must not be null.
			if (!e.chapter().equals(chapter)) {
				chapter = e.chapter();
				toc.add(chapterRow(raw(key("chapter." + chapter))));
			}
			toc.add(tocRow(e));
		}
		tocStart = sheets.size();
		paginate(toc, "");
		// A book is opened on a spread, so the entries start on a left page.
		if (sheets.size() % 2 == 1) sheets.add(new Sheet(List.of(), ""));

		for (Entry e : entries) {
			// Recorded before paginate, so it is the index of the entry's first sheet. The
			// contents rows read it when they are drawn, not when they are built.
			entryStart.put(e.id(), sheets.size());
			List<Piece> pieces = new ArrayList<>();
			pieces.add(heading(raw(key(e.id() + ".title"))));
			parse(raw(key(e.id())), pieces);
			// Entry pages carry their chapter name as a header. The title and contents sheets pass
			// "" and get none.
			paginate(pieces, raw(key("chapter." + e.chapter())));
		}
	}

	/** Fill pages with the pieces; a gap never opens a page, and heights add up, no remeasuring. A
	 * heading takes its paragraph with it, so it can never end up alone at the bottom of a page. */
	private void paginate(List<Piece> pieces, String header) {
		List<Piece> page = new ArrayList<>();
		int used = 0;
		for (int i = 0; i < pieces.size(); i++) {
			Piece p = pieces.get(i);
			int need = p.height();
			// Adds up the heights of everything chained to this piece by keepWithNext, so a
			// heading, every line of a key box and its closing strip are measured as one block.
			// Only the decision uses the sum; `used` still grows by one piece at a time.
			for (int j = i; pieces.get(j).keepWithNext() && j + 1 < pieces.size(); j++) {
				need += pieces.get(j + 1).height();
			}
			// A break happens only when the page already holds something. A single piece or chain
			// taller than ROOM still goes onto an empty page and runs past its foot.
			boolean joined = i > 0 && pieces.get(i - 1).keepWithNext();
			if (!joined && used + need > ROOM && !page.isEmpty()) {
				sheets.add(new Sheet(page, header));
				page = new ArrayList<>();
				used = 0;
				// A gap that would have opened the new page is dropped. Only a gap that triggers
				// the break is dropped; a gap that fits stays.
				if (p instanceof Gap) continue;
			}
			page.add(p);
			used += p.height();
		}
		if (!page.isEmpty()) sheets.add(new Sheet(page, header));
	}

	private List<Piece> titlePage() {
		List<Piece> list = new ArrayList<>();
		list.add(new Gap(6));

		// The title is a text line, centred and scaled to fit across the page, at most twice the
		// normal size.
		list.add(new Piece() {
			@Override
			public int height() {
				return 26;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				String name = raw(key("book_title"));
				// Scale fits the title across TEXT_W and never exceeds 2. For example, a title 80
				// px wide gives 122 / 80 ≈ 1.53. Math.max(1, …) avoids dividing by zero for an
				// empty title.
				float scale = Math.min(2f, TEXT_W / (float) Math.max(1, font.width(name)));
				g.pose().pushPose();
				// Centres the scaled line vertically in the 18 px a double-size line would take:
				// (18 - 9·scale) / 2 = (2 - scale) · 4.5.
				g.pose().translate(x + TEXT_W / 2f, y + (2f - scale) * 4.5f, 0f);
				g.pose().scale(scale, scale, 1f);
				g.drawString(font, name, -font.width(name) / 2, 0, style.accent(), false);
				g.pose().popPose();
			}
		});

		list.add(ornament());
		// The limit -1 keeps trailing empty strings, so trailing blank lines still become gaps.
		for (String line : raw(key("intro")).split("\n", -1)) {
			addParagraph(line, list, INK, true);
		}

		list.add(new Gap(8));
		list.add(ornament());
		for (String line : raw("fate_tensura_addon.guide.how_to").split("\n", -1)) {
			addParagraph(line, list, MUTED, true);
		}
		return list;
	}

	private void parse(String text, List<Piece> out) {
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.isBlank()) {
				out.add(new Gap(4));
				continue;
			}
			char c = line.charAt(0);
			String rest = line.substring(1).trim();
			switch (c) {
				case '#' -> {
					out.add(new Gap(3));
					out.add(subHeading(rest));
				}
				case '=' -> out.add(valueRow(rest));
				case '-' -> addWrapped("• ", rest, 8, out, INK);
				case '!', '+', '*' -> {
					Box box = Box.of(c);
					out.add(boxHeader(box));
					int j = i;
					// Takes every following line that starts with the same marker into one box.
					// The isEmpty test guards charAt. A line starting with a space ends the box.
					// Setting i to j - 1 makes the loop resume on the first line after the box.
					while (j < lines.length && !lines[j].isEmpty() && lines[j].charAt(0) == c) {
						boxLines(box, lines[j].substring(1).trim(), out);
						j++;
					}
					out.add(boxEnd(box));
					out.add(new Gap(4));
					i = j - 1;
				}
				case '@' -> {
					// An @ line with any other prefix adds nothing.
					if (rest.startsWith("recipe:")) out.add(new RecipePiece(rest.substring(7)));
					else if (rest.startsWith("tag:")) out.add(new TagPiece(rest.substring(4)));
					else if (rest.startsWith("item:")) out.add(new ItemsPiece(rest.substring(5)));
				}
				default -> addParagraph(line, out, INK, false);
			}
		}
	}

// Pieces

	private void addParagraph(String text, List<Piece> out, int colour, boolean centred) {
		if (text.isBlank()) {
			out.add(new Gap(4));
			return;
		}
		for (FormattedCharSequence seq : font.split(Component.literal(text), TEXT_W)) {
			out.add(new TextLine(seq, 0, colour, centred));
		}
		out.add(new Gap(3));
	}

	private void addWrapped(String bullet, String text, int indent, List<Piece> out, int colour) {
		List<FormattedCharSequence> wrapped = font.split(Component.literal(text), TEXT_W - indent);
		for (int i = 0; i < wrapped.size(); i++) {
			FormattedCharSequence seq = wrapped.get(i);
			boolean first = i == 0;
			out.add(new Piece() {
				@Override
				public int height() {
					return 10;
				}

				@Override
				public void draw(GuiGraphics g, int x, int y, int mx, int my) {
					if (first) g.drawString(font, bullet, x + 1, y, style.accent(), false);
					g.drawString(font, seq, x + indent, y, colour, false);
				}
			});
		}
		out.add(new Gap(2));
	}

	private record Gap(int height) implements Piece {
		@Override
		public void draw(GuiGraphics g, int x, int y, int mx, int my) {
		}
	}

	private class TextLine implements Piece {
		private final FormattedCharSequence seq;
		private final int indent;
		private final int colour;
		private final boolean centred;

		TextLine(FormattedCharSequence seq, int indent, int colour, boolean centred) {
			this.seq = seq;
			this.indent = indent;
			this.colour = colour;
			this.centred = centred;
		}

		@Override
		public int height() {
			return 10;
		}

		@Override
		public void draw(GuiGraphics g, int x, int y, int mx, int my) {
			int dx = centred ? (TEXT_W - font.width(seq)) / 2 : indent;
			g.drawString(font, seq, x + dx, y, colour, false);
		}
	}

	private List<FormattedCharSequence> bold(String text, int width) {
		return font.split(Component.literal(text)
				.withStyle((UnaryOperator<net.minecraft.network.chat.Style>) st -> st.withBold(true)), width);
	}

	/** A heading: the title centred, with a short rule the width of it. */
	private Piece heading(String text) {
		List<FormattedCharSequence> lines = bold(text, TEXT_W);
		return new Piece() {
			@Override
			public int height() {
				return lines.size() * 10 + 8;
			}

			@Override
			public boolean keepWithNext() {
				return true;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				int widest = 0;
				for (int i = 0; i < lines.size(); i++) {
					int w = font.width(lines.get(i));
					widest = Math.max(widest, w);
					g.drawString(font, lines.get(i), x + (TEXT_W - w) / 2, y + 1 + i * 10, style.accent(), false);
				}
				int mid = x + TEXT_W / 2;
				int rule = y + lines.size() * 10 + 2;
				g.fill(mid - widest / 2 - 4, rule, mid + widest / 2 + 4, rule + 1, style.accent());
				g.fill(mid - 2, rule - 1, mid + 2, rule + 2, style.accent());
			}
		};
	}

	/** A smaller heading, for the section inside a chapter. */
	private Piece subHeading(String text) {
		List<FormattedCharSequence> lines = bold(text, TEXT_W);
		return new Piece() {
			@Override
			public int height() {
				return lines.size() * 10 + 3;
			}

			@Override
			public boolean keepWithNext() {
				return true;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				for (int i = 0; i < lines.size(); i++) {
					g.drawString(font, lines.get(i), x, y + i * 10, style.accent(), false);
				}
				int rule = y + lines.size() * 10;
				g.fill(x, rule, x + TEXT_W, rule + 1, (style.accent() & 0x00FFFFFF) | 0x50000000);
			}
		};
	}

	/** Two rules meeting at a diamond. */
	private Piece ornament() {
		return new Piece() {
			@Override
			public int height() {
				return 10;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				int mid = x + TEXT_W / 2;
				g.fill(mid - 30, y + 4, mid - 4, y + 5, MUTED);
				g.fill(mid + 4, y + 4, mid + 30, y + 5, MUTED);
				g.fill(mid - 1, y + 2, mid + 1, y + 7, style.accent());
				g.fill(mid - 2, y + 3, mid + 2, y + 6, style.accent());
			}
		};
	}

	/** A value row: the label on the left, the value bold on the right, and a value that does not
	 * fit beside the label wrapped under it instead. */
	private Piece valueRow(String text) {
		int bar = text.indexOf('|');
		final String label = bar < 0 ? text : text.substring(0, bar).trim();
		final String value = bar < 0 ? "" : text.substring(bar + 1).trim();
		final List<FormattedCharSequence> values = bold(value, TEXT_W - 4);
		// The value goes beside the label only if it fits on one line with a 10 px gap. Otherwise
		// each value line goes under the label, and the height becomes (1 + lines) · 10 + 1.
		final boolean beside = values.size() == 1 && font.width(label) + font.width(values.get(0)) + 10 <= TEXT_W;
		return new Piece() {
			@Override
			public int height() {
				return (beside ? 1 : 1 + values.size()) * 10 + 1;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				g.drawString(font, label, x + 2, y, MUTED, false);
				int vy = beside ? y : y + 10;
				for (FormattedCharSequence v : values) {
					g.drawString(font, v, x + TEXT_W - 2 - font.width(v), vy, INK, false);
					vy += 10;
				}
				// A faint rule under the last row, one pixel above where the next row would start.
				g.fill(x, vy - 1, x + TEXT_W, vy, 0x20000000);
			}
		};
	}

	/** A chapter title on the contents page, in capitals with a rule under it. */
	private Piece chapterRow(String text) {
		List<FormattedCharSequence> lines = bold(text.toUpperCase(), TEXT_W);
		return new Piece() {
			@Override
			public int height() {
				return lines.size() * 10 + 6;
			}

			@Override
			public boolean keepWithNext() {
				return true;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				for (int i = 0; i < lines.size(); i++) {
					g.drawString(font, lines.get(i), x, y + 4 + i * 10, style.accent(), false);
				}
				int rule = y + 4 + lines.size() * 10;
				g.fill(x, rule, x + TEXT_W, rule + 1, (style.accent() & 0x00FFFFFF) | 0x60000000);
			}
		};
	}

	/** One line of the contents page: the entry title, a dotted rule, and the page it opens at.
	 * Clicking it opens that page. */
	private Piece tocRow(Entry e) {
		String title = raw(key(e.id() + ".title"));
		return new Piece() {
			@Override
			public int height() {
				return 11;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				// Looked up at draw time, so the number and the link always match the current
				// layout. An unknown id points to sheet 0. The shown number is the sheet index
				// plus one, the same as the page footer.
				int target = entryStart.getOrDefault(e.id(), 0);
				String number = String.valueOf(target + 1);
				boolean over = mx >= x && mx < x + TEXT_W && my >= y - 1 && my < y + 10;
				if (over) {
					g.fill(x - 2, y - 1, x + TEXT_W + 2, y + 10 - 1, (style.accent() & 0x00FFFFFF) | 0x30000000);
				}
				// Truncates the title to leave room for the page number and at least a few dots.
				String shown = font.plainSubstrByWidth(title, TEXT_W - 22 - font.width(number));
				g.drawString(font, shown, x + 6, y, over ? style.accent() : INK, false);
				int from = x + 8 + font.width(shown);
				int to = x + TEXT_W - font.width(number) - 3;
				for (int dx = from; dx < to; dx += 3) {
					g.fill(dx, y + 7, dx + 1, y + 8, MUTED);
				}
				g.drawString(font, number, x + TEXT_W - font.width(number), y, MUTED, false);
				// Links are rebuilt every frame. render clears the list first, so only rows on the
				// visible spread can be clicked.
				links.add(new Link(x - 2, y - 1, TEXT_W + 4, 10, target));
			}
		};
	}

	/** A key box: what it shows, and the fill and rule of that kind of box. */
	private enum Box {
		REQUIRES("requires", 0x2EB02828, 0xFFA02828),
		TIP("tip", 0x2E2E9A4A, 0xFF2E7A40),
		WHY("why", 0x33D0A030, 0xFFB07818);

		final String label;
		final int fill;
		final int bar;

		Box(String label, int fill, int bar) {
			this.label = label;
			this.fill = fill;
			this.bar = bar;
		}

		static Box of(char c) {
			// Any character but '!' or '+' gives WHY; parse passes only '!', '+' or '*'.
			return c == '!' ? REQUIRES : (c == '+' ? TIP : WHY);
		}
	}

	private Piece boxHeader(Box box) {
		return new Piece() {
			@Override
			public int height() {
				return 13;
			}

			@Override
			public boolean keepWithNext() {
				return true;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				g.fill(x - 2, y, x + TEXT_W + 2, y + 13, box.fill);
				g.fill(x - 2, y, x, y + 13, box.bar);
				Component c = Component.translatable("fate_tensura_addon.guide.box." + box.label)
						.withStyle((UnaryOperator<net.minecraft.network.chat.Style>) s -> s.withBold(true));
				g.drawString(font, c, x + 4, y + 3, box.bar, false);
			}
		};
	}

	private void boxLines(Box box, String text, List<Piece> out) {
		List<FormattedCharSequence> wrapped = font.split(Component.literal(text), TEXT_W - 12);
		for (int i = 0; i < wrapped.size(); i++) {
			FormattedCharSequence seq = wrapped.get(i);
			boolean first = i == 0;
			out.add(new Piece() {
				@Override
				public int height() {
					return 10;
				}

				@Override
				public boolean keepWithNext() {
					return true;
				}

				@Override
				public void draw(GuiGraphics g, int x, int y, int mx, int my) {
					g.fill(x - 2, y, x + TEXT_W + 2, y + 10, box.fill);
					g.fill(x - 2, y, x, y + 10, box.bar);
					if (first) g.drawString(font, "•", x + 4, y + 1, box.bar, false);
					g.drawString(font, seq, x + 10, y + 1, INK, false);
				}
			});
		}
	}

	private Piece boxEnd(Box box) {
		return new Piece() {
			@Override
			public int height() {
				return 3;
			}

			@Override
			public void draw(GuiGraphics g, int x, int y, int mx, int my) {
				g.fill(x - 2, y, x + TEXT_W + 2, y + 3, box.fill);
				g.fill(x - 2, y, x, y + 3, box.bar);
			}
		};
	}

	/** A recipe from the level's recipe manager, drawn as a 3x3 grid with an arrow to the result.
	 * A missing recipe is not drawn. */
	private class RecipePiece implements Piece {
		private final String id;

		RecipePiece(String id) {
			this.id = id;
		}

		@Override
		public int height() {
			return 60;
		}

		@Override
		public void draw(GuiGraphics g, int x0, int y0, int mouseX, int mouseY) {
			Minecraft mc = Minecraft.getInstance();
			// With no level, or no such recipe, the 60 px are still reserved but left blank.
			if (mc.level == null) return;
			RecipeHolder<?> holder = mc.level.getRecipeManager()
					.byKey(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", id)).orElse(null);
			if (holder == null) return;
			Recipe<?> recipe = holder.value();
			int x = x0 + 15;
			int y = y0 + 3;
			// A shaped recipe's ingredients are stored row by row at its own width. Slot (row,
			// col) is row · w + col, and columns at w or beyond stay empty. With width 2, row 1
			// column 0 is index 2. Other recipes are read as rows of 3.
			int w = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
			NonNullList<Ingredient> ingredients = recipe.getIngredients();
			// Alternatives of an ingredient rotate once per 20 game ticks.
			int tick = (int) (mc.level.getGameTime() / 20);

			g.fill(x - 3, y - 3, x + 95, y + 57, 0x18000000);
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 3; col++) {
					int sx = x + col * 18;
					int sy = y + row * 18;
					g.fill(sx, sy, sx + 17, sy + 17, 0x30000000);
					int i = row * w + col;
					if (col >= w || i >= ingredients.size()) continue;
					ItemStack[] options = ingredients.get(i).getItems();
					if (options.length == 0) continue;
					ItemStack stack = options[tick % options.length];
					g.renderItem(stack, sx, sy);
					if (mouseX >= sx && mouseX < sx + 17 && mouseY >= sy && mouseY < sy + 17) {
						// hovered is only recorded here; render shows the tooltip after every
						// piece is drawn.
						hovered = stack;
					}
				}
			}
			g.drawString(font, "→", x + 59, y + 23, MUTED, false);

			ItemStack result = recipe.getResultItem(mc.level.registryAccess());
			int rx = x + 74;
			int ry = y + 18;
			g.fill(rx - 1, ry - 1, rx + 18, ry + 18, (style.accent() & 0x00FFFFFF) | 0x50000000);
			g.renderItem(result, rx, ry);
			g.renderItemDecorations(font, result, rx, ry);
			if (mouseX >= rx && mouseX < rx + 17 && mouseY >= ry && mouseY < ry + 17) {
				hovered = result;
			}
		}
	}

	/** The members of a block tag, as a grid of items with a tooltip. */
	private class TagPiece implements Piece {
		private static final int PER_ROW = 7;
		private static final int ROWS = 4;

		private final List<ItemStack> stacks = new ArrayList<>();

		TagPiece(String tag) {
			TagKey<Block> key = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", tag));
			Set<Item> seen = new HashSet<>();
			// Items are deduplicated through `seen`, so a block both in the tag and accepted as
			// masonry shows once. Blocks without an item are skipped.
			BuiltInRegistries.BLOCK.getTag(key).ifPresent(set -> set.forEach(h -> add(h.value(), seen)));

			// The workshop tags also show every block that the workshop blueprint accepts as masonry.
			if (tag.equals("workshop_masonry") || tag.equals("workshop_pillar") || tag.equals("workshop_roof")) {
				// Walks the whole block registry each time the book is laid out. The check is
				// given an empty level and the origin, not a real position.
				for (Block block : BuiltInRegistries.BLOCK) {
					if (WorkshopBlueprint.Part.masonry(EmptyBlockGetter.INSTANCE, BlockPos.ZERO,
							block.defaultBlockState())) {
						add(block, seen);
					}
				}
			}
		}

		private void add(Block block, Set<Item> seen) {
			ItemStack stack = new ItemStack(block.asItem());
			if (!stack.isEmpty() && seen.add(stack.getItem())) stacks.add(stack);
		}

		@Override
		public int height() {
			// At most 4 rows, and at least one row even with no blocks. For example, 10 blocks
			// give 2 rows and 2 · 17 + 4 = 38 px.
			int rows = Math.min(ROWS, (stacks.size() + PER_ROW - 1) / PER_ROW);
			return Math.max(1, rows) * 17 + 4;
		}

		@Override
		public void draw(GuiGraphics g, int x0, int y, int mouseX, int mouseY) {
			int per = PER_ROW * ROWS;
			// When there are more blocks than fit, cycle through them as whole pages.
			int shift = 0;
			Minecraft mc = Minecraft.getInstance();
			if (stacks.size() > per && mc.level != null) {
				int pages = (stacks.size() + per - 1) / per;
				// Flips to the next block of 28 every 40 ticks. With 30 blocks there are 2 pages,
				// and the second shows 2.
				shift = (int) (mc.level.getGameTime() / 40 % pages) * per;
			}
			int x = x0 + 1;
			for (int i = 0; i < per && shift + i < stacks.size(); i++) {
				int sx = x + (i % PER_ROW) * 17;
				int sy = y + 2 + (i / PER_ROW) * 17;
				g.fill(sx, sy, sx + 16, sy + 16, 0x18000000);
				ItemStack stack = stacks.get(shift + i);
				g.renderItem(stack, sx, sy);
				if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) hovered = stack;
			}
		}
	}

	/** A row of items. Unknown ids are skipped. */
	private class ItemsPiece implements Piece {
		private final List<ItemStack> stacks = new ArrayList<>();

		ItemsPiece(String ids) {
			for (String id : ids.split(",")) {
				ResourceLocation rl = ResourceLocation.tryParse(id.trim());
				if (rl == null) continue;
				Optional<Item> item = BuiltInRegistries.ITEM.getOptional(rl);
				item.ifPresent(i -> stacks.add(new ItemStack(i)));
			}
		}

		@Override
		public int height() {
			return 21;
		}

		@Override
		public void draw(GuiGraphics g, int x0, int y, int mouseX, int mouseY) {
			// Only the first 7 items are drawn, centred as a group.
			int n = Math.min(stacks.size(), 7);
			int x = x0 + (TEXT_W - n * 18) / 2;
			for (int i = 0; i < n; i++) {
				int sx = x + i * 18;
				int sy = y + 2;
				g.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0x20000000);
				g.renderItem(stacks.get(i), sx, sy);
				if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
					hovered = stacks.get(i);
				}
			}
		}
	}

// Lifecycle and turning pages

	@Override
	protected void init() {
		// init runs again on resize, so the layout, the links and the buttons are rebuilt from
		// scratch each time.
		layout();
		left = (width - BOOK_W) / 2;
		// Kept at least MARGIN from the top so the contents tab, which sits 11 px above the book,
		// stays on screen.
		top = Math.max(MARGIN, (height - BOOK_H) / 2);
		back = addRenderableWidget(new PageButton(left + 14, top + BOOK_H - 22, false, b -> turn(-1), true));
		next = addRenderableWidget(new PageButton(left + BOOK_W - 37, top + BOOK_H - 22, true, b -> turn(1), true));

		// Reopen where it was left, clamped to the spreads that exist now.
		spread = Math.min(LAST_SPREAD.getOrDefault(book, 0), spreads() - 1);
		update();
	}

	private int spreads() {
		// Rounds up; 7 sheets make 4 spreads, the last with an empty right page.
		return (sheets.size() + 1) / 2;
	}

	private void turn(int by) {
		spread = Math.max(0, Math.min(spreads() - 1, spread + by));
		update();
	}

	private void open(int sheet) {
		spread = sheet / 2;
		update();
	}

	private void update() {
		// Needs next and back to exist, so it may only run after init has created them.
		next.visible = spread < spreads() - 1;
		back.visible = spread > 0;
		LAST_SPREAD.put(book, spread);
	}

	/** The contents tab above the book, shown once the reader is past the contents. */
	private boolean overContents(double mx, double my) {
		int x = left + EDGE + MARGIN;
		int y = top - 11;
		// The tab works only on spreads after the one that holds the first contents sheet.
		return spread > tocStart / 2 && mx >= x && mx < x + 62 && my >= y && my < y + 13;
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		if (button == 0) {
			if (overContents(mx, my)) {
				open(tocStart);
				return true;
			}
			for (Link link : links) {
				if (link.over(mx, my)) {
					open(link.sheet());
					Minecraft.getInstance().getSoundManager()
							.play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
					return true;
				}
			}
		}
		return super.mouseClicked(mx, my, button);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double dx, double dy) {
		// Scrolling up turns back. The scroll is always consumed.
		if (dy != 0) turn(dy > 0 ? -1 : 1);
		return true;
	}

	@Override
	public boolean keyPressed(int key, int scan, int modifiers) {
		if (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_LEFT) {
			turn(-1);
			return true;
		}
		if (key == GLFW.GLFW_KEY_PAGE_DOWN || key == GLFW.GLFW_KEY_RIGHT) {
			turn(1);
			return true;
		}
		if (key == GLFW.GLFW_KEY_HOME) {
			open(tocStart);
			return true;
		}
		return super.keyPressed(key, scan, modifiers);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps ticking while the book is open, so the recipe and tag cycling keeps
		// moving.
		return false;
	}

// Drawing

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		// Drawn before the cover, so the cover hides the tab's lower 5 px and it looks tucked
		// behind the book.
		if (spread > tocStart / 2) {
			boolean over = overContents(mouseX, mouseY);
			int x = left + EDGE + MARGIN;
			int y = top - 11;
			g.fill(x, y, x + 62, y + 16, over ? lighten(style.accent()) : style.accent());
			g.drawString(font, Component.translatable("fate_tensura_addon.guide.contents"), x + 6, y + 3, PAPER, false);
		}

		// Opaque cover with a thin border lighter than the cover.
		g.fill(left, top, left + BOOK_W, top + BOOK_H, style.cover());
		g.fill(left + 2, top + 2, left + BOOK_W - 2, top + BOOK_H - 2, lighten(style.cover()));
		g.fill(left + 3, top + 3, left + BOOK_W - 3, top + BOOK_H - 3, style.cover());

		// The paper: a cream page inside a darker edge, and a soft shadow at the spine.
		for (int side = 0; side < 2; side++) {
			int px = left + EDGE + side * PAGE_W;
			int py = top + EDGE;
			g.fill(px, py, px + PAGE_W, py + PAGE_H, PAPER_EDGE);
			// Each page is inset 2 px on its outer side only, so the darker edge shows at the
			// outside and the pages meet at the spine.
			g.fill(px + (side == 0 ? 2 : 0), py + 1, px + PAGE_W - (side == 0 ? 0 : 2), py + PAGE_H - 1, PAPER);
		}
		int spine = left + EDGE + PAGE_W;
		for (int i = 0; i < 8; i++) {
			// The shadow fades from alpha 48 next to the spine to 6 eight pixels away.
			int alpha = (8 - i) * 6;
			g.fill(spine - i - 1, top + EDGE, spine - i, top + EDGE + PAGE_H, alpha << 24);
			g.fill(spine + i, top + EDGE, spine + i + 1, top + EDGE + PAGE_H, alpha << 24);
		}
	}

	private static int lighten(int argb) {
		int r = Math.min(255, ((argb >> 16) & 0xFF) + 40);
		int g = Math.min(255, ((argb >> 8) & 0xFF) + 40);
		int b = Math.min(255, (argb & 0xFF) + 40);
		// Keeps alpha and adds 40 to each channel, capped at 255. For example, 0xFF203040 becomes
		// 0xFF485868.
		return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// Background and widgets are drawn first; the pages are drawn over them.
		super.render(g, mouseX, mouseY, partialTick);
		links.clear();
		hovered = ItemStack.EMPTY;
		for (int side = 0; side < 2; side++) {
			int index = spread * 2 + side;
			if (index >= sheets.size()) continue;
			Sheet sheet = sheets.get(index);
			int px = left + EDGE + side * PAGE_W;
			int py = top + EDGE;
			int x = px + MARGIN;

			if (!sheet.header().isEmpty()) {
				String header = font.plainSubstrByWidth(sheet.header(), TEXT_W);
				g.drawString(font, header, x + (TEXT_W - font.width(header)) / 2, py + 6, MUTED, false);
				g.fill(x + 10, py + 16, x + TEXT_W - 10, py + 17, 0x30000000);
			}

			int y = py + TOP;
			for (Piece p : sheet.pieces()) {
				p.draw(g, x, y, mouseX, mouseY);
				y += p.height();
			}

			// The title sheet carries no page number.
			if (index > 0) {
				String number = String.valueOf(index + 1);
				g.drawString(font, number, px + (PAGE_W - font.width(number)) / 2, py + PAGE_H - 12, MUTED, false);
			}
		}
		if (!hovered.isEmpty()) {
			g.renderTooltip(font, hovered, mouseX, mouseY);
		}
	}

}
