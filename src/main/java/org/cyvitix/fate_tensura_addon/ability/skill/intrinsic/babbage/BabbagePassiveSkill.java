/*
 * A single class serves several passive skills, which differ only by the key string passed to the
 * constructor. The key is joined into the icon path and into the translation keys for name and
 * description, so each key needs its own texture and language entries. The only behaviour beyond
 * display is on mastery: the skill whose key is single_mindedness teaches Pain Nullification if
 * the entity lacks it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * One of Babbage's passive skills, identified by a key that names its icon,
 * name and description.
 */
public class BabbagePassiveSkill extends Skill {
    public static final int ARMOR_HEALTH_PERCENT = 50;
    public static final int ARMOR_ATTACK_PERCENT = 30;
    public static final int ARMOR_SPEED_PERCENT = 20;
    /**
     * For example, the key "single_mindedness" gives
     * textures/skill/intrinsic/single_mindedness.png, fate_tensura_addon.skill.single_mindedness
     * and fate_tensura_addon.skill.single_mindedness.description.
     */
    private final String key;

    public BabbagePassiveSkill(String key) {
        super(SkillType.INTRINSIC);
        this.key = key;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // super runs first, so the base mastery handling is done before the extra grant.
        super.onSkillMastered(instance, entity);
        // Mastering Single Mindedness grants Pain Nullification if it isn't learned yet.
        if ("single_mindedness".equals(this.key)) {
            SkillStorage storage = SkillAPI.getSkillsFrom(entity);
            if (storage.getSkill(ResistanceSkills.PAIN_NULLIFICATION.get()).isEmpty()) {
                storage.learnSkill(ResistanceSkills.PAIN_NULLIFICATION.get());
            }
        }
    }

    /**
     * The key is used as-is in a resource path, so it must be lower-case and must not contain
     * characters that are invalid in a path.
     */
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/" + this.key + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + this.key);
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + this.key + ".description");
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
