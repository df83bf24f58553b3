// Stand-in for the host class net.minecraft.client.renderer.texture.OverlayTexture: only the members this project calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
