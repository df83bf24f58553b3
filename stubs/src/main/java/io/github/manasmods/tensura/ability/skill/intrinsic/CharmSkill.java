// Stand-in for Tensura's CharmSkill: charming a creature into obedience.
package io.github.manasmods.tensura.ability.skill.intrinsic;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CharmSkill extends Skill {
    public CharmSkill() {
        super(SkillType.INTRINSIC);
    }

    /** Minds shielded by abnormal-condition or spiritual nullification cannot be controlled. */
    public static boolean canMindControl(LivingEntity target, Level level) {
        var skills = SkillAPI.getSkillsFrom(target);
        return skills.getSkill(ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get()).isEmpty()
                && skills.getSkill(ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get()).isEmpty();
    }

    /** The charm fails on a protected mind or a target with more EP than the caster. */
    public static boolean isMindControlFailed(LivingEntity caster, LivingEntity target, Level level, boolean message) {
        boolean failed = !canMindControl(target, level) || EnergyHelper.getMaxEP(target) > EnergyHelper.getMaxEP(caster);
        if (failed && message && caster instanceof Player player) {
            player.displayClientMessage(Component.translatable("tensura.skill.mind_control.failed", target.getDisplayName()), true);
        }
        return failed;
    }
}
