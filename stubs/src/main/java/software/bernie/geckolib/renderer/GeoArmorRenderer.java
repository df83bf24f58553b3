// Stand-in for the host class software.bernie.geckolib.renderer.GeoArmorRenderer: only the members this project calls.
package software.bernie.geckolib.renderer;

public class GeoArmorRenderer<T extends net.minecraft.world.item.Item & software.bernie.geckolib.animatable.GeoItem> extends net.minecraft.client.model.HumanoidModel<net.minecraft.world.entity.LivingEntity> {
}
