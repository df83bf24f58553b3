/*
 * Intrinsic skill whose display name, description and icon path are all built from the key string
 * given to the constructor; it costs no magicule to acquire and needs no learning points.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.roland;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Base class for Roland's passive intrinsic skills. Name, description and icon are
 * derived from the given key; the skill costs nothing to acquire or learn.
 */
public class RolandPassiveSkill extends Skill {
    private final String key;

    public RolandPassiveSkill(String key) {
        super(SkillType.INTRINSIC);
        this.key = key;
    }

    /**
     * A key such as "abc" resolves to fate_tensura_addon:textures/skill/intrinsic/abc.png.
     */
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/" + key + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + key);
    }

    /**
     * The colour comes from the skill type's chat formatting, and the constructor always sets that
     * type to intrinsic.
     */
    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + key + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    /**
     * Returns zero whatever the instance, entity or mode.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }
}
