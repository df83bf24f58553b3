// Stand-in for Minecraft's DataComponentMap: read access to a set of components by type.
package net.minecraft.core.component;

public interface DataComponentMap {
    <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }
}
