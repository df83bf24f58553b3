/*
 * Boosts the holder's attack damage and armor by 7% each. It does this with a modifier under one
 * fixed id that multiplies the final value. Learning the skill and every tick both set mastery to
 * its maximum and reapply the modifier. Forgetting the skill removes the modifier from both
 * attributes.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Seven Crown: +7% attack damage and +7% armor through a transient ADD_MULTIPLIED_TOTAL modifier.
 *
 * The skill is kept at full mastery and the modifier is refreshed every tick; forgetting the skill removes it.
 */
public class SevenCrownSkill extends NeroSkill {
    public static final double BONUS = 0.07;
    public static final double PIERCE = 0.07;

    private static final List<Holder<Attribute>> STATS = List.of(Attributes.ATTACK_DAMAGE, Attributes.ARMOR);
    /**
     * Because the id is fixed, each reapplication updates one modifier instead of stacking new
     * ones, and the forget step can find that modifier and remove it.
     */
    private static final ResourceLocation MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "seven_crown");

    public SevenCrownSkill() {
        super("seven_crown", SkillType.INTRINSIC);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        master(instance);
        apply(entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        for (Holder<Attribute> stat : STATS) {
            AttributeInstance attribute = entity.getAttribute(stat);
            // An entity without one of these attributes is skipped instead of failing.
            if (attribute != null) attribute.removeModifier(MODIFIER_ID);
        }
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking is allowed unconditionally, so onTick runs for every holder on every tick.
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Transient modifiers are not saved with the entity, so reapplying them every tick
        // restores the bonus after a reload.
        master(instance);
        apply(entity);
    }

    private void master(ManasSkillInstance instance) {
        // Mastery is written and marked dirty only when it is below the maximum, so an
        // already-mastered skill does not mark itself dirty every tick.
        if (instance.getMastery() < getMaxMastery()) {
            instance.setMastery(getMaxMastery());
            instance.markDirty();
        }
    }

    private static void apply(LivingEntity entity) {
        for (Holder<Attribute> stat : STATS) {
            AttributeInstance attribute = entity.getAttribute(stat);
            // ADD_MULTIPLIED_TOTAL multiplies the final attribute value by 1 + 0.07. For example,
            // 10 armor becomes 10.7.
            if (attribute != null) attribute.addOrUpdateTransientModifier(
                    new AttributeModifier(MODIFIER_ID, BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
