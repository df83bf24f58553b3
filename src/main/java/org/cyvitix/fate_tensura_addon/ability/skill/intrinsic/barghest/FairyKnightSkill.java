package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.race.servant.morgan.MorganRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Fairy Knight — the intrinsic of Barghest's line.
 *
 * The three instances (A, B, EX) share one skill class but register under
 * different ids, so each carries its own grade and mastery.
 */
public class FairyKnightSkill extends EmiyaSkill {

    public FairyKnightSkill() {
        this("fairy_knight");
    }

    protected FairyKnightSkill(String id) {
        super(id, Skill.SkillType.INTRINSIC);
    }

    /** Damage multiplier of this grade, higher once mastered. */
    public float humanBonus(boolean mastered) {
        return mastered ? 1.5f : 1.3f;
    }

    /** Critical hit chance of this grade. */
    public float critChance() {
        return 0.25f;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * The attacker holds a Fairy Knight grade and the target is a Fairy Knight
     * or Morgan.
     */
    public static boolean sworn(LivingEntity attacker, LivingEntity target) {
        // Unlike kin, the attacker needs an actual grade skill, not just the trait. Targeting
        // oneself never counts.
        return attacker != target
                && of(attacker) != null
                && (FateTraits.has(target, FateTrait.FAIRY_KNIGHT)
                || MorganRace.isMorgan(target));
    }

    /**
     * The owner bears the Fairy Knight trait and the target is a Fairy Knight
     * or Morgan.
     */
    public static boolean kin(LivingEntity owner, LivingEntity target) {
        // Checks only the trait, so an owner with the trait but no grade skill still counts.
        return owner != target
                && FateTraits.has(owner, FateTrait.FAIRY_KNIGHT)
                && (FateTraits.has(target, FateTrait.FAIRY_KNIGHT)
                || MorganRace.isMorgan(target));
    }

    /** Whichever grade the entity holds, or null if none. */
    public static ManasSkillInstance of(LivingEntity entity) {
        if (!FateTraits.has(entity, FateTrait.FAIRY_KNIGHT)) {
            return null;
        }
        var skills = SkillAPI.getSkillsFrom(entity);
        // Lookup order is base, then B, then EX. If several are held, the first one found is
        // returned, so the base grade wins.
        return skills.getSkill(PersonalFateSkill.FAIRY_KNIGHT.get())
                .or(() -> skills.getSkill(PersonalFateSkill.FAIRY_KNIGHT_B.get()))
                .or(() -> skills.getSkill(PersonalFateSkill.FAIRY_KNIGHT_EX.get()))
                .orElse(null);
    }
}
