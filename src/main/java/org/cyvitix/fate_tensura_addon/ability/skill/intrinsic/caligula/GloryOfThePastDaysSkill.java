/*
 * Lets Caligula raise his Rampage level with each press, for a magicule cost that halves once the
 * skill is mastered. Each press also earns a mastery point. It also holds the list of six Tensura
 * mental debuffs and the lookup isMentalMalus. Its RESISTANCE_PERCENT gives that resistance as a
 * percentage, though nothing in this class applies it. Presses pass only through a client-side
 * check and an energy check; there is no cooldown here.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

/**
 * Glory of the Past Days — raises Caligula's Rampage level when pressed,
 * and names the mental debuffs it resists.
 */
public class GloryOfThePastDaysSkill extends Skill {

    /** Resistance against the mental debuffs, as a percentage. */
    public static final int RESISTANCE_PERCENT = 50;

    /** Magicule cost per press, lower once mastered. */
    private static final double COST = 2_000D;
    /**
     * Half of COST, used once the skill is mastered.
     */
    private static final double MASTERED_COST = 1_000D;

    /** The mental debuffs checked by {@link #isMentalMalus}. */
    public static final List<Supplier<Holder<MobEffect>>> MENTAL_MALUSES = List.of(
            () -> TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.DROWSINESS),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.SLEEP),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.FEAR)
    );

    /** Whether {@code effect} is one of the mental debuffs. */
    public static boolean isMentalMalus(Holder<MobEffect> effect) {
        // Each supplier resolves its registry reference only at the time of the call. The input is
        // compared by equals against each of the six resolved references, so anything outside the
        // list returns false.
        for (var malus : MENTAL_MALUSES) {
            if (effect.equals(malus.get())) {
                return true;
            }
        }
        return false;
    }

    public GloryOfThePastDaysSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // An unmastered press asks 2000 magicules; a mastered press asks 1000.
        return instance.isMastered(entity) ? MASTERED_COST : COST;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Nothing here runs per tick; all of the work happens on a press.
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server raises the Rampage level, so a press is not applied twice.
        if (entity.level().isClientSide()) {
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        // The level is raised only after the energy check has passed, and a mastery point follows
        // each raise.
        Rampage.addLevel(entity);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/glory_of_the_past_days.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.glory_of_the_past_days");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.glory_of_the_past_days.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0D;
    }
}
