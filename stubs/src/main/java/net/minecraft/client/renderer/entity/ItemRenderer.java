// Stand-in for the host class net.minecraft.client.renderer.entity.ItemRenderer: only the members this project calls.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
