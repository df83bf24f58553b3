/*
 * Mixin accessor interface that gives read access to the protected inGround flag of AbstractArrow.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to {@code AbstractArrow#inGround}. */
@Mixin(AbstractArrow.class)
public interface AbstractArrowAccessor {
    @Accessor("inGround")
    boolean fate$isInGround();
}
