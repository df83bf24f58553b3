// Stand-in for the host class net.minecraft.client.renderer.entity.NoopRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

public class NoopRenderer<T extends net.minecraft.world.entity.Entity> extends EntityRenderer<T> {
}
