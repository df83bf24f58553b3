package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Eternal Arms Mastery: a toggleable intrinsic with helpers for weapon-blow damage
 * bonuses.
 */
public class EternalArmsMasterySkill extends EmiyaSkill {
    /** Weapon-blow damage multiplier. */
    public static final double BONUS = 1.2;
    /** Weapon-blow damage multiplier once mastered. */
    public static final double BONUS_MASTERED = 1.35;

    public EternalArmsMasterySkill() {
        super("eternal_arms_mastery", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Always toggleable, mastered or not.
        return true;
    }

    /** The skill instance if the entity holds it and it is toggled on, else null. */
    public static ManasSkillInstance active(LivingEntity entity) {
        // Null when the skill is missing or toggled off, so callers must check for null.
        return SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.ETERNAL_ARMS_MASTERY.get())
                .filter(ManasSkillInstance::isToggled)
                .orElse(null);
    }

    /**
     * A direct hit by the attacker with something in the main hand that does not
     * carry an ability instance.
     */
    public static boolean weaponBlow(LivingEntity attacker, DamageSource source) {
        // The attacker must be the direct entity, which excludes projectiles. Damage carrying an
        // ability instance never counts as a weapon blow.
        return source.getDirectEntity() == attacker
                && !attacker.getMainHandItem().isEmpty()
                && !(source instanceof TensuraDamageSource tensuraDS
                && tensuraDS.tensura$getAbilityInstance() != null);
    }

    /**
     * Ratio of the attack damage computed from the non-negative modifiers only to the
     * actual attack damage, at least 1.
     */
    public static double unweakened(LivingEntity entity) {
        AttributeInstance attack = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        // A missing or non-positive attack returns 1, which also avoids dividing by zero below.
        if (attack == null || attack.getValue() <= 0.0) return 1.0;
        double add = attack.getBaseValue();
        double base = 1.0;
        double total = 1.0;
        for (AttributeModifier m : attack.getModifiers()) {
            // Negative modifiers are dropped. The rest rebuild the attribute's formula: (base +
            // adds) × (1 + base multipliers) × product of (1 + total multipliers).
            if (m.amount() < 0) continue;
            switch (m.operation()) {
                case ADD_VALUE -> add += m.amount();
                case ADD_MULTIPLIED_BASE -> base += m.amount();
                case ADD_MULTIPLIED_TOTAL -> total *= 1.0 + m.amount();
            }
        }
        // Clamped to the attribute's range like the real value. Example: base 1, +5 and −3 adds
        // give a clean 6 against an actual 3, so the ratio is 2.
        double clean = attack.getAttribute().value().sanitizeValue(add * base * total);
        // Never below 1, so applying the ratio never lowers damage.
        return Math.max(1.0, clean / attack.getValue());
    }
}
