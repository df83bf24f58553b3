// Stand-in for NeoForge's CalculatePlayerTurnEvent: the mouse sensitivity used to turn the player this
// frame; handlers may change it.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class CalculatePlayerTurnEvent extends Event {
    private double mouseSensitivity;

    public CalculatePlayerTurnEvent(double mouseSensitivity) {
        this.mouseSensitivity = mouseSensitivity;
    }

    public double getMouseSensitivity() {
        return mouseSensitivity;
    }

    public void setMouseSensitivity(double mouseSensitivity) {
        this.mouseSensitivity = mouseSensitivity;
    }
}
