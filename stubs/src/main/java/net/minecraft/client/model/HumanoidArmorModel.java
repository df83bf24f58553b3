// Stand-in for the host class net.minecraft.client.model.HumanoidArmorModel: only the members this project calls.
package net.minecraft.client.model;

public class HumanoidArmorModel<T extends net.minecraft.world.entity.LivingEntity> extends HumanoidModel<T> {
}
