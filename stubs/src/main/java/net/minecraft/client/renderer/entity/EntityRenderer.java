// Stand-in for the host class net.minecraft.client.renderer.entity.EntityRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
}
