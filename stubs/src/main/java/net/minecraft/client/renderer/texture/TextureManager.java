// Stand-in for Minecraft's TextureManager: the loaded textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> dynamicCounts = new HashMap<>();

    /**
     * Stores the texture and closes the one it replaces; Minecraft also loads the new texture
     * here.
     */
    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    /** Registers under a fresh "dynamic/<name>_<n>" location and returns it. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = dynamicCounts.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
        register(location, texture);
        return location;
    }
}
