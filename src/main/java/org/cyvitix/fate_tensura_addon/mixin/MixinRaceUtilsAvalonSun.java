/*
 * Forces the sun check's result to false for any entity AvalonGifts.knighted accepts, and passes
 * every other result through unchanged.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.github.manasmods.tensura.race.RaceUtils;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Knighted entities (see {@link AvalonGifts#knighted}) never count as being under the sun.
 */
@Mixin(value = RaceUtils.class, remap = false)
public abstract class MixinRaceUtilsAvalonSun {

    @ModifyReturnValue(method = "isUnderSun", at = @At("RETURN"))
    private static boolean fate$avalonSun(boolean under, LivingEntity entity) {
        // The && can only turn true into false, so knighting never makes an entity count as under
        // the sun.
        return under && !AvalonGifts.knighted(entity);
    }
}
