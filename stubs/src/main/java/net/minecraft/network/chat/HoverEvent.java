// Stand-in for the host class net.minecraft.network.chat.HoverEvent: only the members this project calls.
package net.minecraft.network.chat;

public class HoverEvent {
    public static class Action {
    }
}
