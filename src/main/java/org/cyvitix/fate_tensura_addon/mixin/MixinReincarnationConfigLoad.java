package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Force our addon races into the reincarnation starting-race pool. Done in the config load
 * so they're added even if the pool was saved before these races existed.
 */
@Mixin(value = ManasConfig.class, remap = false)
public abstract class MixinReincarnationConfigLoad {
    @Inject(method = "load()V", at = @At("TAIL"), remap = false)
    private void fate$addStartingRaces(CallbackInfo ci) {
        // load runs for every ManasConfig, and only the reincarnation config is changed.
        if (!((Object) this instanceof ReincarnationConfig config)) return;
        // Works on a copy and assigns it back. Existing entries keep their order, and missing ones
        // are appended.
        List<String> races = new ArrayList<>(config.Races.startingRaces);
        boolean changed = false;
        for (String r : List.of("fate_tensura_addon:servant", "fate_tensura_addon:magus_family")) {
            if (!races.contains(r)) { races.add(r); changed = true; }
        }
        // Saves only when something was added, so a config that already lists both isn't rewritten
        // on every load.
        if (changed) { config.Races.startingRaces = races; ((ManasConfig) (Object) this).save(); }
    }
}
