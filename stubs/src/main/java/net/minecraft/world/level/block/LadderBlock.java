// Stand-in for the host class net.minecraft.world.level.block.LadderBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class LadderBlock {
}
