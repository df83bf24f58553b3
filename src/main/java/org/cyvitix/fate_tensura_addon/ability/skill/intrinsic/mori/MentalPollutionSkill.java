package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Mental Pollution - wicked (Personal Fate, intrinsic) – the holder's mind
 * rejects mental effects: every effect in the {@link #MENTAL} tag and the
 * charisma attack-damage modifier are stripped by {@link #purge}.
 */
public class MentalPollutionSkill extends EmiyaSkill {
    /** Mob effects treated as mental; matched by tag, so additions to the tag are covered. */
    public static final TagKey<MobEffect> MENTAL = TagKey.create(Registries.MOB_EFFECT,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mental"));

    /**
     * Id of the attack-damage modifier that purge removes.
     */
    private static final ResourceLocation CHARISMA =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "charisma");

    public MentalPollutionSkill() {
        super("mental_pollution_wicked", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.MENTAL_POLLUTION_WICKED.get()).isPresent();
    }

    /** Is this effect tagged as mental? */
    public static boolean mental(Holder<MobEffect> effect) {
        return effect.is(MENTAL);
    }

    /**
     * Strips every mental effect and the charisma attack-damage modifier from
     * an entity that has this skill.
     */
    public static void purge(LivingEntity entity) {
        // Entities without the skill keep all their effects and modifiers.
        if (!has(entity)) return;

        // Iterates over a copy because removeEffect changes the active-effect collection during
        // the loop.
        for (MobEffectInstance effect : new ArrayList<>(entity.getActiveEffects())) {
            if (mental(effect.getEffect())) {
                entity.removeEffect(effect.getEffect());
            }
        }

        AttributeInstance damage = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        // The attribute may be absent on some entities, and the modifier is removed only when
        // present.
        if (damage != null && damage.getModifier(CHARISMA) != null) {
            damage.removeModifier(CHARISMA);
        }
    }

}
