// Stand-in for Minecraft's BakedModel: a model ready to draw (its geometry is not loaded here).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
