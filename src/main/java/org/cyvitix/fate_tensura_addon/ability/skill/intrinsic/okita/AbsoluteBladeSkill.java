/*
 * Marks the Absolute Blade skill as intrinsic and never toggleable, and gives callers static
 * helpers around it. The class keeps no per-entity state, so callers supply it: has reports
 * whether an entity knows the skill, and isBlade classifies a held stack. Each tick, tick takes
 * that blade flag and adds or removes one fixed +1 resistance-degradation modifier. On each landed
 * hit, landed may award a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public class AbsoluteBladeSkill extends EmiyaSkill {
    public static final float CRIT_MULTIPLIER = 2.0f;

    /**
     * One fixed id lets tick find, test and remove the same modifier on later calls, so at most
     * one copy is ever applied.
     */
    private static final ResourceLocation DEGRADATION_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "absolute_blade_degradation");

    public AbsoluteBladeSkill() {
        super("absolute_blade", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill((ManasSkill) PersonalFateSkill.ABSOLUTE_BLADE.get()).isPresent();
    }

    public static boolean isBlade(ItemStack stack) {
        // An empty stack is rejected first. After that, either a SwordItem subclass or any item in
        // the swords tag counts as a blade.
        return !stack.isEmpty()
                && (stack.getItem() instanceof SwordItem || stack.is(ItemTags.SWORDS));
    }

    /** Keeps Degradation +1 while a blade is wielded. */
    public static void tick(LivingEntity entity, boolean blade) {
        AttributeInstance degradation = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        // Entities without this attribute are left untouched.
        if (degradation == null) return;
        if (!blade) {
            degradation.removeModifier(DEGRADATION_ID);
            return;
        }
        // Adding only when the modifier is absent means it is added once per wield, not on every
        // tick. Being transient, it is not saved with the entity.
        if (degradation.hasModifier(DEGRADATION_ID)) return;
        degradation.addTransientModifier(new AttributeModifier(DEGRADATION_ID, 1.0, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Grants a mastery point with a 1 in 4 chance. */
    public static void landed(LivingEntity attacker) {
        SkillAPI.getSkillsFrom(attacker).getSkill((ManasSkill) PersonalFateSkill.ABSOLUTE_BLADE.get()).ifPresent(instance -> {
            // If the attacker lacks the skill, nothing happens and no roll is made.
            if (attacker.getRandom().nextInt(4) != 0) return;
            instance.addMasteryPoint(attacker);
            instance.markDirty();
        });
    }
}
