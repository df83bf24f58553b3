package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.SwordItem;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.SwordsmanshipSkill;

/**
 * Adds Swordsmanship's bonus damage to hits made with a sword in the main hand, read at hit time
 * via {@code SwordsmanshipSkill#getBonusDamage}. With several Swordsmanship skills learned, only
 * the highest bonus applies; bonuses never stack.
 */
public class SwordsmanshipDamageHandler {
    /**
     * Holds only a static registration method, so it is never instantiated.
     */
    private SwordsmanshipDamageHandler() {}

    public static void init() {
        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {
            Entity sourceEntity = source.getEntity();
            // The causing entity is checked, so any damage it causes while holding a sword gets
            // the bonus.
            if (!(sourceEntity instanceof LivingEntity attacker)) return EventResult.pass();
            // Only hits with a sword in the main hand.
            if (!(attacker.getMainHandItem().getItem() instanceof SwordItem)) return EventResult.pass();

            // The highest bonus wins; with no Swordsmanship skill learned it is 0.
            double bestBonus = SkillAPI.getSkillsFrom(attacker).getLearnedSkills().stream()
                    .map(ManasSkillInstance::getSkill)
                    .filter(skill -> skill instanceof SwordsmanshipSkill)
                    .mapToDouble(skill -> ((SwordsmanshipSkill) skill).getBonusDamage())
                    .max().orElse(0.0);
            // Zero or negative bonuses leave the amount untouched.
            if (bestBonus <= 0) return EventResult.pass();

            // The bonus is a flat addition: 6 damage with a 2.5 bonus becomes 8.5.
            amount.set((float) (amount.get() + bestBonus));
            return EventResult.pass();
        });
    }
}
