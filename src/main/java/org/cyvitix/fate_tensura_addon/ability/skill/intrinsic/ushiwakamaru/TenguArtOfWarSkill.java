/*
 * Supplies a flat 15 first-strike damage bonus through HasFirstStrikeBonusDamage. Learning it
 * removes Tactique if the entity holds it. The remaining members give a fixed icon, name and
 * description, make acquiring and learning free, and turn off ticking.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ushiwakamaru;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.HasFirstStrikeBonusDamage;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/** *Tengu Art of War*: grants a flat first-strike damage bonus. Learning it
 * forgets *Tactique*.
 */
public class TenguArtOfWarSkill extends Skill implements HasFirstStrikeBonusDamage {

    /** First-strike flat damage bonus. */
    public static final double FIRST_STRIKE_BONUS = 15.0;
    public static final int WEAPON_BONUS_PERCENT = 20;

    public TenguArtOfWarSkill() {
        super(SkillType.INTRINSIC);
    }

    /**
     * Returns the same constant for every holder; neither mastery nor instance state changes the
     * bonus.
     */
    @Override
    public double getBonusDamage() {
        return FIRST_STRIKE_BONUS;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The parent handling runs before Tactique is looked up in the entity's skill storage.
        super.onLearnSkill(instance, entity);
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Tactique gives way to this skill.
        if (skills.getSkill(PersonalFateSkill.TACTIQUE.get()).isPresent()) {
            skills.forgetSkill(PersonalFateSkill.TACTIQUE.get());
        }
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // The icon path is fixed rather than built from an id.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/tengu_art_of_war.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.tengu_art_of_war");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.tengu_art_of_war.description");
    }

    /**
     * Costs nothing to acquire.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    /**
     * No learning points are required.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    /**
     * No per-tick work is done; the bonus is read through getBonusDamage instead.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
