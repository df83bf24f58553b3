// Stand-in for Tensura's TensuraToolItems: the Tensura weapons the add-on hands out, registered when Tensura loads.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.item.weapon.SimpleSpearItem;
import io.github.manasmods.tensura.item.weapon.TensuraSwordItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;

public final class TensuraToolItems {
    private TensuraToolItems() {}

    public static final RegistrySupplier<Item> IRON_SPEAR = register("iron_spear", new SimpleSpearItem(Tiers.IRON, new Item.Properties()));
    public static final RegistrySupplier<Item> NETHERITE_KATANA = register("netherite_katana", new TensuraSwordItem(Tiers.NETHERITE,
            new Item.Properties().fireResistant().attributes(TensuraSwordItem.createAttributes(Tiers.NETHERITE, 3, -2.2F, 0.0, 0.0, 0.0, 0.5))));

    private static RegistrySupplier<Item> register(String name, Item item) {
        return RegistrySupplier.registered(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tensura", name), item);
    }
}
