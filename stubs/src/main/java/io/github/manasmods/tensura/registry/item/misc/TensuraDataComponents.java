// Stand-in for Tensura's TensuraDataComponents: Tensura's item components, registered when Tensura loads.
package io.github.manasmods.tensura.registry.item.misc;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TensuraDataComponents {
    private TensuraDataComponents() {}

    private static final ResourceKey<Registry<DataComponentType<?>>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("data_component_type"));

    /** The existence points an item carries (equipment made from monsters). */
    public static final RegistrySupplier<DataComponentType<Double>> EP = RegistrySupplier.registered(BuiltInRegistries.registry(KEY),
            ResourceLocation.fromNamespaceAndPath("tensura", "ep"), new DataComponentType<>("tensura:ep"));
}
