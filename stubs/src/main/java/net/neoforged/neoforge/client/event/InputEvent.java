// Stand-in for NeoForge's InputEvent: raw key presses, mouse scrolling and the use/attack key mappings.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** A keyboard key was pressed, released or repeated (GLFW codes). */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;

        public Key(int key, int scanCode, int action) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        public int getScanCode() {
            return scanCode;
        }

        /** GLFW_PRESS, GLFW_RELEASE or GLFW_REPEAT. */
        public int getAction() {
            return action;
        }
    }

    /** The mouse wheel turned (cancellable: the game ignores it). */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        public MouseScrollingEvent() {}
    }

    /** The attack or use key mapping fired (cancellable: the action does not happen). */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final boolean attack;
        private boolean swingHand = true;

        /** attack: the attack key (otherwise the use key). */
        public InteractionKeyMappingTriggered(boolean attack) {
            this.attack = attack;
        }

        public boolean isAttack() {
            return attack;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }

        public boolean shouldSwingHand() {
            return swingHand;
        }
    }
}
