package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.impl.RaceStorage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When the saved race id is no longer registered, {@link RaceStorage#load} is skipped and the saved race
 * data is remembered, then written back on save if no other race was saved, so the race returns once it
 * is registered again.
 */
@Mixin(value = RaceStorage.class, remap = false)
public abstract class MixinRaceStorageKeepUnknown {

    /**
     * The saved race tag, held from load until save. It is null when the saved race was absent or
     * registered.
     */
    @Unique private CompoundTag fate$unknownRace;

    @Inject(method = "load", at = @At("HEAD"), cancellable = true, remap = false)
    private void fate$keepUnknown(CompoundTag tag, CallbackInfo ci) {
        // Reset on every load so a tag from an earlier load is never written into this one.
        fate$unknownRace = null;
        if (!tag.contains("race_key")) return;
        CompoundTag raceTag = tag.getCompound("race_key");
        ResourceLocation id = ResourceLocation.tryParse(raceTag.getString("race"));
        // An unparseable id gives null and falls through to the normal load.
        if (id != null && RaceAPI.getRaceRegistry().get(id) == null) {
            fate$unknownRace = raceTag.copy();
            ci.cancel(); // skip loading but remember the saved race
        }
    }

    @Inject(method = "save", at = @At("TAIL"), remap = false)
    private void fate$writeUnknown(CompoundTag tag, CallbackInfo ci) {
        // A race saved since the load takes precedence over the remembered one.
        if (fate$unknownRace != null && !tag.contains("race_key")) {
            tag.put("race_key", fate$unknownRace.copy());
        }
    }
}
