/*
 * Defines a passive intrinsic skill whose only gameplay value is a constant read through the
 * HasFirstStrikeBonusDamage interface. It has no key handlers, it never ticks, and acquiring or
 * learning it costs nothing. The other methods supply its icon path and the translation keys for
 * its name and description.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Dracula Tactique (Intrinsic).
 *
 * <p>Provides flat first-strike bonus damage via {@link HasFirstStrikeBonusDamage}.
 */
public class DraculaTactiqueSkill extends Skill implements HasFirstStrikeBonusDamage {

    public DraculaTactiqueSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public double getBonusDamage() {
        // A fixed 17.5 for every holder. It depends on no instance, mastery or mode, so changing
        // it changes the bonus for all holders at once.
        return 17.5D;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/intrinsic/dracula_tactique.png"
        );
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.dracula_tactique");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.dracula_tactique.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
