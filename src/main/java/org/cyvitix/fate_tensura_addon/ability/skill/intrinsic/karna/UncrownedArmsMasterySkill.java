/*
 * Raises an entity's magicule regeneration multiplier while it holds this skill and Karna's race
 * reports the servant form as hidden. update() works the condition out afresh on every call and
 * either sets or removes one modifier under a fixed id, so repeated calls do not stack. The skill
 * itself never ticks, so the bonus changes only when update() is called.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.cyvitix.fate_tensura_addon.race.servant.karna.KarnaRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * 無冠の武芸 — Uncrowned Arms Mastery.
 *
 * <p>While Karna's servant form is hidden, magicule regeneration is raised.</p>
 */
public class UncrownedArmsMasterySkill extends Skill {

    /** Magicule-regeneration bonus while the servant form is hidden. */
    public static final int REGEN_PERCENT = 50;
    /**
     * The fixed id lets update() replace or remove the same modifier instead of adding copies.
     */
    private static final ResourceLocation REGEN_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "uncrowned_arms_mastery");

    public UncrownedArmsMasterySkill() {
        super(Skill.SkillType.INTRINSIC);
    }

    /**
     * Applies/refreshes the magicule-regen modifier while the skill is present
     * and the servant form is hidden; removes it otherwise.
     */
    public static void update(LivingEntity entity) {
        AttributeInstance regen = entity.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        // Entities without this attribute are skipped.
        if (regen == null) return;
        boolean active = SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.UNCROWNED_ARMS_MASTERY.get()).isPresent()
                && KarnaRace.isServantHidden(entity);
        if (active) {
            // 50 / 100.0 gives 0.5, and ADD_MULTIPLIED_TOTAL multiplies the final value by 1.5, so
            // a multiplier of 2.0 becomes 3.0. Because it is transient, the modifier is not saved
            // with the entity and needs update() again after loading.
            regen.addOrUpdateTransientModifier(new AttributeModifier(REGEN_ID,
                    REGEN_PERCENT / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else {
            // Removing an absent id changes nothing, so calling this while the bonus is already
            // off has no effect.
            regen.removeModifier(REGEN_ID);
        }
    }

    // Purely passive.
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    // No magicule cost and no learning points required.
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Zero learning points in every mode, as with the zero acquiring cost.
        return 0.0D;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/uncrowned_arms_mastery.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.uncrowned_arms_mastery");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.uncrowned_arms_mastery.description");
    }
}
