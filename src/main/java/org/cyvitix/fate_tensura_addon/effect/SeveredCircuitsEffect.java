package org.cyvitix.fate_tensura_addon.effect;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;

/**
 * Adds no attributes or tick logic. Its one override adds no cures.
 */
public class SeveredCircuitsEffect extends MobEffect {

    public SeveredCircuitsEffect() {
        super(MobEffectCategory.HARMFUL, 0x5A0A12);
    }

    // No cures are registered, so this effect cannot be removed by normal curing.
    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effect) {
    }
}
