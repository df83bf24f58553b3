// Stand-in for the host class net.minecraft.network.chat.Component: only the members this project calls.
package net.minecraft.network.chat;

public class Component {
}
