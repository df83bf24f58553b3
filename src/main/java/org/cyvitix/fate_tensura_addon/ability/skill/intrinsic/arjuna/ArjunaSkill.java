/*
 * Base for the Arjuna skills: a subclass passes a string id and a skill type, and that id alone
 * builds the icon path and the translation keys for name and description. It also reports zero
 * magicule, acquisition and learning costs, answers false to canTick, and gives subclasses a
 * helper for short messages to players.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Shared infrastructure for the Arjuna skills. */
public abstract class ArjunaSkill extends Skill {
    /**
     * Used as the last segment of the icon file name and of every translation key this class
     * builds.
     */
    protected final String id;

    protected ArjunaSkill(String id, SkillType type) {
        super(type);
        this.id = id;
    }

    protected static void message(LivingEntity entity, String key, ChatFormatting colour, Object... args) {
        // Non-players get no message; the true flag shows the text in the action bar instead of
        // chat.
        if (entity instanceof Player player)
            player.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // UNIQUE skills look in textures/skill/unique/, every other type in
        // textures/skill/intrinsic/, with the file named after id.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/" + (getType() == SkillType.UNIQUE ? "unique/" : "intrinsic/") + id + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + id);
    }

    /** Name tinted by the skill type's colour. */
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + id + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    /**
     * Zero for every mode, so these skills spend no magicule through this path unless a subclass
     * overrides it.
     */
    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
