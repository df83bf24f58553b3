package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.jetbrains.annotations.Nullable;

/**
 * A single <b>magecraft</b> composed from a rune {@link Inscription}. The inscription's <b>core</b> rune
 * names the magecraft; its <b>medium</b> and <b>length</b> shape its area, strength and duration; and
 * every other rune modifies it (element, riders, latency, homing, barrier, pulses). An inscription with
 * no core rune resolves to no magecraft at all.
 *
 * <p>This is a <b>plain, transient composition</b>, not a skill instance. {@linkplain #resolve}
 * builds it once per cast; {@linkplain #save}/{@linkplain #load} round-trip it onto a projectile
 * entity so a delivered spell carries its full recipe.</p>
 */
public final class RuneSpell {
	public final Inscription inscription;
	/** Damage element (the core's, overridden by secondary runes; a Thurisaz thorn only if none is set). */
	public Interp.Element element;
	/** Secondary rider effects. */
	public final EnumSet<Interp.Rider> riders = EnumSet.noneOf(Interp.Rider.class);
	/** Effect strength: base × (1+0.4×(N−1)) × potency. */
	public float power;
	/** Area-of-effect radius (0 = single target); from the core and medium, widened by length and Hagalaz. */
	public double radius;
	/** How long the effect lasts (ticks). */
	public int duration;
	/** The range of the spell; doubled by Raido. */
	public double range;
	/** Jera: the effect is held latent. */
	public boolean latent;
	/** Othala: the effect is tied to a home point. */
	public boolean homeland;
	/** Tiwaz/Nauthiz: the spell raises a barrier. */
	public boolean barrier;
	/** Raido: the spell homes in on its target. */
	public boolean homing;
	/** Thurisaz: the inscription carries thorns. */
	public boolean thorns;
	/** How many pulses the spell strikes with (Hagalaz raises it to 3). */
	public int pulses = 1;

	/**
	 * The element starts as the core's, so resolve and load only need to override it.
	 */
	private RuneSpell(Inscription inscription, Interp core) {
		this.inscription = inscription;
		this.core = core;
		this.element = core.element;
	}

	public int length() {
		return inscription.runes().size();
	}

	public Inscription.Medium medium() {
		return inscription.medium();
	}

	/** The <b>core</b> this magecraft is built on; an inscription without one never becomes a spell. */
	public final Interp core;

	/**
	 * The <b>magic tier</b> a spell of {@code length} runes deals at: 1 rune = Lesser, 2–3 = Medium,
	 * 4 or more = Greater; a {@linkplain Inscription#primordial() primordial} inscription is one tier
	 * higher, up to {@link FateMagicTier#MAGIC}.
	 */
	public static FateMagicTier tier(int length, boolean primordial) {
		FateMagicTier t = tier(length);
		// Steps up one ordinal and is clamped at MAGIC. Four primordial runes give the tier after
		// GREATER.
		return primordial ? FateMagicTier.values()[Math.min(FateMagicTier.MAGIC.ordinal(), t.ordinal() + 1)] : t;
	}

	public static FateMagicTier tier(int length) {
		// Zero or a negative length counts as LESSER.
		return length <= 1 ? FateMagicTier.LESSER
			: length <= 3 ? FateMagicTier.MEDIUM
			: FateMagicTier.GREATER;
	}

	public FateMagicTier tier() {
		return tier(length(), inscription.primordial());
	}

	// ---- Resolution ---------------------------------------------------------------------------

