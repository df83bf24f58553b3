// Stand-in for NeoForge's RegisterMenuScreensEvent: mods tie their menu types to screens (mod bus).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /** For the launcher: post on the mod bus after registration; the screens go to MenuScreens. */
    public RegisterMenuScreensEvent() {}

    /** The screen bound is only Screen (not Screen & MenuAccess), so the project's implicit lambdas can be typed. */
    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType,
            MenuScreens.ScreenConstructor<M, U> screenConstructor) {
        MenuScreens.register(menuType, screenConstructor);
    }
}
