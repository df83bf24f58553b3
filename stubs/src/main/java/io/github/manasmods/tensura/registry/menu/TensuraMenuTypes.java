// Stand-in for Tensura's menu types: the reincarnation menu's type, registered when Tensura loads.
package io.github.manasmods.tensura.registry.menu;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class TensuraMenuTypes {
    private TensuraMenuTypes() {}

    public static final RegistrySupplier<MenuType<ReincarnationMenu>> REINCARNATION_MENU = RegistrySupplier.registered(
            BuiltInRegistries.registry(Registries.MENU), ResourceLocation.fromNamespaceAndPath("tensura", "reincarnation_menu"),
            new MenuType<>((id, inventory) -> new ReincarnationMenu(id), FeatureFlags.DEFAULT_FLAGS));
}
