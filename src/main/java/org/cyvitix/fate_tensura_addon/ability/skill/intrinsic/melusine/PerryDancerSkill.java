/*
 * Press-free intrinsic skill that exposes its chance and multiplier constants, plain and mastered,
 * for other code to read. Its static lookup, dancing, returns the holder's Perry Dancer instance
 * only while fighting bare-handed without Eternal Arms Mastery active.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public class PerryDancerSkill extends EmiyaSkill {

    public static final int CHANCE = 30;

    public static final int CHANCE_MASTERED = 45;

    public static final float MULTIPLIER = 2.0F;

    public static final float MULTIPLIER_MASTERED = 2.3F;

    public PerryDancerSkill() {
        super("perry_dancer", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * The Perry Dancer instance of an entity whose main hand is empty and who has no
     * Eternal Arms Mastery active; otherwise null.
     */
    public static ManasSkillInstance dancing(LivingEntity entity) {
        // The cheap checks run first: a held item or an active Eternal Arms Mastery returns null
        // before any skill lookup.
        if (!entity.getMainHandItem().isEmpty()) return null;
        if (EternalArmsMasterySkill.active(entity) != null) return null;
        // Also null when the entity does not have the skill at all.
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.PERRY_DANCER.get()).orElse(null);
    }
}
