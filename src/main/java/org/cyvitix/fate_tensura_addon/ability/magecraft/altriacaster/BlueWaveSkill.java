/*
 * Casts a damaging wave around the caster after a cast time of 14 ticks, at a flat 24000 magicule
 * Light-field Medium-tier cost. It checks energy first, scales damage by mastery and potency,
 * hands it to BellMagic.wave, plays three layered sounds and grants one mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;

/**
 * Bell — Blue Wave: casts a wave whose damage grows with mastery and potency.
 */
public class BlueWaveSkill extends BellMagecraft {
    public static final float DAMAGE = 240.0F;

    public BlueWaveSkill() {
        super(MagecraftField.LIGHT, FateMagicTier.MEDIUM, 24000.0);
    }

    @Override
    protected int castTicks() {
        return 14;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // If the caster cannot pay, the cast ends here with no wave, no sound and no mastery
        // gained.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        // Mastery raises damage by up to half: at half mastery and potency 1, 240 × 1.25 = 300; at
        // full mastery, 240 × 1.5 = 360.
        float damage = (float) (DAMAGE * (1 + 0.5 * mastery(instance)) * potency(entity, mode));
        // The last argument becomes 20 instead of 15 once the skill is mastered.
        BellMagic.wave(entity, instance, damage, instance.isMastered(entity) ? 20 : 15);
        var level = entity.level();
        level.playSound(null, entity.blockPosition(),
                net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_3.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.8F, 0.8F);
        level.playSound(null, entity.blockPosition(),
                net.minecraft.sounds.SoundEvents.WIND_CHARGE_BURST.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.6F);
        level.playSound(null, entity.blockPosition(),
                net.minecraft.sounds.SoundEvents.BEACON_POWER_SELECT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 1.4F);
        // Mastery is only granted once the wave has actually fired.
        instance.addMasteryPoint(entity);
    }
}
