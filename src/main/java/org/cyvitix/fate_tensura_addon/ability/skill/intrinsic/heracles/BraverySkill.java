/*
 * Intrinsic skill whose one behaviour is to turn away the fear effect as it is added to the
 * entity. It does not tick and costs neither magicules nor learning points. Its name, description
 * and icon come from fixed translation keys and a texture path.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.heracles;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class BraverySkill extends Skill {
    public BraverySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/bravery.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.bravery");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.bravery.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    /**
     * Nothing to update each tick, so the skill opts out of ticking.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * Returns false only when the incoming effect's holder equals the fear holder; every other
     * effect, and a null one, returns true. The fear reference is fetched on each call rather than
     * cached.
     */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        if (incoming == null) return true;
        return !incoming.getEffect().equals(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
    }
}
