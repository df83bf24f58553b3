// Stand-in for NeoForge's RegisterEvent: fired once per registry on the mod bus so mods add their entries.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    /** For the launcher: the event for one registry, e.g. (Registries.BLOCK, BuiltInRegistries.BLOCK); post blocks before items. */
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        if (!registryKey.equals(registry.key()))
            throw new IllegalArgumentException("Registry " + registry.key().location() + " is not " + registryKey.location());
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** Runs the consumer with a helper that adds entries, when this event is for that registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (!key.equals(registryKey)) return;
        Registry<T> target = (Registry<T>) registry;
        consumer.accept((id, value) -> Registry.register(target, id, value));
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation id, T value);
    }
}
