// Stand-in for the host class net.minecraft.network.chat.ClickEvent: only the members this project calls.
package net.minecraft.network.chat;

public class ClickEvent {
    public static class Action {
    }
}
