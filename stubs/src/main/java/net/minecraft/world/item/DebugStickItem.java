// Stand-in for Minecraft's DebugStickItem: the debug stick; the project only tests for the class.
package net.minecraft.world.item;

public class DebugStickItem extends Item {
    public DebugStickItem(Properties properties) {
        super(properties);
    }
}
