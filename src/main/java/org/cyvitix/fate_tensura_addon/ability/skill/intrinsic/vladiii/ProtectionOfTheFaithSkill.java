/*
 * Defines an intrinsic skill that screens status effects as they are added to its holder,
 * rejecting any of seven Tensura mental effects unless the effect's source holds Nega Messiah. It
 * costs nothing to acquire or learn and never ticks, so onEffectAdded is its only behaviour; the
 * name, coloured name and description come from translation keys.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.NegaMessiahSkill;

/**
 * Protection of the Faith.
 *
 * <p>Rejects the seven negative mental effects below; if the source of the
 * applied effect holds Nega Messiah, the ward does not apply.</p>
 */
public class ProtectionOfTheFaithSkill extends Skill {
    /** Tensura mental-disturbance effects this ward rejects. */
    private static final List<Supplier<Holder<MobEffect>>> BLOCKED_EFFECTS = List.of(
            () -> TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.DROWSINESS),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.SLEEP),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE)
    );

    /**
     * Intrinsic type; that type's chat formatting also colours getColoredName.
     */
    public ProtectionOfTheFaithSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/protection_of_the_faith.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.protection_of_the_faith");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.protection_of_the_faith.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int i) {
        return 0;
    }

    /**
     * No per-tick work: the ward acts only through the onEffectAdded callback.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity sourceEntity,
                                 Changeable<MobEffectInstance> effect) {
        // Returning true lets the incoming effect through and false rejects it; the checks run in
        // order, so a missing effect or a Nega Messiah source returns before the list is scanned.
        MobEffectInstance incoming = effect.get();
        if (incoming == null) return true;
        // Nega Messiah holders bypass the ward.
        if (NegaMessiahSkill.has(sourceEntity)) return true;
        for (Supplier<Holder<MobEffect>> blocked : BLOCKED_EFFECTS) {
            // Each supplier is resolved on every check rather than once at class load, so the
            // holder comes from the registry as it stands when the effect arrives. Matching is by
            // holder equality, so amplifier and duration don't matter: a Fear effect of any
            // strength is rejected.
            if (incoming.getEffect().equals(blocked.get())) return false;
        }
        // Any effect not in the list, harmful or not, is accepted.
        return true;
    }
}
