// Stand-in for Tensura's TensuraSoundEvents: Tensura's sounds, registered when Tensura loads.
package io.github.manasmods.tensura.registry.sound;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TensuraSoundEvents {
    private TensuraSoundEvents() {}

    public static final RegistrySupplier<SoundEvent> HAKI_START = register("haki_start");
    public static final RegistrySupplier<SoundEvent> HAKI_LOOP = register("haki_loop");

    private static RegistrySupplier<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        return RegistrySupplier.registered(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
