// Stand-in for Tensura's TensuraMaterialItems: Tensura's materials, registered when Tensura loads.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class TensuraMaterialItems {
    private TensuraMaterialItems() {}

    public static final RegistrySupplier<Item> RAW_SILVER = register("raw_silver");
    public static final RegistrySupplier<Item> MAGIC_ORE = register("magic_ore");
    public static final RegistrySupplier<Item> MAGIC_STONE = register("magic_stone");
    public static final RegistrySupplier<Item> MITHRIL_NUGGET = register("mithril_nugget");
    public static final RegistrySupplier<Item> ORICHALCUM_NUGGET = register("orichalcum_nugget");
    public static final RegistrySupplier<Item> ADAMANTITE_NUGGET = register("adamantite_nugget");
    public static final RegistrySupplier<Item> MONSTER_SADDLE = register("monster_saddle");

    private static RegistrySupplier<Item> register(String name) {
        return RegistrySupplier.registered(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tensura", name), new Item(new Item.Properties()));
    }
}
