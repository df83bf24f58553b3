// Stand-in for the host class net.minecraft.client.particle.SpriteSet: only the members this project calls.
package net.minecraft.client.particle;

public class SpriteSet {
}
