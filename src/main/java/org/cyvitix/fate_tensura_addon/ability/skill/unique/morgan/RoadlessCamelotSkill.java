package org.cyvitix.fate_tensura_addon.ability.skill.unique.morgan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.morgan.RoadlessCamelot;

/**
 * Unique skill that starts {@link RoadlessCamelot} for the caster. It cannot be toggled; each
 * successful activation puts it on cooldown, halved once mastered.
 */
public class RoadlessCamelotSkill extends EmiyaSkill {
    public static final int COOLDOWN = 1800;    // ticks between uses

    public RoadlessCamelotSkill() {
        super("roadless_camelot", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Other living entities and calls during cooldown return without a message, cooldown or
        // mastery.
        if (!(entity instanceof ServerPlayer queen) || instance.onCoolDown(mode)) return;
        String no = RoadlessCamelot.begin(queen);
        // A refusal sets no cooldown and grants no mastery, so the skill can be tried again at
        // once.
        if (no != null) {               // refused: the returned key explains why
            message(queen, no, ChatFormatting.RED, 3_000_000L);
            return;
        }
        message(queen, "fate_tensura_addon.roadless_camelot.chant", ChatFormatting.AQUA);
        // Mastery is checked before this use's point is added, so the 1800-tick cooldown still
        // applies to the use that completes mastery; after that it is 900.
        instance.setCoolDown(instance.isMastered(queen) ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(queen);
        instance.markDirty();
    }
}
