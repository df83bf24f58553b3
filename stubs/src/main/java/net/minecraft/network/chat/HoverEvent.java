// Stand-in for Minecraft's HoverEvent: what hovering over a piece of chat text shows.
package net.minecraft.network.chat;

public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** A kind of hover content, typed by its value. */
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");

        private final String name;

        private Action(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }
}
