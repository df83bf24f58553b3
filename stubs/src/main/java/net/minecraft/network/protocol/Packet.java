// Stand-in for the host class net.minecraft.network.protocol.Packet: only the members this project calls.
package net.minecraft.network.protocol;

public class Packet<T> {
}
