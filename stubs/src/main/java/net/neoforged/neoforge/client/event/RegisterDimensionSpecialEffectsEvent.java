// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent: mods give dimension types their sky and
// fog effects (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDimensionSpecialEffectsEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, DimensionSpecialEffects> effects = new LinkedHashMap<>();

    /** For the launcher: post on the mod bus; getEffects() holds what was registered. */
    public RegisterDimensionSpecialEffectsEvent() {}

    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effect) {
        if (effects.putIfAbsent(dimensionType, effect) != null)
            throw new IllegalStateException("Duplicate dimension effects for " + dimensionType);
    }
}
