/*
 * Raises two Tensura naming thresholds by 15% for a player who carries the naming souvenir. Each
 * hook swaps the value read from a naming config field inside isNotSubmitting. The player is taken
 * from that method's own parameter, and the check runs on every read.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.item.tamamo.FoxWeddingSouvenirItem;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Naming: a player carrying the naming souvenir gets the low-HP and maximum-EP naming thresholds raised by 15%. */
@Mixin(targets = "io.github.manasmods.tensura.network.c2s.RequestNamingKeyPacket", remap = false)
public abstract class MixinNamingSouvenir {

    /**
     * Fires where isNotSubmitting reads lowHPToName, so the config field itself never changes.
     */
    @ModifyExpressionValue(method = "isNotSubmitting", remap = false,
            at = @At(value = "FIELD", remap = false, target = "Lio/github/manasmods/tensura/config/entity/PlayerConfig$Naming;lowHPToName:D"))
    private static double fate$lowHp(double original, @Local(argsOnly = true) Player player) {
        // With the souvenir, a configured 40.0 becomes 46.0; without it the config value is
        // returned as is.
        return FoxWeddingSouvenirItem.carries(player, FoxWeddingSouvenirItem.Fortune.NAMING) ? original * 1.15 : original;
    }

    @ModifyExpressionValue(method = "isNotSubmitting", remap = false,
            at = @At(value = "FIELD", remap = false, target = "Lio/github/manasmods/tensura/config/entity/PlayerConfig$Naming;maximumEPToName:D"))
    private static double fate$maxEp(double original, @Local(argsOnly = true) Player player) {
        // Same scaling for maximumEPToName: 1000.0 becomes 1150.0 when the souvenir is carried.
        return FoxWeddingSouvenirItem.carries(player, FoxWeddingSouvenirItem.Fortune.NAMING) ? original * 1.15 : original;
    }
}
