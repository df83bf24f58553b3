/*
 * Exposes a setter for Mob's target field, so callers can write the field directly without calling
 * Mob.setTarget.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mob.class)
public interface MobTargetAccessor {

    @Accessor("target")
    void fate$setTarget(LivingEntity target);
}
