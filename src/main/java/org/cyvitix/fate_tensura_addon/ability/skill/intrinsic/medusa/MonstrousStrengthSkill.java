/*
 * Medusa's two monster forms live in one skill class, and the snake flag picks which one an
 * instance is. The flag chooses the effect, the particles and sound, the translation key and
 * whether the skill can be toggled. A key press in the timed mode charges magicules, applies the
 * effect for a fixed time, starts the cooldown and adds a mastery point. A mastered snake form
 * stops using key presses and switches to toggling instead: toggling on applies a never-ending
 * effect and toggling off removes it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medusa;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.medusa.MedusaRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Medusa's two monster forms, selected by the {@code snake} flag. One class
 * backs both, each with its own skill icon, translatable strings (keyed off the
 * skill id) and transformation effect:
 * <ul>
 *   <li>{@code monstrous_strength} — a 20s timed form.
 *   <li>{@code monstrous_snake_transformation} — a 40s timed form, which becomes a
 *       toggle once mastered.
 * </ul>
 */
public class MonstrousStrengthSkill extends Skill {
    /**
     * getMagiculeCost charges MASTERED_COST once the instance is mastered and COST before that.
     */
    public static final double COST = 1000.0;
    public static final double MASTERED_COST = 500.0;
    /**
     * Durations are in seconds and onPressed multiplies them by 20 to get ticks; the cooldown
     * values go straight into setCoolDown.
     */
    public static final int STRENGTH_SECONDS = 20;
    public static final int STRENGTH_COOLDOWN = 40;
    public static final int STRENGTH_MASTERED_COOLDOWN = 30;
    public static final int SNAKE_SECONDS = 40;
    public static final int SNAKE_COOLDOWN = 50;
    /**
     * The flag is fixed at construction and decides every branch below, including whether mastery
     * can evolve the skill and whether forgetting it strips the effect.
     */
    private final boolean snake;

    public MonstrousStrengthSkill(boolean snake) {
        super(SkillType.INTRINSIC);
        this.snake = snake;
    }

    private Holder<MobEffect> effect() {
        return snake ? AllEffects.LAMIA_FORM : AllEffects.MONSTROUS_STRENGTH;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return instance.isMastered(entity) ? MASTERED_COST : COST;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Only a mastered snake instance can be toggled, and onPressed also checks this, so a
        // toggleable instance never gets the timed effect.
        return snake && instance.isMastered(entity);
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // A duration of -1 makes the effect infinite; it has no visible particles but shows its
        // icon. It lasts until toggled off or the skill is forgotten, and keepForm restores it if
        // it is removed while toggled on.
        entity.addEffect(new MobEffectInstance(effect(), -1, 0, false, false, true));
        transformEffects(entity);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        entity.removeEffect(effect());
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs only on the server, only in the timed mode and only when this mode's cooldown has
        // finished.
        if (!entity.level().isClientSide() && !this.canBeToggled(instance, entity) && !instance.onCoolDown(mode)) {
            // Running out of energy returns before the effect, the cooldown and the mastery point,
            // so a failed press costs nothing else.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
            boolean mastered = instance.isMastered(entity);
            int seconds = snake ? SNAKE_SECONDS : STRENGTH_SECONDS;
            // Snake lasts 40 * 20 = 800 ticks and strength lasts 20 * 20 = 400 ticks.
            entity.addEffect(new MobEffectInstance(this.effect(), seconds * 20, 0, false, false, true));
            // The snake cooldown of 50 is reached only before mastery, because a mastered snake is
            // toggled; strength waits 30 once mastered and 40 before.
            instance.setCoolDown(snake ? SNAKE_COOLDOWN : (mastered ? STRENGTH_MASTERED_COOLDOWN : STRENGTH_COOLDOWN), mode);
            instance.addMasteryPoint(entity);
            instance.markDirty();
            this.transformEffects(entity);
        }
    }

    private void transformEffects(LivingEntity entity) {
        // On a client level no particles or sound are sent.
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(snake ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.CRIT, entity.getX(), entity.getY(0.5), entity.getZ(),
                    20, 0.4, 0.6, 0.4, 0.1);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    snake ? SoundEvents.EVOKER_PREPARE_ATTACK : SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.8F, snake ? 0.6F : 1.3F);
        }
    }

    /**
     * Re-applies the permanent form effect while the skill is toggled on, in case it
     * was removed.
     */
    public void keepForm(ManasSkillInstance instance, LivingEntity entity) {
        // The check uses this instance's own effect, so only the form that matches the flag is
        // restored.
        if (instance.isToggled() && !entity.hasEffect(effect())) {
            entity.addEffect(new MobEffectInstance(effect(), -1, 0, false, false, true));
        }
    }

    /** True for the Snake Transformation form. */
    public boolean isSnake() {
        return snake;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // Mastering the base Monstrous Strength may evolve it into the snake form.
        if (!this.snake) {
            MedusaRace.evolveMonstrousStrengthIfEligible(entity);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Only the snake effect is removed; the strength effect is always timed and runs out by
        // itself.
        if (snake) entity.removeEffect(effect());
    }

    /**
     * This key builds the icon path and both translation keys, e.g. snake gives
     * textures/skill/intrinsic/monstrous_snake_transformation.png.
     */
    private String key() {
        return snake ? "monstrous_snake_transformation" : "monstrous_strength";
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/" + key() + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + key());
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + key() + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        // Acquiring this skill costs no magicules, and learning it (below) needs no points.
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
