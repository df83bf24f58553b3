/*
 * Decides whether an entity holds Primordial Rune, and teaches it to entities that qualify through
 * the Cu route. `has` counts an illegitimate-path Aozaki of stage 4 or higher as a holder without
 * any learned skill; otherwise it looks the skill up in the entity's learned skills. `grant` calls
 * `has` first, so no holder of either kind is taught it again. It then needs Caster path, stage 4
 * or higher, and a mastered Rune Magecraft before learning the skill and sending a light-purple
 * message.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneMagecraftSkill;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CuRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Primordial Rune: counts as held by an illegitimate-path Aozaki of stage 4 or
 * higher, and is learned by a Caster-path Cu of stage 4 or higher once Rune
 * Magecraft is mastered.
 */
public class PrimordialRuneSkill extends EmiyaSkill {

    public PrimordialRuneSkill() {
        super("primordial_rune", Skill.SkillType.INTRINSIC);
    }

    public static boolean has(LivingEntity entity) {
        // The race check short-circuits, so a stage 4 illegitimate Aozaki returns true without the
        // skill ever being learned. A stage 3 Aozaki falls through to the skill lookup.
        if (MagusRace.of(entity) instanceof AozakiRace aozaki
                && aozaki.path() == AozakiPath.ILLEGITIMATE && aozaki.stage() >= 4) return true;
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.PRIMORDIAL_RUNE.get()).isPresent();
    }

    public static void grant(LivingEntity entity) {
        if (has(entity)) return;
        // Each failed gate returns silently. Once the skill is learned, later calls stop at the
        // `has` check above, so the gained message is not repeated.
        if (CuRace.path(entity) != CuRace.Path.CASTER || CuRace.stage(entity) < 4) return;
        ManasSkillInstance runes = RuneMagecraftSkill.instanceOf(entity);
        // An entity with no Rune Magecraft instance (null) is treated the same as one that has not
        // mastered it.
        if (runes == null || !runes.isMastered(entity)) return;
        SkillAPI.getSkillsFrom(entity).learnSkill(PersonalFateSkill.PRIMORDIAL_RUNE.get());
        message(entity, "fate_tensura_addon.skill.primordial_rune.gained", ChatFormatting.LIGHT_PURPLE);
    }
}
