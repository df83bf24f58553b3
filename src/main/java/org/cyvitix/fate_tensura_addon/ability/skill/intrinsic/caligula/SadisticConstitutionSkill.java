/*
 * A toggleable intrinsic skill that lowers armour according to the holder's Rampage level. While
 * toggled on, each tick is handed to ToggleMasteryHelper, and updateArmor sets or clears a single
 * transient armour modifier from the current Rampage level. Toggling off and forgetting the skill
 * both call updateArmor with false, so the penalty is removed.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.ability.skill.ToggleMasteryHelper;

public class SadisticConstitutionSkill extends Skill {
    public static final int DAMAGE_PER_LEVEL_PERCENT = 30;
    /**
     * 15% per level: level 5 gives 75%, and level 7 would give 105%, so it is capped at 100%.
     */
    public static final int ARMOR_PER_LEVEL_PERCENT = 15;
    /**
     * A fixed id, so repeated updates replace one modifier and removal finds it.
     */
    private static final ResourceLocation ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "sadistic_constitution_armor");

    public SadisticConstitutionSkill() { super(SkillType.INTRINSIC); }

    /** Lowers armor by 15% per Rampage level (at most 100%) while active; clears it otherwise. */
    public static void updateArmor(LivingEntity entity, boolean active) {
        AttributeInstance armor = entity.getAttribute(Attributes.ARMOR);
        if (armor == null) return;
        // Inactive callers are forced to level 0 so they take the removal path.
        int level = active ? Rampage.level(entity) : 0;
        if (level <= 0) {
            armor.removeModifier(ARMOR_ID);
            return;
        }
        // A negative ADD_MULTIPLIED_TOTAL value scales the total: level 3 gives -0.45, leaving
        // armour at 55%; at the cap -1.0 reduces it to zero.
        armor.addOrUpdateTransientModifier(new AttributeModifier(
                ARMOR_ID, -Math.min(100, ARMOR_PER_LEVEL_PERCENT * level) / 100.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // The base handling runs first, then the armour penalty is cleared.
        super.onToggleOff(instance, entity);
        updateArmor(entity, false);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Clears the penalty so it does not stay on an entity that no longer has the skill.
        updateArmor(entity, false);
    }

    /**
     * Ticks only while toggled on.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return instance.isToggled(); }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        ToggleMasteryHelper.tick(instance, entity);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/sadistic_constitution.png");
    }

    @Override public MutableComponent getName() { return Component.translatable("fate_tensura_addon.skill.sadistic_constitution"); }
    public MutableComponent getColoredName() { return getName().withStyle(getType().getChatFormatting()); }
    @Override public MutableComponent getSkillDescription() { return Component.translatable("fate_tensura_addon.skill.sadistic_constitution.description"); }
    public double getDefaultAcquiringMagiculeCost() { return 0; }
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) { return 0; }
}
