package org.cyvitix.fate_tensura_addon.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.cyvitix.fate_tensura_addon.entity.habetrot.SpinningWheelEntity;
import org.cyvitix.fate_tensura_addon.entity.takeda.KurokumoEntity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * A player riding a spinning wheel or a Kurokumo keeps control of their own
 * inventory instead of it being treated as server controlled.
 */
@Mixin(MultiPlayerGameMode.class)
public abstract class MixinGameModeOwnInventory {

    @ModifyReturnValue(method = "isServerControlledInventory",
            at = @At("RETURN"))
    private boolean fate$ownInventory(boolean original) {
        // This can only turn true into false. A false result is never made true.
        if (!original) return false;
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player there is no vehicle, so the original true is kept.
        Entity vehicle = player == null ? null : player.getVehicle();
        return !(vehicle instanceof SpinningWheelEntity)
                && !(vehicle instanceof KurokumoEntity);
    }
}
