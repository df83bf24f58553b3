/*
 * Fires one curse bolt along the look direction after an energy check, then sets a one-unit
 * cooldown, plays a cast sound and adds a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.tohsaka.GandrProjectile;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;

/**
 * Gandr — a quickly cast curse bolt fired along the caster's look direction. Damage scales
 * with mastery and the caster's potency.
 */
public class GandrSkill extends TohsakaMagecraft {

    public GandrSkill() {
        super(MagecraftField.CURSE, FateMagicTier.LESSER, 60.0);
    }

    /**
     * Shared with FixierungEileSkill, which scales it by 0.6; example: mastery 0 gives 8, and
     * mastery 1 gives 14, before potency.
     */
    public static float damage(double mastery) {
        return (float) (8.0 + 6.0 * mastery);
    }

    @Override
    protected int castTicks() {
        return 8; // a snap incantation
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity wielder, int mode) {
        // Returns on the client side or when energy is short, before any cooldown is applied.
        if (!(wielder.level() instanceof ServerLevel level)
                || EnergyHelper.isOutOfEnergy(wielder, instance, mode)) {
            return;
        }
        instance.setCoolDown(1, mode);
        GandrProjectile.fire(level, wielder, wielder.getLookAngle(),
                (float) (damage(mastery(instance)) * potency(wielder, mode)),
                magicTier(wielder, mode), instance);
        level.playSound(null, wielder.getX(), wielder.getY(), wielder.getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.6F, 1.6F);
        instance.addMasteryPoint(wielder);
    }
}
