// Stand-in for Minecraft's TooltipFlag: whether a tooltip is the normal or the advanced one.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** The tooltip without the advanced lines. */
    TooltipFlag NORMAL = new TooltipFlag() {};
}
