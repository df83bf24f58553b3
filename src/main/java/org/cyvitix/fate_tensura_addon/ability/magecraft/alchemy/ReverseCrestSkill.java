/*
 * Casting runs only on the server and for players. It targets the entity in the caster's gaze
 * within 6 blocks and stops with an action-bar notice if that entity is not a lesser homunculus
 * owned by the caster, or if it already has a crest and is not a Jubstacheit. Only after these
 * checks does it check the magicule cost. Then it adds the HP severance, grants the crest, plays
 * effects and awards mastery, in that order.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.magus.JubstacheitEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * Reverse Crest: casting it while looking at one of your own lesser homunculi
 * gives that homunculus a crest.
 *
 * The caster pays a share of max HP as severance plus a share of max
 * magicule.
 */
public class ReverseCrestSkill extends Magecraft {
    /** Percent of max HP severed when the crest is given. */
    public static final int HP_SHARE = 20;
    /** Percent of max magicule spent on the rite. */
    public static final int MP_SHARE = 30;

    @Override public org.cyvitix.fate_tensura_addon.magus.MagecraftCategory category() {
        return org.cyvitix.fate_tensura_addon.magus.MagecraftCategory.MAGECRAFT;
    }

    @Override public MagecraftField field() { return MagecraftField.ALCHEMY; }
    @Override public org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier magicTier(int mode) {
        return org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier.MEDIUM;
    }
    @Override public boolean isInnate() { return true; }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Other living casters return silently, since ownership and the chat message are both tied
        // to the player.
        if (!(entity instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel sl)) return;

        LivingEntity gazed = MagecraftHelper.lookTarget(player, 6.0);
        // One check covers a missed gaze (null), a non-homunculus target and someone else's
        // homunculus, so all three show the same notice.
        if (!(gazed instanceof LesserHomunculusEntity homunculus) || !homunculus.isOwnedBy(player)) {
            MagecraftHelper.actionBar(player, Component.translatable(
                    "fate_tensura_addon.reverse_crest.no_target").withStyle(ChatFormatting.RED));
            return;
        }
        // A vessel holds one crest; a Jubstacheit may receive it again.
        if (homunculus.hasCrest() && !(homunculus instanceof JubstacheitEntity)) {
            MagecraftHelper.actionBar(player, Component.translatable(
                    "fate_tensura_addon.reverse_crest.already").withStyle(ChatFormatting.GRAY));
            return;
        }

        // Scales with the caster's own pool. For example, 1000 max magicule × 30 / 100.0 gives a
        // cost of 300.
        double mpCost = EnergyHelper.getMaxMagicule(player) * MP_SHARE / 100.0;
        // The energy check comes before any state change, so when it fails, no severance is added
        // and no crest is given.
        if (EnergyHelper.isOutOfEnergy(player, 0, mpCost)) return;
        IEffect effect = TensuraStorages.getEffectFrom(player);

        // Uses max HP, not current HP. For example, 20 max HP × 20 / 100 adds 4 severance.
        // markDirty follows so the changed effect storage is saved.
        effect.increaseSeveranceAmount(player.getMaxHealth() * HP_SHARE / 100f);
        effect.markDirty();
        homunculus.receiveCrest(player);

        sl.sendParticles(ParticleTypes.ENCHANT, homunculus.getX(), homunculus.getY(0.6),
                homunculus.getZ(), 60, 0.4, 0.6, 0.4, 1.0);
        sl.sendParticles(ParticleTypes.CRIMSON_SPORE, player.getX(), player.getY(0.6),
                player.getZ(), 20, 0.3, 0.4, 0.3, 0.02);
        sl.playSound(null, homunculus.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 1f, 0.7f);
        sl.playSound(null, player.blockPosition(), SoundEvents.PLAYER_HURT,
                SoundSource.PLAYERS, 0.8f, 0.8f);
        // Passing false sends this to chat rather than the action bar, unlike the failure notices.
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.reverse_crest.given").withStyle(ChatFormatting.LIGHT_PURPLE), false);
        // Mastery is earned only on this success path.
        instance.addMasteryPoint(player);
    }
}
