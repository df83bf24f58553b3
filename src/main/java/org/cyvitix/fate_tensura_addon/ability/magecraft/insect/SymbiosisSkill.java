/*
 * Lets a Matou magus of stage 4 or higher take one of their own worms into the body, or release
 * the last one taken when looking at anything else. cast picks the looked-at entity and checks its
 * owner, strain tier, kind and riders, then hands a qualifying worm to Symbiosis.bond. Otherwise
 * the list from Symbiosis.kinds decides between releasing and refusing, and it also caps bonding
 * at three. Only the bonding path draws magicule, sets a cooldown and grants mastery.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.insect;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.matou.BugKind;
import org.cyvitix.fate_tensura_addon.magus.matou.MatouBugEntity;
import org.cyvitix.fate_tensura_addon.magus.matou.Symbiosis;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;

/**
 * Symbiosis — take one of your own worms into your flesh, or, looking at anything else, release
 * the last one taken. The mechanics live in {@link Symbiosis}.
 */
public class SymbiosisSkill extends InsectMagecraft {
    /** How far away the worm may be. */
    public static final double RANGE = 8.0;

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public double baseMagiculeCost(LivingEntity caster, ManasSkillInstance instance, int mode) {
        return 2000.0;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.RITUAL;
    }

    @Override
    public boolean canStartLearning(Player player) {
        return MagusRace.familyOf(player) == MagusFamily.MATOU
                && MagusRace.stageOf(player) >= 4;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int mode) {
        // Symbiosis works on players only, so non-player casters and client-side calls do nothing.
        if (!(caster.level() instanceof ServerLevel level) || !(caster instanceof Player player)) return;

        LivingEntity looked = MagecraftHelper.lookTarget(player, RANGE);
        // A missed look (null) or any entity that isn't the caster's own qualifying bug makes worm
        // false and sends control to the release branch below.
        boolean worm = looked instanceof MatouBugEntity bug
                && player.getUUID().equals(bug.getOwnerUUID())
                && bug.kind().tier() >= 3                       // only strains of tier 3 and up
                && bug.kind() != BugKind.WASP_WORM              // wasp worms are excluded
                && !bug.isVehicle();                            // not while something rides it
        if (!worm) {
            if (!Symbiosis.kinds(player).isEmpty()) {
                // looking at anything else with worms already taken in: release the last one
                Symbiosis.releaseLast(level, player);
            } else {
                MagecraftHelper.actionBar(player, Component.translatable(
                        "fate_tensura_addon.symbiosis.no_worm").withStyle(ChatFormatting.RED));
            }
            return;
        }
        // The cap is checked before energy, so a full body spends no magicule; with three kinds
        // held the bond is refused and 3 is passed to the message.
        if (Symbiosis.kinds(player).size() >= 3) {
            MagecraftHelper.actionBar(player, Component.translatable(
                    "fate_tensura_addon.symbiosis.full", 3).withStyle(ChatFormatting.RED));
            return;
        }

        // The release and refusal paths above return before this line, so they cost nothing and
        // start no cooldown.
        if (EnergyHelper.isOutOfEnergy(player, instance, mode)) return;
        // The cast cannot fail, since worm being true means looked passed the MatouBugEntity
        // pattern check.
        Symbiosis.bond(level, player, (MatouBugEntity) looked);
        instance.setCoolDown(10, mode);
        addMasteryPoint(instance, player, 2.0);
    }
}
