/*
 * Server-side hooks for Ryouma's skills. A player tick shows the Eight Proposals overlay every 5
 * ticks while crouching, and every 20 ticks calls OryouSkill.keep and HeroOfRestorationSkill.tick.
 * Targeting is blocked in two places whenever HeroOfRestorationSkill.spares agrees: the manascore
 * LIVING_CHANGE_TARGET callback registered by init, and the NeoForge target-change event. Oryou,
 * looked up through OryouSkill.of, avenges her owner's death and joins fights in which either side
 * owns her. Divine attackers deal 70% damage to holders of Oryou's divinity.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma.EightProposalsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ryouma.HeroOfRestorationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ryouma.OryouSkill;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.DivinityHelper;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class RyoumaEvents {
	private RyoumaEvents() {}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide()) {
			return;
		}
		// Eight Proposals: crouching shows the overlay.
		if (player.tickCount % 5 == 0 && player.isShiftKeyDown() && player instanceof ServerPlayer sp) {
			EightProposalsSkill.overlay(sp);
		}
		if (player.tickCount % 20 != 0) {
			return;
		}
		OryouSkill.keep(player);
		HeroOfRestorationSkill.tick(player);
	}

	/** Hero of Restoration: mobs may not pick a spared entity as their target. */
	public static void init() {
		// Unlike the annotated handlers, this callback exists only after init runs. interruptFalse
		// stops the target change, while pass leaves the decision to other listeners.
		EntityEvents.LIVING_CHANGE_TARGET.register((entity, target) -> {
			if (!entity.level().isClientSide() && HeroOfRestorationSkill.spares(entity, target.get())) {
				return EventResult.interruptFalse();
			}
			return EventResult.pass();
		});
	}

	@SubscribeEvent
	public static void onTarget(LivingChangeTargetEvent event) {
		if (!event.getEntity().level().isClientSide()
				&& HeroOfRestorationSkill.spares(event.getEntity(), event.getNewAboutToBeSetTarget())) {
			event.setCanceled(true);
		}
	}

	/** When Oryou's owner dies, she avenges the death on the killer. */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof LivingEntity ryouma) || ryouma.level().isClientSide()) {
			return;
		}
		OryouEntity oryou = OryouSkill.of(ryouma);
		if (oryou != null) {
			// A death whose source has no living entity, such as environmental damage, still
			// triggers Oryou, but with a null killer.
			oryou.avengeDeath(event.getSource().getEntity() instanceof LivingEntity killer ? killer : null);
		}
	}

	/** Oryou joins fights her owner takes part in. */
	@SubscribeEvent
	public static void onDamaged(LivingDamageEvent.Post event) {
		var victim = event.getEntity();
		// Damage with no living attacker, and self-inflicted hits, are skipped; otherwise an owner
		// hurting themselves would turn their own Oryou against them.
		if (victim.level().isClientSide() || !(event.getSource().getEntity() instanceof LivingEntity attacker)
				|| attacker == victim) {
			return;
		}
		// The attacker's Oryou goes for the victim, the victim's Oryou for
		// the attacker.
		aim(OryouSkill.of(attacker), victim);
		aim(OryouSkill.of(victim), attacker);
	}

	private static void aim(OryouEntity oryou, LivingEntity foe) {
		// Oryou is never aimed at herself, an ally, a dead foe, or anything while she is ordered
		// to sit.
		if (oryou == null || foe == oryou || oryou.isAlliedTo(foe) || !foe.isAlive() || oryou.isOrderedToSit()) {
			return;
		}
		// A living current target is kept, so each new hit doesn't pull Oryou away from the fight
		// she is already in.
		if (oryou.getTarget() == null || !oryou.getTarget().isAlive()) {
			oryou.setTarget(foe);
		}
	}

	/** Attackers with divinity deal 30% less damage to holders of Oryou's divinity. */
	@SubscribeEvent
	public static void onIncoming(LivingIncomingDamageEvent event) {
		LivingEntity victim = event.getEntity();
		if (victim.level().isClientSide() || !(event.getSource().getEntity() instanceof LivingEntity attacker)
				|| attacker == victim) {
			return;
		}
		if (!DivinityHelper.hasDivinity(attacker)) {
			return;
		}
		if (SkillAPI.getSkillsFrom(victim)
				.getSkill(PersonalFateSkill.ORYOU_DIVINITY.get())
				.isPresent()) {
			// The multiply is done in double and cast back to float, so a 10 damage hit becomes 7.
			event.setAmount((float) (event.getAmount() * 0.7));
		}
	}

}
