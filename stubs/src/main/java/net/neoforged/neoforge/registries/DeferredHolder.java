// Stand-in for NeoForge's DeferredHolder: a registry entry named before it exists, bound at registration.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /** Binds to the registry's entry under this holder's id (DeferredRegister does this on RegisterEvent). */
    void bind(Registry<R> registry) {
        bound = registry.getHolder(key.location())
                .orElseThrow(() -> new IllegalStateException("Registry " + registry.key().location() + " has no entry " + key.location()));
    }

    /** The registered value; before the registry event has filled the registry there is none and this throws. */
    @Override
    @SuppressWarnings("unchecked")
    public T value() {
        if (bound == null) throw new NullPointerException("Trying to access unbound value: " + key.location());
        return (T) bound.value();
    }

    @Override
    public T get() {
        return value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return bound != null && bound.is(tag);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}
