/*
 * Bare mob effect with no behaviour of its own; its category and colour come from the caller.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class SerenityEffect extends MobEffect {

    public SerenityEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
