// Stand-in for Minecraft's DataComponentType: the identity of one kind of item component (value type T).
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
