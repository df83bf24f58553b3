/*
 * Mixin accessor interface that gives write access to LivingEntity's attackStrengthTicker field,
 * through a setter that Mixin generates at runtime.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to {@code LivingEntity#attackStrengthTicker}. */
@Mixin(LivingEntity.class)
public interface LivingEntityAttackAccessor {
    @Accessor("attackStrengthTicker")
    void fate$setAttackStrengthTicker(int ticker);
}
