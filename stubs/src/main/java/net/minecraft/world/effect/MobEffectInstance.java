// Stand-in for Minecraft's MobEffectInstance: an effect with a duration that ticks down and an amplifier.
package net.minecraft.world.effect;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

public class MobEffectInstance implements io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance { // Tensura's mixin adds the interface
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    private MobEffectInstance hiddenEffect;
    private final Set<EffectCure> cures = new HashSet<>();

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration, amplifier, ambient, visible, showIcon, null);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon, MobEffectInstance hiddenEffect) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(amplifier, 255));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
        this.hiddenEffect = hiddenEffect;
        effect.value().fillEffectCures(cures, this);
    }

    public MobEffectInstance(MobEffectInstance other) {
        this.effect = other.effect;
        setDetailsFrom(other);
    }

    private void setDetailsFrom(MobEffectInstance other) {
        this.duration = other.duration;
        this.amplifier = other.amplifier;
        this.ambient = other.ambient;
        this.visible = other.visible;
        this.showIcon = other.showIcon;
        this.hiddenEffect = other.hiddenEffect;
        this.cures.clear();
        this.cures.addAll(other.cures);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.value() == other.value();
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public Set<EffectCure> getCures() {
        return cures;
    }

    /**
     * Merges a new instance of the same effect: a higher amplifier replaces this one (keeping this
     * as the hidden effect if it outlasts it); the same amplifier with a longer duration extends it.
     * True when anything changed.
     */
    public boolean update(MobEffectInstance other) {
        // Minecraft only logs a warning for a different effect and merges anyway, while this stub
        // returns false and changes nothing.
        if (!is(other.effect)) return false;
        boolean changed = false;
        if (other.amplifier > amplifier) {
            if (outlasts(other)) {
                MobEffectInstance previous = hiddenEffect;
                hiddenEffect = new MobEffectInstance(this);
                hiddenEffect.hiddenEffect = previous;
            }
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.outlasts(this)) {
            if (other.amplifier == amplifier) {
                duration = other.duration;
                changed = true;
            } else if (hiddenEffect == null) {
                hiddenEffect = new MobEffectInstance(other);
            } else {
                hiddenEffect.update(other);
            }
        }
        if (!other.ambient && ambient || changed) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean outlasts(MobEffectInstance other) {
        if (other.isInfiniteDuration()) return false;
        return isInfiniteDuration() || duration > other.duration;
    }

    /**
     * One tick: runs the effect's tick when it asks for one this tick, then counts the duration
     * down. A hidden weaker effect takes over when this one runs out. False once it has ended.
     */
    public boolean tick(LivingEntity entity, Runnable onHiddenTakeover) {
        if (!hasRemainingDuration()) return false;
        int left = isInfiniteDuration() ? entity.tickCount : duration;
        if (effect.value().shouldApplyEffectTickThisTick(left, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) {
            // Minecraft removes the effect from the entity here, while this stub only zeroes the
            // duration, so a hidden weaker effect then takes over instead of everything ending.
            duration = 0;
        }
        // Unlike Minecraft, the hidden effect's duration is not counted down too: a 600-tick
        // hidden effect under a 200-tick stronger one has 400 ticks left in Minecraft after the
        // takeover but still 600 here.
        if (!isInfiniteDuration() && duration > 0) duration--;
        if (duration == 0 && hiddenEffect != null) {
            setDetailsFrom(hiddenEffect);
            onHiddenTakeover.run();
        }
        return hasRemainingDuration();
    }

    private boolean hasRemainingDuration() {
        return isInfiniteDuration() || duration > 0;
    }

    public void onEffectStarted(LivingEntity entity) {
        effect.value().onEffectStarted(entity, amplifier);
    }

    public String getDescriptionId() {
        // This stub returns the holder's registered name, while Minecraft returns the effect's own
        // description id.
        return effect.getRegisteredName();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MobEffectInstance other && duration == other.duration && amplifier == other.amplifier
                && ambient == other.ambient && visible == other.visible && showIcon == other.showIcon && effect.value() == other.effect.value();
    }

    @Override
    public int hashCode() {
        return 31 * (31 * effect.value().hashCode() + duration) + amplifier;
    }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + (isInfiniteDuration() ? "infinite" : duration);
    }
}
