package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.roland.SecretOfDurandalSkill;
import org.cyvitix.fate_tensura_addon.item.DurandalItem;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.EaItem;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Roland's event hooks: the Bitter Tears and L-Diamond Body passives,
 * the physical damage immunity of L-Diamond Body, the Secret of Durandal
 * shelter, Olifant crits, Durandal's guard against demons and Saint Denis.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class RolandEvents {
	private RolandEvents() {}

	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
	}

	// ----- Passives: Bitter Tears and L-Diamond Body -----

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Runs once a second (every 20 ticks) on the server only. The modifiers are transient and
		// are not saved, so this pass is what re-applies them after a reload and removes them once
		// a skill is gone.
		if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) {
			refresh(player);
		}
	}

	/** Refreshes Roland's Bitter Tears boost and L-Diamond Body armour. */
	public static void refresh(LivingEntity entity) {
		SkillStorage skillStorage = SkillAPI.getSkillsFrom(entity);

		// ADD_MULTIPLIED_TOTAL with 0.8 scales each attribute by 1.8, so a movement speed of 0.1
		// becomes 0.18.
		double boost = skillStorage.getSkill(PersonalFateSkill.BITTER_TEARS.get()).isPresent()
				? TEARS_BOOST : 0;
		setModifier(entity.getAttribute(Attributes.MOVEMENT_SPEED), id("bitter_tears_speed"),
				boost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		setModifier(entity.getAttribute(Attributes.ATTACK_DAMAGE), id("bitter_tears_attack"),
				boost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		setModifier(entity.getAttribute(Attributes.ATTACK_SPEED), id("bitter_tears_attack_speed"),
				boost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		setModifier(entity.getAttribute(Attributes.JUMP_STRENGTH), id("bitter_tears_jump"),
				boost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		setModifier(entity.getAttribute(Attributes.MAX_HEALTH), id("bitter_tears_health"),
				boost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		setModifier(entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE), id("bitter_tears_knockback"),
				boost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		setModifier(entity.getAttribute(Attributes.ARMOR), id("bitter_tears_armor"),
				boost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

		// Distinct ids let the Diamond Body armour sit on ARMOR alongside the Bitter Tears
		// multiplier. ADD_VALUE is applied before ADD_MULTIPLIED_TOTAL, so both skills together
		// turn 0 base armour into 20 × 1.8 = 36 before the attribute's own range applies.
		ManasSkillInstance diamond = skillStorage.getSkill(PersonalFateSkill.DIAMOND_BODY.get()).orElse(null);
		boolean mastered = diamond != null && diamond.isMastered(entity);
		setModifier(entity.getAttribute(Attributes.ARMOR), id("diamond_body_armor"),
				diamond == null ? 0 : (mastered ? DIAMOND_ARMOR_MASTERED : DIAMOND_ARMOR),
				AttributeModifier.Operation.ADD_VALUE);
		setModifier(entity.getAttribute(Attributes.ARMOR_TOUGHNESS), id("diamond_body_toughness"),
				diamond == null ? 0 : (mastered ? DIAMOND_TOUGHNESS_MASTERED : DIAMOND_TOUGHNESS),
				AttributeModifier.Operation.ADD_VALUE);
	}

	/**
	 * A missing attribute is skipped. A zero value removes the modifier instead of leaving a
	 * zero-valued one in place.
	 */
	private static void setModifier(AttributeInstance instance, ResourceLocation id,
							 double value, AttributeModifier.Operation operation) {
		if (instance == null) {
			return;
		}
		if (value == 0) {
			instance.removeModifier(id);
		} else {
			instance.addOrUpdateTransientModifier(new AttributeModifier(id, value, operation));
		}
	}

	// ----- Bitter Tears: Roland is helpless against women's charms -----

	/** Whether a female charmer has Roland, who holds Bitter Tears, helpless. */
	public static boolean helpless(LivingEntity roland, LivingEntity charmer) {
		// An entity never charms itself, even when it is female and holds Bitter Tears.
		return roland != charmer
				&& FateTraits.has(charmer, FateTrait.FEMALE)
				&& SkillAPI.getSkillsFrom(roland).getSkill(PersonalFateSkill.BITTER_TEARS.get())
				.isPresent();
	}

	/**
	 * Forces the charm onto Roland with doubled duration, together with
	 * weakness, slowness and mining fatigue.
	 */
	public static void forceCharm(LivingEntity roland, MobEffectInstance charm, LivingEntity charmer) {
		// Doubling the infinite-duration marker would not keep it infinite, so infinite charms
		// keep their duration unchanged.
		int duration = charm.isInfiniteDuration() ? charm.getDuration() : charm.getDuration() * 2;
		MobEffectInstance extended = MagicResistanceEffectHandler.withDuration(charm, duration);
		((TensuraMobEffectInstance) extended).tensura$setSource(charmer.getUUID());
		// forceAddEffect applies the charm even where a normal addEffect would be refused.
		roland.forceAddEffect(extended, charmer);
		// Infinite charms still give the debuffs a finite duration.
		int debuff = charm.isInfiniteDuration() ? 1200 : duration;
		for (Holder<MobEffect> effect : new Holder[] {
				MobEffects.WEAKNESS,
				MobEffects.MOVEMENT_SLOWDOWN,
				MobEffects.DIG_SLOWDOWN}) {
			// Amplifier 1 is level II, shown with particles and an icon. 1200 ticks is one minute.
			roland.forceAddEffect(new MobEffectInstance(effect, debuff, 1, false, true, true),
					charmer);
		}
		if (roland.level() instanceof ServerLevel level) {
			level.sendParticles(ParticleTypes.HEART, roland.getX(), roland.getY(1), roland.getZ(),
					8, 0.4, 0.3, 0.4, 0.02);
			level.playSound(null, roland.getX(), roland.getY(), roland.getZ(),
					SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 0.6f);
		}
	}

	// ----- L-Diamond Body: physical damage bounces off -----

	public static final double DIAMOND_ARMOR = 20;
	public static final double DIAMOND_ARMOR_MASTERED = 30;
	public static final double DIAMOND_TOUGHNESS = 8;
	public static final double DIAMOND_TOUGHNESS_MASTERED = 12;
	public static final double TEARS_BOOST = 0.8;
	public static final float DEMON_GUARD = 0.6F;

	/** Physical damage, the L-Diamond Body's domain. */
	private static final TagKey<DamageType> IS_PHYSICAL =
			TagKey.create(Registries.DAMAGE_TYPE,
					ResourceLocation.fromNamespaceAndPath("tensura", "is_physical"));

	/**
	 * Whether a physical hit gets through the diamond: the target is
	 * Shattered, the damage is Ea's Rupture, or the attacker strikes
	 * directly with Ea in hand.
	 */
	public static boolean pierces(LivingEntity target, DamageSource source) {
		if (target.hasEffect(AllEffects.SHATTERED)) {
			return true;
		}
		if (source.is(EaSkill.RUPTURE)) {
			return true;
		}
		// A direct hit with Ea in the main hand.
		return source.getEntity() instanceof LivingEntity attacker
				&& source.getDirectEntity() == attacker && attacker.getMainHandItem()
				.getItem() instanceof EaItem;
	}

	/**
	 * HIGH priority makes this run before onBlow on the same event. Once a hit is cancelled here,
	 * onBlow does not see it.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onIncoming(LivingIncomingDamageEvent event) {
		LivingEntity target = event.getEntity();
		DamageSource source = event.getSource();
		// Fall damage is always let through, even when it carries the physical tag.
		if (target.level().isClientSide() || !source.is(IS_PHYSICAL) || source.is(DamageTypeTags.IS_FALL)) {
			return;
		}
		ManasSkillInstance skill = SkillAPI.getSkillsFrom(target)
				.getSkill(PersonalFateSkill.DIAMOND_BODY.get()).orElse(null);
		if (skill == null || pierces(target, source)) {
			return;
		}

		// Attackers with Resistance Degradation still land half the damage;
		// everything else is cancelled.
		boolean pierced = source.getEntity() instanceof LivingEntity attacker
				&& (attacker.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION) != null
				&& attacker.getAttributeValue(TensuraAttributes.RESISTANCE_DEGRADATION) > 0);
		if (pierced) {
			event.setAmount(event.getAmount() * 0.5f);
		} else {
			event.setCanceled(true);
		}
		// Mastery grows from blocked hits, at most once every 10 ticks.
		if (target.tickCount % 10 == 0) {
			skill.addMasteryPoint(target);
		}
		// The spark and anvil feedback plays only for fully blocked hits.
		if (target.level() instanceof ServerLevel level && !pierced) {
			level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY(0.6),
					target.getZ(), 6, 0.3, 0.4, 0.3, 0.05);
			level.playSound(null, target.getX(), target.getY(), target.getZ(),
					SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.3f, 1.8f);
		}
	}

	// ----- Secret of Durandal shelter, Olifant crits and Durandal's guard
	// against demons -----

	@SubscribeEvent
	public static void onBlow(LivingIncomingDamageEvent event) {
		LivingEntity target = event.getEntity();
		if (target.level().isClientSide()) {
			return;
		}
		// The shelter cancels every kind of damage, not only physical damage, before any crit or
		// guard is applied.
		if (SecretOfDurandalSkill.sheltered(target)) {
			event.setCanceled(true);
			return;
		}
		// getEntity is the responsible entity, so an Olifant holder's projectiles can also crit.
		// Order example: a 10 damage hit halved to 5 by the diamond, doubled to 10 by Olifant,
		// then cut to 6 by the demon guard.
		if (event.getSource().getEntity() instanceof LivingEntity attacker) {
			// Olifant: a 1 in 4 chance to deal double damage
			if (attacker.hasEffect(AllEffects.OLIFANT)
					&& attacker.getRandom().nextFloat() < 0.25f) {
				event.setAmount(event.getAmount() * 2f);
				if (target.level() instanceof ServerLevel level) {
					level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.6),
							target.getZ(), 15, 0.3, 0.4, 0.3, 0.3);
				}
			}
			// Demons deal reduced damage to a Durandal wielder
			if (FateTraits.has(attacker, FateTrait.DEMON)
					&& DurandalItem.wields(target)) {
				event.setAmount(event.getAmount() * 0.6f);
			}
		}
	}

	/**
	 * HIGHEST priority lets Saint Denis cancel the death before other death listeners react to it.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onDeath(LivingDeathEvent event) {
		LivingEntity target = event.getEntity();
		if (target.level().isClientSide()) {
			return;
		}
		// Saint Denis: death is cancelled and the holder is left at 1 health
		if (target.hasEffect(AllEffects.SAINT_DENIS)) {
			event.setCanceled(true);
			target.setHealth(1.0f);
		}
	}

	// ----- The sphere itself, shown every 10 ticks -----

	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		// Each server level ticks separately, so show is called once per level every 10 ticks.
		if (event.getLevel() instanceof ServerLevel level && level.getGameTime() % 10 == 0) {
			SecretOfDurandalSkill.show(level);
		}
	}
}
