package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.EmiyaAssassinRace;

/**
 * Magus killer skill in a lethal and a non-lethal variant; mastering the
 * non-lethal one evolves the race's magecraft.
 */
public class MagusKillerSkill extends EmiyaSkill {
    private final boolean lethal;

    public MagusKillerSkill(String id, boolean lethal) {
        super(id, Skill.SkillType.INTRINSIC);
        this.lethal = lethal;
    }

    public boolean lethal() {
        return lethal;
    }

    /** Damage multiplier, higher for the lethal variant and when mastered. */
    public double bonus(ManasSkillInstance instance, LivingEntity entity) {
        boolean mastered = instance.isMastered(entity);
        // Mastery adds 0.5 to the lethal variant (2.0 to 2.5) and 0.25 to the non-lethal one (1.5
        // to 1.75).
        return lethal ? (mastered ? 2.5 : 2.0) : (mastered ? 1.75 : 1.5);
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // Only the non-lethal variant evolves magecraft, and only on the server side.
        if (!lethal && !entity.level().isClientSide()) EmiyaAssassinRace.evolveMagecraft(entity);
    }
}
