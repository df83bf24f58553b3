// Stand-in for Minecraft's SpawnEggItem: a spawn egg; the project only tests for the class.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }
}
