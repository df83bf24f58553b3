/*
 * Effect with no attributes; the one-argument constructor fixes the category to beneficial, and
 * the two-argument one lets the caller choose it.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class NeroEffect extends MobEffect {

    public NeroEffect(int color) {
        super(MobEffectCategory.BENEFICIAL, color);
    }

    public NeroEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
