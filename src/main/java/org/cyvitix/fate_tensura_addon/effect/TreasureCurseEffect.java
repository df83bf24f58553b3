/*
 * Harmful mob effect with no modifiers or tick logic; the caller picks only its colour.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class TreasureCurseEffect extends MobEffect {

    public TreasureCurseEffect(int color) {
        super(MobEffectCategory.HARMFUL, color);
    }
}
