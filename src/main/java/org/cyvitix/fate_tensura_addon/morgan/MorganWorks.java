package org.cyvitix.fate_tensura_addon.morgan;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.ability.magecraft.morgan.RhongomyniadSkill;
import org.cyvitix.fate_tensura_addon.entity.morgan.ThoughtformEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * Makes a work, paid for with magicules from the Throne reservoir and the player's Existence.
 *
 * <p><b>Personal Fate &gt; Item Construction</b> is required for everything below. The server
 * checks every request itself before anything is spent.
 */
public final class MorganWorks {
	private MorganWorks() {}

	/**
	 * One material. A supplier, so the item is only looked up when it is needed.
	 */
	public record Need(Supplier<Item> item, int count) {
		/**
		 * Only the main inventory list is scanned, so materials held elsewhere do not count.
		 */
		int carried(ServerPlayer player) {
			var n = 0;
			for (var s : player.getInventory().items)
				if (s.is(item.get())) n += s.getCount();
			return n;
		}

		/**
		 * Stacks are drained in inventory order until count is taken; with fewer on hand it takes
		 * what there is and stops.
		 */
		void take(ServerPlayer player) {
			var left = count;
			for (var s : player.getInventory().items) {
				if (left <= 0) break;
				if (!s.is(item.get())) continue;
				var t = Math.min(left, s.getCount());
				s.shrink(t);
				left -= t;
			}
		}
	}

	/**
	 * Works are requested by ordinal, so reordering or inserting constants changes which work a
	 * client index selects.
	 */
	public enum Kind {
		ARMAMENT_SWORD("morgan_sword", 400_000, () -> MorganItems.MORGAN_SWORD.get(), 1, List.of(
				new Need(() -> tensura("adamantite_sword"), 1),
				new Need(() -> tensura("pure_magisteel_ingot"), 4),
				new Need(() -> tensura("magic_stone"), 4))),
		ARMAMENT_AXE("morgan_axe", 400_000, () -> MorganItems.MORGAN_AXE.get(), 1, List.of(
				new Need(() -> tensura("adamantite_axe"), 1),
				new Need(() -> tensura("pure_magisteel_ingot"), 4),
				new Need(() -> tensura("magic_stone"), 4))),
		ARMAMENT_SPEAR("morgan_spear", 400_000, () -> MorganItems.MORGAN_SPEAR.get(), 1, List.of(
				new Need(() -> tensura("adamantite_spear"), 1),
				new Need(() -> tensura("pure_magisteel_ingot"), 4),
				new Need(() -> tensura("magic_stone"), 4))),
		ARMAMENT_STAFF("morgan_staff", 450_000, () -> MorganItems.MORGAN_STAFF.get(), 1, List.of(
				new Need(() -> tensura("high_magic_staff"), 1),
				new Need(() -> tensura("mithril_ingot"), 4),
				new Need(() -> tensura("magic_stone"), 6))),
		ARMAMENT_HALBERD("morgan_halberd", 500_000, () -> MorganItems.MORGAN_HALBERD.get(), 1, List.of(
				new Need(() -> tensura("adamantite_ingot"), 6),
				new Need(() -> tensura("pure_magisteel_ingot"), 4),
				new Need(() -> tensura("magic_stone"), 6))),
		WATER_MIRROR("water_mirror", 150_000, () -> MorganItems.WATER_MIRROR.get(), 1, List.of(
				new Need(() -> tensura("high_magisteel_ingot"), 2),
				new Need(() -> tensura("magic_stone"), 2),
				new Need(() -> Items.GLASS, 4))),
		MONITOR_MIRROR("monitor_mirror", 60_000, () -> MorganItems.MONITOR_MIRROR.get(), 1, List.of(
				new Need(() -> tensura("high_magisteel_ingot"), 1),
				new Need(() -> tensura("magic_stone"), 1),
				new Need(() -> Items.ENDER_EYE, 1))),

		// The two gardens are learned as skills.
		LOST_GARDEN("lost_garden", 2_500_000, "textures/magecraft/garden_of_lost_will.png", List.of(
				new Need(() -> tensura("hihiirokane_ingot"), 2),
				new Need(() -> tensura("pure_magisteel_ingot"), 4),
				new Need(() -> tensura("magic_stone"), 8))),
		INNOCENT_GARDEN("innocent_garden", 3_000_000, "textures/magecraft/garden_of_the_innocent.png", List.of(
				new Need(() -> tensura("hihiirokane_ingot"), 2),
				new Need(() -> tensura("pure_magisteel_ingot"), 6),
				new Need(() -> tensura("magic_stone"), 8))),

		WALL_OF_LIGHT("wall_of_light", 2_000_000, () -> MorganItems.WALL_OF_LIGHT.get(), 1, List.of(
				new Need(() -> tensura("adamantite_ingot"), 4),
				new Need(() -> tensura("pure_magisteel_ingot"), 4),
				new Need(() -> tensura("magic_stone"), 8))),

