// Stand-in for the host class software.bernie.geckolib.renderer.GeoEntityRenderer: only the members this project calls.
package software.bernie.geckolib.renderer;

public class GeoEntityRenderer<T extends net.minecraft.world.entity.Entity & software.bernie.geckolib.animatable.GeoAnimatable> extends net.minecraft.client.renderer.entity.EntityRenderer<T> {
}
