// Stand-in for Minecraft's Holder: a value, optionally bound to a registry entry (key and tags).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** The registry key this holder is bound to; empty for a direct holder. */
    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default boolean is(TagKey<T> tag) { return false; }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

    /** Same entry: the same registry key when both have one, otherwise the same value. */
    default boolean is(Holder<T> other) {
        if (other == this) return true;
        Optional<ResourceKey<T>> mine = unwrapKey(), theirs = other.unwrapKey();
        if (mine.isPresent() && theirs.isPresent()) return mine.get().equals(theirs.get());
        return value() == other.value();
    }

    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** A holder that is just its value, with no registry entry behind it. */
    record Direct<T>(T value) implements Holder<T> {
    }

    /** A holder bound to an entry of a registry: key, value and the registry's tags. */
    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override
        public boolean is(TagKey<T> tag) { return owner.isInTag(tag, value); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
