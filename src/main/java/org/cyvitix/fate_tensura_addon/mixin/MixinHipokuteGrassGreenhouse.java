/*
 * Cancels HipokuteGrass.randomTick at its head in two places: where
 * WorkingStationBlockEntity.inGreenhouse reports a greenhouse, and where
 * WorkshopExtension.inGarden reports a workshop garden. At those positions, whatever the stock
 * random tick does to the grass is skipped.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.block.HipokuteGrass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hipokute grass skips its random tick inside a greenhouse or a workshop garden.
 */
@Mixin(HipokuteGrass.class)
public abstract class MixinHipokuteGrassGreenhouse {

    @Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
    private void fate$greenhouse(BlockState state, ServerLevel level, BlockPos pos,
                                 RandomSource random, CallbackInfo ci) {
        // The greenhouse check runs first; the garden lookup happens only when it is false.
        if (WorkingStationBlockEntity.inGreenhouse(level, pos)) ci.cancel();
        else if (WorkshopExtension.inGarden(level, pos)) ci.cancel();
    }
}
