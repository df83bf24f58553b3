package org.cyvitix.fate_tensura_addon.magus.rune;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn.PrimordialRuneSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.network.RunePayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

/**
 * The Rune magecraft — a rune master chains runes into an inscription, saves it in a slot, then
 * channels it to cast the magecraft that combination resolves to.
 *
 * <ul>
 *   <li><b>Casting.</b> Cycling modes selects a saved <b>inscription slot</b>; holding and releasing
 *       channels it. Each slot costs magicule by its <em>density</em> (length², costlier for stone,
 *       Eihwaz, and a primordial inscription).</li>
 *   <li><b>Length.</b> An inscription takes a number of runes bounded by the caster's mastery and
 *       affinity (up to four, or five with the Primordial seal); its length sets its magic tier.</li>
 *   <li><b>The Primordial seal ({@link PrimordialRuneSkill}).</b> Only a caster with the seal can use
 *       {@linkplain Rune#primordial primordial runes}.</li>
 *   <li><b>Composition.</b> The inscription resolves to one {@link RuneSpell}, cast through
 *       {@link RuneCasting}.</li>
 *   <li><b>Tablet.</b> Shift-pressing opens the slot editor with the known runes, the saved slots and
 *       the recorded {@link Formula}s.</li>
 * </ul>
 */
public class RuneMagecraftSkill extends Magecraft {
	/** How many inscription slots a caster can save. */
	public static final int SLOTS = 6;

	/**
	 * Slots are stored as a list of compound tags under this key in the skill instance's tag.
	 */
	private static final String SLOT_TAG = "RuneSlots";

	@Override
	public MagecraftCategory category() {
		return MagecraftCategory.MAGECRAFT;
	}

	@Override
	public MagecraftField field() {
		return MagecraftField.RUNE;
	}

	@Override
	public FateMagicTier[] rankRange() {
		return new FateMagicTier[]{FateMagicTier.LESSER, FateMagicTier.GREATER};
	}

	@Override
	public double learningDifficulty() {
		return 1.5;
	}

	// ---- Modes = inscription slots ------------------------------------------------------------

	/** One mode per saved slot. */
	@Override
	public int getModes(ManasSkillInstance instance) {
		return SLOTS;
	}

