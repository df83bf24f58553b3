// Stand-in for the host class net.minecraft.client.renderer.entity.ThrownItemRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

public class ThrownItemRenderer<T extends net.minecraft.world.entity.Entity & net.minecraft.world.entity.projectile.ItemSupplier> extends EntityRenderer<T> {
}
