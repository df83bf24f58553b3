/*
 * Declares an intrinsic skill whose only combat effect is the constant it hands to the
 * first-strike bonus contract. Everything else fixes it as free to acquire and non-ticking, and
 * supplies its icon and translated texts.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.HasFirstStrikeBonusDamage;

/**
 * Nobunaga's Tactic: a first-strike damage bonus (see {@link HasFirstStrikeBonusDamage}).
 */
public class NobunagaTacticSkill extends Skill implements HasFirstStrikeBonusDamage {

    /** Radius for allies; not used by this class. */
    public static final double ALLY_RADIUS = 16.0;

    public NobunagaTacticSkill() {
        // Registers the skill under the intrinsic type, which also decides the colour that
        // getColoredName applies.
        super(SkillType.INTRINSIC);
    }

    @Override
    public double getBonusDamage() {
        // Fixed value that does not depend on mastery or on the holder; how it is applied to a
        // first hit is up to the interface's caller.
        return 12.5;
    }

    public double getDefaultAcquiringMagiculeCost() {
        // Zero cost: acquiring the skill takes no magicules.
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance skill, LivingEntity entity, int evolutionLevel) {
        // No learning points are required at any evolution level, so the skill can be learned
        // immediately.
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Nothing runs per tick; getBonusDamage carries the whole effect.
        return false;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/nobunaga_tactic.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.nobunaga_tactic");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.nobunaga_tactic.description");
    }
}
