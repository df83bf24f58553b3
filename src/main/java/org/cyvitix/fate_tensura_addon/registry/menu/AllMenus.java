/*
 * Creates a deferred register for menu types under the "fate_tensura_addon" namespace and adds
 * four menu types to it: persona, Angrboda storage, Angrboda trash and body. Each type is built
 * from its menu class's constructor reference with the default feature flags. The holders can only
 * be resolved once MENUS has been attached to the mod event bus and its registration event has
 * fired.
 */
package org.cyvitix.fate_tensura_addon.registry.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaStorageMenu;
import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaTrashMenu;
import org.cyvitix.fate_tensura_addon.body.BodyMenu;
import org.cyvitix.fate_tensura_addon.persona.PersonaMenu;

/**
 * Container / menu registrations.
 */
public final class AllMenus {

    /**
     * Only static holders live here, so instances are blocked.
     */
    private AllMenus() {}

    /**
     * The namespace is a literal here, so each id below resolves to an id such as
     * "fate_tensura_addon:persona".
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "fate_tensura_addon");

    /** Persona GUI menu type. */
    public static final DeferredHolder<MenuType<?>, MenuType<PersonaMenu>> PERSONA =
            MENUS.register("persona",
                    () -> new MenuType<>(PersonaMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Angrboda storage GUI. */
    public static final DeferredHolder<MenuType<?>, MenuType<AngrbodaStorageMenu>> ANGRBODA_STORAGE =
            MENUS.register("angrboda_storage",
                    () -> new MenuType<>(AngrbodaStorageMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Angrboda trash GUI. */
    public static final DeferredHolder<MenuType<?>, MenuType<AngrbodaTrashMenu>> ANGRBODA_TRASH =
            MENUS.register("angrboda_trash",
                    () -> new MenuType<>(AngrbodaTrashMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Body GUI menu type. */
    public static final DeferredHolder<MenuType<?>, MenuType<BodyMenu>> BODY =
            MENUS.register("body",
                    () -> new MenuType<>(BodyMenu::new, FeatureFlags.DEFAULT_FLAGS));

}
