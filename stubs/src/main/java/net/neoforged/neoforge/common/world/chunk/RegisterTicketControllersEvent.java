// Stand-in for NeoForge's RegisterTicketControllersEvent: mods register their chunk ticket controllers
// (mod bus); an unregistered controller cannot force chunks.
package net.neoforged.neoforge.common.world.chunk;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    private final List<TicketController> controllers = new ArrayList<>();

    /** For the launcher: post on the mod bus; getControllers() lists what was registered. */
    public RegisterTicketControllersEvent() {}

    public void register(TicketController controller) {
        for (TicketController c : controllers)
            if (c.id().equals(controller.id())) throw new IllegalStateException("Duplicate ticket controller " + controller.id());
        controllers.add(controller);
        controller.markRegistered();
    }
}
