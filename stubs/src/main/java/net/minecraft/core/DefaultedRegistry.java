// Stand-in for Minecraft's DefaultedRegistry: a registry whose lookup of an unknown id gives its default entry.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends Registry<T> {
    private final ResourceLocation defaultId;

    public DefaultedRegistry(ResourceLocation defaultId, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultId = defaultId;
    }

    /** The entry under the id, or the default entry (the item registry's air) for an id nothing has. */
    @Override
    public T get(ResourceLocation id) {
        T value = super.get(id);
        return value != null ? value : super.get(defaultId);
    }

    /** Empty for an id nothing has: only the plain lookup falls back to the default. */
    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return containsKey(id) ? Optional.of(get(id)) : Optional.empty();
    }
}
