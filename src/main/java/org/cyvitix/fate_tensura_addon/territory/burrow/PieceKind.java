package org.cyvitix.fate_tensura_addon.territory.burrow;

import org.jetbrains.annotations.Nullable;

/**
 * The kinds of burrow pieces.
 *
 * Columns, in order: id, shape, width, depth, layers, variants, beds, meals, whether a luxury variant exists, and the minimum
 * quality at which the piece is unlocked.
 */
public enum PieceKind {
	/**
	 * For example, SHAFT spans two layers, and DORMITORY is two wide with 8 beds.
	 */
	HALL("hall", Shape.ROOM, 2, 2, 1, 1, 0, 0, false, 0),
	EXIT("exit", Shape.EXIT, 1, 1, 1, 2, 0, 0, false, 0),
	PASSAGE("passage", Shape.PASSAGE, 1, 1, 1, 1, 0, 0, false, 0),
	SHELTER("shelter", Shape.ROOM, 1, 1, 1, 4, 3, 0, true, 0),
	DORMITORY("dormitory", Shape.ROOM, 2, 1, 1, 3, 8, 0, true, 0),
	KITCHEN("kitchen", Shape.ROOM, 1, 1, 1, 4, 0, 4, true, 0),
	GREAT_KITCHEN("great_kitchen", Shape.ROOM, 2, 1, 1, 3, 0, 10, true, 0),
	STORAGE("storage", Shape.ROOM, 1, 1, 1, 4, 0, 0, true, 0),
	SHRINE("shrine", Shape.ROOM, 1, 1, 1, 3, 0, 0, true, 0),
	PITFALL("pitfall", Shape.ROOM, 1, 1, 1, 2, 0, 0, false, 0),
	SHAFT("shaft", Shape.ROOM, 1, 1, 2, 1, 0, 0, false, 0),
	// staffed rooms
	INFIRMARY("infirmary", Shape.ROOM, 1, 1, 1, 1, 0, 0, false, 1),
	WORKSHOP("workshop", Shape.ROOM, 1, 1, 1, 1, 0, 0, false, 1),
	BATHHOUSE("bathhouse", Shape.ROOM, 2, 1, 1, 1, 0, 0, false, 2),
	RICE_PADDY("rice_paddy", Shape.ROOM, 2, 1, 1, 1, 0, 0, false, 2),
	TREASURY("treasury", Shape.ROOM, 1, 1, 1, 1, 0, 0, false, 3),
	// traps
	DART_TRAP("dart_trap", Shape.ROOM, 1, 1, 1, 1, 0, 0, false, 0),
	SNARE("snare", Shape.ROOM, 1, 1, 1, 1, 0, 0, false, 1),
	PEPPER_TRAP("pepper_trap", Shape.ROOM, 1, 1, 1, 1, 0, 0, false, 2);

	/**
	 * Quality from which the luxury variant becomes available.
	 */
	public static final int LUXURY_QUALITY = 2;

	public enum Shape {ROOM, PASSAGE, EXIT}

	public final String id;
	public final Shape shape;
	public final boolean room;
	public final int w, d, layers, variants, beds, meals;
	/**
	 * Has a luxury variant (the last one).
	 */
	public final boolean luxury;
	/**
	 * Lowest quality at which the piece is unlocked.
	 */
	public final int minQuality;

	PieceKind(String id, Shape shape, int w, int d, int layers, int variants, int beds, int meals, boolean luxury, int minQuality) {
		this.id = id;
		this.shape = shape;
		// Only ROOM-shaped kinds count as rooms; PASSAGE and EXIT do not.
		this.room = shape == Shape.ROOM;
		this.w = w;
		this.d = d;
		this.layers = layers;
		this.variants = variants;
		this.beds = beds;
		this.meals = meals;
		this.luxury = luxury;
		this.minQuality = minQuality;
	}

	/**
	 * Every kind but the hall can be planned.
	 */
	public boolean plannable() {
		return this != HALL;
	}

	public boolean unlocked(int quality) {
		return quality >= minQuality;
	}

	/**
	 * Number of variants available; the luxury one is withheld below {@link #LUXURY_QUALITY}.
	 */
	public int variants(int quality) {
		// For example, SHELTER offers 3 variants below quality 2 and all 4 from quality 2.
		return luxury && quality < LUXURY_QUALITY ? variants - 1 : variants;
	}

	/**
	 * Whether this variant is the luxury one.
	 */
	public boolean isLuxury(int variant) {
		// The luxury variant is always the highest index.
		return luxury && variant == variants - 1;
	}

	/**
	 * Bonus from the piece's style, scaled by its width.
	 */
	private int finish(int style) {
		// Style 0 gives 0, styles 1–2 give 1 and style 3+ gives 2, then this is multiplied by
		// width. A DORMITORY at style 3 gains 4.
		return ((style >= 1 ? 1 : 0) + (style >= 3 ? 1 : 0)) * w;
	}

	public int beds(int variant, int style) {
		// Kinds with no base beds stay at 0. A luxury DORMITORY at style 3 has 8 + 1 + 4 = 13
		// beds.
		return beds > 0 ? beds + (isLuxury(variant) ? 1 : 0) + finish(style) : 0;
	}

	public int meals(int variant, int style) {
		return meals > 0 ? meals + (isLuxury(variant) ? 1 : 0) + finish(style) : 0;
	}

	/**
	 * How many residents the piece needs.
	 */
	public int staff() {
		return switch (this) {
			case INFIRMARY, WORKSHOP, BATHHOUSE, TREASURY -> 1;
			case RICE_PADDY -> 2;
			default -> 0;
		};
	}

	public boolean trap() {
		return this == PITFALL || this == DART_TRAP || this == SNARE || this == PEPPER_TRAP;
	}

	@Nullable
	public static PieceKind byId(String id) {
		// Linear search; an unknown id yields null.
		for (PieceKind k : values()) if (k.id.equals(id)) return k;
		return null;
	}
}
