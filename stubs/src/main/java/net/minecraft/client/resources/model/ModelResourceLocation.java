// Stand-in for Minecraft's ModelResourceLocation: names a baked model (an id and a variant).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, "standalone");
    }

    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
