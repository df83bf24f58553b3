// Stand-in for Architectury's RegistrySupplier: resolves to the registered value once registration ran.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class RegistrySupplier<T> implements DeferredSupplier<T> {
    private final ResourceLocation id;
    private final Supplier<T> lookup;

    /** {@code lookup} returns the value once it is registered, null before. */
    RegistrySupplier(ResourceLocation id, Supplier<T> lookup) {
        this.id = id;
        this.lookup = lookup;
    }

    /** Registers the value at once (what the host's own content is when an add-on loads) and supplies it. */
    public static <V, T extends V> RegistrySupplier<T> registered(Registry<V> registry, ResourceLocation id, T value) {
        Registry.register(registry, id, value);
        return new RegistrySupplier<>(id, () -> value);
    }

    @Override
    public ResourceLocation getId() { return id; }

    @Override
    public boolean isPresent() { return lookup.get() != null; }

    @Override
    public T get() {
        T value = lookup.get();
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return value;
    }

    @Override
    public String toString() { return "RegistrySupplier[" + id + "]"; }
}
