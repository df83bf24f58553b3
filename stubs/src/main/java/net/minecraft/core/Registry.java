// Stand-in for Minecraft's Registry: entries under ids, looked up by id and by value, with holders and tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds an entry under an id (what registration does in the host); an id can be taken only once. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Accepted at any time here; real registries refuse additions once frozen.
        registry.add(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> id, T value) {
        return register(registry, id.location(), value);
    }

    /** Registers and returns the entry's holder. */
    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.add(id, value);
    }

    private Holder.Reference<T> add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        // A value registered again under another id is silently repointed here; the real
        // registries throw on a duplicate value.
        byValue.put(value, ref);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    /**
     * Matches on location alone, so a same-named key of another registry still hits; real
     * registries compare the whole key.
     */
    public T get(ResourceKey<T> key) {
        return key == null ? null : get(key.location());
    }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /**
     * Like get(key), matches by location only.
     */
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.location() + ": " + key.location()));
    }

    /** The registry's holder for a registered value, or a direct holder for a value it does not have. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId.values()).stream(); }

    @Override
    public Iterator<T> iterator() { return holders().map(Holder.Reference::value).iterator(); }

    /** Binds a tag to registered values (the host does this when it loads tag files). */
    public void bindTag(TagKey<T> tag, Collection<? extends T> values) {
        List<Holder<T>> list = new ArrayList<>();
        for (T v : values) list.add(wrapAsHolder(v));
        tags.put(tag, List.copyOf(list));
    }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        List<Holder<T>> list = tags.get(tag);
        return list == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, list));
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }

    boolean isInTag(TagKey<T> tag, T value) {
        List<Holder<T>> list = tags.get(tag);
        if (list == null) return false;
        for (Holder<T> h : list) if (h.value() == value) return true;
        return false;
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
