// Stand-in for the host class software.bernie.geckolib.renderer.GeoBlockRenderer: only the members this project calls.
package software.bernie.geckolib.renderer;

public class GeoBlockRenderer<T extends net.minecraft.world.level.block.entity.BlockEntity & software.bernie.geckolib.animatable.GeoAnimatable> implements net.minecraft.client.renderer.blockentity.BlockEntityRenderer<T> {
}
