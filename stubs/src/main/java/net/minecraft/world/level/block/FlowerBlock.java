// Stand-in for Minecraft's FlowerBlock: a one-block flower.
package net.minecraft.world.level.block;

public class FlowerBlock extends BushBlock {
    public FlowerBlock(Properties properties) {
        super(properties);
    }
}
