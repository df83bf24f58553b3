// Stand-in for Minecraft's DyeItem: a dye; the project only tests for the class.
package net.minecraft.world.item;

public class DyeItem extends Item {
    public DyeItem(Properties properties) {
        super(properties);
    }
}
