/*
 * Stores the field, magic tier and flat magicule cost that each spell passes to its constructor,
 * and reports them through the Magecraft overrides so subclasses only supply cast timing and the
 * cast body. Each spell built on it is innate and channelled unless a subclass overrides that, and
 * the clamped mastery fraction gives spells one shared scale for mastery-based bonuses.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;

/**
 * Shared base for Bell (Altria Caster) magecraft spells: a fixed field, magic tier and flat
 * magicule cost per spell. Spells extend this and override the cast body.
 */
public abstract class BellMagecraft extends Magecraft {
    private final MagecraftField field;
    private final FateMagicTier rank;
    private final double cost;

    protected BellMagecraft(MagecraftField field, FateMagicTier rank, double cost) {
        this.field = field;
        this.rank = rank;
        this.cost = cost;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return field;
    }

    /**
     * The same tier is returned for every mode, since the mode argument is ignored.
     */
    @Override
    public FateMagicTier magicTier(int mode) {
        return rank;
    }

    /**
     * Entity, instance and mode are ignored; the cost is the flat value fixed at construction.
     */
    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return cost;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public boolean channels() {
        return true;
    }

    /** 0&ndash;1 mastery progress. */
    protected static double mastery(ManasSkillInstance instance) {
        // The divisor is floored at 1 so a zero max mastery cannot divide by zero, and the result
        // is clamped into 0 to 1.
        return Math.max(0.0, Math.min(1.0, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
    }
}
