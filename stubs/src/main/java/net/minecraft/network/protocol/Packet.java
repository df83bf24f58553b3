// Stand-in for Minecraft's Packet: a message for a listener (the stand-in sends none over a wire).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
