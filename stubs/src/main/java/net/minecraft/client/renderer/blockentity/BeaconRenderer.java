// Stand-in for the host class net.minecraft.client.renderer.blockentity.BeaconRenderer: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

public class BeaconRenderer implements BlockEntityRenderer<net.minecraft.world.level.block.entity.BlockEntity> {
}
