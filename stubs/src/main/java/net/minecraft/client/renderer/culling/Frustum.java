// Stand-in for the host class net.minecraft.client.renderer.culling.Frustum: only the members this project calls.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
