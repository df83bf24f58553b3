/*
 * One class serves two skills, chosen by the constructor flag; key() derives the icon path and
 * translation keys from that flag. A press on the server, off cooldown and with enough energy,
 * applies the Swallow effect for 5 seconds. It also starts a 10-second cooldown, awards a mastery
 * point, and plays sound and particles. Mastery raises the effect amplifier from 1 to 2 and cuts
 * the cost from 600 to 300. Mastering the Feat variant calls Ushiwakamaru's swallow evolution
 * check, and learning the Lightning variant forgets Feat of the Swallow.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ushiwakamaru;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.UshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/** *Feat of the Swallow* / *Lightning Speed*: a short activation burst of the
 * Swallow effect. Mastering it raises the effect's amplifier and halves the
 * Magicule cost. */
public class FeatOfTheSwallowSkill extends Skill {
    /**
     * Charged by getMagiculeCost until the instance is mastered, after which MASTERED_COST
     * applies.
     */
    public static final double COST = 600;
    public static final double MASTERED_COST = 300;
    public static final int DURATION_SECONDS = 5;
    public static final int COOLDOWN_SECONDS = 10;
    public static final int DODGE = 20;
    public static final int MASTERED_DODGE = 30;

    /** True for the Lightning Speed variant; false for Feat of the Swallow. */
    private final boolean lightning;

    public FeatOfTheSwallowSkill(boolean lightning) {
        super(SkillType.INTRINSIC);
        this.lightning = lightning;
    }

    public boolean isLightningSpeed() {
        return this.lightning;
    }

    private String key() {
        return this.lightning ? "lightning_speed" : "feat_of_the_swallow";
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return instance.isMastered(entity) ? MASTERED_COST : COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Cooldown is checked before energy, so a press during cooldown never reaches the energy
        // check.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // Minecraft amplifiers are zero-based, so 1 shows as level II and the mastered 2 as level
        // III.
        int amplifier = instance.isMastered(entity) ? 2 : 1;
        // 5 seconds × 20 ticks = 100 ticks; the flags make the effect non-ambient, with visible
        // particles and a shown icon.
        entity.addEffect(new MobEffectInstance(AllEffects.SWALLOW, DURATION_SECONDS * 20, amplifier, false, true, true));
        // The cooldown is set per mode, in seconds, and only after the effect has been applied.
        instance.setCoolDown(COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(entity);
        // Flags the instance as changed after the cooldown and mastery updates above.
        instance.markDirty();
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.PHANTOM_FLAP,
                SoundSource.PLAYERS, 1.0f, 1.6f);
        // A cloud puff is spawned near the feet for both variants; only the Lightning variant adds
        // sparks at body height.
        level.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() + 0.2, entity.getZ(),
                12, 0.4, 0.1, 0.4, 0.05);
        if (this.lightning) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    20, 0.4, 0.6, 0.4, 0.2);
        }
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // The parent handling runs first, then the variant-specific step.
        super.onSkillMastered(instance, entity);
        // Only mastering Feat of the Swallow drives Ushiwakamaru's swallow evolution.
        if (!this.lightning) {
            // Lightning Speed mastery deliberately skips this evolution check.
            UshiwakamaruRace.evolveSwallowIfEligible(entity);
        }
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Learning Lightning Speed replaces Feat of the Swallow.
        if (this.lightning) {
            // Forgets Feat of the Swallow only if it is held, so learning Lightning Speed without
            // it does nothing extra.
            SkillStorage skills = SkillAPI.getSkillsFrom(entity);
            if (skills.getSkill(PersonalFateSkill.FEAT_OF_THE_SWALLOW.get()).isPresent()) {
                skills.forgetSkill(PersonalFateSkill.FEAT_OF_THE_SWALLOW.get());
            }
        }
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // Example: the Lightning variant resolves to textures/skill/intrinsic/lightning_speed.png.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/" + key() + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + key());
    }

    /**
     * Colours the name with the chat formatting of the skill's type.
     */
    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + key() + ".description");
    }

    /**
     * Both variants cost nothing to acquire.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    /**
     * No learning points are required to learn either variant.
     */
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    /**
     * No per-tick work; everything happens on key press, mastery and learning.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
