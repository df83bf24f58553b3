/*
 * Base class for the Paracelsus skills. A subclass passes a fixed id and a skill type. From the id
 * it builds the translation keys for name and description, and the icon path. It also has a helper
 * that sends short coloured messages to the action bar.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Shared base of the Paracelsus skills: name, description and icon derived from the id,
 * no acquiring, learning or magicule cost, and no ticking.
 */
public abstract class ParacelsusSkill extends Skill {
    /**
     * The id becomes part of fate_tensura_addon.skill.<id> and of the icon file name, so changing
     * it breaks both lookups.
     */
    protected final String id;

    protected ParacelsusSkill(String id, SkillType type) {
        super(type);
        this.id = id;
    }

    /**
     * UNIQUE skills take their icon from unique/, and every other type from intrinsic/. For
     * example, high_speed_incantation of type INTRINSIC resolves to
     * textures/skill/intrinsic/high_speed_incantation.png.
     */
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/" + (this.getType() == SkillType.UNIQUE ? "unique/" : "intrinsic/") + this.id + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + this.id);
    }

    public MutableComponent getColoredName() {
        // The colour comes from the skill type, not the id, so every skill of one type shares a
        // colour.
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + this.id + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mastery) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mastery) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Non-player entities get nothing. The true flag puts the text on the action bar instead of in
     * chat.
     */
    protected static void message(LivingEntity entity, String key, ChatFormatting colour, Object... args) {
        if (entity instanceof Player player)
            player.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
    }
}
