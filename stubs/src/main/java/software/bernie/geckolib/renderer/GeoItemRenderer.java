// Stand-in for the host class software.bernie.geckolib.renderer.GeoItemRenderer: only the members this project calls.
package software.bernie.geckolib.renderer;

public class GeoItemRenderer<T extends net.minecraft.world.item.Item & software.bernie.geckolib.animatable.GeoAnimatable> extends net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer {
}
