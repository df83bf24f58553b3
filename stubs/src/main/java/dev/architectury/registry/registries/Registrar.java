// Stand-in for Architectury's Registrar: a registry view whose register() is deferred to RegisterEvent.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Entries are kept in the registry that BuiltInRegistries holds for the key. register() only
 * queues the supplier; the host runs the queue when it fires RegisterEvent for that key (the
 * loader adds {@link #onRegister} to the mod bus), and the returned RegistrySupplier resolves
 * from then on.
 */
public final class Registrar<T> implements Iterable<T> {
    private static final List<Registrar<?>> ALL = new ArrayList<>();

    private final ResourceKey<Registry<T>> key;
    private final Registry<T> registry;
    private final Map<ResourceLocation, Supplier<? extends T>> queued = new LinkedHashMap<>();

    public Registrar(ResourceKey<Registry<T>> key) {
        this.key = key;
        this.registry = BuiltInRegistries.registry(key);
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        if (queued.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        queued.put(id, supplier);
        return new RegistrySupplier<>(id, () -> (E) registry.get(id));
    }

    /** Registers the queued entries of every registrar whose key the event is for. */
    public static void onRegister(RegisterEvent event) {
        List<Registrar<?>> all;
        synchronized (ALL) {
            all = List.copyOf(ALL);
        }
        for (Registrar<?> registrar : all) registrar.drain(event);
    }

    private void drain(RegisterEvent event) {
        event.register(key, helper -> {
            queued.forEach((id, supplier) -> helper.register(id, supplier.get()));
            queued.clear();
        });
    }

    public T get(ResourceLocation id) { return registry.get(id); }

    public ResourceLocation getId(T value) { return registry.getKey(value); }

    public Optional<ResourceKey<T>> getKey(T value) {
        ResourceLocation id = registry.getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        registry.holders().forEach(h -> out.add(Map.entry(h.key(), h.value())));
        return out;
    }

    @Override
    public Iterator<T> iterator() { return registry.iterator(); }
}
