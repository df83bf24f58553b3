// Stand-in for Minecraft's CubeDeformation: how far a box is grown on every side, in pixels.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    static final CubeDeformation NONE = new CubeDeformation(0);
}
