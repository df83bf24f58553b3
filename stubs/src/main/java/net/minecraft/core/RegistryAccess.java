// Stand-in for Minecraft's RegistryAccess: the registries a level or server sees (here the one shared set).
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        @SuppressWarnings("unchecked")
        ResourceKey<? extends Registry<T>> k = (ResourceKey<? extends Registry<T>>) key;
        return BuiltInRegistries.registry(k);
    }

    @Override
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = registryOrThrow(key);
        return registry::getHolder;
    }
}
