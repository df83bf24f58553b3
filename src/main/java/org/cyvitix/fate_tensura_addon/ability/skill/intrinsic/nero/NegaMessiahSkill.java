/*
 * Declares the nega_messiah intrinsic skill and a static check for whether an entity has learned
 * it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * NegaMessiah, registered as PersonalFateSkill.NEGA_MESSIAH.
 */
public class NegaMessiahSkill extends NeroSkill {
    public NegaMessiahSkill() {
        super("nega_messiah", SkillType.INTRINSIC);
    }

    /**
     * Non-living entities always give false. Living ones give true when their skill storage holds
     * a NEGA_MESSIAH instance.
     */
    public static boolean has(Entity entity) {
        return entity instanceof LivingEntity living
                && SkillAPI.getSkillsFrom(living)
                .getSkill((ManasSkill) PersonalFateSkill.NEGA_MESSIAH.get()).isPresent();
    }
}
