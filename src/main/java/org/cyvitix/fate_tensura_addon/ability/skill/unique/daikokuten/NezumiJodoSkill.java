/*
 * Opens the caster's Paradise when they stand inside their own Burrow, paying an energy cost
 * unless the Mallet of Good Fortune has primed the cast. The PRIMED tag set by that skill is read
 * here, passed to Paradise.begin and removed, so one prime covers one cast that passes every
 * check.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.DaikokutenSkill;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.Paradise;

/**
 * Nezumi Jodo: from inside the caster's own Burrow, opens their <b>Paradise</b>.
 * Costs energy unless the cast was primed by the Mallet of Good Fortune.
 */
public class NezumiJodoSkill extends DaikokutenSkill {

    /**
     * Energy threshold checked through EnergyHelper only when the cast is not primed and the
     * player lacks instabuild.
     */
    public static final double COST = 80_000.0;
    public static final int COOLDOWN = 300;
    public static final int COOLDOWN_MASTERED = 240;
    /** Flag the Mallet of Good Fortune sets to charge the next cast. */
    public static final String PRIMED = "fate_mallet_primed";

    public NezumiJodoSkill() {
        super("nezumi_jodo", Skill.SkillType.UNIQUE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity user, int slot, int mode) {
        if (!(user instanceof ServerPlayer player) || instance.onCoolDown(mode)) return;

        // A running Paradise or a position outside the player's own Burrow aborts before the prime
        // flag is touched, so the prime survives these failures.
        if (Paradise.active(player.getUUID())) {
            message(player, "fate_tensura_addon.skill.nezumi_jodo.active", ChatFormatting.GRAY);
            return;
        }
        if (!Burrows.inside(player, player.getUUID())) {
            message(player, "fate_tensura_addon.skill.nezumi_jodo.outside", ChatFormatting.RED);
            return;
        }

        boolean primed = instance.getOrCreateTag().getBoolean(PRIMED);
        // A primed cast or instabuild skips the energy check. Otherwise running out of energy ends
        // the press with no message and leaves the prime state as it was.
        if (!primed && !player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, COST)) return;

        // Removed only after every check has passed.
        instance.getOrCreateTag().remove(PRIMED);

        boolean mastered = instance.isMastered(player);
        Paradise.begin(player, primed, mastered);

        // The cooldown is written to mode 0 whatever mode was pressed. Mastery shortens it from
        // 300 to 240.
        instance.setCoolDown(mastered ? COOLDOWN_MASTERED : COOLDOWN, 0);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }
}
