package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared base for the Gilgamesh intrinsic skills. They have no magicule or
 * learning-point costs and do not tick; name, description and icon are
 * derived from the skill id.
 */
public class GilgameshPassiveSkill extends Skill {
    /**
     * The id is a path segment in the icon location and in both translation keys. It must be a
     * valid resource path and match the lang entries.
     */
    private final String id;
    private final double critChance;

    /** {@code critChance} is 0 for skills built without one. */
    public GilgameshPassiveSkill(String id, double critChance) {
        super(SkillType.INTRINSIC);
        this.id = id;
        this.critChance = critChance;
    }

    public GilgameshPassiveSkill(String id) {
        this(id, 0.0);
    }

    public double critChance() {
        return this.critChance;
    }

    /** True if the entity has this skill at all. */
    public static boolean has(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).isPresent();
    }

    public ResourceLocation getSkillIcon() {
        // An id of "foo" resolves to textures/skill/intrinsic/foo.png in this mod's namespace.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/" + this.id + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + this.id);
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + this.id + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int i) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
