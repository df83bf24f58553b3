// Stand-in for Tensura's TensuraSkill: a ManasSkill with energy costs, learning and mastery growth.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Mastery below 0 is learning progress: a learning instance starts at minus the learning point
 * requirement and the skill is learned once it reaches 0; from there mastery grows to the maximum.
 */
public abstract class TensuraSkill extends ManasSkill {
    public static final SoundSource ABILITY_SOUND = SoundSource.PLAYERS;
    public static final Config BASE_CONFIG = new Config();

    /** Tensura's shared ability numbers. */
    public static class Config {
        public final Learning Learning = new Learning();
        public final Mastery Mastery = new Mastery();

        public static class Learning {
            public double learningPointRequirement = 100;
        }

        public static class Mastery {
            /** Held skills gain mastery every this many held ticks. */
            public int masteryHoldTick = 100;
            /** Toggled skills gain mastery every this many ticks on. */
            public int masteryActivateTime = 600;
        }
    }

    public MutableComponent getColoredName() {
        return getName();
    }

    /** Key of a mode, used in its translation ("...skill.path.mode.id"). */
    public String getModeId(ManasSkillInstance instance, int mode) {
        return String.valueOf(mode);
    }

    public Component getModeName(ManasSkillInstance instance, int mode) {
        ResourceLocation id = getRegistryName();
        String base = id == null ? "skill.unregistered" : id.getNamespace() + ".skill." + id.getPath();
        return Component.translatable(base + ".mode." + getModeId(instance, mode));
    }

    // --- energy ------------------------------------------------------------------------------

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    /** Spends this skill's costs unless the entity cannot pay them; true means it could not. */
    public boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, double aura, double magicule) {
        return EnergyHelper.isOutOfEnergy(entity, aura, magicule);
    }

    /** A damage source of that type from the owner, dealt by this instance in that mode. */
    public DamageSource createSource(ManasSkillInstance instance, LivingEntity owner, ResourceKey<DamageType> type, int mode) {
        DamageSource source = TensuraDamageTypes.getEntityDamageSource(owner.level(), type, owner);
        TensuraDamageSource tensura = (TensuraDamageSource) source;
        tensura.tensura$setAbilityInstance(instance);
        tensura.tensura$setAbilityMode(mode);
        return source;
    }

    // --- learning and mastery ----------------------------------------------------------------

    public boolean isMastered(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity);
    }

    /** Magicule it costs to acquire the skill. */
    public double getDefaultAcquiringMagiculeCost() { return 0; }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return BASE_CONFIG.Learning.learningPointRequirement;
    }

    public double getDefaultLearningIncrement(ManasSkillInstance instance, LivingEntity entity, int mode) { return 1; }

    protected double getDefaultMasteryIncrement(ManasSkillInstance instance, LivingEntity entity, int mode) { return 1; }

    /** An instance still to be learned: its mastery is minus the learning requirement. */
    public ManasSkillInstance createLearningInstance(LivingEntity entity) {
        ManasSkillInstance instance = createDefaultInstance();
        instance.setMastery(-getLearningPointRequirement(instance, entity, 0));
        return instance;
    }

    @Override
    public void addMasteryPoint(ManasSkillInstance instance, LivingEntity entity) {
        addMasteryPoint(instance, entity, 1);
    }

    /**
     * While learning, progress grows by the learning increment (SKILL_LEARNING listeners may
     * change it) and stops at 0; after that mastery grows by the mastery increment.
     */
    public void addMasteryPoint(ManasSkillInstance instance, LivingEntity entity, double points) {
        if (instance.getMastery() < 0) {
            double growth = points * getDefaultLearningIncrement(instance, entity, 0);
            Changeable<Double> next = Changeable.of(Math.min(0, instance.getMastery() + growth));
            if (TensuraSkillEvents.SKILL_LEARNING.invoker().learn(instance, entity, 0, growth, next).interruptsFurtherEvaluation()) return;
            instance.setMastery(Math.min(0, next.get()));
            instance.markDirty();
            return;
        }
        instance.addMasteryPoint(entity, points * getDefaultMasteryIncrement(instance, entity, 0));
    }
}
