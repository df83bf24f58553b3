// Stand-in for NeoForge's MobEffectEvent: an effect being applied to, added to, removed from or
// expiring on an entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    /** The effect instance concerned; may be null for Remove by effect and for Expired. */
    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Whether the effect may be applied at all: a handler may refuse it. */
    public static class Applicable extends MobEffectEvent {
        private final Entity effectSource;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effectInstance, Entity effectSource) {
            super(entity, effectInstance);
            this.effectSource = effectSource;
        }

        public Entity getEffectSource() {
            return effectSource;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        /** Whether the effect is applied: DEFAULT leaves it to the host's own check. */
        public enum Result {
            DEFAULT, DO_NOT_APPLY
        }
    }

    /** The effect was added (or an existing one updated). */
    public static class Added extends MobEffectEvent {
        private final Entity effectSource;

        public Added(LivingEntity entity, MobEffectInstance newEffect, Entity effectSource) {
            super(entity, newEffect);
            this.effectSource = effectSource;
        }

        public Entity getEffectSource() {
            return effectSource;
        }
    }

    /** The effect is being removed before it ran out. */
    public static class Remove extends MobEffectEvent {
        private final Holder<MobEffect> effect;

        public Remove(LivingEntity entity, Holder<MobEffect> effect, MobEffectInstance effectInstance) {
            super(entity, effectInstance);
            this.effect = effect;
        }

        public Holder<MobEffect> getEffect() {
            return effect;
        }
    }

    /** The effect ran out. */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity entity, MobEffectInstance effectInstance) {
            super(entity, effectInstance);
        }
    }
}
