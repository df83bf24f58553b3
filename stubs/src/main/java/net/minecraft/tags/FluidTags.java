// Stand-in for Minecraft's FluidTags: the vanilla tag keys this project checks (contents come from bound tags).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}

    public static final TagKey<Fluid> WATER = create("water");

    private static TagKey<Fluid> create(String path) {
        return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(path));
    }
}
