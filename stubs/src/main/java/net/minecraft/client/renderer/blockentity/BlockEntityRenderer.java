// Stand-in for the host class net.minecraft.client.renderer.blockentity.BlockEntityRenderer: only the members this project calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T extends net.minecraft.world.level.block.entity.BlockEntity> {
}