		NORWICH("water_mirror_norwich", 5_000_000, () -> MorganItems.NORWICH.get(), 1, List.of(
				new Need(() -> tensura("hihiirokane_ingot"), 2),
				new Need(() -> tensura("adamantite_ingot"), 8),
				new Need(() -> tensura("magic_stone"), 16))),

		// Learns the Rhongomyniad skill with a full set of spears.
		RHONGOMYNIAD("rhongomyniad", 3_000_000, "textures/magecraft/rhongomyniad.png", List.of(
				new Need(() -> tensura("hihiirokane_ingot"), 4),
				new Need(() -> tensura("adamantite_ingot"), 12),
				new Need(() -> tensura("magic_stone"), 12))),
		// Adds one spear to an already learned Rhongomyniad.
		RHONGOMYNIAD_SPEAR("rhongomyniad_spear", 300_000, "textures/magecraft/rhongomyniad.png", List.of(
				new Need(() -> tensura("adamantite_ingot"), 1),
				new Need(() -> tensura("magic_stone"), 2))),

		/**
		 * Summons a thoughtform in front of the player; only inside the player's own Throne.
		 */
		THOUGHTFORM("thoughtform", 1_500_000, "textures/skill/intrinsic/thoughtform.png", List.of(
				new Need(() -> tensura("pure_magisteel_ingot"), 2),
				new Need(() -> tensura("magic_stone"), 4)));

		public final String id;
		public final double mp;
		public final Supplier<Item> out;
		public final int count;
		public final List<Need> needs;

		/** Set for works that are delivered by {@code deliver} instead of as items. */
		public final ResourceLocation icon;

		/**
		 * An item work sets icon to null, and make and refusal use that to tell item works from
		 * the others.
		 */
		Kind(String id, double mp, Supplier<Item> out, int count, List<Need> needs) {
			this.id = id;
			this.mp = mp;
			this.out = out;
			this.count = count;
			this.needs = needs;
			this.icon = null;
		}

		/** A work that yields no item and is shown with its own icon. */
		Kind(String id, double mp, String icon, List<Need> needs) {
			this.id = id;
			this.mp = mp;
			this.out = () -> Items.AIR;
			this.count = 0;
			this.needs = needs;
			this.icon = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", icon);
		}
	}

	/**
	 * Checks a non-item work before anything is spent. Returns the translation key of the
	 * refusal, or null if the work may be made.
	 */
	private static String refusal(ServerPlayer player, Kind kind) {
		var skills = SkillAPI.getSkillsFrom(player);
		var rhongo = skills.getSkill(MagecraftSkills.RHONGOMYNIAD.get());
		return switch (kind) {
			case LOST_GARDEN -> skills.getSkill(MagecraftSkills.GARDEN_OF_LOST_WILL.get()).isPresent()
					? "fate_tensura_addon.morgan_works.known" : null;
			case INNOCENT_GARDEN -> skills.getSkill(MagecraftSkills.GARDEN_OF_THE_INNOCENT.get()).isPresent()
					? "fate_tensura_addon.morgan_works.known" : null;
			case RHONGOMYNIAD -> rhongo.isPresent()
					? "fate_tensura_addon.morgan_works.rhongomyniad.already" : null;
			// A spear needs the skill, and at most 12 are held.
			case RHONGOMYNIAD_SPEAR -> rhongo.isEmpty()
					? "fate_tensura_addon.morgan_works.rhongomyniad.none"
					: RhongomyniadSkill.spears(rhongo.get()) >= 12
					? "fate_tensura_addon.morgan_works.rhongomyniad.full" : null;
			// Only inside the player's own built Throne.
			case THOUGHTFORM -> {
				var t = MorganThrones.get(player.server).of(player.getUUID());
				yield t != null && t.built() && t.contains(player.level().dimension(), player.position())
						? null : "fate_tensura_addon.morgan_works.thoughtform.no_empire";
			}
			// Other non-item works, such as the gardens, have no refusal beyond what is checked
			// above.
			default -> null;
		};
	}

	/** Grants a non-item work. */
	private static void deliver(ServerPlayer player, Kind kind) {
		var skills = SkillAPI.getSkillsFrom(player);
		var craft = MagecraftSkills.RHONGOMYNIAD.get();
		switch (kind) {
			case LOST_GARDEN -> skills.learnSkill(MagecraftSkills.GARDEN_OF_LOST_WILL.get());
			case INNOCENT_GARDEN -> skills.learnSkill(MagecraftSkills.GARDEN_OF_THE_INNOCENT.get());
			case RHONGOMYNIAD -> skills.learnSkill(craft);
			default -> {
			}
		}
		// Rhongomyniad is learned with all 12 spears.
		if (kind == Kind.RHONGOMYNIAD) skills.getSkill(craft)
				.ifPresent(i -> RhongomyniadSkill.setSpears(i, 12));
		// After the cap check in refusal, n here is at most 12.
		if (kind == Kind.RHONGOMYNIAD_SPEAR) skills.getSkill(craft).ifPresent(i -> {
			var n = RhongomyniadSkill.spears(i) + 1;
			RhongomyniadSkill.setSpears(i, n);
			message(player, "fate_tensura_addon.morgan_works.rhongomyniad.count",
					ChatFormatting.AQUA, n, 12);
			RhongomyniadSkill.syncHalo(player, i);
		});
		if (kind == Kind.THOUGHTFORM) {
			var form = new ThoughtformEntity(AllEntities.THOUGHTFORM.get(), player.serverLevel());
			var look = player.getLookAngle();
			// Only the horizontal part of the look vector is used, so the form stays at the
			// player's height about two blocks ahead, with pitch 0.
			form.moveTo(player.getX() + look.x * 2, player.getY(), player.getZ() + look.z * 2,
					player.getYRot(), 0);
			form.of(player);
			player.serverLevel().addFreshEntity(form);
		}
	}

