// Stand-in for Minecraft's RenderShape: how a block is drawn (nothing is drawn in the stand-in).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL, ENTITYBLOCK_ANIMATED
}
