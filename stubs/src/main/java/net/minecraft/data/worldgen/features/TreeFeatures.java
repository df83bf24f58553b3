// Stand-in for Minecraft's TreeFeatures: keys of the vanilla tree features this project places.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Only two of Minecraft's vanilla tree feature keys are declared in this stub.
 */
public final class TreeFeatures {
    private TreeFeatures() {}

    public static final ResourceKey<ConfiguredFeature<?, ?>> SWAMP_OAK = key("swamp_oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> MANGROVE = key("mangrove");

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.withDefaultNamespace(name));
    }
}
