// Stand-in for the host class net.minecraft.client.renderer.entity.HumanoidMobRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

public class HumanoidMobRenderer<T extends net.minecraft.world.entity.Mob, M extends net.minecraft.client.model.HumanoidModel<T>> extends MobRenderer<T, M> {
}
