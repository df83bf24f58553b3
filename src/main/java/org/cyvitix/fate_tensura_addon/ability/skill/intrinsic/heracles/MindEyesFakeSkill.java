/*
 * Grants a flat bonus to the automatic melee and projectile dodge chances while the skill is
 * known. Each instance takes a bonus and a key; the key forms the translation keys and both
 * modifier ids, so instances with different keys keep separate modifiers and texts. onLearnSkill
 * adds the two permanent modifiers and onForgetSkill removes them by the same ids.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MindEyesFakeSkill extends Skill {
    /**
     * Amount of each dodge modifier, added with ADD_VALUE.
     */
    private final double bonus;
    private final String key;
    /**
     * Built once in the constructor from the key; key "mind_eyes_fake" gives the path
     * "mind_eyes_fake_melee_dodge".
     */
    private final ResourceLocation meleeModifierId;
    private final ResourceLocation projectileModifierId;

    /**
     * Default configuration: bonus 20 and key mind_eyes_fake.
     */
    public MindEyesFakeSkill() {
        this(20D, "mind_eyes_fake");
    }

    public MindEyesFakeSkill(double bonus, String key) {
        super(SkillType.INTRINSIC);
        this.bonus = bonus;
        this.key = key;
        meleeModifierId = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", key + "_melee_dodge");
        projectileModifierId = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", key + "_projectile_dodge");
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/mind_eyes_fake.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + key);
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + key + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        addModifier(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, meleeModifierId);
        addModifier(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, projectileModifierId);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        removeModifier(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, meleeModifierId);
        removeModifier(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, projectileModifierId);
    }

    /**
     * Skips an attribute the entity lacks and one already holding this id, so learning twice adds
     * 20 only once. An existing modifier also keeps its old amount even if this instance's bonus
     * differs.
     */
    private void addModifier(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null || instance.hasModifier(id)) return;
        instance.addPermanentModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Static because it needs only the id, not the bonus; a missing attribute is ignored.
     */
    private static void removeModifier(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }
}
