/*
 * Channelled ritual open only to players on the illegitimate Aozaki path. ready() lets it start
 * only inside an Aozaki workshop owned by the caster. complete() creates a simulacrum through
 * Simulacra, notes whether one already existed and plays particles and a sound. onDeath lets
 * Simulacra.wake try to revive a dying server player through their simulacrum.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.RitualMagecraft;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;

/**
 * Simulacrum ritual for the illegitimate Aozaki path. Channelled inside the
 * caster's own Aozaki workshop, it makes a simulacrum (replacing any earlier
 * one) that can wake in the caster's place on death.
 */
public class PuppetSimulacrumSkill extends RitualMagecraft {
	@Override
	public org.cyvitix.fate_tensura_addon.magus.MagecraftField field() {return org.cyvitix.fate_tensura_addon.magus.MagecraftField.PUPPET;}

	@Override
	public org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier magicTier(int mode) {
		return org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier.MAGIC;}

	@Override
	public boolean isInnate() {return true;}

	/**
	 * Any path result other than ILLEGITIMATE, including null, forbids the skill.
	 */
	@Override
	public boolean forbidden(Player player) { return AozakiRace.pathOf(player) != AozakiPath.ILLEGITIMATE; }

	@Override
	public boolean canStartLearning(Player player) {
		// Learning needs both the right path and magus stage 5 or higher.
		return !forbidden(player) && MagusRace.stageOf(player) >= 5;
	}

	@Override protected int colour() {return 0xD8C8B0;}

	/**
	 * 1200 ticks is 60 seconds at 20 ticks per second.
	 */
	@Override protected int channelTicks() {return 1200;}

	@Override protected double totalCost() {return 1_000_000d;}

	@Override protected int chantLines() {
		return 4;}

	@Override
	protected int cooldownSeconds(net.minecraft.server.level.ServerPlayer player) {
		return 600;
	}

	/**
	 * Non-player targets always return true. For a ServerPlayer, wake is called and its result is
	 * negated.
	 */
	public boolean onDeath(ManasSkillInstance instance, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.damagesource.DamageSource source) {
		// false when a simulacrum woke in the caster's place
		return !(target instanceof ServerPlayer sp && Simulacra.wake(sp, source));
	}

	@Override protected boolean ready(ServerPlayer player) {
		// The workshop lookup uses the player's level, block position, UUID and the Aozaki family.
		// Null means no matching workshop, so a grey action-bar message is shown and the ritual
		// does not start.
		if (org.cyvitix.fate_tensura_addon.magus.workshop.Workshops
				.ownedAt(player.serverLevel(), player.blockPosition(), player.getUUID(),
						org.cyvitix.fate_tensura_addon.magus.MagusFamily.AOZAKI, 4, 0.0) == null) {
			player.displayClientMessage(net.minecraft.network.chat.Component
					.translatable("fate_tensura_addon.simulacrum.needs_atelier")
					.withStyle(net.minecraft.ChatFormatting.GRAY), true);
			return false;}
		return true;
	}

	@Override
	protected void complete(ServerPlayer player, ManasSkillInstance instance) {
		// The existing simulacrum is read before make() replaces it. Its presence decides between
		// the "made" and "replaced" messages.
		var old = Simulacra.of(player.server, player.getUUID());
		Simulacra.make(player);
		player.serverLevel().sendParticles(
				new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
						org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW.get(),
						new org.joml.Vector3f(0.9f, 0.85f, 0.75f),
						1.0f),
				player.getX(), player.getY(1.0), player.getZ(), 30, 0.4, 0.8, 0.4, 0.04);
		// Passing null as the player plays the sound to everyone nearby, the caster included, at a
		// low pitch of 0.6.
		player.serverLevel().playSound(null, player.blockPosition(),
				net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_NETHERITE.value(),
				net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.6f);
		// False sends the message to chat rather than the action bar.
		player.displayClientMessage(net.minecraft.network.chat.Component
				.translatable(old == null ? "fate_tensura_addon.simulacrum.made"
						: "fate_tensura_addon.simulacrum.replaced")
				.withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
	}
}
