// Stand-in for the host class net.minecraft.world.level.block.BedBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
}
