package org.cyvitix.fate_tensura_addon.client.vangogh;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.jetbrains.annotations.Nullable;

/** Resolves a canvas's stored pixels to a GPU texture: preset path, or a NativeImage for paintings. */
public final class ArtTextures {

    private ArtTextures() {}

    /**
     * Textures are keyed by the pixel array's hash, stepping past keys held by different pixels,
     * so equal paintings share one registered texture. Entries are never removed.
     */
    private static final Map<Integer, ResourceLocation> PAINTED = new HashMap<>();
    private static final Map<Integer, byte[]> PAINTED_PIXELS = new HashMap<>();

    public static ResourceLocation preset(String id) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/art/" + id + ".png");
    }

    @Nullable
    public static ResourceLocation of(@Nullable CompoundTag art) {
        if (art == null) return null;
        String preset = Artwork.preset(art);
        // A preset takes priority over stored pixels.
        return preset != null ? preset(preset) : painted(Artwork.pixels(art));
    }

    public static ResourceLocation painted(byte[] pixels) {
        int key = Arrays.hashCode(pixels);
        while (PAINTED_PIXELS.containsKey(key) && !Arrays.equals(PAINTED_PIXELS.get(key), pixels)) key++;
        PAINTED_PIXELS.putIfAbsent(key, pixels.clone());
        return PAINTED.computeIfAbsent(key, k -> {
            // The canvas is square, e.g. 256 bytes gives 16×16.
            int side = (int) Math.round(Math.sqrt(pixels.length));
            NativeImage image = new NativeImage(side, side, false);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // floorMod keeps negative bytes in range, e.g. -1 with a 16-colour palette
                    // gives index 15.
                    int argb = Artwork.PALETTE[Math.floorMod(pixels[y * side + x], Artwork.PALETTE.length)];
                    // NativeImage wants ABGR.
                    int abgr = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
                    image.setPixelRGBA(x, y, abgr);
                }
            }
            return Minecraft.getInstance().getTextureManager()
                    .register("fate_art_" + Integer.toHexString(k), new DynamicTexture(image));
        });
    }
}
