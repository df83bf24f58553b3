/*
 * Base for the hundred-face skills, with shared presentation and costs. The stored id builds the
 * icon path, the name key and the description key. Every acquiring, learning and magicule cost is
 * zero, and ticking is turned off. Subclasses pass their id and skill type to the constructor and
 * use message for feedback shown above the hotbar.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Common base of the hundred-face skills: icon, name and description are derived from the id,
 * and acquiring, learning and magicule costs are all zero.
 */
public abstract class HundredFaceSkill extends Skill {
    protected final String id;

    protected HundredFaceSkill(String id, SkillType type) {
        super(type);
        this.id = id;
    }

    /**
     * The true flag shows the text above the hotbar instead of in chat; non-players get no
     * message.
     */
    protected static void message(LivingEntity entity, String key, ChatFormatting colour, Object... arguments) {
        if (entity instanceof Player player)
            player.displayClientMessage(Component.translatable(key, arguments).withStyle(colour), true);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // Unique skills use the unique folder and all other types the intrinsic one, so the id
        // battle_retreat gives textures/skill/intrinsic/battle_retreat.png.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/" + (getType() == SkillType.UNIQUE ? "unique/" : "intrinsic/") + id + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + id);
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        // Uses the name key with .description appended, so each skill needs both entries in the
        // language file.
        return Component.translatable("fate_tensura_addon.skill." + id + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    /**
     * Returning false turns off per-tick handling, so subclasses act only on presses or events.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
