// Stand-in for Minecraft's MaceItem: a mace; the project only tests for the class.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
