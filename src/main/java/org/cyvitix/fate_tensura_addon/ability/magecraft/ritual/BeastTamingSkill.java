/*
 * Binds a summoned beast to the caster as a familiar through a 300-tick summoning ritual costing
 * 60,000. ready() picks the beast the caster is looking at, runs the eligibility checks, records
 * caster to beast in the taming map and slows the beast. complete() takes that entry, confirms the
 * beast is still alive and within STAY_NEAR, and binds it. ended() keeps the entry when the ritual
 * finished so complete() can use it, and drops it and frees the beast when the ritual is
 * interrupted.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.summoning.Familiars;

/**
 * Summoning ritual that binds a subdued, unowned summoned beast to the caster
 * as a familiar.
 */
public class BeastTamingSkill extends RitualMagecraft {

    /** How far away the caster can pick the beast to tame. */
    public static final double REACH = 24.0;

    /** How close the beast must stay for the covenant to hold. */
    public static final double STAY_NEAR = 32.0;

    /** The beast each caster was binding, held still until the ritual completes. */
    private final Map<UUID, UUID> taming = new HashMap<>();

    @Override
    public MagecraftField field() {
        return MagecraftField.SUMMONING;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MEDIUM;
    }

    @Override
    public double learningDifficulty() {
        return 2.5;
    }

    @Override
    protected int colour() {
        return 0xF2C95B;
    }

    @Override
    protected int channelTicks() {
        return 300;
    }

    @Override
    protected double totalCost() {
        return 60000.0;
    }

    @Override
    protected int chantLines() {
        return 3;
    }

    @Override
    protected boolean ready(ServerPlayer player) {
        // When Familiars.whole returns a living entity for the hit, that entity replaces it, so
        // every later check and the binding apply to it.
        LivingEntity target = MagecraftHelper.lookTarget(player, REACH);
        if (target != null && Familiars.whole(target) instanceof LivingEntity whole) target = whole;

        if (target == null || !Familiars.summonedBeast(target) || !Familiars.bindable(target)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.familiar.no_summoned_beast").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // A beast already owned by this caster is refused without any message.
        if (Familiars.ownedBy(target, player)) {
            return false;
        }
        if (TensuraStorages.getExistenceFrom(target).getPermanentOwner() != null) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.familiar.owned", target.getDisplayName()).withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Subdued means dazed for this caster or at no more than half health; a beast with 20
        // maximum health must be down to 10 or lower unless it is dazed.
        if (!Familiars.dazedFor(target, player) && target.getHealth() > target.getMaxHealth() * 0.5F) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.familiar.not_subdued", target.getDisplayName()).withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Half the beast's EP may not exceed the caster's maximum magicules.
        if (TensuraStorages.getExistenceFrom(target).getEP() * 0.5 > EnergyHelper.getMaxMagicule(player)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.familiar.too_strong", target.getDisplayName()).withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Keyed by the caster, so a fresh successful cast replaces any beast this caster was
        // binding before.
        taming.put(player.getUUID(), target.getUUID());
        hold(target);
        return true;
    }

    /**
     * Amplifier 5 is Slowness VI, lasting 340 ticks, the 300-tick channel plus 40.
     */
    private void hold(LivingEntity target) {
        // Slowed hard for the whole channel plus a short margin, and made to drop its target.
        target.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN, channelTicks() + 40, 5, false, true));
        // Only mobs carry an attack target to clear; other living entities are just slowed.
        if (target instanceof Mob mob) {
            mob.setTarget(null);
        }
    }

    @Override
    protected void ended(ServerPlayer player, boolean done) {
        // On success the entry is only read, so complete() can still remove and use it; on
        // interruption it is removed here.
        UUID id = done ? taming.get(player.getUUID()) : taming.remove(player.getUUID());
        if (done || id == null) {
            return;
        }
        // Interrupted mid-chant: the beast is only held, not bound, so it is released.
        if (player.serverLevel().getEntity(id) instanceof LivingEntity target) {
            // Removes every slowness effect on the beast, not only the one hold() applied.
            target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
    }

    @Override
    protected void complete(ServerPlayer player, ManasSkillInstance instance) {
        UUID id = taming.remove(player.getUUID());
        // The beast is looked up again by UUID because it may have died, unloaded or wandered off
        // during the channel; the entry is already removed, so after this failure a new ritual is
        // needed.
        if (id == null || !(player.serverLevel().getEntity(id) instanceof LivingEntity target)
                || !target.isAlive() || target.distanceTo(player) > STAY_NEAR) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.familiar.gone").withStyle(ChatFormatting.RED), true);
            return;
        }
        Familiars.bind(target, player);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.familiar.tamed", target.getDisplayName()).withStyle(ChatFormatting.GOLD), false);
    }
}
