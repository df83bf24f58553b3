// Stand-in for the host class net.minecraft.network.chat.MutableComponent: only the members this project calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
