// Stand-in for the host class net.minecraft.client.renderer.LevelRenderer: only the members this project calls.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
