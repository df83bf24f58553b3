// Stand-in for Minecraft's BlockAndTintGetter: a block view that can also give light and biome tints.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
