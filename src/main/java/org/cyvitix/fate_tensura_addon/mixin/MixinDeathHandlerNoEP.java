/*
 * Intercepts Tensura's choice of which entity gains Existence Points from a death. It returns null
 * for personas and for players whose race is Hundred Face. Every other target reaches the original
 * method, because the callback is left uncancelled.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.entity.hundredface.PersonaEntity;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.HundredFaceRace;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.github.manasmods.tensura.handler.DeathHandler", remap = false)
public abstract class MixinDeathHandlerNoEP {

    /** Personas and Hundred Face players never grant Existence Points. */
    @Inject(method = "getEntityGainingEP", at = @At("HEAD"), cancellable = true, remap = false)
    private static void fate$noEP(LivingEntity target, DamageSource source,
                                  CallbackInfoReturnable<LivingEntity> cir) {
        if (target instanceof PersonaEntity) { cir.setReturnValue(null); return; }
        // The race chain yields an Optional race instance, and a player with no race maps to false
        // through orElse. Only a present HundredFaceRace cancels the method.
        if (target instanceof Player player &&
                RaceAPI.getRaceFrom(player).getRace()
                        .map(i -> i.getRace() instanceof HundredFaceRace).orElse(false)) {
            cir.setReturnValue(null);
        }
    }
}
