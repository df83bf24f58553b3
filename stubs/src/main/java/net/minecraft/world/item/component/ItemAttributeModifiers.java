// Stand-in for the host class net.minecraft.world.item.component.ItemAttributeModifiers: only the members this project calls.
package net.minecraft.world.item.component;

public class ItemAttributeModifiers {
    public static class Builder {
    }
    public static class Entry {
    }
}