	static Item tensura(String id) {
		return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tensura", id));
	}

	/** Existence plus whatever the Throne has saved up. */
	public static double purse(ServerPlayer player) {
		var t = MorganThrones.get(player.server).of(player.getUUID());
		var e = TensuraStorages.getExistenceFrom(player);
		// An unbuilt Throne counts as empty here, the same as in pay.
		return (t != null && t.built() ? t.stored : 0) + (e == null ? 0 : e.getMagicule());
	}

	/**
	 * Draws from the Throne first, then from the player's own magicules. Creative pays nothing.
	 */
	public static boolean pay(ServerPlayer player, double mp) {
		if (player.getAbilities().instabuild) return true;
		// The whole price is checked before anything is drawn, so a refused payment leaves both
		// the Throne and Existence untouched.
		if (purse(player) < mp) return false;
		var data = MorganThrones.get(player.server);
		var t = data.of(player.getUUID());
		var left = mp;
		// The Throne pays first. For example, a 400,000 price with 150,000 stored empties the
		// Throne and takes 250,000 from Existence.
		if (t != null && t.built()) {
			var take = Math.min(t.stored, left);
			t.stored -= take;
			left -= take;
			data.setDirty();
		}
		if (left > 0) {
			var e = TensuraStorages.getExistenceFrom(player);
			// When Existence is null, purse counted only the Throne, so the check above already
			// covered the full price and left is 0 here.
			e.setMagicule(e.getMagicule() - left);
		}
		return true;
	}

	/**
	 * The whole transaction, trusting nothing from the client: checks the skill, the work's
	 * refusal, the materials and the price, then takes, gives and reports.
	 */
	public static void make(ServerPlayer player, int ordinal) {
		var held = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.MORGAN_ITEM_CONSTRUCTION.get());
		// The ordinal comes from the client, so it is bounds-checked here before indexing into
		// Kind.values().
		if (held.isEmpty() || ordinal < 0 || ordinal >= Kind.values().length) return;
		var kind = Kind.values()[ordinal];
		var creative = player.getAbilities().instabuild;

		// Refuse before anything is spent.
		if (kind.icon != null) {
			var no = refusal(player, kind);
			if (no != null) {
				message(player, no, ChatFormatting.RED);
				return;
			}
		}

		// Creative skips the material check and, further down, the taking; pay also returns true
		// for creative without spending.
		if (!creative) for (var need : kind.needs)
			if (need.carried(player) < need.count()) {
				message(player, "fate_tensura_addon.morgan_works.needs_material",
						ChatFormatting.RED, need.count(), need.item().get().getDescription());
				return;
			}

		// Materials are checked first but taken only after payment succeeds, so a failed payment
		// costs no items.
		if (!pay(player, kind.mp)) {
			message(player, "fate_tensura_addon.morgan_works.too_dear", ChatFormatting.RED,
					(long) kind.mp, (long) purse(player));
			return;
		}

		// Each need was checked against what is carried, so take finds enough here.
		if (!creative) kind.needs.forEach(n -> n.take(player));
		if (kind.icon != null) deliver(player, kind);
		// A work is not lost to a full inventory; it is dropped instead.
		for (var i = 0; i < kind.count; i++)
			player.getInventory().placeItemBackInInventory(new ItemStack(kind.out.get()));

		// Mastery is awarded only after payment and delivery have gone through.
		held.get().addMasteryPoint(player);
		held.get().markDirty();

		var level = player.serverLevel();
		level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), new Vector3f(0.3F, 0.85F, 1.0F), 0.35F), player.getX(), player.getY() + 1.2, player.getZ(), 30, 0.5, 0.6, 0.5, 0.02);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2F, 0.8F);

		if (kind.icon == null) message(player, "fate_tensura_addon.morgan_works.made",
				ChatFormatting.AQUA, kind.out.get().getDescription());
		// A spear already reports its count from deliver.
		else if (kind != Kind.RHONGOMYNIAD_SPEAR) message(player, "fate_tensura_addon.morgan_works.made",
				ChatFormatting.AQUA, Component.translatable("fate_tensura_addon.morgan_works." + kind.id));
	}

	/**
	 * Shows a tinted message on the player's action bar.
	 */
	static void message(ServerPlayer player, String key, ChatFormatting colour, Object... args) {
		// The true flag puts the message on the action bar instead of in chat.
		player.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
	}
}
