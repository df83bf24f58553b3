/*
 * Defines a toggleable intrinsic skill that keeps TenSura's INSTANT_REGENERATION effect on its
 * holder. Turning the skill on applies the effect at once. While toggled, each tick reapplies it
 * and passes the instance to ToggleMasteryHelper. Turning it off removes the effect.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.ToggleMasteryHelper;

/**
 * Feathered Being of the Xian Realm.
 *
 * Toggle passive: applies {@code INSTANT_REGENERATION} on toggle-on and on every
 * tick while toggled, and removes it on toggle-off.
 */
public class FeatheredBeingOfTheXianRealmSkill extends Skill {
    /**
     * 240 ticks is 12 seconds at the standard tick rate. Because the effect is reapplied every
     * tick while toggled, it does not run out while the skill is on.
     */
    private static final int EFFECT_DURATION_TICKS = 240;
    /**
     * Effect amplifiers count from zero, so 1 is level II.
     */
    private static final int EFFECT_AMPLIFIER = 1;

    public FeatheredBeingOfTheXianRealmSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/feathered_being_of_the_xian_realm.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.feathered_being_of_the_xian_realm");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.feathered_being_of_the_xian_realm.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance skill, LivingEntity entity, int requestingCost) {
        return 0.0;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance skill, LivingEntity entity) {
        return true;
    }

    public boolean canBeSlotted(ManasSkillInstance skill, LivingEntity entity, int displayIndex) {
        return true;
    }

    /**
     * Ticking depends on the toggle state, so onTick runs only while the skill is on.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity livingEntity) {
        return instance.isToggled();
    }

    /**
     * The effect is applied before the mastery helper runs, on every tick the skill is toggled.
     */
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        applyEffect(entity);
        ToggleMasteryHelper.tick(instance, entity);
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Applying the effect here means it starts immediately rather than on the first tick.
        applyEffect(entity);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Removes the effect as a whole, including any time left from the last reapplication.
        entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION));
    }

    private static void applyEffect(LivingEntity entity) {
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION),
                EFFECT_DURATION_TICKS, EFFECT_AMPLIFIER));
    }
}
