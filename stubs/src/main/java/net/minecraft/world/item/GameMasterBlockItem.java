// Stand-in for Minecraft's GameMasterBlockItem: a block item only operators may place; the project only tests for the class.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class GameMasterBlockItem extends BlockItem {
    public GameMasterBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
