/*
 * Bare mob effect with no attributes or ticking; the caller supplies both its category and its
 * colour.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class RolandEffect extends MobEffect {

    public RolandEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
