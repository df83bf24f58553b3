// Stand-in for Minecraft's TridentItem: a trident; the project only tests for the class.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
