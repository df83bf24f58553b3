// Stand-in for the host class net.minecraft.client.renderer.RenderType: only the members this project calls.
package net.minecraft.client.renderer;

public class RenderType {
}
