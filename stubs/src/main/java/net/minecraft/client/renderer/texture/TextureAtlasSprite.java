// Stand-in for the host class net.minecraft.client.renderer.texture.TextureAtlasSprite: only the members this project calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
