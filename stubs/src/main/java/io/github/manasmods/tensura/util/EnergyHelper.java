// Stand-in for Tensura's EnergyHelper: maxima, spending and gaining of an entity's magicule and aura.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * The maxima are the MAX_MAGICULE and MAX_AURA attributes every living entity has (so modifiers
 * raise them); the current pools live in the entity's existence storage.
 */
public final class EnergyHelper {
    private EnergyHelper() {}

    /** Share of the victim's maximum EP a kill is worth. */
    private static final double KILL_EP_SHARE = 0.1;

    public enum GainType { NORMAL }

    public enum DrainType { MAGICULE }

    // --- maxima ------------------------------------------------------------------------------

    private static double value(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }

    private static double base(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0 : instance.getBaseValue();
    }

    public static double getMaxMagicule(LivingEntity entity) { return value(entity, TensuraAttributes.MAX_MAGICULE); }

    public static double getMaxAura(LivingEntity entity) { return value(entity, TensuraAttributes.MAX_AURA); }

    public static double getMaxEP(LivingEntity entity) { return getMaxMagicule(entity) + getMaxAura(entity); }

    /** The maximum without modifiers. */
    public static double getBaseMaxMagicule(LivingEntity entity) { return base(entity, TensuraAttributes.MAX_MAGICULE); }

    /** Sets the maximum without modifiers; the current pool is cut down to the new maximum. */
    public static void setMaxMagicule(LivingEntity entity, double value) {
        AttributeInstance max = entity.getAttribute(TensuraAttributes.MAX_MAGICULE);
        if (max != null) max.setBaseValue(value);
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(existence.getMagicule());
    }

    public static void setMaxAura(LivingEntity entity, double value) {
        AttributeInstance max = entity.getAttribute(TensuraAttributes.MAX_AURA);
        if (max != null) max.setBaseValue(value);
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setAura(existence.getAura());
    }

    /** Raises the maximum EP, half in magicule and half in aura. */
    public static void increaseMaxEP(LivingEntity entity, double amount) {
        setMaxMagicule(entity, getBaseMaxMagicule(entity) + amount / 2);
        setMaxAura(entity, base(entity, TensuraAttributes.MAX_AURA) + amount / 2);
    }

    public static void multiplyMaxEP(LivingEntity entity, double factor) {
        setMaxMagicule(entity, getBaseMaxMagicule(entity) * factor);
        setMaxAura(entity, base(entity, TensuraAttributes.MAX_AURA) * factor);
    }

    /** The maximum EP the killer can gain from the victim. */
    public static double getEPGain(LivingEntity killer, LivingEntity victim) {
        return getMaxEP(victim) * KILL_EP_SHARE;
    }

    // --- spending ----------------------------------------------------------------------------

    /** True (and nothing spent) when the entity lacks the aura or the magicule; otherwise both are spent. */
    public static boolean isOutOfEnergy(LivingEntity entity, double aura, double magicule) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence.getAura() < aura || existence.getMagicule() < magicule) return true;
        existence.setAura(existence.getAura() - Math.max(0, aura));
        existence.setMagicule(existence.getMagicule() - Math.max(0, magicule));
        existence.markDirty();
        return false;
    }

    /**
     * The skill's costs for that mode (an instance tagged NoMagiculeCost costs no magicule); the
     * magicule cost is multiplied by the entity's MAGIC_COST_MULTIPLIER. Skills that are not Tensura
     * skills cost nothing.
     */
    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (!(instance.getSkill() instanceof TensuraSkill skill)) return false;
        double aura = skill.getAuraCost(entity, instance, mode);
        double magicule = instance.getTag() != null && instance.getTag().getBoolean("NoMagiculeCost") ? 0
                : skill.getMagiculeCost(entity, instance, mode) * costMultiplier(entity);
        return skill.isOutOfEnergy(entity, instance, aura, magicule);
    }

    /** The entity's MAGIC_COST_MULTIPLIER (1 for an entity without the attribute). */
    private static double costMultiplier(LivingEntity entity) {
        AttributeInstance instance = entity.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER);
        return instance == null ? 1 : instance.getValue();
    }

    // --- gaining -----------------------------------------------------------------------------

    /** Adds magicule up to the maximum. */
    public static void gainMagicule(LivingEntity entity, double amount, GainType type) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(existence.getMagicule() + amount);
        existence.markDirty();
    }

    /**
     * Takes magicule from the target (at most what it has; with {@code percent}, amount is a
     * percentage of its maximum) and gives it to the drainer.
     */
    public static double drainEnergy(LivingEntity target, LivingEntity drainer, double amount, boolean percent,
                                     DrainType drain, GainType gain) {
        IExistence from = TensuraStorages.getExistenceFrom(target);
        double wanted = percent ? getMaxMagicule(target) * amount / 100 : amount;
        double taken = Math.min(Math.max(0, wanted), from.getMagicule());
        from.setMagicule(from.getMagicule() - taken);
        from.markDirty();
        gainMagicule(drainer, taken, gain);
        return taken;
    }
}
