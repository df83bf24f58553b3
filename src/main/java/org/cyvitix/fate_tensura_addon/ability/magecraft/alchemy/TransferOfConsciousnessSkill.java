package org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.magus.WireFamiliarEntity;
import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * Wire: Transfer of Consciousness (Alchemy). The player moves their consciousness into a
 * nearby host they own ({@link WireFamiliarEntity} or {@link LesserHomunculusEntity}). Press it
 * again while transferred to return to the player's own body.
 *
 * <p>Starting a transfer costs magicule, sets a cooldown and passes a per-session upkeep to
 * {@link ConsciousnessTransfer#start}. Mastery makes the upkeep free.
 */
public class TransferOfConsciousnessSkill extends Magecraft {

    /** Block range from the player to the host at cast time. */
    public static final double RANGE = 24.0;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public double learningDifficulty() {
        return 2.0;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 300.0;
    }

    /** @return whether {@code entity} is a Wire host this player owns. */
    public static boolean isHost(ServerPlayer player, LivingEntity entity) {
        // && binds tighter than ||, so each branch checks both the type and the ownership of that
        // same host.
        return entity instanceof WireFamiliarEntity w && w.isOwnedBy(player)
                || entity instanceof LesserHomunculusEntity h && h.isOwnedBy(player);
    }

    @Override
    protected int castTicks(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Returning to your own body is instant; only the initial transfer has a cast time.
        return entity instanceof ServerPlayer sp && ConsciousnessTransfer.isTransferred(sp) ? 0
                : super.castTicks(instance, entity, mode);
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Non-player casters do nothing.
        if (!(entity instanceof ServerPlayer sp)) return;

        // Already transferred: this press returns to the player's own body.
        if (ConsciousnessTransfer.isTransferred(sp)) {
            ConsciousnessTransfer.end(sp, false);
            return;
        }

        // The host is checked before energy, so a miss or a foreign host costs no magicule and
        // sets no cooldown.
        LivingEntity host = MagecraftHelper.lookTarget(sp, RANGE);
        if (host == null || !isHost(sp, host)) {
            MagecraftHelper.actionBar(sp, Component.translatable("fate_tensura_addon.transfer.no_host")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(sp, instance, mode)) return;

        // The cooldown is only set when a transfer starts. Returning to the body sets none.
        instance.setCoolDown(3, mode);
        // Upkeep is 10 scaled by affinity: a costMultiplier of 1.5 gives 15 per session. Mastered
        // casters pay 0.
        double upkeep = instance.isMastered(sp) ? 0.0 : 10.0 * affinity(sp).costMultiplier;
        ConsciousnessTransfer.start(sp, host, upkeep);
        instance.addMasteryPoint(sp);
    }
}
