/*
 * A two-mode fae command that charges no magicules and acts only for server players. Mode 0 calls
 * every pact-bound fae through FaePacts.callAll and reports how many came. Mode 1 dismisses the
 * looked-at fae if it has a FULL pact owned by the caster; otherwise it dismisses every such fae
 * within 32 blocks. Both modes report a count on the action bar.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeEntity;
import org.cyvitix.fate_tensura_addon.magus.fae.FaePacts;

/** Calls the pact-bound fae to the caster, or dismisses them. */
public class FaeCallSkill extends Magecraft {

    /**
     * Array order defines the mode numbers: 0 is call and 1 is dismiss; each name is prefixed with
     * "fae_call." to form the mode id.
     */
    private static final String[] MODES = {"call", "dismiss"};

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.SUMMONING;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MEDIUM;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0D;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES.length;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps within 2 modes, for example reversing from 0 gives floorMod(-1, 2) = 1.
        return Math.floorMod(mode + (reverse ? -1 : 1), MODES.length);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "fae_call." + MODES[Math.floorMod(mode, MODES.length)];
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity instanceof ServerPlayer player)) return;
        // floorMod lets any mode integer select call (even values) or dismiss (odd values).
        if (Math.floorMod(mode, MODES.length) == 0) {
            // call: pull your fae to you
            int came = FaePacts.callAll(player);
            // A count of zero switches to the gray none-away message.
            MagecraftHelper.actionBar(player,
                    Component.translatable(came > 0 ? "fate_tensura_addon.fae.called"
                                    : "fate_tensura_addon.fae.none_away", came)
                            .withStyle(came > 0 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
            return;
        }
        // dismiss: send home — the one you're looking at, or everyone about you
        LivingEntity looked = MagecraftHelper.lookTarget(player, 24.0D);
        int sent = 0;
        // Only a FULL-pact fae owned by the caster counts as a single target; looking at anything
        // else, including another player's fae, falls through to the area dismissal.
        if (looked instanceof FaeEntity fae && fae.pact() == FaeEntity.Pact.FULL
                && fae.isOwnedBy(player)) {
            // The count only rises when FaePacts.dismiss reports success, so the message shows
            // actual dismissals.
            if (FaePacts.dismiss(player, fae)) sent++;
        } else {
            for (FaeEntity fae : player.serverLevel().getEntitiesOfClass(FaeEntity.class,
                    player.getBoundingBox().inflate(32.0D),
                    f -> f.pact() == FaeEntity.Pact.FULL && f.isOwnedBy(player))) {
                if (FaePacts.dismiss(player, fae)) sent++;
            }
        }
        MagecraftHelper.actionBar(player,
                Component.translatable("fate_tensura_addon.fae.sent_away", sent)
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
