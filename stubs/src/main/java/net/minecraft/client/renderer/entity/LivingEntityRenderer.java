// Stand-in for the host class net.minecraft.client.renderer.entity.LivingEntityRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T, U> {
}
