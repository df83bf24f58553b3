// Stand-in for the host class net.minecraft.client.renderer.item.ItemProperties: only the members this project calls.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