	/**
	 * Resolve an inscription to a magecraft, or {@code null} if it names no core rune. The core sets
	 * the element, base radius and rider; every other rune then modifies the spell: Jera makes it
	 * latent, Inguz and Uruz raise its power, Othala ties it to a home, Raido doubles its range and
	 * makes it home in, Hagalaz adds pulses and area, Tiwaz/Nauthiz raise a barrier, and the rest
	 * contribute their element and rider.
	 */
	@Nullable
	public static RuneSpell resolve(Inscription ins, double mastery, double potency) {
		Interp core = ins.core();
		if (core == null) return null;
		RuneSpell s = new RuneSpell(ins, core);
		int n = ins.runes().size();

		// Effect strength: base × (1 + 0.4×(N−1)) × potency, ×2 for a primordial inscription.
		s.power = (float) ((30 + 30 * mastery) * (1 + 0.4 * (n - 1)) * potency * (ins.primordial() ? 2.0 : 1.0));
		// One rune lasts 400 ticks, three runes 800, five runes 1200.
		s.duration = (int) (400 * (1 + 0.5 * (n - 1)));
		s.range = 32;

		// Sense and ward cores always have an area; other cores only on a GROUND medium.
		s.radius = switch (core.nature) {
			// Three runes give a sense radius of 20; a ward core at that length gives 7.
			case SENSE -> 12 + 4.0 * (n - 1); // length widens the locate reach
			case WARD -> 4 + 1.5 * (n - 1);   // dome grows with length
			// Off the ground, these cores are single-target, with radius 0.
			default -> ins.medium() == Inscription.Medium.GROUND ? 4 + 1.5 * (n - 1) : 0;
		};
		if (core.rider != Interp.Rider.NONE) s.riders.add(core.rider); // the core rune colours the whole spell
		s.thorns = ins.runes().contains(Interp.THURISAZ_THORNS);
		if (core == Interp.HAGALAZ_STORM) {
			// Storm mode: three pulses over at least a small area.
			s.pulses = 3;
			s.radius = Math.max(s.radius, 3);
		}
		if (core == Interp.TIWAZ_DIVINE_PROTECTION || core == Interp.NAUTHIZ_FORBID) {
			s.barrier = true;
		}

		// Secondaries: every rune except the first occurrence of the core.
		boolean coreSeen = false;
		for (int k = 0; k < n; k++) {
			Interp i = ins.runes().get(k);
			if (i == core && !coreSeen) {
				coreSeen = true;
				continue;
			}
			switch (i) {
				case JERA_LATENT -> s.latent = true;
				// Multipliers compound: two Uruz give ×2.25. Inguz gets ×1.3 only in the last
				// position.
				case INGUZ_COMPLETION -> s.power *= k == n - 1 ? 1.3F : 1.1F; // stronger as the closing rune
				case OTHALA_HOMELAND -> s.homeland = true;
				case URUZ_CREATION -> s.power *= 1.5F;
				case RAIDO_PATH -> {
					s.range *= 2.0;
					s.homing = true;
				}
				case HAGALAZ_STORM -> {
					s.pulses = Math.max(s.pulses, 3);
					// A radius of 0 becomes 4 and a radius of 7 becomes 9, so each Hagalaz
					// secondary adds 2.
					s.radius = Math.max(s.radius, 2) + 2;
					// Hail is only a fallback. A later rune's element still overrides it.
					if (s.element == Interp.Element.NONE) s.element = Interp.Element.HAIL;
				}
				case TIWAZ_DIVINE_PROTECTION, NAUTHIZ_FORBID -> s.barrier = true;
				default -> {
					// A secondary rune's element overrides the current one; a thorn element only
					// applies when no element is set yet.
					if (i.element != Interp.Element.NONE
							&& (i.element != Interp.Element.THORN || s.element == Interp.Element.NONE)) {
						s.element = i.element;
					}
					if (i.rider != Interp.Rider.NONE) s.riders.add(i.rider);
				}
			}
		}

		// A thunder spell without an area stays single-target.
		if (s.element == Interp.Element.THUNDER && s.radius <= 0) s.radius = 0;
		return s;
	}

	// ---- Persistence on a projectile ----------------------------------------------------------

	public CompoundTag save() {
		CompoundTag t = new CompoundTag();
		t.put("Ins", inscription.save());
		t.putString("Element", element.name());
		t.putFloat("Power", power);
		t.putDouble("Radius", radius);
		t.putInt("Duration", duration);
		t.putDouble("Range", range);
		t.putBoolean("Latent", latent);
		t.putBoolean("Homeland", homeland);
		t.putBoolean("Barrier", barrier);
		t.putBoolean("Homing", homing);
		t.putBoolean("Thorns", thorns);
		t.putInt("Pulses", pulses);
		// Riders are stored by ordinal, so reordering Interp.Rider changes what saved spells load.
		int[] r = riders.stream().mapToInt(Enum::ordinal).toArray();
		t.putIntArray("Riders", r);
		return t;
	}

	@Nullable
	public static RuneSpell load(CompoundTag t) {
		Inscription ins = Inscription.load(t.getCompound("Ins"));
		Interp core = ins.core();
		// A tag whose inscription has no core loads as null rather than as a spell.
		if (core == null) return null; // a spell is always built from a core
		RuneSpell s = new RuneSpell(ins, core);
		try {
			s.element = Interp.Element.valueOf(t.getString("Element"));
		} catch (IllegalArgumentException e) {
			// An unrecognised element name falls back to the core's element.
			s.element = core.element;
		}
		// Missing keys load as 0 or false, as CompoundTag's getters return defaults.
		s.power = t.getFloat("Power");
		s.radius = t.getDouble("Radius");
		s.duration = t.getInt("Duration");
		s.range = t.getDouble("Range");
		s.latent = t.getBoolean("Latent");
		s.homeland = t.getBoolean("Homeland");
		s.barrier = t.getBoolean("Barrier");
		s.homing = t.getBoolean("Homing");
		s.thorns = t.getBoolean("Thorns");
		// At least one pulse, even when the tag is missing.
		s.pulses = Math.max(1, t.getInt("Pulses"));
		for (int o : t.getIntArray("Riders")) {
			// Ordinals outside the current Rider range are skipped.
			if (o >= 0 && o < Interp.Rider.values().length) s.riders.add(Interp.Rider.values()[o]);
		}
		return s;
	}

}
