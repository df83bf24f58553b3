/*
 * Hooks the start of the reset scroll's race reset and full reset so that AltriaAvalon.reset runs
 * for the player first.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.item.misc.ResetScrollItem;

import net.minecraft.server.level.ServerPlayer;

import org.cyvitix.fate_tensura_addon.altriacaster.AltriaAvalon;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Resetting the race (or everything) with a reset scroll restarts Altria's
 * pilgrimage (see {@link AltriaAvalon#reset}).
 */
@Mixin(value = ResetScrollItem.class, remap = false)
public abstract class MixinResetScrollAltria {

    /**
     * Both target methods must take one ServerPlayer, as this handler does. HEAD runs the reset
     * before either method's own body.
     */
    @Inject(method = {"resetRace", "resetEverything"}, at = @At("HEAD"))
    private static void fate$resetPilgrimage(ServerPlayer player, CallbackInfo ci) {
        AltriaAvalon.reset(player);
    }
}
