/*
 * Base for the Emiya skills that derives the icon path and translation keys from one id passed by
 * each subclass, sends colored action-bar messages, and reports zero acquisition cost, zero
 * learning points and zero magicule cost per use, with ticking off. Subclasses only supply the id
 * and type through the constructor and inherit these defaults.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Shared display/util statics for the Emiya skill classes. Subclasses implement
 * the {@link Skill} contract with per-skill costs and logic.
 */
public abstract class EmiyaSkill extends Skill {
    /** Resource id used for the icon path and translation keys. */
    protected final String id;

    protected EmiyaSkill(String id, SkillType type) {
        super(type);
        this.id = id;
    }

    protected static void message(LivingEntity entity, String key, net.minecraft.ChatFormatting color, Object... args) {
        if (entity instanceof Player player) {
            // The true flag shows the text on the action bar instead of in chat. Entities that are
            // not players get no message at all.
            player.displayClientMessage(Component.translatable(key, args).withStyle(color), true);
        }
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // The folder depends only on the type: a UNIQUE skill with id "foo" resolves to
        // fate_tensura_addon:textures/skill/unique/foo.png, and every other type goes to the
        // intrinsic folder.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/"
                + (this.getType() == SkillType.UNIQUE ? "unique/" : "intrinsic/") + this.id + ".png");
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

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int level) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int consumeAmount) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
