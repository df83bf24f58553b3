/*
 * Keeps the bodily maladies in BODILY off Medb by vetoing them as they are added. The same class
 * serves two skills, Golden Rule (Body) and Queen's Substance. The constructor flag only changes
 * which id() string picks the icon path and the translation keys. onEffectAdded asks isBodily to
 * check each incoming effect against the list.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb;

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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Medb's body: either the Golden Rule (Body) or, when built with {@code queenSubstance}, Queen's
 * Substance. Both reject the bodily maladies listed in {@link #BODILY}.
 */
public class GoldenRuleBodySkill extends Skill {
    public static final float REGEN_SHARE = 0.01F;
    public static final float MASTERED_REGEN_SHARE = 0.02F;
    public static final float HEAL_PER_MASTERY = 20.0F;
    public static final double AURA_RADIUS = 16.0;
    public static final double MALE_MP_SHARE = 0.01;
    public static final double UNDEFINED_MP_SHARE = 0.005;

    /**
     * Each entry is a Supplier, so the effect holders are fetched only when isBodily runs, not
     * when the class loads.
     */
    private static final List<Supplier<Holder<MobEffect>>> BODILY = List.of(
            () -> MobEffects.POISON, () -> MobEffects.WITHER, () -> MobEffects.HUNGER,
            () -> MobEffects.CONFUSION, () -> MobEffects.WEAKNESS, () -> MobEffects.DIG_SLOWDOWN,
            () -> TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.INFECTION),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY),
            () -> AllEffects.BLEED);

    /**
     * Set once by the constructor; id() reads it to pick the texture and translation names.
     */
    private final boolean queenSubstance;

    public GoldenRuleBodySkill(boolean queenSubstance) {
        super(SkillType.INTRINSIC);
        this.queenSubstance = queenSubstance;
    }

    public boolean queenSubstance() {
        return queenSubstance;
    }

    /** Whether the effect is one of the bodily maladies this body rejects. */
    public static boolean isBodily(Holder<MobEffect> effect) {
        // Linear scan that calls every supplier on each check and compares holders with equals; an
        // effect absent from the list returns false.
        for (Supplier<Holder<MobEffect>> e : BODILY) {
            if (effect.equals(e.get())) return true;
        }
        return false;
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity,
                                 Entity source, Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        // Returns false only for a bodily effect. A null incoming instance, or any other effect,
        // returns true.
        return incoming == null || !isBodily(incoming.getEffect());
    }

    public double getDefaultAcquiringMagiculeCost() {
        // The skill costs no magicules to acquire.
        return 0;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/" + id() + ".png");
    }

    /**
     * With queenSubstance true, the icon becomes textures/skill/intrinsic/queen_substance.png and
     * the name key becomes fate_tensura_addon.skill.queen_substance.
     */
    private String id() {
        return queenSubstance ? "queen_substance" : "golden_rule_body";
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + id());
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + id() + ".description");
    }
}
