// Stand-in for the host class net.minecraft.world.level.block.DispenserBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class DispenserBlock extends BaseEntityBlock {
}
