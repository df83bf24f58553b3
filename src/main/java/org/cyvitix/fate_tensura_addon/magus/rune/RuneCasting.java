package org.cyvitix.fate_tensura_addon.magus.rune;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.DisengageSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.MentalPollutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.MedusaDomination;
import org.cyvitix.fate_tensura_addon.alliance.Alliances;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.territory.HauntedLand;
import org.cyvitix.fate_tensura_addon.territory.Proposals;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * The caster's side of a rune: targeting, medium resolution, delivery and the per-rider effects.
 */
public final class RuneCasting {
	/** Damage type for plain rune damage carrying a ruin or pierce rider. */
	public static final ResourceKey<DamageType> RUNE = ResourceKey.create(
			Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "rune"));
	/** Damage type for sun-element runes. */
	public static final ResourceKey<DamageType> RUNE_SUN = ResourceKey.create(
			Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "rune_sun"));

	private RuneCasting() {
	}

	/** Casts a spell, dispatching on formula, movement, latency and medium. */
	public static boolean cast(ServerLevel level, RuneCasting.Caster c, RuneSpell s) {
		LivingEntity caster = c.entity();
		// Casting inside one's own territory boosts power and duration.
		if (s.homeland && inOwnTerritory(level, caster)) {
			s.power *= 1.5f;
			s.duration *= 3;
		}
		RuneFx.inscribe(level, caster, s);
		// A known formula takes over the cast.
		Formula formula = Formula.match(s.inscription);
		// Formulas run only when a skill instance backs the cast; without one the spell falls
		// through to the generic paths.
		if (formula != null && c.instance() != null) {
			return formula.cast(level, c, s);
		}
		// Movement runes are handled separately.
		if (s.core.nature == Interp.Nature.MOVE) {
			return move(level, c, s);
		}
		// Latent spells on media other than ground and stone are delayed.
		if (s.latent && s.medium() != Inscription.Medium.GROUND
				&& s.medium() != Inscription.Medium.STONE) {
			RuneZones.delay(level, c, s, 60);
			return true;
		}
		return switch (s.medium()) {
			case AIR -> air(level, c, s);
			case BODY -> self(level, c, s, caster, 1);
			case ITEM -> item(level, c, s);
			case GROUND -> ground(level, c, s);
			case TARGET -> touch(level, c, s);
			case STONE -> stone(level, c, s);
		};
	}

	/** The casting entity, the skill instance behind the cast (if any) and the cast mode. */
	public record Caster(LivingEntity entity, @Nullable ManasSkillInstance instance, int mode) {
	}

	/** Persistent-data key for a drawn rune edge. */
	public static final String EDGE = "fate_rune_edge";

	/** Persistent-data key for the Othala home point. */
	public static final String HOME = "fate_rune_home";

	/** Reach of a touch rune. */
	public static final double TOUCH = 4.5;

	/** Reach used when placing ground runes and air wards. */
	public static final double GROUND_REACH = 24.0;

	private static boolean move(ServerLevel level, Caster c, RuneSpell s) {
		LivingEntity caster = c.entity();
		if (s.core == Interp.OTHALA_RETURN) {
			CompoundTag persistent = caster.getPersistentData();
			// Casting on the ground, or having no home yet, sets the home point.
			if (s.medium() == Inscription.Medium.GROUND
					|| !persistent.contains(HOME)) {
				CompoundTag home = new CompoundTag();
				home.putString("Dim", level.dimension().location().toString());
				home.putDouble("X", caster.getX());
				home.putDouble("Y", caster.getY());
				home.putDouble("Z", caster.getZ());
				persistent.put(HOME, home);
				message(caster, "fate_tensura_addon.rune.home_set");
				return true;
			}
			CompoundTag home = persistent.getCompound(HOME);
			// Dimensions are compared by their id string; a home in another dimension refuses the
			// return and reports failure.
			if (!home.getString("Dim").equals(level.dimension().location().toString())) {
				message(caster, "fate_tensura_addon.rune.home_far");
				return false;
			}
			teleport(level, caster, new Vec3(home.getDouble("X"), home.getDouble("Y"), home.getDouble("Z")));
		} else {
			// Reach scales with rune length and homing.
			double reach = 8.0 * (1.0 + 0.5 * (s.length() - 1)) * (s.homing ? 1.5 : 1.0);
			Vec3 to = lookPoint(caster, reach);
			// Land slightly short of the point looked at.
			Vec3 back = to.subtract(caster.getLookAngle().scale(0.8));
			teleport(level, caster, new Vec3(back.x, Math.floor(back.y), back.z));
		}
		// Helpful riders apply to the caster, harmful ones to foes around the landing point.
		for (Interp.Rider rider : s.riders) {
			if (rider.helpful) {
				rider(level, c, s, rider, caster);
			}
		}
		for (Interp.Rider rider : s.riders) {
			if (!rider.helpful) {
				// Foes are gathered around the caster after the teleport, so harmful riders hit
				// within 3 blocks of the landing point.
				for (LivingEntity foe : foes(level, caster, caster.position(), 3.0)) {
					rider(level, c, s, rider, foe);
				}
			}
		}
		return true;
	}

	/**
	 * Nothing is consumed here, so an empty main hand ends the cast with false and no effect.
	 */
	private static boolean item(ServerLevel level, Caster c, RuneSpell s) {
		LivingEntity caster = c.entity();
		ItemStack held = caster.getItemBySlot(EquipmentSlot.MAINHAND);
		if (held.isEmpty()) {
			message(caster, "fate_tensura_addon.rune.no_item");
			return false;
		}
		// Harm or hardening runes are written onto the held item as an edge.
		if (s.core.nature == Interp.Nature.HARM
				|| s.riders.contains(Interp.Rider.HARDEN)) {
			CompoundTag mark = s.save();
			// An edge written on an item lasts twice the spell's duration, unlike a body edge
			// which lasts the plain duration.
			mark.putLong("Until", level.getGameTime() + s.duration * 2L);
			mark.putInt("Charges", edgeCharges(s));
			mark.putUUID("Owner", caster.getUUID());
			// The existing custom data is copied, the edge added and the whole component set back,
			// so other keys already on the item survive.
			CompoundTag data = held.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
			data.put(EDGE, mark);
			held.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
			RuneFx.aura(level, caster, s.element);
			message(caster, "fate_tensura_addon.rune.edge.item");
			return true;
		}
		// Any other rune acts on the caster with doubled duration.
		return self(level, c, s, caster, 2);
	}

	/** How many strokes a drawn edge holds. */
	public static int edgeCharges(RuneSpell s) {
		// Three strokes for a one-rune spell, two more per extra rune: length 3 gives 7.
		return 3 + 2 * (s.length() - 1);
	}

	/** Places a zone on the block looked at, or at the caster's feet. */
	private static boolean ground(ServerLevel level, Caster c, RuneSpell s) {
		BlockHitResult hit = MagecraftHelper.lookBlock(c.entity(), GROUND_REACH);
		// Using the neighbour on the hit face puts the zone in the open block in front of the
		// surface rather than inside it.
		Vec3 at = hit != null
				? Vec3.atBottomCenterOf(hit.getBlockPos().relative(hit.getDirection()))
				: c.entity().position();
		RuneZones.place(level, c, s, at, c.entity().getDirection());
		return true;
	}

	private static boolean touch(ServerLevel level, Caster c, RuneSpell s) {
		LivingEntity caster = c.entity();
		LivingEntity target = MagecraftHelper.lookTarget(caster, TOUCH);
		if (target == null) {
			message(caster, "fate_tensura_addon.rune.no_target");
			return false;
		}
		// A ward is placed at the target's feet.
		if (s.core.nature == Interp.Nature.WARD) {
			RuneZones.place(level, c, s, target.position(), caster.getDirection());
			return true;
		}
		// Touch delivers at 125% power.
		deliver(level, c, s, target, 1.25f);
		RuneFx.burst(level, target.position().add(0.0, target.getBbHeight() / 2.0f, 0.0), s);
		return true;
	}

	/**
	 * Carves the spell into a runestone item. Players only; a blank stone is consumed unless in
	 * creative mode.
	 */
	private static boolean stone(ServerLevel level, Caster c, RuneSpell s) {
		if (!(c.entity() instanceof Player player)) {
			return false;
		}
		// The creative check comes first, so in creative mode no blank is taken at all.
		if (!player.getAbilities().instabuild && !RunestoneItem.takeBlank(player)) {
			message(player, "fate_tensura_addon.rune.no_stone");
			return false;
		}
		ItemStack stone = RunestoneItem.make(s, player);
		// A full inventory drops the stone at the player rather than losing it.
		if (!player.addItem(stone)) {
			player.drop(stone, false);
		}
		level.playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0f, 1.2f);
		return true;
	}

	/**
	 * Releases a thrown stone's spell where it landed: a ward becomes a zone there; any other
	 * spell hits the struck entity and splashes or chains from the point, like an air cast's end.
	 */
	public static void release(ServerLevel level, Caster c, RuneSpell s, Vec3 at, @Nullable LivingEntity hit) {
		if (s.core.nature == Interp.Nature.WARD) {
			RuneZones.place(level, c, s, at, null);
			return;
		}
		if (hit != null) {
			deliver(level, c, s, hit, 1.0f);
		}
		if (s.radius > 0.0) {
			around(level, c, s, at, s.radius, hit);
		} else if (s.element == Interp.Element.THUNDER && hit != null) {
			chain(level, c, s, hit);
		}
		RuneFx.burst(level, at, s);
	}

	private static boolean air(ServerLevel level, Caster c, RuneSpell s) {
		LivingEntity caster = c.entity();
		switch (s.core.nature) {
			case AID -> {
				// Heal the friend looked at, otherwise the caster.
				LivingEntity target = MagecraftHelper.healTarget(caster, s.range);
				// A target that is not a friend of the caster is never healed; the caster receives
				// the aid instead.
				if (!isFriend(caster, target)) {
					target = caster;
				}
				RuneFx.beam(level, caster.getEyePosition(),
						target.position().add(0.0, target.getBbHeight() / 2.0f, 0.0), s.element);
				deliver(level, c, s, target, 1.0f);
			}
			case SENSE -> around(level, c, s, caster.position(), s.radius, null);
			case WARD -> {
				Vec3 at = lookPoint(caster, GROUND_REACH);
				RuneZones.place(level, c, s, at, caster.getDirection());
			}
			default -> {
				// A pulsing spell becomes a zone where the caster looks.
				if (s.pulses > 1) {
					LivingEntity at = MagecraftHelper.lookTarget(caster, s.range);
					Vec3 where = at != null ? at.position() : lookPoint(caster, s.range);
					RuneFx.beam(level, caster.getEyePosition(), where.add(0.0, 6.0, 0.0), s.element);
					RuneZones.place(level, c, s, where, null);
					return true;
				}
				LivingEntity target = MagecraftHelper.lookTarget(caster, s.range);
				// A homing bolt falls back to the nearest foe when nothing is looked at.
				if (target == null && s.homing) {
					// The fallback search covers only half the spell's range and accepts only
					// players or mobs targeting the caster.
					target = nearestFoe(level, caster, s.range * 0.5);
				}
				// Some spells leave as a projectile instead of a beam.
				Vec3 end = target != null
						? target.position().add(0.0, target.getBbHeight() / 2.0f, 0.0)
						: lookPoint(caster, s.range);
				// When the spell is sent as a projectile, the beam, direct delivery, splash and
				// chain below are all skipped.
				if (RuneElements.shoot(level, c, s, target, end)) {
					return true;
				}
				RuneFx.beam(level, caster.getEyePosition(), end, s.element);
				if (target != null) {
					deliver(level, c, s, target, 1.0f);
				}
				if (s.radius > 0.0) {
					// The primary target is passed as skip so the splash does not hit it a second
					// time.
					around(level, c, s, end, s.radius, target);
				} else if (s.element == Interp.Element.THUNDER
						&& target != null) {
					chain(level, c, s, target);
				}
				RuneFx.burst(level, end, s);
			}
		}
		return true;
	}

	/**
	 * Applies the spell to the caster's own body. {@code durationFactor} multiplies the spell's
	 * duration.
	 */
	private static boolean self(ServerLevel level, Caster c, RuneSpell s, LivingEntity caster, int durationFactor) {
		// own is the same object as s, so the multiplied duration is what every later step in this
		// method reads.
		RuneSpell own = s;
		own.duration *= durationFactor;
		switch (s.core.nature) {
			case SENSE -> around(level, c, s, caster.position(), s.radius, null);
			case WARD -> {
				// Absorption of half the spell's power, then the helpful riders.
				caster.setAbsorptionAmount(Math.max(caster.getAbsorptionAmount(), s.power * 0.5f));
				for (Interp.Rider r : s.riders) {
					if (r.helpful) {
						rider(level, c, s, r, caster);
					}
				}
				if (s.barrier) {
					caster.getPersistentData().putLong("fate_rune_deflect", level.getGameTime() + own.duration);
				}
			}
			case HARM -> {
				// The harm is stored on the caster as an edge instead of being fired.
				CompoundTag mark = s.save();
				mark.putLong("Until", level.getGameTime() + own.duration);
				mark.putInt("Charges", edgeCharges(s));
				caster.getPersistentData().put(EDGE, mark);
				message(caster, "fate_tensura_addon.rune.edge.body");
			}
			default -> deliver(level, c, s, caster, 1.0f);
		}
		RuneFx.aura(level, caster, s.element);
		return true;
	}

	/*
	 * -----------------------------------------------------------------
	 *  Area
	 * -----------------------------------------------------------------
	 */

	public static void around(ServerLevel level, Caster c, RuneSpell s,
							  Vec3 at, double radius, @Nullable LivingEntity skip) {
		boolean friendly = s.core.nature == Interp.Nature.AID;
		// The box is a cube around the point; the distance test trims it to a sphere of the given
		// radius.
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
				new AABB(at, at).inflate(radius),
				candidate -> candidate.isAlive() && candidate != skip
						&& candidate.distanceToSqr(at) <= radius * radius)) {
			// Aid spells reach only friends and every other nature only non-friends.
			if (isFriend(c.entity(), e) != friendly) {
				continue;
			}
			// Sense spells deal no damage, only riders.
			deliver(level, c, s, e, s.core.nature == Interp.Nature.SENSE ? 0.0f : 0.75f);
		}
	}

	/**
	 * Applies the spell to one target. {@code scale} is the fraction of the spell's power this
	 * hit carries.
	 */
	public static void deliver(ServerLevel level, Caster c, RuneSpell s,
							   LivingEntity target, float scale) {
		LivingEntity caster = c.entity();
		boolean friend = isFriend(caster, target);
		// Friends are never damaged, whatever the spell.
		if (!friend && damages(s) && scale > 0.0f) {
			damage(level, c, s, target, s.power * scale);
		}
		// Aid spells may carry a cost for the caster.
		if (friend && s.core.nature == Interp.Nature.AID) {
			aidCore(level, c, s, target);
		}
		for (Interp.Rider rider : s.riders) {
			// Helpful riders go to friends and harmful ones to foes; a helpful rider on a harm
			// spell aimed at a foe is redirected to the caster.
			if (rider.helpful == friend) {
				rider(level, c, s, rider, target);
			} else if (rider.helpful && !friend
					&& s.core.nature == Interp.Nature.HARM) {
				// Helpful riders on a harmful spell go to the caster.
				rider(level, c, s, rider, caster);
			}
		}
		// Element side effects such as burning or freezing touch only non-friends.
		if (!friend) {
			element(caster, s, target);
		}
	}

	public static boolean damages(RuneSpell s) {
		// Only harm spells deal damage.
		if (s.core.nature != Interp.Nature.HARM) {
			return false;
		}
		// The punishment seal and death rune work their harm through riders; without an element
		// only a few cores deal damage directly.
		return switch (s.core) {
			case PUNISHMENT_SEAL, DEATH_RUNE -> false;
			// A harm spell with any element deals damage; an elementless one only for the four
			// cores listed.
			default -> s.element != Interp.Element.NONE
					|| switch (s.core) {
				case URUZ_CREATION, THURISAZ_THORNS, HAGALAZ_RUIN, DAGAZ_BREAKTHROUGH -> true;
				default -> false;
			};
		};
	}

	/** Deals rune damage with a type picked from the spell's element and riders. */
	public static void damage(ServerLevel level, Caster c, RuneSpell s, LivingEntity target, float amount) {
		ResourceKey<DamageType> type = switch (s.element) {
			// Plain or thorn runes use the rune damage type only with a ruin or pierce rider,
			// otherwise generic magic damage.
			case NONE, THORN -> s.riders.contains(Interp.Rider.RUIN)
					|| s.riders.contains(Interp.Rider.PIERCE)
					? RUNE : TensuraDamageTypes.MAGIC_GENERIC;
			case FIRE -> TensuraDamageTypes.FIRE_ELEMENTAL;
			case SUN -> RUNE_SUN;
			case THUNDER -> TensuraDamageTypes.LIGHTNING_ELEMENTAL;
			case WATER -> TensuraDamageTypes.WATER_ELEMENTAL;
			case ICE, HAIL -> TensuraDamageTypes.ICE_ELEMENTAL;
			case WIND -> TensuraDamageTypes.WIND_ELEMENTAL;
		};
		// The pierce rider makes the hit undodgeable.
		DamageSource source = MagecraftHelper.source(c.instance(), c.entity(), null, type, c.mode());
		if (s.riders.contains(Interp.Rider.PIERCE)
				&& source instanceof TensuraDamageSource tensura) {
			tensura.tensura$setDodgeBypass();
		}
		// Reset invulnerability frames so consecutive hits land.
		target.invulnerableTime = 0;
		target.hurt(source, amount);
	}

	/** Gebo's exchange hurts the caster when it aids someone else. */
	private static void aidCore(ServerLevel level, Caster c, RuneSpell s, LivingEntity target) {
		if (s.core == Interp.GEBO_EXCHANGE && c.entity() != target) {
			// The caster pays 30% of the spell's power as magic damage when the exchange aids
			// someone else; aiding oneself costs nothing.
			c.entity().hurt(c.entity().damageSources().magic(), s.power * 0.3f);
		}
	}

	private static void element(LivingEntity caster, RuneSpell s, LivingEntity target) {
		switch (s.element) {
			case FIRE, SUN -> target.igniteForSeconds(
					s.element == Interp.Element.SUN ? 6.0f : 4.0f);
			case THUNDER -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 4, false, false));
			case WATER -> {
				// Water puts out fire and pushes lightly.
				target.clearFire();
				knock(caster, target, 0.7);
			}
			case ICE, HAIL -> {
				// Frozen ticks are pushed 100 past the freezing threshold, never reduced below
				// their current value.
				target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 100));
				target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, false));
			}
			case WIND -> knock(caster, target, 1.4);
			case NONE, THORN -> {
			}
		}
	}

	private static void knock(LivingEntity from, LivingEntity target, double strength) {
		Vec3 away = target.position().subtract(from.position()).multiply(1.0, 0.0, 1.0);
		// When the two stand at almost the same horizontal spot the direction is undefined, so a
		// fixed push along +Z is used.
		if (away.lengthSqr() < 1.0E-4) {
			away = new Vec3(0.0, 0.0, 1.0);
		}
		// Vanilla knockback pushes opposite to the given x and z, so the negated vector drives the
		// target away from the caster.
		target.knockback(strength, -away.x, -away.z);
		// Flags the new velocity to be sent to clients this tick.
		target.hurtMarked = true;
	}

	/**
	 * Lightning jumps from the first target to up to two further foes nearby, each hit at half
	 * power.
	 */
	private static void chain(ServerLevel level, Caster c, RuneSpell s, LivingEntity first) {
		LivingEntity from = first;
		// Entities already struck are never struck again, so the chain cannot bounce back.
		Set<LivingEntity> hit = new HashSet<>(List.of(first));
		for (int link = 0; link < 2; link++) {
			LivingEntity next = null;
			double best = 64.0;
			// Each jump searches from the previous target, not from the first one.
			for (LivingEntity e : foes(level, c.entity(), from.position(), 6.0)) {
				if (hit.contains(e)) {
					continue;
				}
				double d = e.distanceToSqr(from);
				if (d < best) {
					best = d;
					next = e;
				}
			}
			// The chain stops early once no unhit foe is within 6 blocks.
			if (next == null) {
				return;
			}
			RuneFx.beam(level, from.position().add(0.0, from.getBbHeight() / 2.0f, 0.0),
					next.position().add(0.0, next.getBbHeight() / 2.0f, 0.0),
					Interp.Element.THUNDER);
			damage(level, c, s, next, s.power * 0.5f);
			hit.add(next);
			from = next;
		}
	}

	/*
	 * -----------------------------------------------------------------
	 *  Shared machinery
	 * -----------------------------------------------------------------
	 */

	/** Whether the caster stands inside a territory they own. */
	private static boolean inOwnTerritory(ServerLevel level, LivingEntity caster) {
		for (Proposals.Territory t
				: Proposals.near(level, caster.position(), 0.0)) {
			if (caster.getUUID().equals(t.owner()) && t.contains().test(caster.position())) {
				return true;
			}
		}
		return false;
	}

	public static void rider(ServerLevel level, Caster c, RuneSpell s,
							 Interp.Rider r, LivingEntity t) {
		LivingEntity caster = c.entity();
		int d = s.duration;
		// Amplifier 0 for a one-rune spell, 1 for two runes, capped at 2 from three runes on.
		int amp = Math.min(2, s.length() - 1);
		long now = level.getGameTime();
		switch (r) {
			// Mana restores magicules to whoever takes it.
			case MANA -> {
				IExistence existence = TensuraStorages.getExistenceFrom(t);
				if (existence != null) {
					existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(t),
							existence.getMagicule() + s.power * 40.0));
					existence.markDirty();
				}
			}
			case STRENGTH -> t.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, d, amp));
			case SPEED -> {
				t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, d, amp));
				t.addEffect(new MobEffectInstance(MobEffects.JUMP, d, amp));
			}
			case FORTUNE -> t.addEffect(new MobEffectInstance(MobEffects.LUCK, d, amp));
			case REGEN -> t.addEffect(new MobEffectInstance(MobEffects.REGENERATION, d, 1));
			case HARDEN -> t.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, d, Math.min(1, amp)));
			case HEAL -> t.heal(s.power * 0.6f);
			case KNOCK -> knock(caster, t, 1.2 + 0.4 * amp);
			case BLEED -> t.addEffect(new MobEffectInstance(
					AllEffects.BLEED, 100 + 40 * amp, amp), caster);
			case RETALIATE -> t.getPersistentData().putLong("fate_rune_retaliate", now + d);
			case BOND -> {
				CompoundTag bond = new CompoundTag();
				bond.putUUID("Foe", t.getUUID());
				bond.putLong("Until", now + d);
				caster.getPersistentData().put("fate_rune_bond", bond);
			}
			case CHEER -> {
				t.addEffect(new MobEffectInstance(MobEffects.REGENERATION, d, 0));
				t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, d, 0));
			}
			// Removes mental effects.
			case CALM -> {
				// The effects are copied first because removing an effect while iterating the live
				// collection would fail.
				for (MobEffectInstance effect : List.copyOf(t.getActiveEffects())) {
					if (effect.getEffect().is(MentalPollutionSkill.MENTAL)) {
						t.removeEffect(effect.getEffect());
					}
				}
			}
			// Damages worn armour.
			case RUIN -> {
				for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
						EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
					ItemStack armour = t.getItemBySlot(slot);
					if (armour.isDamageableItem()) {
						armour.hurtAndBreak(20 + 20 * amp, t, slot);
					}
				}
			}
			case REVEAL -> {
				// Glowing lasts half the duration but never under 200 ticks.
				t.addEffect(new MobEffectInstance(MobEffects.GLOWING, Math.max(200, d / 2), 0, false, false));
				stripConcealment(t);
			}
			case SIGHT -> {
				t.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, d + 200, 0, false, false));
				// Invisible entities nearby start glowing.
				for (LivingEntity hidden : level.getEntitiesOfClass(LivingEntity.class,
						t.getBoundingBox().inflate(16.0), Entity::isInvisible)) {
					hidden.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));
				}
			}
			case IGNITE -> t.igniteForSeconds(8 + 4 * amp);
			case BIND -> {
				t.setDeltaMovement(Vec3.ZERO);
				t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40 + 20 * amp, 6, false, false));
				t.addEffect(new MobEffectInstance(MobEffects.JUMP, 40 + 20 * amp, 128, false, false));
			}
			// Stops the target and halts projectiles around it.
			case STILL -> {
				t.setDeltaMovement(Vec3.ZERO);
				t.hurtMarked = true;
				t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 3, false, false));
				for (Projectile p : level.getEntitiesOfClass(Projectile.class, t.getBoundingBox().inflate(4.0))) {
					p.setDeltaMovement(Vec3.ZERO);
				}
			}
			// Marks the target for resurrection for the next 12000 ticks.
			case RESURRECT -> {
				// 12000 ticks is ten minutes at 20 ticks a second, independent of the spell's
				// duration.
				t.getPersistentData().putLong("fate_rune_resurrect", now + 12_000L);
				message(t, "fate_tensura_addon.rune.resurrect_set");
			}
			case CHANCE -> {
				t.getPersistentData().putLong("fate_rune_chance", now + d);
				t.addEffect(new MobEffectInstance(MobEffects.LUCK, d, 0));
			}
			case CONCEAL -> t.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, d / 2, 0, false, false));
			case WARD -> t.setAbsorptionAmount(Math.max(t.getAbsorptionAmount(), s.power * 0.5f));
			case DISPEL -> {
				// Removes blindness and darkness.
				t.removeEffect(MobEffects.BLINDNESS);
				t.removeEffect(MobEffects.DARKNESS);
			}
			// Marks the target for the caster for the spell's duration.
			case VICTORY -> {
				CompoundTag mark = new CompoundTag();
				mark.putUUID("Owner", caster.getUUID());
				mark.putLong("Until", now + d);
				t.getPersistentData().put("fate_rune_victory", mark);
				t.addEffect(new MobEffectInstance(MobEffects.GLOWING, d, 0, false, false));
			}
			case PUPPET -> {
				// A weakened non-player is dominated through the casting skill.
				double threshold = 1.0 * 0.35;
				if (!(t instanceof Player) && t.getHealth() <= t.getMaxHealth() * threshold && c.instance() != null) {
					MedusaDomination.dominate(
							caster, t, d, c.instance().getSkill());
					// Leaves the switch so a dominated target is not also confused.
					break;
				}
				// Otherwise the target is only confused.
				t.addEffect(new MobEffectInstance(
						MobEffects.CONFUSION, 100, 0));
			}
			// Mobs drop their aggression; anything else is briefly confused.
			case FORGET -> {
				if (t instanceof Mob mob) {
					mob.setTarget(null);
					mob.setLastHurtByMob(null);
					mob.getNavigation().stop();
					mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
					mob.getBrain().eraseMemory(MemoryModuleType.ANGRY_AT);
				} else {
					t.addEffect(new MobEffectInstance(
							MobEffects.CONFUSION, 60, 0));
				}
			}
			case CLEANSE -> DisengageSkill.cleanse(t);
			// Removes beneficial effects.
			case STRIP -> {
				for (MobEffectInstance effect : List.copyOf(t.getActiveEffects())) {
					if (effect.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL) {
						t.removeEffect(effect.getEffect());
					}
				}
			}
			case TRACK -> t.addEffect(new MobEffectInstance(
					MobEffects.GLOWING, 2400, 0, false, false));
			// Rolls for an instant kill; on failure deals the spell's power as damage.
			case DEATH -> {
				// Servants and spirits take double damage instead of the roll.
				boolean ether = FateTraits.has(
						t, FateTrait.SERVANT)
						|| FateTraits.has(
						t, FateTrait.SPIRIT);
				// The return skips the kill roll entirely for servants and spirits.
				if (ether) {
					damage(level, c, s, t, s.power * 2.0f);
					return;
				}
				// Chance in percent, adjusted by luck and the haunted land bonus.
				double chance = FateLuck.applyAgainstCurse(t,
						FateLuck.deathForSelf(caster, 40.0 + 10.0 * (s.length() - 1)));
				// The haunted land bonus is a fraction, so it is scaled to percent before being
				// added.
				chance += HauntedLand.instantKillBonus(caster, t) * 100.0;
				if (caster.getRandom().nextDouble() * 100.0 < chance) {
					// Health is zeroed before die is called so the target ends dead even if die
					// alone would leave health.
					t.setHealth(0.0f);
					t.die(MagecraftHelper.source(c.instance(), caster, null, RUNE, c.mode()));
				} else {
					damage(level, c, s, t, s.power);
				}
			}
			case SEAL -> {
				t.getPersistentData().putLong("fate_rune_seal", now + d);
				t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, d, 0, false, false));
			}
			// Stores a punishment seal on the target.
			case PUNISH -> {
				CompoundTag mark = new CompoundTag();
				mark.putUUID("Owner", caster.getUUID());
				mark.putLong("Until", now + d);
				mark.putFloat("Power", s.power);
				t.getPersistentData().put("fate_rune_punish", mark);
				// Holds the target down for the duration.
				t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, d, 255, false, false));
				t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, d, 255, false, false));
				t.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, d, 255, false, false));
				t.setDeltaMovement(Vec3.ZERO);
			}
			default -> {
			}
		}
	}

	/** Removes vanilla invisibility and any effect whose id mentions concealment or invisibility. */
	public static void stripConcealment(LivingEntity t) {
		for (MobEffectInstance effect : List.copyOf(t.getActiveEffects())) {
			String id = effect.getEffect().getRegisteredName();
			// Any effect whose registered name contains either fragment is removed, including ones
			// from other mods.
			if (effect.getEffect() == MobEffects.INVISIBILITY || id.contains("conceal") || id.contains("invisib")) {
				t.removeEffect(effect.getEffect());
			}
		}
	}

	/**
	 * Whether {@code other} counts as a friend of {@code caster}: volley friends, alliances,
	 * owned entities of the caster or an ally, team-mates, and vanilla allies.
	 */
	public static boolean isFriend(LivingEntity caster, LivingEntity other) {
		if (ArquebusVolley.isFriendly(caster, other)) {
			return true;
		}
		if (Alliances.between(caster, other)) {
			return true;
		}
		// The owner must differ from the entity itself, so a self-owned entity is not counted as
		// its own ally.
		if (other instanceof OwnableEntity owned
				&& owned.getOwner() instanceof LivingEntity master
				&& master != other && (master == caster || Alliances.between(caster, master))) {
			return true;
		}
		// Players skip the vanilla ally check below, so only a shared team, or the earlier checks,
		// makes one a friend.
		if (other instanceof Player) {
			// Players are friends only through a shared scoreboard team.
			return caster.getTeam() != null && caster.getTeam().isAlliedTo(other.getTeam());
		}
		return caster.isAlliedTo(other);
	}

	/*
	 * -----------------------------------------------------------------
	 *  Targets: what a rune counts as a threat
	 * -----------------------------------------------------------------
	 */

	public static boolean threat(LivingEntity caster, LivingEntity e) {
		if (!e.isAlive() || isFriend(caster, e)) {
			return false;
		}
		if (e instanceof Player player) {
			// Spectators and creative players are never treated as threats.
			return !player.isSpectator() && !player.isCreative();
		}
		// Monsters count whether or not they are currently targeting anyone.
		if (e instanceof Enemy || e.getType().getCategory() == MobCategory.MONSTER) {
			return true;
		}
		// Other mobs count only while they have a target.
		return e instanceof Mob mob && mob.getTarget() != null;
	}

	public static List<LivingEntity> foes(ServerLevel level, LivingEntity caster, Vec3 at, double radius) {
		return level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
				e -> e.isAlive() && !isFriend(caster, e) && e.distanceToSqr(at) <= radius * radius);
	}

	/**
	 * The nearest foe within {@code radius} that is either a player or a mob targeting the caster.
	 */
	@Nullable
	private static LivingEntity nearestFoe(ServerLevel level, LivingEntity caster, double radius) {
		LivingEntity best = null;
		double d = Double.MAX_VALUE;
		for (LivingEntity e : foes(level, caster, caster.position(), radius)) {
			// Only players and mobs whose target is the caster qualify; passive foes are ignored.
			if (e instanceof Mob mob && mob.getTarget() == caster
					|| e instanceof Player) {
				double dd = e.distanceToSqr(caster);
				if (dd < d) {
					d = dd;
					best = e;
				}
			}
		}
		return best;
	}

	/**
	 * The block point the caster looks at within {@code range}, or the point at full range along
	 * the look direction when no block is hit.
	 */
	public static Vec3 lookPoint(LivingEntity caster, double range) {
		BlockHitResult hit = MagecraftHelper.lookBlock(caster, range);
		return hit != null ? hit.getLocation()
				: caster.getEyePosition().add(caster.getLookAngle().scale(range));
	}

	private static void teleport(ServerLevel level, LivingEntity entity, Vec3 to) {
		RuneFx.aura(level, entity, Interp.Element.NONE);
		if (entity instanceof ServerPlayer player) {
			// Players use the level-aware teleport that keeps their current rotation.
			player.teleportTo(level, to.x, to.y, to.z, player.getYRot(), player.getXRot());
		} else {
			entity.teleportTo(to.x, to.y, to.z);
		}
		// Resetting fall distance stops the landing from dealing damage built up before the jump.
		entity.resetFallDistance();
		RuneFx.aura(level, entity, Interp.Element.NONE);
		level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
				SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS,
				0.6f, 1.3f);
	}

	public static void message(LivingEntity entity, String key, Object... args) {
		if (entity instanceof Player player) {
			// Shown on the action bar rather than in chat; non-players receive nothing.
			player.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.GOLD), true);
		}
	}

	/** The UUID stored under "Owner" in the tag, if any. */
	@Nullable
	public static UUID ownerOf(CompoundTag tag) {
		return tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
	}
}
