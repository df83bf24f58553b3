// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs the project names, registered at bootstrap.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");

    private CreativeModeTabs() {
    }

    static {
        register(BUILDING_BLOCKS, "buildingBlocks");
        register(COMBAT, "combat");
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
    }

    /** A vanilla tab with its title; vanilla's own items are not listed, only what mods add to it. */
    private static void register(ResourceKey<CreativeModeTab> key, String title) {
        Registry.register(BuiltInRegistries.registry(Registries.CREATIVE_MODE_TAB), key.location(),
                CreativeModeTab.builder().title(Component.translatable("itemGroup." + title)).build());
    }
}
