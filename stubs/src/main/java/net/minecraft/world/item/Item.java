// Stand-in for the host class net.minecraft.world.item.Item: only the members this project calls.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
    public static class Properties {
    }
    public static class TooltipContext {
    }
}
