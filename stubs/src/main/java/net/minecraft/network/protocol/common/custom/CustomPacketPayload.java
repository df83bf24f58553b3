// Stand-in for the host class net.minecraft.network.protocol.common.custom.CustomPacketPayload: only the members this project calls.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<T> {
    }
}
