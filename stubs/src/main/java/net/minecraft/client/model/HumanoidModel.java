// Stand-in for the host class net.minecraft.client.model.HumanoidModel: only the members this project calls.
package net.minecraft.client.model;

public class HumanoidModel<T extends net.minecraft.world.entity.LivingEntity> extends EntityModel<T> {
    public static class ArmPose {
    }
}