	@Override
	public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
		// Wraps both ways across the six slots: forward from 5 gives 0, reverse from 0 gives 5.
		// Callers are expected to pass a mode of 0 or more.
		return reverse ? (mode + SLOTS - 1) % SLOTS : (mode + 1) % SLOTS;
	}

	@Override
	public String getModeId(ManasSkillInstance instance, int mode) {
		// floorMod keeps ids in rune_slot_1 to rune_slot_6 even for a negative or oversized mode.
		return "rune_slot_" + (Math.floorMod(mode, SLOTS) + 1);
	}

	// ---- Slots --------------------------------------------------------------------------------

	public static Inscription slot(ManasSkillInstance instance, int mode) {
		// Type 10 is the NBT compound tag. A missing key yields an empty list, so every slot then
		// reads as empty.
		ListTag slots = instance.getOrCreateTag().getList(SLOT_TAG, 10);
		int i = Math.floorMod(mode, SLOTS);
		// Never returns null. A slot that was never saved reads as an empty AIR inscription, which
		// callers test with isEmpty.
		return i < slots.size() ? Inscription.load(slots.getCompound(i)) : new Inscription(Inscription.Medium.AIR, List.of());
	}

	public static void setSlot(ManasSkillInstance instance, int mode, Inscription ins) {
		CompoundTag tag = instance.getOrCreateTag();
		ListTag slots = tag.getList(SLOT_TAG, 10);
		while (slots.size() < SLOTS) slots.add(new Inscription(Inscription.Medium.AIR, List.of()).save());
		slots.set(Math.floorMod(mode, SLOTS), ins.save());
		// Written back because getList hands out a new list when the key is absent, and edits to
		// that list would otherwise be lost.
		tag.put(SLOT_TAG, slots);
		instance.markDirty();
	}

	// ---- Mastery and length -------------------------------------------------------------------

	/** The caster's Rune instance, if they can still invoke it (mastery ≥ 0); null otherwise. */
	@Nullable
	public static ManasSkillInstance instanceOf(LivingEntity entity) {
		return SkillAPI.getSkillsFrom(entity).getSkill((ManasSkill) MagecraftSkills.RUNE_MAGECRAFT.get())
				.filter(i -> i.getMastery() >= 0)
				.orElse(null);
	}

	/** Fraction of max mastery, 0–1. */
	public static double mastery(ManasSkillInstance instance) {
		// Clamped to 0–1. A max mastery below 1 is treated as 1 to avoid dividing by zero.
		return Math.max(0, Math.min(1, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
	}

	/**
	 * The longest inscription the caster may chant: one rune plus up to three more with mastery, one
	 * more for a Rune specialty, capped at four. A caster with the Primordial seal gains one more rune
	 * and a cap of five.
	 */
	public int maxLength(ManasSkillInstance instance, LivingEntity entity) {
		// The epsilon lets a fraction such as 2/3, which times 3 lands just under 2.0, still floor
		// to 2. Mastery 0 gives 1 rune, 0.34 gives 2, 1.0 gives 4.
		int n = 1 + (int) Math.floor(3 * mastery(instance) + 1.0e-6);
		if (affinity(entity, 0) == MagusAffinity.SPECIALTY) n++;
		boolean primordial = PrimordialRuneSkill.has(entity);
		// Full mastery with specialty and the seal gives 4+1+1=6, capped to 5. Without the seal,
		// full mastery with specialty gives 5, capped to 4.
		return Math.min(primordial ? 5 : 4, n + (primordial ? 1 : 0));
	}

	/**
	 * An inscription is castable (and storable) only when it fits {@link #maxLength}, uses primordial
	 * runes only with the Cuchulainn seal, and every ordinary rune is known at the caster's mastery.
	 */
	public boolean valid(ManasSkillInstance instance, LivingEntity entity, Inscription ins) {
		// The same check runs when saving and when casting, so a slot saved earlier can stop being
		// castable if mastery, affinity or the seal changes.
		if (ins.runes().size() > maxLength(instance, entity)) return false;
		double m = mastery(instance);
		boolean primordial = PrimordialRuneSkill.has(entity);
		// A primordial inscription needs the seal; ordinary runes must be known at the caster's mastery.
		if (ins.primordial() && !primordial) return false;
		for (Interp i : ins.runes()) {
			// A primordial rune depends only on the seal, never on mastery. An ordinary rune
			// depends only on mastery.
			if (i.rune.primordial() ? !primordial : !Rune.known(i.rune, m)) return false;
		}
		return true;
	}

	// ---- Cost ---------------------------------------------------------------------------------

	/** Inscription-density magicule cost: grows with the square of the length, and is raised for Eihwaz, a stone medium and a primordial inscription. */
	@Override
	public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
		Inscription ins = slot(instance, mode);
		int n = ins.runes().size();
		if (n == 0) return 0;
		// The multipliers stack. Three runes cost 1800; with Eihwaz 5400, on stone 8100,
		// primordial 24300. An empty slot costs 0.
		double cost = 200.0 * n * n;
		if (ins.runes().contains(Interp.EIHWAZ_RESURRECTION)) cost *= 3;
		if (ins.medium() == Inscription.Medium.STONE) cost *= 1.5;
		if (ins.primordial()) cost *= 3; // a primordial inscription is an extravagance
		return cost;
	}

	// ---- Tier ---------------------------------------------------------------------------------

	@Override
	public FateMagicTier magicTier(@Nullable LivingEntity caster, int mode) {
		if (caster == null) return FateMagicTier.LESSER;
		ManasSkillInstance instance = instanceOf(caster);
		Inscription carved = instance == null ? null : slot(instance, mode);
		// A primordial inscription returns here, so the specialty lift below never applies to it.
		// Its tier may reach MAGIC.
		if (carved != null && carved.primordial()) return RuneSpell.tier(Math.max(1, carved.runes().size()), true);
		// An empty slot or a missing instance is priced as a single rune, which is LESSER.
		FateMagicTier tier = RuneSpell.tier(carved == null ? 1 : Math.max(1, carved.runes().size()));
		// Rune master: the Rune specialty lifts the tier by one, up to GREATER (a primordial
		// inscription is returned above and is not lifted).
		if (tier.ordinal() < FateMagicTier.GREATER.ordinal() && affinity(caster, mode) == MagusAffinity.SPECIALTY) {
			// Relies on LESSER, MEDIUM and GREATER being consecutive in the enum.
			return FateMagicTier.values()[tier.ordinal() + 1];
		}
		return tier;
	}

	/** A longer chant, a heavier cast — the cast time scales with the inscription's tier. */
	@Override
	protected int castTicks(ManasSkillInstance instance, LivingEntity entity, int mode) {
		// Uses the tier without the primordial or specialty adjustments. One rune takes 10 ticks,
		// two or three take 20, four or more take 40.
		return switch (RuneSpell.tier(Math.max(1, slot(instance, mode).runes().size()))) {
			case LESSER -> 10;
			case MEDIUM -> 20;
			default -> 40;
		};
	}

	// Training is scaled by the ratio of the Medium to the Greater rank speed.

	@Override
	public double getDefaultLearningIncrement(ManasSkillInstance instance, LivingEntity entity, int mode) {
		// The same factor is applied to mastery below, so learning and mastery progress at the
		// same relative rate.
		return super.getDefaultLearningIncrement(instance, entity, mode)
				* rankSpeed(FateMagicTier.MEDIUM) / rankSpeed(FateMagicTier.GREATER);
	}

	@Override
	protected double getDefaultMasteryIncrement(ManasSkillInstance instance, LivingEntity entity, int mode) {
		return super.getDefaultMasteryIncrement(instance, entity, mode)
				* rankSpeed(FateMagicTier.MEDIUM) / rankSpeed(FateMagicTier.GREATER);
	}

	// ---- Input handling -----------------------------------------------------------------------

	/** Shift-pressing edits the current slot; a plain press arms it for a channeled cast. */
	@Override
	public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
		if (entity.isShiftKeyDown()) {
			// Shift never falls through to casting. Only a server player with non-negative mastery
			// gets the tablet; other entities do nothing.
			if (entity instanceof ServerPlayer player && instance.getMastery() >= 0) openTablet(player, instance, mode);
			return;
		}
		super.onPressed(instance, entity, keyNumber, mode);
	}

	@Override
	public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
		// Returning false stops the channel, so an empty slot is never charged.
		if (entity.isShiftKeyDown() || slot(instance, mode).isEmpty()) return false;
		return super.onHeld(instance, entity, heldTicks, mode);
	}

	@Override
	public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
		if (entity.isShiftKeyDown()) return;
		if (slot(instance, mode).isEmpty()) {
			// mode+1 shows the slot number 1–6, matching the names from getModeId.
			RuneCasting.message(entity, "fate_tensura_addon.rune.empty_slot", mode + 1);
			return;
		}
		super.onRelease(instance, entity, heldTicks, keyNumber, mode);
	}

	@Override
	protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
		// Casting only runs on the server side.
		if (!(entity.level() instanceof ServerLevel level)) return;
		Inscription ins = slot(instance, mode);
		if (ins.isEmpty()) return;
		// Runs again at cast time because the caster's mastery, affinity or seal can change after
		// a slot was saved.
		if (!valid(instance, entity, ins)) {
			RuneCasting.message(entity, "fate_tensura_addon.rune.beyond_you");
			return;
		}

		RuneSpell spell = RuneSpell.resolve(ins, mastery(instance), potency(entity, mode));
		if (spell == null) {
			RuneCasting.message(entity, "fate_tensura_addon.rune.no_core");
			return;
		}

		// The cost is read before the energy check so the refund below can return the same amount.
		double cost = getMagiculeCost(entity, instance, mode);
		if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

		// If the spell cannot be cast, refund the cost so a failed cast spends no magicule.
		if (!RuneCasting.cast(level, new RuneCasting.Caster(entity, instance, mode), spell)) {
			IExistence existence = TensuraStorages.getExistenceFrom(entity);
			if (existence != null) {
				// The refund is capped at the caster's maximum magicule.
				existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(entity), existence.getMagicule() + cost));
				existence.markDirty();
			}
			return;
		}

		// Cooldown grows with the inscription length.
		instance.setCoolDown(1 + 2 * (ins.runes().size() - 1), mode);
		// Mastery is only gained from a cast that went through.
		instance.addMasteryPoint(entity);
		instance.markDirty();
	}

	// ---- Editor -------------------------------------------------------------------------------

	public void openTablet(ServerPlayer player, ManasSkillInstance instance, int mode) {
		CompoundTag data = new CompoundTag();
		ListTag known = new ListTag();
		double m = mastery(instance);
		boolean primordial = PrimordialRuneSkill.has(player);
		for (Rune r : Rune.values()) {
			// Primordial runes appear only with the Cuchulainn seal; ordinary runes once known at this mastery.
			if (r.primordial() ? primordial : Rune.known(r, m)) known.add(StringTag.valueOf(r.id()));
		}
		data.putBoolean("Primordial", primordial);
		data.put("Known", known);
		data.putInt("MaxLength", maxLength(instance, player));
		// Normalised the same way slot() normalises it, so the tablet highlights an existing slot.
		data.putInt("Selected", Math.floorMod(mode, SLOTS));
		ListTag slots = new ListTag();
		// All six slots are always sent; unsaved ones go as empty AIR inscriptions.
		for (int i = 0; i < SLOTS; i++) slots.add(slot(instance, i).save());
		data.put("Slots", slots);
		// The bound book: which Formulas this caster has recorded.
		ListTag book = new ListTag();
		for (Formula f : Formula.values()) {
			if (Formula.known(instance, f)) book.add(StringTag.valueOf(f.id()));
		}
		data.put("Book", book);
		PacketDistributor.sendToPlayer(player, new RunePayloads.Open(data), new CustomPacketPayload[0]);
	}

	/** Called from the network: validate and store a slot, then reopen the tablet. */
	public static void save(ServerPlayer player, int mode, CompoundTag raw) {
		ManasSkillInstance instance = instanceOf(player);
		// instanceOf is null when the skill is absent or its mastery is negative.
		if (instance == null || !(instance.getSkill() instanceof RuneMagecraftSkill skill)) return;
		// Unlike slot(), an out-of-range index from the network is rejected rather than wrapped.
		if (mode < 0 || mode >= SLOTS) return;
		Inscription ins = Inscription.load(raw);
		// A rejected inscription is dropped silently, and the tablet is not reopened.
		if (!skill.valid(instance, player, ins)) return;
		setSlot(instance, mode, ins);
		skill.openTablet(player, instance, mode);
	}

	/** The runes a caster of at least {@code mastery} would see unlocked, in {@link Rune#ORDER}. */
	public static List<Rune> knownRunes(double mastery) {
		List<Rune> out = new ArrayList<>();
		for (Rune r : Rune.ORDER) if (Rune.known(r, mastery)) out.add(r);
		return out;
	}
}
