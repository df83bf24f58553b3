// Stand-in for the host class net.minecraft.world.level.block.CampfireBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class CampfireBlock extends BaseEntityBlock {
}
