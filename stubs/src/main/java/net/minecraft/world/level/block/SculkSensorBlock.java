// Stand-in for the host class net.minecraft.world.level.block.SculkSensorBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class SculkSensorBlock extends BaseEntityBlock {
}
