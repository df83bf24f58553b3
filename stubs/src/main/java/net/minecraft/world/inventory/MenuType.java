// Stand-in for Minecraft's MenuType: makes the menu of a kind for a window id (the client's copy).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>((id, inventory) ->
            new ChestMenu(MenuType.GENERIC_9x1, id, inventory, new SimpleContainer(9), 1), FeatureFlags.DEFAULT_FLAGS);
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((id, inventory) ->
            new ChestMenu(MenuType.GENERIC_9x3, id, inventory, new SimpleContainer(27), 3), FeatureFlags.DEFAULT_FLAGS);
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>((id, inventory) ->
            new ChestMenu(MenuType.GENERIC_9x6, id, inventory, new SimpleContainer(54), 6), FeatureFlags.DEFAULT_FLAGS);

    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    /** The client's copy of a menu of this type, made from the extra data the server wrote (for a factory that reads it). */
    public T create(int containerId, Inventory inventory, net.minecraft.network.RegistryFriendlyByteBuf extraData) {
        return constructor instanceof net.neoforged.neoforge.network.IContainerFactory<T> factory
                ? factory.create(containerId, inventory, extraData) : constructor.create(containerId, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
