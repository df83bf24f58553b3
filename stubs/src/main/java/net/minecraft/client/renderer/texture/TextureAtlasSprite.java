// Stand-in for Minecraft's TextureAtlasSprite: one texture's place on an atlas (nothing is stitched here, so each sprite spans the whole sheet).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public float getU0() {
        return 0;
    }

    public float getU1() {
        return 1;
    }

    public float getV0() {
        return 0;
    }

    public float getV1() {
        return 1;
    }
}
