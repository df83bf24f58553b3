// Stand-in for the host class net.minecraft.client.model.PlayerModel: only the members this project calls.
package net.minecraft.client.model;

public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends HumanoidModel<T> {
}
