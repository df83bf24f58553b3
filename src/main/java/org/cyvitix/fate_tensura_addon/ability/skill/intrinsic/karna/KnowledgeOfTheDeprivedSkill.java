/*
 * A passive intrinsic skill with no behaviour of its own: what matters is whether an entity holds
 * it. has() answers that by asking the entity's skill storage whether the registered skill is
 * present. The skill never ticks and costs nothing to acquire.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * 簒奪の智慧 — Knowledge of the Deprived.
 *
 * <p>A passive marker skill; other code checks for it through {@link #has(LivingEntity)}.</p>
 */
public class KnowledgeOfTheDeprivedSkill extends Skill {

    public KnowledgeOfTheDeprivedSkill() {
        super(SkillType.INTRINSIC);
    }

    public static boolean has(LivingEntity entity) {
        // True only when the entity's skill set holds the registered skill; the registry entry is
        // looked up again on each call.
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.KNOWLEDGE_OF_THE_DEPRIVED.get()).isPresent();
    }

    // Passive; nothing to tick.
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // The skill has no timed behaviour, so ticking is declined.
        return false;
    }

    // -- Acquisition ----------------------------------------------------
    // No magicule cost and no learning points required.
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    /**
     * Zero learning points for every mode, matching the zero magicule cost above.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/knowledge_of_the_deprived.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.knowledge_of_the_deprived");
    }

    public MutableComponent getColoredName() {
        // The same name, coloured with the chat formatting of the intrinsic skill type.
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.knowledge_of_the_deprived.description");
    }
}
