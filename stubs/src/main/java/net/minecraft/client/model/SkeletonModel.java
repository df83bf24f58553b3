// Stand-in for the host class net.minecraft.client.model.SkeletonModel: only the members this project calls.
package net.minecraft.client.model;

public class SkeletonModel<T extends net.minecraft.world.entity.Mob> extends HumanoidModel<T> {
}
